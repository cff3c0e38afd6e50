/*
 * Splash screen that waits two seconds, binds WsService, registers a listener and asks the service
 * to connect to the IP saved in Preference; once the socket opens it starts MainActivity without
 * animation and finishes itself. onDestroy unbinds and cancels the pending bind, so leaving early
 * stops the sequence.
 */
package com.gh.housecar.activities;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.gh.housecar.R;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.Preference;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;

public class LanucherActivity extends BaseActivity {
    private static final String TAG = "LanucherActivity";

    /**
     * Posted in onCreate with a 2000 ms delay and removed in onDestroy, so an activity destroyed
     * during the splash never binds.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            bindWsService();
        }
    };

    private Handler handler = new Handler();
    private WsListener wsListener = new WsListener();

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //连接成功
            mWsBinder = (WsService.WsBinder) service;

            GLog.i(TAG, "onServiceConnected: " + mWsBinder);

            // The listener is added before connect is called, so it is in place for that
            // connection's events.
            mWsBinder.addListener(wsListener);
            connect();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GLog.i(TAG, "onServiceDisconnected: " + name);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GLog.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lanucher);
        setStatusBarBackgroundColor(R.color.black);


        handler.postDelayed(runnable, 2000);

    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop: ");

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GLog.i(TAG, "onDestroy: ");

        //将ws服务解绑
        unbindWsService();

        handler.removeCallbacks(runnable);
    }

    //连接服务器
    private void connect() {
        // Null when no IP has been saved; that null is passed to connect unchanged.
        String ip = Preference.getInstance(this).getIpAddress(null);
        Log.d(TAG, "connect: " + ip);

        mWsBinder.connect(ip, Constants.WS_CONNECTION_TIMEOUT_2500);
    }


    //绑定ws服务
    private void bindWsService() {
        GLog.i(TAG, "bindWsService: ");

        Intent wsIntent = new Intent(this, WsService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(wsIntent, connection, Service.BIND_AUTO_CREATE);

    }

    //将ws服务解绑
    private void unbindWsService() {
        // The listener is removed only once onServiceConnected has set the binder. The unbind
        // also cancels a binding that has not connected yet.
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            unbindService(connection);
        }

    }

    //打开主界面
    private void openMainActvitiy() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Zero animation ids suppress the transition, and finish removes the splash from the back
        // stack so Back does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Only onOpen is overridden; the open connection triggers the move to the main screen.
     */
    private class WsListener extends WsServiceListener {
        @Override
        public void onOpen() {
            openMainActvitiy();
        }
    }


}
