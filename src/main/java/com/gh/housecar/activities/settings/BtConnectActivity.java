/*
 * Offers two Bluetooth actions, disconnect and clear pairing, each sent through the WsService
 * binder once the service connection has delivered it. The activity binds WsService in onCreate
 * and adds its listener on connect. A receiver for "volume changed" keeps the volume view current.
 * onDestroy unregisters that receiver, removes the listener and unbinds, reversing the setup done
 * in onCreate.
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
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;

public class BtConnectActivity extends BaseActivity {
    private final static String TAG = "BtActivity";

    Receiver receiver = new Receiver();

    private class WsListener extends WsServiceListener{
        public void onMessage(String strMsg) {

        }
    }

    /**
     * Held in a field so addListener and removeListener receive the same instance.
     */
    private WsListener wsListener = new WsListener();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showScreenChange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_connect);
        setScreenDirection();

        // The header comes from the bt string resource, not from a Setting entry as in BtActivity.
        super.showHeader(getResources().getString(R.string.bt));

        initUI();
        registReceiver();
        bindWsService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenDirection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registReceiver in onCreate.
        unregisterReceiver(receiver);
        unbindWsService();
    }

    private void initUI(){
        Button btnDisconnect = findViewById(R.id.btn_disconnect);
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binder is assigned in onServiceConnected, after bindService returns; a tap
                // before that does nothing.
                if (mWsBinder != null)
                    mWsBinder.btDisconnet(null);
            }
        });

        Button btnClearPair = findViewById(R.id.btn_clear_pair);
        btnClearPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the disconnect button: a tap before the service connects is
                // dropped.
                if (mWsBinder != null)
                    mWsBinder.btClearPair(null);
            }
        });

        // Both are called once at creation. Later volume updates come through the receiver.
        showScreenChange();
        showLeftVolumeView();
    }

    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            // Only "volume changed" is in the filter, so the action is non-null and this is the
            // only branch that can run.
            if(action.equals("volume changed"))
            {
                showLeftVolumeView();
            }
        }
    }
    public void registReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("volume changed");
        registerReceiver(receiver, filter);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Assigns the inherited mWsBinder that both button handlers and unbindWsService test
            // for null.
            mWsBinder = (WsService.WsBinder) iBinder;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private void bindWsService() {
        Intent intent = new Intent(this, WsService.class);
        // BIND_AUTO_CREATE creates the service if needed. mWsBinder is set later, asynchronously,
        // in onServiceConnected, so it may still be null right after this call.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService(){
        // the binder is only set once the service has connected
        if(mWsBinder != null)
            mWsBinder.removeListener(wsListener);
        if(connection != null)
            unbindService(connection);
    }

}
