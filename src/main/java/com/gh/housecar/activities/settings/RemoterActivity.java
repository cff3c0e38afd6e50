/*
 * Drives a sixteen-button remote control screen that turns touches into key commands sent through
 * the websocket binder. onTouch highlights a button on press and, for the buttons in
 * longPressBtnIds, schedules a long-press message. The handler then sends "down" every 200 ms
 * while the finger stays down. Release sends "up" after a long press or "press" otherwise, and
 * dragging well outside the button or a cancelled touch sends "up" only if a long press had
 * started. sendKey, setImageViewSrc and getIndex all map a view id to an index in btnIds, so the
 * parallel command, duration and icon tables depend on that order.
 */
package com.gh.housecar.activities.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

public class RemoterActivity extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = "RemoterActivity";
    Receiver receiver = new Receiver();

    /**
     * Handler message codes; each message carries the button's view id in arg1.
     */
    public static final int MSG_LONG_PRESS_START = 1;
    public static final int MSG_LONG_PRESS_END = 2;
    public static final int MSG_LONG_PRESS_CANCEL = 3;

    /**
     * Delay in milliseconds between repeated "down" commands while a long press is held.
     */
    public static final int LONG_PRESS_SEND_ONCE_TIME = 200;
    /**
     * Duration argument sent with home, volume down, volume up and audio source; every other key
     * sends 0.
     */
    public static final double LONG_PRESS_DURATION = 0.3;
    /**
     * Milliseconds a button must stay down before the first "down" is sent.
     */
    public static final int LONG_PRESS_TIME = 500;

    /**
     * True once a long press has sent "down"; it decides whether release sends "up" or "press". It
     * is shared by all buttons.
     */
    private boolean longStart = false;
    /**
     * Created while the activity is built on the main thread, so its messages run on that thread
     * alongside onTouch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONG_PRESS_START:
                    longStart = true;
                    // Each START sends "down" and schedules another START for the same button,
                    // which forms the repeat loop until END or CANCEL removes it.
                    sendKey(msg.arg1, "down");
                    Message m = handler.obtainMessage();
                    m.what = MSG_LONG_PRESS_START;
                    m.arg1 = msg.arg1;
                    handler.sendMessageDelayed(m, LONG_PRESS_SEND_ONCE_TIME);
                    break;
                case MSG_LONG_PRESS_END:
                    // Trace: held for 900 ms, "down" goes out at 500 and 700 ms, and then release
                    // sends "up"; a tap of 300 ms sends a single "press".
                    if (longStart) {
                        longStart = false;
                        sendKey(msg.arg1, "up");
                    } else {
                        sendKey(msg.arg1, "press");
                    }

                    // Removing pending STARTs stops the repeat loop and also drops the first START
                    // if release came before 500 ms.
                    handler.removeMessages(MSG_LONG_PRESS_START);
                    break;
                case MSG_LONG_PRESS_CANCEL:
                    // A cancel never sends "press"; it only closes a long press that had already
                    // sent "down".
                    if (longStart) {
                        longStart = false;
                        sendKey(msg.arg1, "up");
                    }
                    handler.removeMessages(MSG_LONG_PRESS_START);
                    break;
            }
        }
    };

    /**
     * Set when a touch is cancelled or drags out, so the ACTION_UP that follows sends nothing and
     * does not redo the icons; each ACTION_DOWN resets it.
     */
    private boolean beCanceled = false;

    private WsListener wsListener = new WsListener();

    /**
     * The index in this array keys the command, duration and both icon tables; all five arrays
     * must keep sixteen entries in the same order.
     */
    private static final int[] btnIds = {
            R.id.btn_pwr, R.id.btn_mute, R.id.btn_up, R.id.btn_down,
            R.id.btn_remoter_left, R.id.btn_remoter_right, R.id.btn_ok, R.id.btn_home,
            R.id.btn_return, R.id.btn_sub, R.id.btn_add, R.id.btn_audio_source,
            R.id.btn_info, R.id.btn_prev, R.id.btn_play_pause, R.id.btn_next
    };

    /**
     * Only these buttons schedule a long press; the others send a single "press" on release.
     */
    private static final int[] longPressBtnIds = {
            R.id.btn_up, R.id.btn_down,
            R.id.btn_remoter_left, R.id.btn_remoter_right, R.id.btn_home, R.id.btn_sub,
            R.id.btn_add, R.id.btn_audio_source
    };

    private ServiceConnection connection = new ServiceConnection() {
        //Activity与Service断开连接时回调该方法
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        //Activity与Service连接成功时回调该方法
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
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
        setContentView(R.layout.activity_remoter);
        GLog.i(TAG, "onCreate: ");
        setScreenDirection();

        Setting setting = App.getInstance().getSetting(getClass().getName());
        super.showSettingsHeader(setting);
        initUI();
        bindWsService();
        registReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenDirection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindWsService();

        unregisterReceiver(receiver);
        // Stops any repeating "down" loop once the activity is gone.
        handler.removeMessages(MSG_LONG_PRESS_START);
    }

    /**
     * 注册的方法
     */
    public void registReceiver() {
        //初始化一个intentfilter
        IntentFilter intentFilter = new IntentFilter();
        //将要监听的action通过addaction方法加入到filter中
        intentFilter.addAction("volume changed");
        //把上面获取到的intentfilter注册进activity的广播接收者集合中
        registerReceiver(receiver, intentFilter);
    }


    private void initUI() {
        showScreenChange();
        showLeftVolumeView();

        //设置监听事件
        ImageButton btn;
        // Only touch listeners are set; no click listeners are used for these buttons.
        for (int i = 0; i < btnIds.length; i++) {
            btn = findViewById(btnIds[i]);
            btn.setOnTouchListener(this);
        }
    }

    public void sendKey(int id, String event) {
        final String[] inputCmds = {"power", "mute", "up", "down", "left", "right", "select", "home",
                "back", "volumedown", "volumeup", "audiomode", "menu", "previous", "playpause", "next"
        };
        String cmd = null;
        double longPressDuration = 0;

        // Nonzero at indices 7, 9, 10 and 11, which are home, volume down, volume up and audio
        // source in btnIds.
        final double[] longPressDurations = {0, 0, 0, 0, 0, 0, 0, LONG_PRESS_DURATION,
                0, LONG_PRESS_DURATION, LONG_PRESS_DURATION, LONG_PRESS_DURATION, 0, 0, 0, 0
        };

        // Example: btn_home is index 7, so the command is "home" with duration 0.3.
        for (int i = 0; i < btnIds.length; i++) {
            if (btnIds[i] == id) {
                cmd = inputCmds[i];
                longPressDuration = longPressDurations[i];
                break;
            }
        }

        // An id that is not in btnIds sends nothing.
        if (cmd != null) {
            mWsBinder.setRemoter(cmd, longPressDuration, event);
        }
    }

    /**
     * Returns -1 when the id is not listed; onTouch uses it only as a membership test.
     */
    private int getLongIndex(int id) {
        for (int i = 0; i < longPressBtnIds.length; i++) {
            if (id == longPressBtnIds[i]) {
                return i;
            }
        }

        return -1;
    }

    private int getIndex(int id) {
        for (int i = 0; i < btnIds.length; i++) {
            if (id == btnIds[i]) {
                return i;
            }
        }

        return -1;
    }

    private void setImageViewSrc(int id, boolean hl) {
        final int[] btnIcons = {
                R.drawable.remoter_pwr, R.drawable.remoter_mute, R.drawable.remoter_up, R.drawable.remoter_down,
                R.drawable.remoter_left, R.drawable.remoter_right, R.drawable.remoter_ok, R.drawable.remoter_home,
                R.drawable.remoter_return, R.drawable.remoter_sub, R.drawable.remoter_add, R.drawable.remoter_audio_source,
                R.drawable.remoter_queue, R.drawable.remoter_prev, R.drawable.remoter_play_pause, R.drawable.remoter_next
        };

        final int[] btnHlIcons = {
                R.drawable.remoter_pwr_hl, R.drawable.remoter_mute_hl, R.drawable.remoter_up_hl, R.drawable.remoter_down_hl,
                R.drawable.remoter_left_hl, R.drawable.remoter_right_hl, R.drawable.remoter_ok_hl, R.drawable.remoter_home_hl,
                R.drawable.remoter_return_hl, R.drawable.remoter_sub_hl, R.drawable.remoter_add_hl, R.drawable.remoter_audio_source_hl,
                R.drawable.remoter_queue_hl, R.drawable.remoter_prev_hl, R.drawable.remoter_play_pause_hl, R.drawable.remoter_next_hl
        };

        int idx = getIndex(id);
        // Ids outside btnIds leave the icons unchanged.
        if (idx < 0) return;

        ImageButton ib = findViewById(id);
        ib.setImageResource(hl ? btnHlIcons[idx] : btnIcons[idx]);
    }

    private void showLampLight(boolean hl) {
        ImageView iv;
        iv = findViewById(R.id.iv_lamp);
        iv.setImageResource(hl ? R.drawable.remoter_lamp_light : R.drawable.remoter_lamp);
    }

    /**
     * Only the four arrows and OK light the shared plate image; other buttons leave it as it is.
     */
    private void showRemoterPlate(boolean hl, View v) {
        final int[] btnPlateIds = {
                R.id.btn_up, R.id.btn_down,
                R.id.btn_remoter_left, R.id.btn_remoter_right, R.id.btn_ok
        };

        for (int i = 0; i < btnPlateIds.length; i++) {
            if (v.getId() != btnPlateIds[i]) continue;

            ImageView iv;
            iv = findViewById(R.id.iv_plate);
            iv.setImageResource(hl ? R.drawable.remoter_plate_hl : R.drawable.remoter_plate);

            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //禁止父组件拦截按钮的触摸事件
        v.getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beCanceled = false;

                //高亮显示
                showLampLight(true);
                setImageViewSrc(v.getId(), true);
                showRemoterPlate(true, v);

                // Buttons without long press schedule nothing here; their command comes from the
                // END message on release.
                if (getLongIndex(v.getId()) >= 0) {
                    //延时长按
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LONG_PRESS_START;
                    msg.arg1 = v.getId();
                    handler.sendMessageDelayed(msg, LONG_PRESS_TIME);
                }

                break;
            case MotionEvent.ACTION_MOVE:
            //系统取消了触摸（如失去焦点）：与手指移出按钮相同，松开按住的键
            case MotionEvent.ACTION_CANCEL:
                // A move counts as leaving only beyond 30 px past any edge, so small slips off the
                // button keep the press alive.
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getX() < -30 || event.getX() > v.getWidth() + 30
                        || event.getY() < -30 || event.getY() > v.getHeight() + 30) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LONG_PRESS_CANCEL;
                    msg.arg1 = v.getId();
                    // The message is queued rather than handled inline, so it runs after any
                    // message already in the queue.
                    handler.sendMessage(msg);

                    setImageViewSrc(v.getId(), false);
                    showLampLight(false);
                    showRemoterPlate(false, v);

                    beCanceled = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                // After a cancel or drag-out the key has already been closed, so release is
                // ignored.
                if (!beCanceled) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LONG_PRESS_END;
                    msg.arg1 = v.getId();
                    handler.sendMessage(msg);

                    setImageViewSrc(v.getId(), false);
                    showLampLight(false);
                    showRemoterPlate(false, v);
                }

                break;
        }

        // Consuming every event keeps the full down, move and up sequence coming to this listener.
        return true;
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        bindService(wsIntent, connection, BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // The listener is removed only if a binder arrived, while the service is always unbound.
        if (mWsBinder != null)
            mWsBinder.removeListener(wsListener);

        if (connection != null)
            unbindService(connection);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals("volume changed")) {
                showLeftVolumeView();
            }
        }
    }

    private class WsListener extends WsServiceListener {
        @Override
        public void onClose() {
            GLog.e(TAG, "onClose: ");
            // Only logs the closed connection; the posted runnable does nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onMessage(String msgStr) {
            Msg msg;
            Gson gson = new Gson();
            // Each message is parsed with a new Gson into Msg; messages without an id are not
            // logged.
            msg = gson.fromJson(msgStr, Msg.class);
            if (msg != null && msg.id != null) {
                // Play-time messages are skipped before logging, so only other ids reach the log.
                if (msg.id.equals("Player.GetPlayTime")) {
                    return;
                }

                GLog.d(TAG, "onMessage: " + msg);
            }
        }
    }
}
