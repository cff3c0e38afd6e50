/*
 * Shows the video page of the playlist overlay: a RecyclerView over the loaded window of the video
 * playlist held by MediaLib, a play-mode button and a clear button. Only a slice of the playlist
 * is loaded, so list rows and absolute playlist indexes differ by the window's start,
 * limits.getStart(). Scrolling past either end sends a broadcast asking for more entries and
 * raises a touch-blocking waiting layer. The receiver then reloads the items, scrolls, hides the
 * layer, and dismisses the whole overlay once the audio and video lists are both empty. User
 * actions go out through OnPlaylistListener.
 */
package com.gh.housecar.view.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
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

public class VideoPlaylistView extends ConstraintLayout {
    private final static String TAG = "VideoPlaylistView";
    private AppCompatActivity mContext;
    /**
     * Registered in the constructor and unregistered in onDetachedFromWindow.
     */
    Receiver receiver = new Receiver();
    private ImageButton btnClear;
    private Button btnRepeat;
    /**
     * The item list taken from MediaLib's video playlist info, replaced on each reload; null when
     * there is no video playlist info.
     */
    private ArrayList<PlaylistItem> items;
    /**
     * Needed so the receiver can dismiss the whole overlay when both lists are empty.
     */
    private PlaylistView playlistView;
    private OnPlaylistListener listener;
    private ViewGroup layoutWaiting;
    private TextView waitingTitle;

    public void setListener(OnPlaylistListener listener) {
        this.listener = listener;
    }

    public void setPlaylistView(PlaylistView playlistView) {
        this.playlistView = playlistView;
    }

    /**
     * Detaching also hides the waiting layer and the shared dialog through the static
     * Dialog.hide().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG, "onDetachedFromWindow: ");
        mContext.unregisterReceiver(receiver);

        hideWaiting();

        Dialog.hide();
    }

    /**
     * Order matters: the waiting layer exists before anything can show it, items are loaded before
     * the adapter is attached, and the first scroll runs only after the list has its adapter.
     */
    public VideoPlaylistView(AppCompatActivity context) {
        super(context);

        this.mContext = context;

        LayoutInflater.from(context).inflate(R.layout.playlistview_av, this);

        setupWaiting();
        getItems();
        setupRecyclerView();
        setupBtns();
        showPlaymode();
        registReceiver();
        initScrollToPosition();
    }

    /**
     * Used for XML inflation; it inflates nothing and sets no context, so the other methods need
     * the activity constructor.
     */
    public VideoPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Leaves items null when MediaLib has no video playlist info; the adapter's getItemCount
     * treats null as an empty list.
     */
    private void getItems() {
        MediaLib mediaLib = MediaLib.getInstance();
        // 清空之前的内容：
        items = null;

        PlaylistInfo info = mediaLib.getVideoPlaylistInfo();
        if (info != null) items = info.getItems();
    }

    /**
     * The three actions must match the strings the senders use; the receiver branches on the same
     * strings.
     */
    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("video play mode changed");
        filter.addAction("video playlist changed");
        filter.addAction("video play state changed");

        mContext.registerReceiver(receiver, filter);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            GLog.i(TAG, "onReceive: " + action);

