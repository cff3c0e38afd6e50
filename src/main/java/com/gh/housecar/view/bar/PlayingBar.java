/*
 * Shows what is playing as a strip of swipeable pages (previous, current and next item), with
 * play/pause, volume, queue and stop buttons and a progress bar for play time. While attached, it
 * listens for named broadcasts. Each broadcast first works out from MediaLib's current player
 * whether audio or video is active, then redraws the matching parts: pages and total time on state
 * or playlist changes, progress on time changes, the volume icon on volume changes, and a single
 * Bluetooth page when the streamed title changes. Button presses, page swipes and a one-second
 * polling loop are only passed on to an OnBarListener, which does the actual player work.
 */
package com.gh.housecar.view.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.app.Volume;
import com.gh.housecar.bean.rpc.player.PlayState;
import com.gh.housecar.bean.rpc.player.PlayTime;
import com.gh.housecar.bean.rpc.player.Player;
import com.gh.housecar.bean.rpc.playllists.PlaylistInfo;
import com.gh.housecar.bean.rpc.playllists.PlaylistItem;
import com.gh.housecar.bean.rpc.video.StreamVideo;
import com.gh.housecar.bean.rpc.video.VideoItem;
import com.gh.housecar.bean.setting.BtStatus;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.Utils;

import java.util.ArrayList;

public class PlayingBar extends LinearLayout {

    private static final String TAG = "PlayingBar";
    /**
     * Values for type. The value decides which MediaLib state is read, which default cover a page
     * uses, and the type passed to onBarNextOrPrev.
     */
    public static final int TYPE_UNKONOW = -1;
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AROUND_ADUIO = 2;
    public static final int TYPE_BT = 3;


    /**
     * Reset to TYPE_UNKONOW at the start of every broadcast, then set again by updateType. While
     * it is unknown, getItems adds nothing and pages get no title.
     */
    private int type = TYPE_UNKONOW;

    private Context mContext;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private Receiver receiver = new Receiver();

    private Handler handler = new Handler();
    private ImageButton btnPlay;
    private ImageButton btnVol;
    private OnBarListener listener;

