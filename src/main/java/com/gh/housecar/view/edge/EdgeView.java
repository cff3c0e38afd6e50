/*
 * Lists the settings from App.getInstance().getSettings() in a vertical RecyclerView and reacts to
 * taps and to setting-change broadcasts. The nested adapter reads that shared list on every call
 * and keeps no copy, so a tap position indexes the same list the rows were drawn from. A tap
 * starts the activity named by the setting's class-name string or, for the scan-to-media-library
 * entry, calls the OnEdgeViewListener. The receiver handles six string actions: for some it first
 * refreshes Setting state through static Setting helpers, and for all six it then redraws every
 * row. Registering and unregistering both go through mContext, which only the two-argument
 * constructor sets.
 */
package com.gh.housecar.view.edge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.view.viewHolder.VHolder;

import java.util.List;

/**
 * Side panel listing the app-wide settings. Its broadcast receiver is registered while the view
 * is attached to a window.
 */
public class EdgeView extends ConstraintLayout {
    /**
     * The same instance must reach both registerReceiver and unregisterReceiver, so it is created
     * once per view and never replaced.
     */
    Receiver receiver = new Receiver();
    private static final String TAG = "EdgeView";

    public static final double W_RATIO_PORTRAIT=0.8;
    public static final double W_RATIO_LAND=0.5;

    /**
     * May stay null, in which case a tap on the scan-to-media-library entry does nothing.
     */
    private OnEdgeViewListener listener;

    public void setListener(OnEdgeViewListener listener) {
        this.listener = listener;
    }

    /**
     * A panel built with the one-argument constructor keeps no context and does not listen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mContext != null) {
            registReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG, "onDetachedFromWindow: ");
        // Must stay paired with registReceiver() in onAttachedToWindow. Context.unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        if (mContext != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    /**
     * Null after the one-argument constructor, which is why the attach and detach callbacks check
     * it before touching the receiver.
     */
    private Context mContext;

    public EdgeView(Context context) {
        super(context);
    }

    /**
     * Layout-inflation constructor. It inflates R.layout.edge and sets up the settings list.
     */
    public EdgeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d(TAG, "EdgeView: "+context.getClass().getName());
        mContext = context;
        // Passing this as the root attaches the inflated children to this layout, so
        // getRecyclerView() can find R.id.recyclerView on the next line.
        LayoutInflater.from(context).inflate(R.layout.edge, this);

        RecyclerView recyclerView = getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        recyclerView.setAdapter(settingsAdapter);
        settingsAdapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GLog.i(TAG, "onItemClick: "+position);
                App app = App.getInstance();
                List<Setting> settings = app.getSettings();
                // Position is an index into the live App settings list, so it matches the tapped
                // row as long as the list has not changed since the last reload().
                Setting setting = settings.get(position);
                if (setting.getActivity()!=null) {
                    try {
                        // The setting stores a fully qualified class name; if no such class
                        // exists, the stack trace is printed and the tap does nothing.
                        Class activityClazz =  Class.forName(setting.getActivity());
                        Intent intent = new Intent(context, activityClazz);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    // The entry is recognised only by comparing its title with the localized
                    // resource string, so its title must come from that same string.
                    if (setting.getTitle().equals(context.getResources().getString(R.string.settings_scan_to_medialib))){
                        // EdgeView.this is needed because plain this here is the anonymous click
                        // listener.
                        if (listener!=null) listener.onClickScanMediaLib(EdgeView.this);
                    }
                }
            }

            @Override
            public void onSwitchClick(View view, int position) {
                // Switch taps are only logged; nothing in this view changes the setting.
                GLog.i(TAG, "onSwitchClick: ");

            }
        });
    }

    /**
     * Requires mContext to be non-null; the receiver then gets only broadcasts whose action equals
     * one of these six strings exactly.
     */
    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth changed");
        filter.addAction("poweron continue changed");
        filter.addAction("update status changed");
        filter.addAction("orientation changed");
        filter.addAction("auto update media lib changed");
        filter.addAction("got device info");
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * Item count, view types and bound items all come straight from the App settings list, so
     * after that list changes reload() must run before rows match it.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private OnRVItemClickListener listener;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        public Setting getItem(int position) {
            App app = App.getInstance();
            List<Setting> settings = app.getSettings();
            return settings.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            Setting setting = getItem(position);
            // VHolder picks the row layout per setting, so different kinds of setting rows share
            // this one adapter.
            return VHolder.getViewType(setting);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Passes the click listener into every bound row; row taps reach the listener set in
            // the EdgeView constructor this way.
            VHolder.bind(context, holder, getItem(position), position, listener);
        }

        @Override
        public int getItemCount() {
            App app = App.getInstance();
            List<Setting> settings = app.getSettings();
            return settings.size();
        }


        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    private RecyclerView getRecyclerView() {
        return findViewById(R.id.recyclerView);
    }

    private void reload() {
        // Redraws every row; relies on the adapter set in the constructor, as getAdapter() is null
        // without it.
        getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    private class Receiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            // The action is non-null here because the filter admits only the six named actions.
            if (action.equals("bluetooth changed")) {

                // The setting state is refreshed before reload() so the redrawn rows show the new
                // value.
                Setting.updateBtStatus(context);
                reload();
            } else if (action.equals("poweron continue changed")) {
                Setting.updatePoweronContinue(context);
                reload();
            } else if (action.equals("orientation changed")) {
                reload();
            } else if (action.equals("update status changed")) {
                reload();
            } else if (action.equals("auto update media lib changed")) {
                Setting.updateAutoUpdateMediaLib(context);
                reload();
            } else if (action.equals("got device info")) {
                // Device info arriving adds a setting entry through Setting.insertRemoter before
                // the list is redrawn.
                Setting.insertRemoter(context);
                reload();
            }
        }


    }
}
