/*
 * Lists the audio modes and lets the user pick one. praseItems flattens AudioMode's parallel vals
 * and options lists into two rows per mode: a number row with no name, then a name row. A name row
 * is checked when its val equals the current mode. Clicking a name row sends the mode number from
 * the row just above it over the bound WsService. The screen does not redraw on click; it redraws
 * when an "audio mode changed" broadcast leads it to reread MediaLib, and on that broadcast it
 * closes when getUsbIn() is 1. A "volume changed" broadcast refreshes the side volume view.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.setting.AudioMode;
import com.gh.housecar.bean.setting.AudioModeItem;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;

import java.util.ArrayList;

/**
 * 音效
 * Audio mode
 */
public class AudioOutputActivity extends BaseActivity {
    private static final String TAG = "AudioOutputActivity";
    Receiver receiver = new Receiver();
    /**
     * Number rows have a null name and name rows have a name; getItemViewType uses this to choose
     * between the two values.
     */
    private static final int VIEW_TYPE_NO = 1;
    private static final int VIEW_TYPE_NAME = 2;
    private AudioMode audioMode;
    /**
     * Flattened row list built by praseItems; example: vals [0,3], options ["A","B"], current 3
     * gives [no 0, A unchecked, no 3, B checked].
     */
    private ArrayList<AudioModeItem> audioModeItems;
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
        /*根据标题设置header*/
        super.showHeader(getString(R.string.settings_audio_mode));
        // May be null, in which case praseItems leaves an empty list and the screen shows no rows.
        audioMode = MediaLib.getInstance().getAudioMode();
        Log.d(TAG, "onCreate: audioMode = " + audioMode);
        // Must run before initUI, because the adapter reads audioModeItems as soon as it is
        // attached.
        praseItems();
        Log.d(TAG, "onCreate: audioModeItems = " + audioModeItems);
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

    public void praseItems() {
        // A new list is created on every call, so a rebuild after a broadcast replaces the old
        // rows completely.
        audioModeItems = new ArrayList<>();
        int no;
        String name;
        if (audioMode != null) {
            // The loop follows the size of options and indexes vals with the same i, so vals needs
            // at least as many entries as options.
            for (int i = 0; i < audioMode.getOptions().size(); i++) {
                no = audioMode.getVals().get(i);
                AudioModeItem itemNo = new AudioModeItem();
                itemNo.setNo(no);
                // The number row goes in before its name row; the click handler relies on this
                // order.
                audioModeItems.add(itemNo);
                name = audioMode.getOptions().get(i);
                AudioModeItem itemName = new AudioModeItem();
                itemName.setName(name);
                // The selection mark goes only on the name row; number rows are never checked.
                itemName.setSelected(no == audioMode.getCurrentMode());
                audioModeItems.add(itemName);
            }
        }
    }

    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("audio mode changed");
        filter.addAction("volume changed");
        registerReceiver(receiver, filter);
    }

    private void initUI() {
        showScreenChange();
        showLeftVolumeView();
        setupRecyclerView();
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
                // position is that of the clicked name row, and position - 1 is its number row; in
                // the example, clicking B at 3 reads index 2 and sends mode 3.
                mWsBinder.setAudioMode(null, audioModeItems.get(position - 1).getNo());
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

    private void unbindWsService() {
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            unbindService(connection);
        }
    }

    class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;

        private OnRVItemClickListener listener;

        public AudioAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getItemViewType(int position) {
            // A null name marks a number row; every name row gets a non-null name from options.
            AudioModeItem audioModeItem = audioModeItems.get(position);
            if (audioModeItem.getName() == null) {
                return VIEW_TYPE_NO;
            }
            return VIEW_TYPE_NAME;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == VIEW_TYPE_NO) {
                v = LayoutInflater.from(context).inflate(
                        R.layout.item_audio_mode_no, parent, false);
                // Both layouts use AudioModeItemHolder, which looks up tv_title and iv_check; the
                // number layout may not have iv_check, but it is only used for name rows.
                return new AudioModeItemHolder(v);
            }
            v = LayoutInflater.from(context).inflate(
                    R.layout.item_audio_mode_name, parent, false);
            return new AudioModeItemHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AudioModeItemHolder audioModeItemHolder = (AudioModeItemHolder) holder;
            AudioModeItem audioModeItem = audioModeItems.get(position);
            // Number rows show the mode string plus no + 1, so a stored value of 0 shows as mode
            // 1.
            if (getItemViewType(position) == VIEW_TYPE_NO) {
                audioModeItemHolder.tv.setText(getString(R.string.mode) +
                        (audioModeItem.getNo() + 1));
            } else {
                audioModeItemHolder.tv.setText(audioModeItem.getName());
                audioModeItemHolder.ivCheck.setVisibility(audioModeItem.isSelected() ? View.VISIBLE : View.INVISIBLE);
                // Only name rows get a click listener, so tapping a number row does nothing.
                audioModeItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // An empty list reports 0, the same as a missing one.
            if (audioModeItems != null && audioModeItems.size() > 0) {
                return audioModeItems.size();
            }
            return 0;
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Holder shared by both row layouts; ivCheck is used only for name rows.
     */
    public class AudioModeItemHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView ivCheck;
        public View itemView;

        public AudioModeItemHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_title);
            ivCheck = itemView.findViewById(R.id.iv_check);
            this.itemView = itemView;
        }
    }

    private AudioAdapter getAdapter() {
        return (AudioAdapter) getRecyclerView().getAdapter();
    }

    private void reload() {
        // Only tells the adapter to redraw; audioModeItems must already be rebuilt by praseItems.
        getAdapter().notifyDataSetChanged();
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals("audio mode changed")) {
                // The broadcast carries no data; the new mode is read again from MediaLib.
                audioMode = MediaLib.getInstance().getAudioMode();
                // When getUsbIn() returns 1, the screen closes instead of redrawing the list.
                if (audioMode.getUsbIn() == 1) {
                    finish();
                    return;
                }

                praseItems();
                reload();
            }
            if (action.equals("volume changed")) {
                showLeftVolumeView();
            }
        }
    }

    /**
     * Added to the binder on connect and removed in onDestroy; incoming messages do not change
     * this screen.
     */
    private class WsListener extends WsServiceListener {
        @Override
        public void onMessage(String message) {
        }
    }
}
