/*
 * Shows a settings page with a vertical list of choices taken from the shared Setting looked up by
 * this class's name, and sends the chosen value to the websocket service. Tapping a row stores
 * that row's option as the current value, redraws the list and passes the value at the same
 * position to the bound binder. A broadcast receiver redraws the list when the power-on setting
 * changes and refreshes the volume view when the volume changes. onCreate registers the receiver
 * and binds the service; onDestroy unbinds and unregisters, so both hooks must stay paired.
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
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.data.Constants;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.view.viewHolder.VHolder;

public class PoweronContinueActivity extends BaseActivity {
    private static final String TAG = "AudioOutputActivity";
    /**
     * One receiver instance is both registered in registReceiver and passed to unregisterReceiver
     * in onDestroy; Android matches them by instance, so it must not be replaced.
     */
    Receiver receiver = new Receiver();

    /**
     * Read by both the click handler and the adapter; it must be set before initUI, because the
     * adapter's item count and rows come from it.
     */
    private Setting setting;

    private WsListener wsListener = new WsListener();

    /**
     * The binder is stored in the mWsBinder field from the base class, and this activity's
     * listener is added to it; until this callback runs, this class has not set the binder.
     */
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
        setContentView(R.layout.header_recyclerview);
        setScreenDirection();

        // The lookup key is the full class name, so renaming or moving the class changes which
        // Setting is loaded.
        setting = App.getInstance().getSetting(getClass().getName());
        super.showSettingsHeader(setting);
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
        unbindWsService();

        unregisterReceiver(receiver);
    }

    /**
     * 注册的方法
     */
    public void registReceiver() {
        //初始化一个intentfilter
        IntentFilter intentFilter = new IntentFilter();
        //将要监听的action通过addaction方法加入到filter中
        intentFilter.addAction("poweron continue changed");
        // "poweron continue changed" reloads the rows; "volume changed" only refreshes the volume
        // view.
        intentFilter.addAction("volume changed");
        //把上面获取到的intentfilter注册进activity的广播接收者集合中
        registerReceiver(receiver, intentFilter);
    }

    private void initUI() {
        setupRecyclerView();
        showScreenChange();
        showLeftVolumeView();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        AudioAdapter adapter = new AudioAdapter(this);
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Options hold the displayed text and vals the values sent, matched by index:
                // tapping row 1 sets the current value to options[1] and sends vals[1]. Both lists
                // must have the same length and order.
                setting.setVal(setting.getOptions().get(position));
                // Redrawing before the service call shows the new choice at once, without waiting
                // for the service.
                reload();

                mWsBinder.setPoweronContinue(null, setting.getVals().get(position));
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private RecyclerView getRecyclerView() {
        return findViewById(R.id.recyclerView);
    }


    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        bindService(wsIntent, connection, BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // The listener is removed only if a binder arrived, while the service is always unbound,
        // since connection is assigned at construction.
        if (mWsBinder != null)
            mWsBinder.removeListener(wsListener);

        if (connection != null)
            unbindService(connection);
    }

    private AudioAdapter getAdapter() {
        return (AudioAdapter) getRecyclerView().getAdapter();
    }

    /**
     * Rebinds every row, so the row that matches the new current value is redrawn along with all
     * the others.
     */
    private void reload() {
        getAdapter().notifyDataSetChanged();
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals("poweron continue changed")) {
                // Setting.updatePoweronContinue runs before the list is redrawn from setting, so
                // the redraw comes after that update.
                Setting.updatePoweronContinue(context);
                reload();
            } else if (action.equals("volume changed")) {
                showLeftVolumeView();
            }
        }
    }

    /**
     * Holds no data of its own; every call reads the activity's setting, so notifyDataSetChanged
     * is enough after setting changes.
     */
    class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private OnRVItemClickListener listener;

        public AudioAdapter(Context context) {
            this.context = context;
        }

        //将布局装载进view中
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, Constants.VIEW_TYPE_TEXT_CHECK);
        }

        //将数据与布局，相当于将listview中的getview得到的view传进来
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            GLog.i(TAG, "onBindViewHolder: " + listener);
            // Each row gets its option text, its position, the current value and the shared click
            // listener, so clicks report the row's position.
            VHolder.bindTextAccessoryHolder(holder, setting.getOptions().get(position), Constants.VIEW_TYPE_TEXT_CHECK, position, setting.getVal(), listener);
        }

        //返回数据项的个数
        @Override
        public int getItemCount() {
            // With no options the list shows zero rows rather than throwing.
            if (setting.getOptions() == null) return 0;
            return setting.getOptions().size();
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }


    /**
     * Added to the binder on connect and removed on destroy; incoming messages are ignored.
     */
    private class WsListener extends WsServiceListener {
        @Override
        public void onMessage(String msg) {
        }
    }
}
