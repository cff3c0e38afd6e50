/*
 * Runs a playback screen tied to the aux surround audio mode. It shows the current audio mode
 * icon, the volume controls and a side drawer, and it closes itself once the aux surround flag
 * stops being 1. State is read from the MediaLib singleton, and the broadcasts "audio mode
 * changed" and "volume changed" trigger a re-read and redraw. User actions go out either as
 * broadcasts or through the WebSocket service binder. onCreate runs initUI before registering the
 * receiver and binding the service, because the handlers rely on views that setupVolSeekbar
 * assigns. onDestroy unregisters the receiver and unbinds the service.
 */
package com.gh.housecar.activities.nowplaying;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.rpc.app.Volume;
import com.gh.housecar.bean.setting.AudioMode;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.Display;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.UI;
import com.gh.housecar.view.edge.EdgeView;
import com.gh.housecar.view.edge.OnEdgeViewListener;
import com.gh.housecar.view.waiting.OnWaitingViewListener;
import com.gh.housecar.view.waiting.WaitingView;

public class ArroundNowPlayingActivity extends BaseActivity {
    private static final String TAG = "ArroundPlayingActivity";

    private WaitingView waitingView;
    private TextView tvVol;
    private ImageButton btnMute;
    private SeekBar volSeekBar;
    /**
     * Last audio mode read from MediaLib, refreshed on each "audio mode changed" broadcast and
     * drawn by showAudioMode.
     */
    private AudioMode audioMode;