    /**
     * Pages in display order, read directly by ViewPagerAdapter. A playlist fills it as previous,
     * current, next, so index 1 is the playing item. A Bluetooth stream fills it with one item.
     */
    private ArrayList<Object> items;
    /**
     * Polling loop that asks the listener to refresh play time every 1000 ms. It reschedules
     * itself only while a listener is set, so clearing the listener ends the loop after the next
     * run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onBarPlayTime(PlayingBar.this);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Inflates nothing, so viewPager, the buttons and progressBar stay null in a bar built this
     * way.
     */
    public PlayingBar(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Inflating and wiring the buttons must come before setupViewPager and the progress bar
     * lookup, which find views in the inflated layout. The receiver is registered while the bar
     * is attached to a window.
     */
    public PlayingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        items = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.bar_playing, this);
        setupBtns();
        setupViewPager();
        progressBar = findViewById(R.id.pb_time);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.playingBarProgressBar), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Registers the receiver each time the bar is attached, so a bar attached again listens again.
     * A bar built with the one-argument constructor has no views to redraw and does not listen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            registReceiver();
        }
    }

    /**
     * Undoes the receiver registration done in onAttachedToWindow and stops the polling loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG,"onDetachedFromWindow: ");
        if (viewPager != null) {
            unRegisterReceiver();
        }
        stopTimer();
    }

    /**
     * Wraps inside the loaded window of items, not the whole playlist. With 5 items and curIndex
     * 0, left becomes 4. With a single item, the left, current and right pages are all the same
     * item.
     */
    private PlaylistItem leftItem(int curIndex, PlaylistInfo info) {
        int left = curIndex - 1;
        if (left < 0 || left > info.getItems().size() - 1) {
            left = info.getItems().size() - 1;
        }
        return info.getItems().get(left);
    }

    /**
     * With 5 items and curIndex 4, right becomes 5, which is out of range, so it wraps to 0.
     */
    private PlaylistItem rightItem(int curIndex, PlaylistInfo info) {
        int right = curIndex + 1;
        if (right < 0 || right > info.getItems().size() - 1) {
            right = 0;
        }
        return info.getItems().get(right);
    }


    /**
     * Builds a fresh adapter each time so every page is inflated again from the new items. It
     * lands on page 1, the current item, without animation. The page listener ignores a selection
     * of page 1, so this does not trigger a skip.
     */
    public void reload() {
        clearViewPager();
        getItems();
        GLog.i(TAG,"reload: " + items);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        adapter.setListener(new OnID3ViewClickListener() {
            @Override
            public void onID3Click(View v) {
                if (listener != null) {
                    listener.onBarClick(v);
                }
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1, false);
    }

    /**
     * Shows one page for a Bluetooth stream, using MediaLib's audio item. A non-null title is
     * written into that item before it is shown. Page 0 is the only page, so a swipe cannot select
     * another page and reach nextPrev.
     */
    public void reloadBt(String title) {
        PlaylistItem item = MediaLib.getInstance().getAudioItem();
        if (item == null) return;
        if(title != null) {
            item.setTitle(title);
        }
        setTotalTime(item.getDuration());
        // Clearing first and notifying the old adapter lets it see a count of 0 before it is
        // replaced.
        clearViewPager();
        items.add(item);
        GLog.i(TAG,"reloadBt: " + items);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        adapter.setListener(new OnID3ViewClickListener() {
            @Override
            public void onID3Click(View v) {
                if (listener != null) {
                    listener.onBarClick(v);
                }
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
    }

    /**
     * The position is absolute in the playlist, but info holds only a window of items beginning at
     * its limits start. For position 12 and start 10, curIndex is 2. A position of -1 or one
     * outside the window adds no pages.
     */
    private void addItem(PlayState state, PlaylistInfo info) {
        if (info == null || info.getItems() == null) return;
        if(state.getPosition() == -1) return;
        int curIndex = state.getPosition() - info.getLimits().getStart();
        if (curIndex < 0 || curIndex > info.getItems().size() - 1) return;
        PlaylistItem left = leftItem(curIndex, info);
        PlaylistItem right = rightItem(curIndex, info);
        items.add(left);
        items.add(info.getItems().get(curIndex));
        items.add(right);
    }

    /**
     * Needs an adapter already set on the pager. setupViewPager installs one at construction for
     * this reason.
     */
    private void clearViewPager() {
        items.clear();
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Only the audio and video types fill items. Any other type leaves it empty, so the pager
     * shows no pages.
     */
    private void getItems() {
        if (type == TYPE_VIDEO) {
            PlayState state = MediaLib.getInstance().getVideoPlayState();
            if (state == null) return;
            PlaylistInfo info = MediaLib.getInstance().getVideoPlaylistInfo();
            if (info == null) return;
            addItem(state, info);
        } else if (type == TYPE_AUDIO) {
            PlayState state = MediaLib.getInstance().getAudioPlayState();
            GLog.i(TAG, "getItems: Audio state = " + state);
            if (state == null) return;
            PlaylistInfo info = MediaLib.getInstance().getAudioPlaylistInfo();
            GLog.i(TAG, "getItems: info = " + info);
            if (info == null) return;
            addItem(state, info);
        }
        GLog.i(TAG,"getItems: " + items);
    }

    /**
     * Splits the volume range into thirds of the step count. With 30 steps, 1–10 gives vol_1,
     * 11–20 gives vol_2 and 21–30 gives vol_3. A zero volume, a muted or null volume, or a value
     * above the step count keeps vol_0.
     */
    private void showVolume() {
        Volume volume = MediaLib.getInstance().getVolume();
        int max = MediaLib.getInstance().getVolumeSteps();
        int resId = R.drawable.bg_btn_vol_0;
        if (volume != null) {
            if( volume.getVol() > 0 && !volume.isMuted()) {
                if (volume.getVol() <= max / 3) {
                    resId = R.drawable.bg_btn_vol_1;
                } else if (volume.getVol() <= max * 2 / 3) {
                    resId = R.drawable.bg_btn_vol_2;
                } else if (volume.getVol() <= max) {
                    resId = R.drawable.bg_btn_vol_3;
                }
            }
        }
        btnVol.setImageResource(resId);
    }

    /**
     * While hidden, the button shows the bt drawable and is disabled. audioChanged does this when
     * Bluetooth is streaming.
     */
    private void showQueueBtn(boolean show) {
        ImageButton btnQueue = findViewById(R.id.btn_queue);
        if(!show) {
            btnQueue.setImageResource(R.drawable.bt);
            btnQueue.setEnabled(false);
        } else {
            btnQueue.setImageResource(R.drawable.bg_btn_playing_bar_queue);
            btnQueue.setEnabled(true);
        }
    }

    /**
     * Must run after inflation. One shared ClickListener serves all four buttons and tells them
     * apart by view id.
     */
    private void setupBtns() {
        ClickListener listener = new ClickListener();
        btnPlay = findViewById(R.id.btn_play_pause);
        btnPlay.setOnClickListener(listener);
        btnVol = findViewById(R.id.btn_vol);
        btnVol.setOnClickListener(listener);
        ImageButton btnQueue = findViewById(R.id.btn_queue);
        btnQueue.setOnClickListener(listener);
        ImageButton btnStop = findViewById(R.id.btn_stop);
        btnStop.setOnClickListener(listener);
    }

    class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_play_pause:
                    playPause();
                    break;
                case R.id.btn_queue:
                    showQueue();
                    break;
                case R.id.btn_stop:
                    stop();
                    break;
                case R.id.btn_vol:
                    setMuteOrNot();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * While Bluetooth streams, it sends a step of +1 or -1 with TYPE_BT instead of a position.
     * Otherwise it computes the absolute target position, wrapping over the playlist total. With a
     * total of 20, next from 19 gives 0 and prev from 0 gives 19. Audio state is used unless type
     * is video.
     */
    public void nextPrev(boolean next) {
        if(isBtPlaying()) {
            if(listener != null) {
                listener.onBarNextOrPrev(PlayingBar.this, next? 1:-1, TYPE_BT);
            }
            return;
        }
        PlayState state = MediaLib.getInstance().getAudioPlayState();
        PlaylistInfo info = MediaLib.getInstance().getAudioPlaylistInfo();
        if(type == TYPE_VIDEO) {
            state = MediaLib.getInstance().getVideoPlayState();
            info = MediaLib.getInstance().getVideoPlaylistInfo();
        }
        if(state == null || info == null) return;
        int next_or_prev = 0;
        if(next) {
            next_or_prev = state.getPosition() + 1;
            if(next_or_prev >= info.getLimits().getTotal()) {
                next_or_prev = 0;
            }
        } else {
            next_or_prev = state.getPosition() - 1;
            if(next_or_prev < 0) {
                next_or_prev = info.getLimits().getTotal() - 1;
            }
        }

        if(listener != null) {
            listener.onBarNextOrPrev(PlayingBar.this, next_or_prev, type);
        }
    }

    /**
     * Play/pause, stop, queue and mute only call the listener. They do nothing when no listener is
     * set.
     */
    public void playPause() {
        if (listener != null) {
            listener.onBarPlaypause(PlayingBar.this);
        }
    }

    public void stop() {
        if (listener != null) {
            listener.onBarStop(PlayingBar.this);
        }
    }

    public void showQueue() {
        if (listener != null) {
            listener.onBarQueue(PlayingBar.this);
        }
    }

    public void setMuteOrNot() {
        if (listener != null) {
            listener.onBarMuteOrNot(PlayingBar.this);
        }
    }

    /**
     * The empty adapter installed here makes sure clearViewPager always has an adapter before the
     * first reload. Swiping away from the centre page is read as a skip: page 0 means previous and
     * page 2 means next. The pager is centred again by the reload that follows the player's state
     * change.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GLog.i(TAG, "onPageSelected: " + position);
                if(listener != null) {
                    // Page 1 is the current item, so selecting it, as reload does, must not skip.
                    if(position != 1) {
                        nextPrev(position > 1);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shared by the buttons, the page clicks, the page swipes and the polling loop. With no
     * listener set, all of them do nothing.
     */
    public void setOnBarListener(OnBarListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the outer items list live, so getCount changes as soon as items is cleared or filled.
     * Each page's view is also its key object.
     */
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Shadows the outer bar listener. reload sets it to pass page clicks on to onBarClick.
         */
        private OnID3ViewClickListener listener;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates a new view for each page. For types other than audio and video, the title
            // stays empty and a null thumbnail is loaded, falling back to the music cover.
            View view = View.inflate(mContext, R.layout.item_playing_bar, null);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            ImageView ivCover = view.findViewById(R.id.iv_cover);
            Object object = items.get(position);
            String thumbnail = null;
            int defRes = R.drawable.def_music_cover;
            if (type == TYPE_AUDIO) {
                PlaylistItem item = (PlaylistItem) object;
                tvTitle.setText(item.getLabel());
                thumbnail = item.getThumbnail();
            } else if (type == TYPE_VIDEO) {
                PlaylistItem item = (PlaylistItem) object;
                tvTitle.setText(item.getLabel());
                thumbnail = item.getThumbnail();
                defRes = R.drawable.def_movie_cover;
            }
            Utils.loadImage(mContext, thumbnail, defRes, ivCover);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // Passes the page's own view, which reload forwards as the clicked view.
                        listener.onID3Click(view);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        public void setListener(OnID3ViewClickListener listener) {
            this.listener = listener;
        }
    }


    /**
     * Handles every broadcast in the same way: it resets and re-derives type first, so each branch
     * sees the current player. Play time, volume and Bluetooth title changes are handled whatever
     * the type. The state and playlist branches redraw only when the type matches their media
     * kind. "player changed" only updates the type.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!action.equals("play time changed")) {
                GLog.i(TAG, "onReceive: " + action);
            }
            type = TYPE_UNKONOW;
            Player player = MediaLib.getInstance().getPlayer();
            updateType(player);
            if (action.equals("player changed")) {
                //do nothing
            } else if (action.equals("audio play state changed")) {
                if(type == TYPE_AUDIO) {
                    audioChanged();
                }
            } else if (action.equals("audio play item changed")) {
                // nothing to do
            } else if (action.equals("audio playlist changed")) {
                if(type == TYPE_AUDIO) {
                    audioChanged();
                }
            } else if (action.equals("video play state changed")) {
                if(type == TYPE_VIDEO) {
                    videoChanged();
                }
            } else if (action.equals("video playlist changed")) {
                if(type == TYPE_VIDEO) {
                    videoChanged();
                }
            } else if (action.equals("play time changed")) {
                PlayTime time = MediaLib.getInstance().getPlayTime();
                setPlayTime(time);
            } else if (action.equals("bluetooth changed")) {
                if(type == TYPE_AUDIO) {
                    audioChanged();
                }
            } else if (action.equals("volume changed")) {
                showVolume();
            } else if(action.equals("bt streaming id3 changed")){
                String title = intent.getStringExtra("title");
                showBtPlayingID3Changed(title);
            }
        }
    }

    /**
     * The action strings must match those the senders broadcast exactly. The registration is
     * paired with unRegisterReceiver on detach. Both are guarded by the same viewPager check, so
     * the bar never unregisters without having registered.
     */
    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("audio play state changed");
        intentFilter.addAction("audio playlist changed");
        intentFilter.addAction("video play state changed");
        intentFilter.addAction("video playlist changed");
        intentFilter.addAction("player changed");
        intentFilter.addAction("play time changed");
        intentFilter.addAction("bluetooth changed");
        intentFilter.addAction("volume changed");
        intentFilter.addAction("bt streaming id3 changed");
        mContext.registerReceiver(receiver, intentFilter);
    }

    private void unRegisterReceiver() {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * A speed of 1 means playing, so the button shows pause. Any other speed, or a null state,
     * shows play. The timer is restarted each time, and startTimer decides whether to poll.
     */
    private void updateState(PlayState state) {
        int playRes = R.drawable.bg_btn_playing_bar_play;
        if (state != null && state.getSpeed() == 1) {
            playRes = R.drawable.bg_btn_playing_bar_pause;
        }
        btnPlay.setImageResource(playRes);
        startTimer();
    }

    /**
     * A null player or the audio player id gives audio, and the video id gives video. Any other id
     * leaves type unknown, so the state branches in Receiver do nothing.
     */
    private void updateType(Player player) {
        if (player == null || player.getPlayerid() == Constants.PLAYER_AUDIO_ID) {
            type = TYPE_AUDIO;
        } else if (player != null && player.getPlayerid() == Constants.PLAYER_VIDEO_ID) {
            type = TYPE_VIDEO;
        }
    }

    /**
     * Used by ViewPagerAdapter to report a click on a page's view.
     */
    public interface OnID3ViewClickListener {
        void onID3Click(View view);
    }

    private void showNoPlaying(boolean show) {
        TextView tvNo = findViewById(R.id.tv_no_playing);
        tvNo.setVisibility(show? View.VISIBLE: View.GONE);
    }

    /**
     * True only when MediaLib holds a Bluetooth status that reports streaming.
     */
    private boolean isBtPlaying() {
        BtStatus btStatus = MediaLib.getInstance().getBtStatus();
        if(btStatus != null && btStatus.isStreaming()) return true;
        return false;
    }

    /**
     * First resets the bar to its playing layout and updates the play button. A Bluetooth stream
     * then disables the queue button and shows a single page. Without a valid position or a
     * playlist, it shows the no-playing text and sets progress to 0.
     */
    private void audioChanged() {
        PlayState state = MediaLib.getInstance().getAudioPlayState();
        PlaylistInfo info = MediaLib.getInstance().getAudioPlaylistInfo();
        showNoPlaying(false);
        showQueueBtn(true);
        updateState(state);
        if (state == null) return;
        if(isBtPlaying()) {
            showQueueBtn(false);
            reloadBt(null);
            return;
        }
        Log.d(TAG, "audioChanged: state = " + state);
        Log.d(TAG, "audioChanged: info = " + info);
        if (state.getPosition() >= 0 && info != null) {
            PlaylistItem item = MediaLib.getInstance().getAudioItem();
            // Total time comes from the playing item's duration, or 0 when there is none.
            setTotalTime(item != null ? item.getDuration() : 0);
            reload();
        } else {
            showNoPlaying(true);
            setPlayTime(null);
        }
    }

    /**
     * Mirrors audioChanged without the Bluetooth case. Total time is taken from the first video
     * stream's duration, or 0 when there are no stream details.
     */
    private void videoChanged() {
        PlayState state = MediaLib.getInstance().getVideoPlayState();
        PlaylistInfo info = MediaLib.getInstance().getVideoPlaylistInfo();
        updateState(state);
        showNoPlaying(false);
        showQueueBtn(true);
        if (state == null) return;
        if (state.getPosition() >= 0 && info != null) {
            VideoItem item = MediaLib.getInstance().getVideoItem();
            GLog.i(TAG, "videoChanged: " + item);
            if (item != null && item.getStreamdetails() != null && item.getStreamdetails().getVideo() != null && item.getStreamdetails().getVideo().size() > 0) {
                StreamVideo streamVideo = item.getStreamdetails().getVideo().get(0);
                setTotalTime(streamVideo.getDuration());
            } else {
                setTotalTime(0);
            }
            reload();
        } else {
            showNoPlaying(true);
            setPlayTime(null);
        }
    }

    private void showBtPlayingID3Changed(String title) {
        reloadBt(title);
    }

    /**
     * Must be in seconds, to match the progress that setPlayTime computes.
     */
    public void setTotalTime(int totalTime) {
        progressBar.setMax(totalTime);
    }

    /**
     * Progress is in whole seconds, so setTotalTime must be given seconds too. For example,
     * 1:02:03 gives 3723. Null resets the bar to 0.
     */
    public void setPlayTime(PlayTime time) {
        if(time == null) {
            progressBar.setProgress(0);
        } else {
            progressBar.setProgress(time.getHours() * 3600 + time.getMinutes() * 60 + time.getSeconds());
        }
    }

    /**
     * Stopping first keeps at most one polling loop queued. The video state is used only when the
     * player id is the video one, and polling starts only at a speed of 1. The first callback runs
     * right away, and each later one follows a second after the last.
     */
    public void startTimer() {
        stopTimer();
        Player player = MediaLib.getInstance().getPlayer();
        if(player == null) return;
        PlayState state = MediaLib.getInstance().getAudioPlayState();
        if(player.getPlayerid() == Constants.PLAYER_VIDEO_ID) state = MediaLib.getInstance().getVideoPlayState();
        if(state != null && state.getSpeed() == 1) {
            handler.post(runnable);
        }
    }

    /**
     * Removes any pending run of the polling loop, which ends it. Called on detach and before each
     * start.
     */
    public void stopTimer() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Every callback has an empty default, so a subclass overrides only the ones it needs. In
     * onBarNextOrPrev, the position is an absolute playlist position, except with TYPE_BT, where
     * it is a step of +1 or -1.
     */
    public static abstract class OnBarListener {
        public void onBarClick(View v) {}

        public void onBarPlaypause(View v) {}

        public void onBarStop(View v) {}

        public void onBarNextOrPrev(View v, int postion, int type) {}

        public void onBarQueue(View v) {}

        public void onBarPlayTime(View v) {}

        public void onBarMuteOrNot(View v) {}
    }
}
