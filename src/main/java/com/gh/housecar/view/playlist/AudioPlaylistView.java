/*
 * Shows one page of the audio playlist held by MediaLib: items is the slice from the limits' start
 * up to end out of total, so adapter positions are relative and get start added before they reach
 * OnPlaylistListener. Scrolling past either end of the list broadcasts a load request and shows a
 * touch-blocking waiting overlay. The receiver's playlist and play-state handling refreshes items,
 * restores the scroll position and hides the overlay again. Only the AppCompatActivity constructor
 * inflates and wires the view; the receiver it registers there is unregistered on detach.
 */
package com.gh.housecar.view.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.player.PlayState;
import com.gh.housecar.bean.rpc.player.Player;
import com.gh.housecar.bean.rpc.playllists.PlaylistInfo;
import com.gh.housecar.bean.rpc.playllists.PlaylistItem;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.UI;
import com.gh.housecar.view.AutoLoadRecyleView;
import com.gh.housecar.view.dialog.Dialog;
import com.gh.housecar.view.dialog.OnDialogListener;
import com.gh.housecar.view.viewHolder.VHolder;

import java.util.ArrayList;

public class AudioPlaylistView extends ConstraintLayout {
    /**
     * One instance, so the object unregistered on detach is the one registered in the constructor.
     */
    Receiver receiver = new Receiver();
    private static final String TAG = "AudioPlaylistView";

    /**
     * Null is allowed; clicks on items, delete, repeat and confirmed clear are then ignored.
     */
    private OnPlaylistListener listener;