            // A play-mode change only refreshes the button; playlist and play-state changes reload
            // the list.
            if (action.equals("video play mode changed")) {
                showPlaymode();
            } else if (action.equals("video playlist changed")
                    || action.equals("video play state changed")) {
                reload();

                MediaLib mediaLib = MediaLib.getInstance();
                PlaylistInfo videoPlaylistInfo = mediaLib.getVideoPlaylistInfo();
                PlaylistInfo audioPlaylistInfo = mediaLib.getAudioPlaylistInfo();

                // 如果所有的列表都是空的，直接退出播放列表界面
                if ((videoPlaylistInfo == null || videoPlaylistInfo.getItems().size() <= 0)
                        && (audioPlaylistInfo == null || audioPlaylistInfo.getItems().size() <= 0)
                ) {
                    // Dismissing detaches this view too, which unregisters this receiver; the
                    // return skips the scrolling below.
                    playlistView.dissmiss();
                    return;
                }

                // 加载更多播放列表后，滚动到指定位置
                if (videoPlaylistInfo != null && videoPlaylistInfo.getBakStart() > 0) {
                    // A positive bakStart picks the row to scroll to, capped at row 50: 30 scrolls
                    // to row 30 and 80 scrolls to row 50.
                    if (videoPlaylistInfo.getBakStart() >= 50) {
                        getRecyclerView().scrollToPositionAndTop(50);
                    } else {
                        getRecyclerView().scrollToPositionAndTop(videoPlaylistInfo.getBakStart());
                    }
                    // Reset so that later broadcasts do not repeat the scroll.
                    videoPlaylistInfo.setBakStart(0);
                } else if (videoPlaylistInfo != null && videoPlaylistInfo.getBakStart() < 0) {
                    videoPlaylistInfo.setBakStart(0);
                    PlayState playState = mediaLib.getVideoPlayState();
                    if (playState != null) {
                        if (playState.getPosition() != -1) {
                            scrollToPosition(playState.getPosition() - videoPlaylistInfo.getLimits().getStart());
                        }
                    }
                }

                // Runs after every playlist or play-state reload, not only after a load request,
                // so any waiting layer still shown is cleared.
                hideWaiting();
            }
        }
    }


    /**
     * Returns when either MediaLib value is missing; otherwise the playing position becomes a
     * window row, e.g. position 5 with start 0 gives row 5.
     */
    private void initScrollToPosition() {
        MediaLib mediaLib = MediaLib.getInstance();
        PlaylistInfo videoPlaylistInfo = mediaLib.getVideoPlaylistInfo();
        PlayState playState = mediaLib.getVideoPlayState();

        if (videoPlaylistInfo == null || playState == null) return;

        scrollToPosition(playState.getPosition() - videoPlaylistInfo.getLimits().getStart());
    }

    private void scrollToPosition(int position) {
        getRecyclerView().scrollToPositionAndTop(position);
    }

    /**
     * Sends a broadcast whose action is the given string; the load requests below go out this way.
     */
    private void note(String note) {
        mContext.sendBroadcast(new Intent(note));
    }

    private void setupWaiting() {
        layoutWaiting = findViewById(R.id.layout_waiting);
        // Returning true consumes every touch, so the list beneath cannot be used while the layer
        // is visible.
        layoutWaiting.setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                }
        );

        waitingTitle = findViewById(R.id.waiting_title);
    }

    /**
     * The argument is a string resource id for the layer's title.
     */
    public void showWaiting(int id) {
        layoutWaiting.setVisibility(View.VISIBLE);
        waitingTitle.setText(id);
    }

    public void hideWaiting() {
        layoutWaiting.setVisibility(View.GONE);
    }

    private AutoLoadRecyleView getRecyclerView() {
        return findViewById(R.id.rv_playlist);
    }


    private void setupRecyclerView() {
        AutoLoadRecyleView recyclerView = getRecyclerView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                GLog.i(TAG, "video playlist onLoad: ");

                PlaylistInfo playlistInfo = MediaLib.getInstance().getVideoPlaylistInfo();

                // More rows exist below only while the window end is under the total, e.g. end 100
                // of 250 sends a request, while end 250 of 250 shows a toast.
                if (playlistInfo != null && playlistInfo.getLimits().getEnd() < playlistInfo.getLimits().getTotal()) {
                    showWaiting(R.string.loading_more);
                    note("load more video playlist");
                } else {
                    UI.showToast(R.string.no_more);
                }


            }

            @Override
            public void onLoadUp() {
                GLog.i(TAG, "video playlist onLoadUp: ");

                PlaylistInfo playlistInfo = MediaLib.getInstance().getVideoPlaylistInfo();

                // More rows exist above only while the window starts after index 0.
                if (playlistInfo != null && playlistInfo.getLimits().getStart() > 0) {
                    showWaiting(R.string.loading_more);
                    note("load up more video playlist");
                } else {
                    UI.showToast(R.string.no_more);
                }

            }
        });

        PlaylistAdapter adapter = new PlaylistAdapter(mContext);
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row in the loaded window plus the window start gives the absolute playlist
                // index. The 1 marks the video list.
                if (listener != null)
                    listener.onItemClick(VideoPlaylistView.this, position + MediaLib.getInstance().getVideoPlaylistInfo().getLimits().getStart(), Constants.PLAYLIST_VIDEO_ID);
            }

            @Override
            public void onItemDelClick(View view, int position) {
                // The delete position gets the same window-to-absolute conversion as a click.
                if (listener != null)
                    listener.onItemDelClick(VideoPlaylistView.this, position + MediaLib.getInstance().getVideoPlaylistInfo().getLimits().getStart(), Constants.PLAYLIST_VIDEO_ID);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private void setupBtns() {
        btnClear = findViewById(R.id.btn_clear);
        btnRepeat = findViewById(R.id.btn_repeat);

        btnRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the video player id so the listener changes the video player's mode.
                if (listener != null) listener.onPlayMode(VideoPlaylistView.this, Constants.PLAYER_VIDEO_ID);
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing list shows a toast and no dialog; otherwise onClear is
                // called only if the user confirms.
                if (items == null || items.size() <= 0) {
                    UI.showToast(R.string.playlist_no_items);
                    return;
                }

                Dialog.show(mContext)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.clear_playlist_or_not, R.color.white)
                        .setListener(new OnDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                if (listener != null)
                                    listener.onClear(VideoPlaylistView.this, Constants.PLAYLIST_VIDEO_ID);
                            }
                        });
            }
        });

    }


    /**
     * Shuffle takes priority over the repeat value; "all" and "one" pick their icons, and any
     * other repeat value keeps the repeat-all defaults. Returns early when there is no video play
     * state.
     */
    private void showPlaymode() {
        PlayState playState = MediaLib.getInstance().getVideoPlayState();
        if (playState == null) return;

        Button btn_mode = findViewById(R.id.btn_repeat);

        int mode_icon = R.drawable.btn_img_playlist_repeat_all;
        int mode_txt = R.string.repeatAll;

        GLog.i(TAG, "showPlaymode: " + playState);


        if (playState.isShuffled()) {
            mode_icon = R.drawable.btn_img_playlist_shuffled;
            mode_txt = R.string.shuffle;
        } else if (playState.getRepeat().equals("all")) {
            mode_icon = R.drawable.btn_img_playlist_repeat_all;
            mode_txt = R.string.repeatAll;
        } else if (playState.getRepeat().equals("one")) {
            mode_icon = R.drawable.btn_img_playlist_repeat_one;
            mode_txt = R.string.single;
        }

        // setCompoundDrawables uses the drawable's bounds as given, so they are set before it is
        // attached.
        Drawable drawable = mContext.getResources().getDrawable(mode_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设定显示的大小
        btn_mode.setCompoundDrawables(drawable, null, null, null);
        btn_mode.setText(mode_txt);
    }


    /**
     * Reads the outer items field directly, so reload only has to swap the field and notify.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private OnRVItemClickListener listener;

        public PlaylistAdapter(Context context) {
            this.context = context;
        }

        public PlaylistItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Each row's view type comes from its item through VHolder, which also creates and
            // binds the matching holder.
            PlaylistItem item = getItem(position);
            return VHolder.getViewType(item);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }

        /**
         * The highlighted row is worked out on every bind: only when the video player is active is
         * it the playing position minus the window start (position 42 with start 40 highlights row
         * 2); otherwise it is -1.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            MediaLib mediaLib = MediaLib.getInstance();
            PlayState playState = mediaLib.getVideoPlayState();

            Log.d(TAG, "onBindViewHolder: " + playState);

            PlaylistInfo playlistInfo = mediaLib.getVideoPlaylistInfo();
            int checked = -1;

            Player player = mediaLib.getPlayer();
            if (player != null) {
                if (player.getPlayerid() == Constants.PLAYER_VIDEO_ID) {
                    checked = playState != null ? playState.getPosition() - playlistInfo.getLimits().getStart() : -1;
                }
            }

            VHolder.bind(context, holder, items.get(position), position, checked, listener);
        }

        @Override
        public int getItemCount() {
            if (items == null) return 0;
            return items.size();
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Replaces items from MediaLib, then redraws the whole list, since the window may have grown
     * at either end.
     */
    private void reload() {
        getItems();

        getRecyclerView().getAdapter().notifyDataSetChanged();
    }


}
