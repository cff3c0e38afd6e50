/*
 * Shows the Bluetooth settings screen. It reads the Bluetooth status from MediaLib once in
 * onCreate and fills the status, name and codec text views from it. Its button opens
 * BtConnectActivity. A broadcast receiver registered in onCreate re-reads the status on "bluetooth
 * changed" and redraws the volume view on "volume changed". The activity also binds WsService and
 * adds a listener to the binder once connected, and onDestroy reverses that setup.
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
import android.widget.TextView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.setting.BtStatus;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;

public class BtActivity extends BaseActivity {
    private final static String TAG = "BtActivity";

    /**
     * Settings entry looked up by this activity's fully qualified class name and handed to the
     * settings header.
     */
    private Setting setting;

    /**
     * Status snapshot from MediaLib. When it is null, the view methods show the powered-off text
     * and empty strings.
     */
    private BtStatus btStatus;

    Receiver receiver = new Receiver();

    private class WsListener extends WsServiceListener{
        public void onMessage(String strMsg) {

        }
    }

    /**
     * One instance is kept so the object passed to addListener on connect is the same one given to
     * removeListener on destroy.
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
        setContentView(R.layout.activity_bt);
        setScreenDirection();

        setting = App.getInstance().getSetting(this.getClass().getName());
        super.showSettingsHeader(setting);

        // Must be read before initUI, because the show methods called from there read this field.
        btStatus = MediaLib.getInstance().getBtStatus();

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
        // Pairs with registReceiver in onCreate, so the receiver is not left registered after the
        // activity is destroyed.
        unregisterReceiver(receiver);
        unbindWsService();
    }

    private void initUI(){
        Button btnBt = findViewById(R.id.btn_bt);
        btnBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BtActivity.this, BtConnectActivity.class);
                startActivity(intent);
            }
        });

        showBtStatus();
        showBtName();
        showBtDecoder();
        showScreenChange();
        showLeftVolumeView();
    }

    /**
     * Picks one label by priority: connected, then pairing, then powered on, otherwise powered
     * off. For example, a status that is both connected and pairing shows the connected text, and
     * a null status shows powered off.
     */
    private void showBtStatus(){
        TextView tvStatus = findViewById(R.id.tv_status);
        int strId = R.string.bt_power_off;
        if(btStatus != null ) {
            if(btStatus.isConnected())
                strId = R.string.bt_connected;
            else if(btStatus.isPairing())
                strId = R.string.bt_pairing;
            else if(btStatus.isPowerOn())
                strId = R.string.bt_power_on;
        }
        tvStatus.setText(strId);
    }

    private void showBtName() {
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(btStatus != null ? btStatus.getBluetoothName() : "");
    }

    private void showBtDecoder() {
        TextView tvCoder  = findViewById(R.id.tv_coder);
        tvCoder.setText(btStatus != null ? btStatus.getBluetoothCodec() : "");
    }

    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in registReceiver admits only the two actions tested below, so
            // action is not null here.
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            // The status line and the codec are refreshed here; the name keeps the value shown in
            // onCreate.
            if(action.equals("bluetooth changed"))
            {
                btStatus = MediaLib.getInstance().getBtStatus();
                showBtStatus();
                showBtDecoder();
            }
            else if(action.equals("volume changed"))
            {
                showLeftVolumeView();
            }
        }
    }
    public void registReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth changed");
        filter.addAction("volume changed");
        registerReceiver(receiver, filter);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // mWsBinder is inherited and stays null until this callback runs, which is why
            // unbindWsService tests it first.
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
        // BIND_AUTO_CREATE creates WsService if needed. The binder arrives later, asynchronously,
        // through the connection callbacks.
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
