/*
 * Shows device and app details as a vertical list, with rows built by About.getAbouts and drawn by
 * VHolder. The first rows are built with no device info, and cached DeviceInfo from MediaLib
 * replaces them once it is known. After binding to WsService, the activity adds its socket
 * listener and asks for device info only when MediaLib has none cached. A reply whose id is
 * "Settings.GetDeviceInfo" is turned into a DeviceInfo and redrawn on the UI thread. A "volume
 * changed" broadcast refreshes the side volume view for as long as the activity exists.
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
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.setting.About;
import com.gh.housecar.bean.setting.DeviceInfo;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.view.viewHolder.VHolder;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity.
     */
    Receiver receiver = new Receiver();
    /**
     * Backing list of the adapter: reload swaps in a new list rather than editing this one, and
     * the adapter reads this field on every call, so notifyDataSetChanged sees the new rows.
     */
    private ArrayList<About> abouts;
    private WsListener wsListener = new WsListener();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showScreenChange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setScreenDirection();

        Setting setting = App.getInstance().getSetting(getClass().getName());
        super.showSettingsHeader(setting);

        // Passing null device info still yields a list, so the screen has rows before any device
        // data arrives.
        abouts = About.getAbouts(this, null);

        GLog.i(TAG, "onCreate: " + abouts);

        // Must follow setContentView, because initUI finds recyclerView and reload needs the
        // adapter already attached.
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
    }

    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("volume changed");
        registerReceiver(receiver, filter);
    }

    private void initUI() {
        setupRecyclerView();
        showScreenChange();
        showLeftVolumeView();

        // Cached info is shown at once if present; reload does nothing when it is null, and the
        // socket reply fills it in later.
        DeviceInfo deviceInfo = MediaLib.getInstance().getDeviceInfo();
        reload(deviceInfo);
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        bindService(wsIntent, connection, BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // mWsBinder, a base class field, is set only in onServiceConnected, so it stays null if
        // the activity is destroyed before the bind completes.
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

        AboutAdapter adapter = new AboutAdapter(this);
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private RecyclerView getRecyclerView() {
        return findViewById(R.id.recyclerView);
    }

    /**
     * Callback for the WsService bind started in onCreate; the binder it receives is the only path
     * for sending requests from this screen.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);

            mWsBinder.addListener(wsListener);
            // Requesting only when nothing is cached avoids a round trip; the answer comes back
            // through wsListener.onMessage.
            if (MediaLib.getInstance().getDeviceInfo() == null) {
                mWsBinder.getDeviceInfo(null);
            }
        }
    };

    private AboutAdapter getAdapter() {
        return (AboutAdapter) getRecyclerView().getAdapter();
    }

    /**
     * Rebuilds the rows from fresh device info; a null argument leaves the current rows on screen.
     */
    private void reload(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        abouts = About.getAbouts(this, deviceInfo);
        // getAdapter casts the RecyclerView's adapter, so setupRecyclerView must have run before
        // this.
        getAdapter().notifyDataSetChanged();
    }

    class AboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private OnRVItemClickListener listener;

        public AboutAdapter(Context context) {
            this.context = context;
        }

        public About getItem(int position) {
            return abouts.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Row layout is picked per About item by VHolder, so one list can mix several row
            // kinds.
            return VHolder.getViewType(getItem(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GLog.i(TAG, "onBindViewHolder: " + listener);
            VHolder.bind(context, holder, abouts.get(position), position, listener);
        }

        @Override
        public int getItemCount() {
            return abouts.size();
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    private class WsListener extends WsServiceListener {
        @Override
        public void onMessage(String message) {
            GLog.d(TAG, "onMessage: " + message);
            // Parsing happens on the socket callback thread; only the view update is posted to the
            // UI thread.
            Gson gson = new Gson();
            Msg msg = gson.fromJson(message, Msg.class);
            GLog.d(TAG, "onMessage: " + msg);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Messages without an id are not replies to a request, so they are ignored.
                    if (msg.id == null) {
                        return;
                    }
                    if (msg.id.equals("Settings.GetDeviceInfo")) {
                        // result is parsed as a generic object inside Msg; writing it back to JSON
                        // and parsing again turns it into a typed DeviceInfo.
                        String jsonString = gson.toJson(msg.result);
                        DeviceInfo deviceInfo = gson.fromJson(jsonString, DeviceInfo.class);
                        reload(deviceInfo);
                    }
                }
            });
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

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            // Only "volume changed" is in the filter, so no other action reaches here.
            if (action.equals("volume changed")) {
                showLeftVolumeView();
            }
        }
    }
}