    //广播接收者
    private Receiver receiver = new Receiver();
    private WsListener wsListener = new WsListener();
    //服务链接
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showScreenChange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arround_now_playing);
        GLog.i(TAG, "onCreate: ");
        setScreenDirection();
        // Read before initUI because showAudioMode inside it draws from this field.
        audioMode = MediaLib.getInstance().getAudioMode();
        initUI();
        registReceiver();
        bindWsService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called again on resume so the orientation setting is reapplied whenever the screen
        // returns to the foreground.
        setScreenDirection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLog.i(TAG, "onDestroy: ");
        unRegisterReceiver();
        unbindWsService();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key up and a toast explains why, so the back key cannot leave this
        // screen; the only finish in this class is the aux surround check in the receiver.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            UI.showToast(R.string.can_not_exit_analog_input);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("audio mode changed");
        filter.addAction("volume changed");

        registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            // Nulled so a second call skips unregisterReceiver, which would otherwise throw
            // IllegalArgumentException for a receiver that is no longer registered.
            receiver = null;
        }
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals("audio mode changed")) {
                audioMode = MediaLib.getInstance().getAudioMode();
                showAudioMode();
                // Any aux surround value other than 1 means this screen no longer applies, so it
                // closes after the icon has been redrawn.
                if (audioMode.getAuxSurround() != 1) {
                    finish();
                }
            } else if (action.equals("volume changed")) {
                showVolume();
                showLeftVolumeView();
            }
        }
    }

    private void initUI() {
        setupVolSeekbar();
        ImageButton btnAudioMode = findViewById(R.id.btn_audio_mode);
        btnAudioMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode selection is not handled in this class; a broadcast asks whichever
                // component listens for it to open the selector.
                Intent intent = new Intent("open audio mode sel");
                sendBroadcast(intent);
            }
        });

        ImageButton btnSettings = findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // btnMute is assigned by setupVolSeekbar at the start of initUI, so that call has to stay
        // first.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("set mute or not");
                sendBroadcast(intent);
            }
        });

        showAudioMode();
        showVolume();
        showLeftVolumeView();
        showScreenChange();

        EdgeView edgeView = findViewById(R.id.view_edge);
        edgeView.setListener(new OnEdgeViewListener() {
            @Override
            public void onClickScanMediaLib(EdgeView edgeView) {
                // Requests rescans of both the music and the video library, passing null to each,
                // then shows the waiting overlay that closes the drawer when it times out.
                mWsBinder.scanMusicLib(null);
                mWsBinder.scanVideoLib(null);
                showScanMediaLibWaiting();
            }
        });
    }

    public void showScanMediaLibWaiting() {
        // Dismisses any earlier overlay first, so repeated taps never stack two waiting views.
        hideWaiting();
        waitingView = WaitingView.show((ViewGroup) getWindow().getDecorView(), this);
        // After 1000, in the unit WaitingView uses, the overlay dismisses itself and the listener
        // closes the left drawer.
        waitingView.setAutoDissmissTime(1000);
        waitingView.setListener(new OnWaitingViewListener() {
            @Override
            public void onAutoDissmissTimeout(WaitingView waitingView) {
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
    }

    public void hideWaiting() {
        if (waitingView != null) {
            waitingView.dissmiss();
            waitingView = null;
        }
    }

    private void setupVolSeekbar() {

        tvVol = findViewById(R.id.player_tv_vol);
        btnMute = findViewById(R.id.btn_mute);
        volSeekBar = findViewById(R.id.seekBar_vol);
        volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from showVolume also arrive here; ignoring them
                // keeps redraws from sending the volume back to the server.
                if (!fromUser) {
                    return;
                }

                Volume volume = MediaLib.getInstance().getVolume();
                if (volume == null) {
                    return;
                }

                // Updates the cached Volume first, so showVolume redraws the icon and label at
                // once rather than waiting for a server reply.
                volume.setVolume(progress);
                showVolume();
                if (mWsBinder != null) {
                    // Skipped while the service is not yet connected; the local value has still
                    // been changed.
                    mWsBinder.setVolume(null, seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set for the duration of a drag and cleared on release.
                App.getInstance().setChangingVolByUser(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                App.getInstance().setChangingVolByUser(false);
            }
        });
    }

    private void showAudioMode() {
        ImageButton btnAudioMode = findViewById(R.id.btn_audio_mode);
        int[] audioModeImgs = new int[] {
                R.drawable.audio_mode_none,
                R.drawable.audio_mode_1,
                R.drawable.audio_mode_2,
                R.drawable.audio_mode_3,
                R.drawable.audio_mode_4,
                R.drawable.audio_mode_5,
                R.drawable.audio_mode_6,
                R.drawable.audio_mode_7,
                R.drawable.audio_mode_8
        };

        // Index 0 selects the no-mode image. Otherwise the current mode is shifted by one, so mode
        // 0 picks audio_mode_1 and mode 7 picks audio_mode_8.
        int mode = 0;
        if (audioMode != null && audioMode.haveModes()) {
            mode = audioMode.getCurrentMode() + 1;
        }

        btnAudioMode.setImageResource(audioModeImgs[mode]);
    }

    private void showVolume() {
        Volume vol = MediaLib.getInstance().getVolume();
        int maxVol = MediaLib.getInstance().getVolumeSteps();
        if (vol == null) {
            return;
        }

        int iconId;
        // Icons are bucketed by thirds of maxVol using integer division. For maxVol 30, volumes 1
        // to 10 give vol_1, 11 to 20 give vol_2 and 21 to 30 give vol_3. Zero, muted, or any value
        // above maxVol keeps vol_0.
        iconId = R.drawable.bg_btn_vol_0;
        if (vol.getVol() > 0 && !vol.isMuted()) {
            if (vol.getVol() <= maxVol / 3) {
                iconId = R.drawable.bg_btn_vol_1;
            } else if (vol.getVol() <= maxVol * 2 / 3) {
                iconId = R.drawable.bg_btn_vol_2;
            } else if (vol.getVol() <= maxVol) {
                iconId = R.drawable.bg_btn_vol_3;
            }
        }

        btnMute.setImageResource(iconId);
        tvVol.setText("" + vol.getVol());

        // Max is set before progress because SeekBar clamps progress to the current max; a value
        // above the old max would otherwise be cut.
        volSeekBar.setMax(maxVol);
        volSeekBar.setProgress(vol.getVol());
    }

    private void showPlayerVolView(boolean isShow) {
        tvVol.setVisibility(isShow ? View.VISIBLE : View.GONE);
        btnMute.setVisibility(isShow ? View.VISIBLE : View.GONE);
        volSeekBar.setVisibility(!isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showScreenChange() {
        super.showScreenChange();

        EdgeView edgeView = findViewById(R.id.view_edge);
        if (isLandScape()) {
            // The edge drawer takes half the screen width in landscape and 80% in portrait, so a
            // 1080-pixel width gives 540 or 864 pixels. The volume controls are hidden only in
            // landscape.
            edgeView.getLayoutParams().width = (int) (Display.getWidthPixels(this) * 0.5);
            showPlayerVolView(false);
        } else {
            edgeView.getLayoutParams().width = (int) (Display.getWidthPixels(this) * 0.8);
            showPlayerVolView(true);
        }
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback comes later, so
        // mWsBinder is still unset right after this returns.
        bindService(wsIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // the service may not have connected yet
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            // connection is only assigned at its declaration, so this always unbinds and pairs
            // with the bindService call in onCreate.
            unbindService(connection);
        }
    }

    //web socket 消息监听
    private class WsListener extends WsServiceListener {
        @Override
        public void onClose() {
            GLog.e(TAG, "onClose: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onMessage(String message) {

        }
    }
}
