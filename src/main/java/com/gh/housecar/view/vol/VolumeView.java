/*
 * Shows a volume overlay on top of an activity's decor view and keeps at most one of them in a
 * static field: show() builds and attaches it, or just restarts the timer of the one already
 * shown, and dissmiss() removes it. The seek bar, number and icon are drawn by showVolume() from
 * the shared Volume in MediaLib, and user changes update that Volume and are sent through a
 * WsService binder that the constructor binds. A broadcast with action "volume changed" redraws
 * the overlay. Each interaction restarts a 5-second auto-dismiss timer, which is paused while the
 * seek bar is being dragged. Detaching unbinds the service, unregisters the receiver and clears
 * the static field.
 */
package com.gh.housecar.view.vol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.app.Volume;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.Display;
import com.gh.housecar.utils.GLog;

public class VolumeView extends ConstraintLayout {
    private static final String TAG = "VolumeView";
    /**
     * The overlay currently attached, or null when none is shown; show(), hide(), dissmiss() and
     * onDetachedFromWindow() all read or reset it.
     */
    private static VolumeView instance = null;

    private Context mContext;

    private SeekBar vsbVol;
    private TextView tvVol;
    private ImageButton btnVol;

    /**
     * Redraws from MediaLib's current volume when a "volume changed" broadcast arrives; registered
     * in the constructor and unregistered on detach.
     */
    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("volume changed")){
                showVolume();
            }
        }
    }

    /**
     * Added to the binder on connect and removed on unbind; its onMessage does nothing.
     */
    private class WsListener extends WsServiceListener{
        @Override
        public void onMessage(String message) {

        }
    }

    private WsListener wsListener = new WsListener();

    /**
     * Stays null until the asynchronous bind completes, so every method that sends to the service
     * checks it first and silently skips the send.
     */
    private WsService.WsBinder mWsBinder;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 与服务端连接
            mWsBinder = ((WsService.WsBinder) service);
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);

            mWsBinder.addListener(wsListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ViewGroup layoutVolumeView;

    public void setListener(OnVolumeListener listener) {
        this.listener = listener;
    }

    private OnVolumeListener listener;

    /**
     * Posts the auto-dismiss; startTimer() schedules it 5000 ms ahead and stopTimer() cancels it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dissmiss();
            Log.d(TAG, "run: ******dismiss");
        }
    };

    public VolumeView(Context context) {
        super(context);

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.volume_view, this);

        Log.d(TAG, "VolumeView: create getStatusBarHeight = " + Display.getStatusBarHeight(context));

        int statusHeight = Display.getStatusBarHeight(context);
        int barHeight = (int) context.getResources().getDimension(R.dimen.bar_head_h);
        // Pushes the panel below the status bar and two head bars; e.g. status bar 24 px,
        // bar_head_h 48 px and 5 dp = 10 px at density 2 give 24 + 96 + 10 = 130 px.
        int topHeight = statusHeight + barHeight * 2 + Display.dp2Px(context, 5);

        Log.d(TAG, "VolumeView: topHeight = " + topHeight);
        ConstraintLayout constraintLayout = findViewById(R.id.layout_volume_view);
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.setMargin(R.id.layout_volume, ConstraintSet.TOP  ,topHeight);
        set.applyTo(constraintLayout);

        vsbVol = findViewById(R.id.sb_vol);
        vsbVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                /*
                If the progress is changed programmatically (not by users touch), return
                 */
                Log.d(TAG, "onProgressChanged: fromUser = " + fromUser);
                // showVolume() calls setProgress(), which lands here with fromUser false;
                // returning stops a redraw or a server update from being echoed back to the
                // service.
                if(!fromUser)
                    return;

                Volume volume = MediaLib.getInstance().getVolume();

                if(volume == null)
                    return;

                // The shared Volume is updated before showVolume() so the label and icon redraw
                // with the dragged value.
                volume.setVolume(progress);
                showVolume();
                if (mWsBinder != null) {
                    mWsBinder.setVolume(null, seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch: ");
                // Cancelling the timer keeps the overlay from closing mid-drag;
                // onStopTrackingTouch restarts it.
                stopTimer();

                App.getInstance().setChangingVolByUser(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch: ");
                startTimer();
                App.getInstance().setChangingVolByUser(false);

            }
        });

        tvVol = findViewById(R.id.tv_vol);
        btnVol = findViewById(R.id.btn_vol);

        layoutVolumeView = findViewById(R.id.layout_volume_view);
        // A tap on the overlay's root layout closes it immediately.
        layoutVolumeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
                Log.d(TAG, "click: == null");
            }
        });

        btnVol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuteOrNot();
            }
        });

        registReceiver();
        bindWsService();
    }

    /**
     * Reached after dissmiss() removes the view, and also when the activity's window goes away, so
     * cleanup runs in both cases.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG, "onDetachedFromWindow: ");
        unbindWsService();
        unRegisterReceiver();

        stopTimer();
        // A view removed with its activity is no longer the overlay; the next show() builds one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Toggles mute only when the volume is above zero; at zero the button press does nothing. The
     * request goes to the service and the local Volume is not changed here.
     */
    private void setMuteOrNot() {
        Volume vol = MediaLib.getInstance().getVolume();
        if (vol == null || mWsBinder == null) {
            return;
        }

        if (vol.isMuted() && vol.getVol() > 0) {
            mWsBinder.setMute(null, false);
        } else if (!vol.isMuted() && vol.getVol() > 0) {
            mWsBinder.setMute(null, true);
        }
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(mContext, WsService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected fires later, so
        // mWsBinder is null right after construction.
        mContext.bindService(wsIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            mContext.unbindService(connection);
        }
    }

    private void startTimer(){
        // Cancelling first keeps a single pending dismiss, so each call pushes the deadline to 5 s
        // from now.
        stopTimer();
        handler.postDelayed(runnable, 5000);
    }

    private void stopTimer(){
        handler.removeCallbacks(runnable);
    }

    /**
     * Does nothing when no overlay is shown.
     */
    public static void hide() {
        if (instance != null){
            instance.dissmiss();
        }
    }

    /**
     * When an overlay already exists it is returned unchanged with its timer restarted, even if a
     * different activity is passed.
     */
    public static VolumeView show(AppCompatActivity activity){
        Log.d(TAG, "show: instance = " + instance);
        if(instance == null) {

            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

            VolumeView volumeView = new VolumeView(activity);
            decorView.addView(volumeView);
            instance = volumeView;

            volumeView.startTimer();
            // The first draw happens right after attaching, so the overlay opens showing the
            // current volume.
            instance.showVolume();

            return volumeView;
        } else {
            instance.startTimer();
            return instance;
        }
    }

    /**
     * Only calls super: it inflates nothing, binds nothing and registers no receiver, leaving
     * every view field null.
     */
    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Casts mContext to an activity, which holds for views built by show(). It removes the static
     * instance, not necessarily this, and the removal triggers onDetachedFromWindow() cleanup.
     */
    public void dissmiss(){
        stopTimer();

        AppCompatActivity activity = ((AppCompatActivity) mContext);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        Log.d(TAG, "dissmiss: instance == " + instance + ", this == " + this);

        decorView.removeView(instance);
        instance = null;
    }

    /**
     * The timer is restarted before the early returns, so the overlay stays open for 5 s even when
     * nothing is sent. The value is clamped at zero: at 0, 0 - 1 < 0, so it is set to 0.
     */
    public void volDown(){
        startTimer();
        if(mWsBinder == null)
            return;

        Volume vol = MediaLib.getInstance().getVolume();

        if(vol == null)
            return;

        if((vol.getVol() - 1) < 0)
            vol.setVolume(0.0F);
        else
            vol.setVolume(vol.getVol() - 1);

        showVolume();

        mWsBinder.setVolume(null, vol.getVol());
    }

    /**
     * Clamped to getVolumeSteps(): with 15 steps, a volume of 14 gives 15 >= 15, so it is set to
     * 15 and further presses keep it there.
     */
    public void volAdd(){
        startTimer();
        if(mWsBinder == null)
            return;

        Volume vol = MediaLib.getInstance().getVolume();
        int maxVol = MediaLib.getInstance().getVolumeSteps();

        if(vol == null)
            return;

        if((vol.getVol() + 1) >= maxVol)
            vol.setVolume(maxVol);
        else
            vol.setVolume(vol.getVol() + 1);

        showVolume();

        mWsBinder.setVolume(null, vol.getVol());
    }

    private Receiver receiver = new Receiver();

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("volume changed");

        mContext.registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Does nothing when MediaLib has no Volume yet. The icon thresholds use integer division; with
     * maxVol 15, values 1–5 give vol_1, 6–10 give vol_2 and 11–15 give vol_3, while 0, muted or
     * above max keep vol_0.
     */
    private void showVolume(){
        Volume vol = MediaLib.getInstance().getVolume();
        if(vol == null)
            return;

        int maxVol = MediaLib.getInstance().getVolumeSteps();
        Log.d(TAG, "showVolume: maxVol = " + maxVol + " val == " + vol.getVol());
        tvVol.setText(vol.getVol() + "");

        vsbVol.setMax(maxVol);
        // This call reaches onProgressChanged with fromUser false, which returns early there.
        vsbVol.setProgress(vol.getVol());

        int iconId = R.drawable.bg_btn_vol_0;
        if (vol.getVol() > 0 && !vol.isMuted()) {
            if (vol.getVol() <= maxVol / 3)
                iconId = R.drawable.bg_btn_vol_1;
            else if (vol.getVol() <= maxVol * 2 / 3)
                iconId = R.drawable.bg_btn_vol_2;
            else if (vol.getVol() <= maxVol)
                iconId = R.drawable.bg_btn_vol_3;
        }
        btnVol.setImageResource(iconId);
    }
}