    public void setListener(OnPlaylistListener listener) {
        GLog.i(TAG, "setListener: " + listener);
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG, "onDetachedFromWindow: ");
        // Undoes the constructor's registration, then drops the waiting overlay and the shared
        // Dialog so neither outlives the view.
        mContext.unregisterReceiver(receiver);
        hideWaiting();
        Dialog.hide();
    }

    private AppCompatActivity mContext;
    /**
     * Current page of playlist items, or null when MediaLib has no audio playlist info.
     */
    private ArrayList<PlaylistItem> items;
    private PlaylistView playlistView;
    private ViewGroup layoutWaiting;
    private TextView waitingTitle;
    private Button btnRepeat;
    private ImageButton btnClear;

    /**
     * The order of calls matters: inflation must come first for findViewById, items must be loaded
     * before the adapter counts rows, and the initial scroll needs the adapter in place.
     */
    public AudioPlaylistView(AppCompatActivity context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.playlistview_av, this);
        setupWaiting();
        getItems();
        setupRecyclerView();
        setupBtns();
        showPlaymode();
        registReceiver();
        initScrollToPosition();
    }

    public AudioPlaylistView(Context context, AttributeSet attrs) {
        // Inflates nothing and sets no fields, so none of the other methods can run on a view
        // built this way.
        super(context, attrs);
    }

    private void getItems() {
        PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
        // Reset first so a missing playlist leaves an empty list rather than the previous page.
        items = null;
        if (playlistInfo != null) {
            items = playlistInfo.getItems();
        }
    }

    /**
     * Playlist and play-state changes trigger a reload; play-mode changes only update the repeat
     * button.
     */
    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("audio play mode changed");
        filter.addAction("audio playlist changed");
        filter.addAction("audio play state changed");
        mContext.registerReceiver(receiver, filter);
    }

    public void setPlaylistView(PlaylistView playlistView) {
        // The receiver calls dissmiss() on this view when both audio and video playlists are
        // empty, so it must be set before such a broadcast arrives.
        this.playlistView = playlistView;
    }

    private void initScrollToPosition() {
        PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
        PlayState playState = MediaLib.getInstance().getAudioPlayState();
        if (playlistInfo == null || playState == null) {
            return;
        }
        // The play state gives an absolute index; subtracting the page start makes it a row index,
        // e.g. position 130 with start 100 scrolls to row 30.
        int position = playState.getPosition();
        int absPosition = playlistInfo.getLimits().getStart();
        scrollToPosition(position-absPosition);
    }

    private void scrollToPosition(int position) {
        getRecyclerView().scrollToPositionAndTop(position);
    }

    /**
     * Sends a bare action with no extras; the load request is carried out by whatever receives it.
     */
    private void note(String action) {
        mContext.sendBroadcast(new Intent(action));
    }

    private void setupWaiting() {
        layoutWaiting = findViewById(R.id.layout_waiting);
        // Swallow touches while the waiting overlay is shown
        layoutWaiting.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every event keeps the list underneath from being scrolled or tapped
                // while loading.
                return true;
            }
        });
        waitingTitle = findViewById(R.id.waiting_title);
    }

    public void showWaiting(int textid) {
        layoutWaiting.setVisibility(View.VISIBLE);
        waitingTitle.setText(textid);
    }

    public void hideWaiting() {
        layoutWaiting.setVisibility(View.GONE);
    }

    private AutoLoadRecyleView getRecyclerView() {
        return findViewById(R.id.rv_playlist);
    }

    private void setupRecyclerView() {

        AutoLoadRecyleView autoLoadRecyleView = getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        autoLoadRecyleView.setLayoutManager(linearLayoutManager);

        autoLoadRecyleView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                GLog.i(TAG, "audio playlist onLoad: ");
                PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
                // More items exist below while end is less than total, e.g. end 100 and total 250
                // sends the load request, while end 250 shows the no-more toast.
                if (playlistInfo != null && playlistInfo.getLimits().getEnd() < playlistInfo.getLimits().getTotal()) {
                        showWaiting(R.string.loading_more);
                        note("load more audio playlist");
                } else {
                    UI.showToast(R.string.no_more);
                }
            }
            @Override
            public void onLoadUp() {
                GLog.i(TAG, "audio onLoadUp: ");
                PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
                // Any start above 0 means earlier items exist above the current page.
                if (playlistInfo != null && playlistInfo.getLimits().getStart() > 0) {
                    showWaiting(R.string.loading_more);
                    note("load up more audio playlist");
                } else {
                    UI.showToast(R.string.no_more);
                }
            }
        });
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(mContext);
        playlistAdapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
                    // Converts the row index to an absolute playlist index, e.g. row 5 with start
                    // 100 reports 105.
                    listener.onItemClick(AudioPlaylistView.this, position + playlistInfo.getLimits().getStart(), Constants.PLAYLIST_AUDIO_ID);
                }
            }

            @Override
            public void onItemDelClick(View view, int position) {
                if (listener != null) {
                    PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
                    listener.onItemDelClick(AudioPlaylistView.this, position + playlistInfo.getLimits().getStart(), Constants.PLAYLIST_AUDIO_ID);
                }
            }
        });
        autoLoadRecyleView.setAdapter(playlistAdapter);
    }

    /**
     * Reads the outer items field directly, so reload() must refresh items before notifying this
     * adapter.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnRVItemClickListener listener;
        private Context context;

        public PlaylistAdapter(Context context) {
            this.context = context;
        }

        public PlaylistItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            PlaylistItem item = getItem(position);
            return VHolder.getViewType(item);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PlayState playState = MediaLib.getInstance().getAudioPlayState();
            PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
            // -1 marks no row as playing; a highlight is computed only while the active player is
            // the audio player.
            int checkedPosition = -1;
            Player player = MediaLib.getInstance().getPlayer();
            if (player != null && player.getPlayerid() == Constants.PLAYER_AUDIO_ID) {
                // Same relative conversion as the initial scroll, e.g. position 130 with start 100
                // highlights row 30.
                checkedPosition = playState != null ? playState.getPosition() - playlistInfo.getLimits().getStart() : -1;
            }
            VHolder.bind(context, holder, items.get(position), position, checkedPosition, listener);
        }

        @Override
        public int getItemCount() {
            // No playlist info means zero rows rather than an exception.
            if (items == null) return 0;
            return items.size();
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    private void setupBtns() {
        btnClear = findViewById(R.id.btn_clear);
        btnRepeat = findViewById(R.id.btn_repeat);
        btnRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayMode(AudioPlaylistView.this, Constants.PLAYER_AUDIO_ID);
                }
            }
        });
        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing page shows a toast instead of the confirmation dialog.
                if (items == null || items.size() <= 0) {
                    UI.showToast(R.string.playlist_no_items);
                    return;
                }
                Dialog.show(mContext)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.clear_playlist_or_not)
                        .setListener(new OnDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                if (listener != null) {
                                    // The view clears nothing itself; it only reports the
                                    // confirmed clear with the audio playlist id.
                                    listener.onClear(AudioPlaylistView.this, Constants.PLAYLIST_AUDIO_ID);
                                }
                            }
                        });
            }
        });
    }

    private void showPlaymode() {
        PlayState playState = MediaLib.getInstance().getAudioPlayState();
        if (playState == null) return;
        Button btn = findViewById(R.id.btn_repeat);
        // Repeat-all is the default, so any repeat value other than "all" or "one" is shown as
        // repeat-all.
        int imgid = R.drawable.btn_img_playlist_repeat_all;
        int nameid = R.string.repeatAll;
        GLog.i(TAG, "showPlaymode: " + playState);
        // Shuffle takes precedence; the repeat value is not consulted when shuffled.
        if (playState.isShuffled()) {
            imgid = R.drawable.btn_img_playlist_shuffled;
            nameid = R.string.shuffle;
        } else {
            if (playState.getRepeat().equals("all")) {
                imgid = R.drawable.btn_img_playlist_repeat_all;
                nameid = R.string.repeatAll;
            } else if (playState.getRepeat().equals("one")) {
                imgid = R.drawable.btn_img_playlist_repeat_one;
                nameid = R.string.single;
            }
        }
        Drawable drawable = mContext.getResources().getDrawable(imgid);
        // setCompoundDrawables draws using the bounds already set, so the drawable's intrinsic
        // minimum size is applied first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn.setCompoundDrawables(drawable, null, null, null);
        btn.setText(nameid);
    }

    private void reload() {
        // Fetching items again first matters because MediaLib may hold a new list object after a
        // page load.
        getItems();
        getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals("audio play mode changed")) {
                showPlaymode();
            } else
                if (action.equals("audio playlist changed") ||
                        action.equals("audio play state changed")) {
                reload();
                PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
                PlaylistInfo videoPlaylistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
                // If neither audio nor video has items, the whole playlist view is dismissed and
                // the method returns before the overlay is hidden.
                if ((playlistInfo==null || playlistInfo.getItems().size()<=0) &&
                        (videoPlaylistInfo == null || videoPlaylistInfo.getItems().size() <=0)) {
                    playlistView.dissmiss();
                    return;
                }
                // A positive getBakStart() scrolls to that row, capped at 50, e.g. 80 scrolls to
                // row 50 and 20 to row 20; it is then zeroed so later broadcasts do not scroll
                // again.
                if (playlistInfo!=null && playlistInfo.getBakStart() > 0) {
                    if (playlistInfo.getBakStart() >= 50) {
                        getRecyclerView().scrollToPositionAndTop(50);
                    } else {
                        getRecyclerView().scrollToPositionAndTop(playlistInfo.getBakStart());
                    }
                    playlistInfo.setBakStart(0);
                }else if (playlistInfo!=null && playlistInfo.getBakStart()<0){
                    playlistInfo.setBakStart(0);
                    PlayState playState = MediaLib.getInstance().getAudioPlayState();
                    if (playState!=null && playState.getPosition() != -1) {
                        scrollToPosition(playState.getPosition() - playlistInfo.getLimits().getStart());
                    }
                }
                // Ends the waiting state started by onLoad or onLoadUp.
                hideWaiting();
            }
        }
    }
}
