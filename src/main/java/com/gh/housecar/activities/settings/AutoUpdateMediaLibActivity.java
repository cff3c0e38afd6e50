/*
 * Shows a single choice setting, looked up from App by this activity's class name, as a list of
 * text rows with a check mark. Clicking an option stores that option's text as the setting's
 * value, redraws at once, and sends one flag to both the music and the video auto-update calls
 * over the bound WsService. The flag is true when that option's entry in vals is nonzero. An "auto
 * update media lib changed" broadcast calls Setting.updateAutoUpdateMediaLib and redraws. A
 * "volume changed" broadcast refreshes the side volume view.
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

public class AutoUpdateMediaLibActivity extends BaseActivity {
    private static final String TAG = "AutoUpdateMediaLibActivity";
    Receiver receiver = new Receiver();
    /**
     * One Setting object is shared by the header, the adapter's rows and the click handler, so
     * changing it here changes what every row draws.
     */
    private Setting setting;
    private WsListener wsListener = new WsListener();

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

        // The lookup key is this activity's class name.
        setting = App.getInstance().getSetting(getClass().getName());
        super.showSettingsHeader(setting);
        GLog.i(TAG, "onCreate: setting = " + setting);
        // Must come after the setting is read, because the adapter reads setting on its first
        // layout pass.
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
        // Unregistering here matches the registration in onCreate, so no broadcast reaches the
        // activity after it is gone.
        unregisterReceiver(receiver);
    }

    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("volume changed");
        filter.addAction("auto update media lib changed");
        registerReceiver(receiver, filter);
    }

    private void initUI() {
        setupRecyclerView();
        showScreenChange();
        showLeftVolumeView();
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        bindService(wsIntent, connection, BIND_AUTO_CREATE);
    }

    /**
     * The listener is removed only if the bind completed; unbindService still runs, since
     * connection is a field that is always set.
     */
    private void unbindWsService() {
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            unbindService(connection);
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        AutoUpdateMediaLibAdapter adapter = new AutoUpdateMediaLibAdapter(this);
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The option text becomes the setting's value, and each row compares it with its
                // own option to place the check mark.
                setting.setVal(setting.getOptions().get(position));
                // Redrawn before the server answers, so the check moves at once.
                reload();
                // With vals [0,1], clicking position 1 sends true and position 0 sends false, the
                // same value to both music and video.
                mWsBinder.setMusicAutoUpdateMediaLib(null, setting.getVals().get(position) != 0);
                mWsBinder.setVideoAutoUpdateMediaLib(null, setting.getVals().get(position) != 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private RecyclerView getRecyclerView() {
        return findViewById(R.id.recyclerView);
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
        }
    };

    class AutoUpdateMediaLibAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private OnRVItemClickListener listener;

        public AutoUpdateMediaLibAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the text-with-check layout; the adapter does not override
            // getItemViewType, so viewType is ignored here.
            return VHolder.create(context, parent, Constants.VIEW_TYPE_TEXT_CHECK);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            GLog.i(TAG, "onBindViewHolder: " + listener);
            // Passes the current value together with this row's option, so VHolder can decide
            // whether this row is checked; listener carries the click back to the activity.
            VHolder.bindTextAccessoryHolder(holder, setting.getOptions().get(position),
                    Constants.VIEW_TYPE_TEXT_CHECK, position, setting.getVal(), listener);
        }

        @Override
        public int getItemCount() {
            // Null options give an empty list instead of failing in size().
            if (setting.getOptions() == null) {
                return 0;
            }
            return setting.getOptions().size();
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    private AutoUpdateMediaLibAdapter getAdapter() {
        return (AutoUpdateMediaLibAdapter) getRecyclerView().getAdapter();
    }

    private void reload() {
        getAdapter().notifyDataSetChanged();
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals("volume changed")) {
                showLeftVolumeView();
            } else if (action.equals("auto update media lib changed")) {
                Setting.updateAutoUpdateMediaLib(context);
                reload();
            }
        }
    }

    /**
     * Added to the binder on connect and removed in onDestroy; socket messages do not change this
     * screen.
     */
    private class WsListener extends WsServiceListener {
        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onClose() {
            GLog.e(TAG, "onClose: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
