/*
 * Shows the now-playing screen for whichever player MediaLib reports as current, reading title,
 * cover, times, volume, play state and repeat mode from that shared singleton and redrawing them
 * when broadcasts with matching action strings arrive. User actions go the other way: most buttons
 * send plain broadcasts such as "play pause" or "change play mode", while the volume bar calls the
 * bound WsService binder directly. onCreate runs initUI, which fills the view fields, before it
 * registers the receiver whose handlers use those fields. onDestroy unregisters the receiver and
 * unbinds the service. Portrait and landscape share one ConstraintLayout, and its constraints are
 * rebuilt in code on each orientation change.
 */
package com.gh.housecar.activities.nowplaying;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.rpc.app.Volume;
import com.gh.housecar.bean.rpc.player.PlayState;
import com.gh.housecar.bean.rpc.player.PlayTime;
import com.gh.housecar.bean.rpc.player.Player;
import com.gh.housecar.bean.rpc.playllists.PlaylistItem;
import com.gh.housecar.bean.rpc.video.StreamVideo;
import com.gh.housecar.bean.rpc.video.VideoItem;
import com.gh.housecar.bean.setting.AudioMode;
import com.gh.housecar.bean.setting.BtStatus;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.Display;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.Utils;
import com.gh.housecar.view.playlist.OnPlaylistListener;
import com.gh.housecar.view.playlist.PlaylistView;

/**
 * 播放界面 P
 */

public class NowPlayingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NowPlayingActivity";

    /**
     * Cleared while the user drags the time bar so that incoming "play time changed" broadcasts
     * neither move the thumb nor overwrite the current-time text; onStopTrackingTouch sets it
     * again.
     */
    private boolean allowTimeUpdate = true;

    /**
     * Width in dp of each time label when the duration is under an hour; see getTimeWidth.
     */
    private static final int TIME_W_NORMAL = 40;

    /**
     * Handles the UI-refresh broadcasts; set to null after unregistering so a second unregister
     * call is skipped.
     */
    private Receiver receiver = new Receiver();
    /**
     * Attached to the binder once the service connects and removed before unbinding.
     */
    private WsListener wsListener = new WsListener();
    private ImageView ivCover;
    private ImageButton btnPlayMode;
    private ImageButton btnPlayModeLand;
    private ImageButton btnPlayPause;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ImageButton btnQueue;
    private ImageButton btnQueueLand;
    private ImageButton btnMute;
    private SeekBar volSeekBar;
    private TextView tvVol;
    private PlaylistView playlistView;
    /**
     * Decided on each ACTION_DOWN and returned for every later event of the same gesture, so a
     * touch that starts far from the thumb stays swallowed until the next press.
     */
    private boolean volSeekBarDownConsumer;
    private SeekBar timeSeekBar;
    /**
     * Last width in dp applied to the two time labels by reConstrainTime; starts at 0, so the
     * first call with a real width always applies it.
     */
    private int timeW;
    /**
     * Copy of MediaLib's audio mode, refreshed on "audio mode changed" before showAudioMode reads
     * it.
     */
    private AudioMode audioMode;
    /**
     * Stores the service binder in mWsBinder and attaches wsListener when binding completes; the
     * null checks on mWsBinder elsewhere cover the time before this runs, during which volume
     * changes only reach the local cache.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);

            mWsBinder.addListener(wsListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        note("screen orientation changed");

        showScreenChange();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        setScreenDirection();

        audioMode = MediaLib.getInstance().getAudioMode();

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
    protected void onPause() {
        super.onPause();
        GLog.i(TAG, "onPause: ");

        if (playlistView != null) {
            playlistView.dissmiss();
            playlistView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterReceiver();
        unbindWsService();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (playlistView != null) {
                playlistView.dissmiss();
                playlistView = null;

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns -1 when MediaLib has no current player; -1 matches neither the audio nor the video
     * id, and onClick passes it on unchanged as the playerid extra.
     */
    private int getPlayerid() {
        Player player = MediaLib.getInstance().getPlayer();
        if (player == null) {
            return -1;
        }
        return player.getPlayerid();
    }

    /**
     * Current audio item from the shared cache; showID3 and showCover dereference it without a
     * null check, so it has to be set whenever the audio player is current.
     */
    private PlaylistItem getAudioItem() {
        return MediaLib.getInstance().getAudioItem();
    }

    /**
     * Current video item from the shared cache; like the audio item it is dereferenced without a
     * null check when the video player is current.
     */
    private VideoItem getVideoItem() {
        return MediaLib.getInstance().getVideoItem();
    }

    /**
     * Picks the audio or video play state by the current player id; with no player or any other id
     * it returns null, which showState renders as not playing and showPlaymode ignores.
     */
    private PlayState getState() {
        if (getPlayerid() == Constants.PLAYER_AUDIO_ID) {
            return MediaLib.getInstance().getAudioPlayState();

        } else if (getPlayerid() == Constants.PLAYER_VIDEO_ID) {
            return MediaLib.getInstance().getVideoPlayState();
        }
        return null;
    }

    private void registReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("player changed");
        filter.addAction("audio play state changed");
        filter.addAction("audio play mode changed");
        filter.addAction("video play state changed");
        filter.addAction("video play mode changed");
        filter.addAction("play time changed");
        filter.addAction("audio mode changed");
        filter.addAction("volume changed");
        filter.addAction("bt streaming id3 changed");
        filter.addAction("bluetooth changed");

        registerReceiver(receiver, filter);
    }

    /**
     * Nulling the field makes this callable more than once, since unregistering the same receiver
     * twice throws IllegalArgumentException.
     */
    private void unRegisterReceiver() {
        if (receiver != null) {

            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void initUI() {

        ivCover = findViewById(R.id.iv_cover);


        initBtn();
        setupSeekbar();
        setupVolSeekbar();
        showID3();
        showState(getState());
        showPlaymode(getState());
        showAudioMode();
        showVolume();

        showScreenChange();

        showLeftVolumeView();
    }

    private void clearConstraints(ConstraintSet contraintSet) {

        contraintSet.clear(R.id.btn_back);
        contraintSet.clear(R.id.tv_title);

        contraintSet.clear(R.id.btn_audio_mode);
        contraintSet.clear(R.id.tv_sub_title);
        contraintSet.clear(R.id.iv_cover);

        contraintSet.clear(R.id.tv_curTime);

        contraintSet.clear(R.id.tv_totalTime);
        contraintSet.clear(R.id.seekBar_time);

        contraintSet.clear(R.id.btn_repeat);
        contraintSet.clear(R.id.btn_queue);
        contraintSet.clear(R.id.view_portrait_controll_bg1);
        contraintSet.clear(R.id.iv_portrait_controll_bg2);
        contraintSet.clear(R.id.btn_mute);
        contraintSet.clear(R.id.seekBar_vol);
        contraintSet.clear(R.id.player_tv_vol);

        contraintSet.clear(R.id.btn_prev);

        contraintSet.clear(R.id.btn_next);

        contraintSet.clear(R.id.btn_play_pause);


    }

    private void reConstrainLand() {
        // Lays out a two-column landscape screen: back button, title, subtitle, time row and
        // transport buttons on the left, a square cover pinned to the right edge. Only some of the
        // cleared views are reconnected; the volume row, portrait repeat and queue buttons and the
        // portrait backgrounds get no constraints here and are set invisible by showScreenLand.
        ConstraintLayout constraintLayout = findViewById(R.id.layout_player);

        // Scale factor from the width in dp: a width of 610 dp or less gives zero or a negative
        // value, 710 dp or more is capped at 1. For example 660 dp gives (660 - 610) / 100 = 0.5.
        // The cast truncates the width before subtracting, and there is no lower bound.
        float layoutRadio = (((int) Display.getWidthDps(this) - 610) / 100.f);
        if (layoutRadio > 1) {
            layoutRadio = 1;
        }


        ConstraintSet contraintSet = new ConstraintSet();
        // Starts from the layout's current constraints so views outside the cleared list keep
        // theirs when applyTo runs.
        contraintSet.clone(constraintLayout);

        clearConstraints(contraintSet);

        // 按钮返回
        contraintSet.connect(R.id.btn_back, ConstraintSet.TOP, R.id.layout_player, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_back, ConstraintSet.START, R.id.layout_player, ConstraintSet.START,
                Display.dp2Px(this, 20));

        contraintSet.constrainWidth(R.id.btn_back, Display.dp2Px(this, 40));
        contraintSet.constrainHeight(R.id.btn_back, Display.dp2Px(this, 40));

        // 音频模式
        contraintSet.connect(R.id.btn_audio_mode, ConstraintSet.TOP, R.id.btn_back, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_audio_mode, ConstraintSet.BOTTOM, R.id.btn_back, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_audio_mode, ConstraintSet.END, R.id.layout_player, ConstraintSet.END,
                Display.dp2Px(this, 20));

        contraintSet.constrainWidth(R.id.btn_audio_mode, Display.dp2Px(this, 40));

        // cover
        contraintSet.connect(R.id.iv_cover, ConstraintSet.END, R.id.layout_player, ConstraintSet.END,
                Display.dp2Px(this, (int) (30 + layoutRadio * 30)));
        // The cover's right margin grows from 30 dp to 60 dp with layoutRadio (45 dp at 0.5); with
        // top and bottom anchored and ratio "w,1:1", its width follows the available height,
        // giving a square.
        contraintSet.connect(R.id.iv_cover, ConstraintSet.TOP, R.id.btn_audio_mode, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 10));
        contraintSet.connect(R.id.iv_cover, ConstraintSet.BOTTOM, R.id.layout_player, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 10));
        contraintSet.setDimensionRatio(R.id.iv_cover, "w,1:1");

        // Gap between the left column and the cover, 20 to 30 dp; at layoutRadio 0.5 it is 25, so
        // the title ends 25 + 48 = 73 dp before the cover.
        int layoutRightMargin = (int) (20 + layoutRadio * 10);
        contraintSet.connect(R.id.tv_title, ConstraintSet.TOP, R.id.btn_back, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_title, ConstraintSet.BOTTOM, R.id.btn_back, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));

        contraintSet.connect(R.id.tv_title, ConstraintSet.START, R.id.btn_back, ConstraintSet.END,
                Display.dp2Px(this, 8));
        contraintSet.connect(R.id.tv_title, ConstraintSet.END, R.id.iv_cover, ConstraintSet.START,
                Display.dp2Px(this, (layoutRightMargin + 48)));

        // 素材描述
        contraintSet.connect(R.id.tv_sub_title, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_sub_title, ConstraintSet.START, R.id.tv_title, ConstraintSet.START,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_sub_title, ConstraintSet.END, R.id.tv_title, ConstraintSet.END,
                Display.dp2Px(this, 0));
        contraintSet.constrainHeight(R.id.tv_sub_title, ConstraintSet.WRAP_CONTENT);

        // 播放按钮
        contraintSet.connect(R.id.btn_play_pause, ConstraintSet.START, R.id.btn_back, ConstraintSet.START,
                Display.dp2Px(this, 0));
        // The 130 dp play button is centred between the back button's start and the cover, with
        // its bottom on the cover's bottom; prev and next take its vertical span and sit at the
        // column's two edges.
        contraintSet.connect(R.id.btn_play_pause, ConstraintSet.END, R.id.iv_cover, ConstraintSet.START,
                Display.dp2Px(this, (layoutRightMargin)));
        contraintSet.connect(R.id.btn_play_pause, ConstraintSet.BOTTOM, R.id.iv_cover, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.btn_play_pause, Display.dp2Px(this, 130));
        contraintSet.constrainHeight(R.id.btn_play_pause, Display.dp2Px(this, 130));

        // 前个按钮
        contraintSet.connect(R.id.btn_prev, ConstraintSet.START, R.id.btn_back, ConstraintSet.START,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_prev, ConstraintSet.TOP, R.id.btn_play_pause, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_prev, ConstraintSet.BOTTOM, R.id.btn_play_pause, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.btn_prev, Display.dp2Px(this, 50));
        contraintSet.constrainHeight(R.id.btn_prev, Display.dp2Px(this, 50));

        // 后个按钮
        contraintSet.connect(R.id.btn_next, ConstraintSet.END, R.id.iv_cover, ConstraintSet.START,
                Display.dp2Px(this, (layoutRightMargin)));
        contraintSet.connect(R.id.btn_next, ConstraintSet.TOP, R.id.btn_play_pause, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_next, ConstraintSet.BOTTOM, R.id.btn_play_pause, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.btn_next, Display.dp2Px(this, 50));
        contraintSet.constrainHeight(R.id.btn_next, Display.dp2Px(this, 50));

        // Label width comes from the time bar's max, so the duration set by showTotalTime has to
        // be in place already; a duration of an hour or more gets the wider 65 dp labels.
        int w = getTimeWidth(timeSeekBar.getMax());
        contraintSet.connect(R.id.tv_curTime, ConstraintSet.TOP, R.id.iv_cover, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_curTime, ConstraintSet.BOTTOM, R.id.btn_play_pause, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_curTime, ConstraintSet.START, R.id.btn_prev, ConstraintSet.START,
                Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.tv_curTime, Display.dp2Px(this, w));
        contraintSet.constrainHeight(R.id.tv_curTime, Display.dp2Px(this, 20));


        contraintSet.connect(R.id.tv_totalTime, ConstraintSet.END, R.id.btn_next, ConstraintSet.END,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_totalTime, ConstraintSet.TOP, R.id.tv_curTime, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_totalTime, ConstraintSet.BOTTOM, R.id.tv_curTime, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.tv_totalTime, Display.dp2Px(this, w));
        contraintSet.constrainHeight(R.id.tv_totalTime, Display.dp2Px(this, 20));


        // The time bar fills the gap between the two labels with 10 dp on each side and is held at
        // exactly 3 dp high by equal min and max heights.
        contraintSet.connect(R.id.seekBar_time, ConstraintSet.START, R.id.tv_curTime, ConstraintSet.END,
                Display.dp2Px(this, 10));
        contraintSet.connect(R.id.seekBar_time, ConstraintSet.END, R.id.tv_totalTime, ConstraintSet.START,
                Display.dp2Px(this, 10));
        contraintSet.connect(R.id.seekBar_time, ConstraintSet.TOP, R.id.tv_curTime, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.seekBar_time, ConstraintSet.BOTTOM, R.id.tv_curTime, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.constrainHeight(R.id.seekBar_time, ConstraintSet.WRAP_CONTENT);
        contraintSet.constrainMinHeight(R.id.seekBar_time, Display.dp2Px(this, 3));
        contraintSet.constrainMaxHeight(R.id.seekBar_time, Display.dp2Px(this, 3));


        // Nothing moves on screen until applyTo, which replaces the layout's constraints with the
        // whole set in one step.
        contraintSet.applyTo(constraintLayout);

    }

    /**
     * Builds the portrait stack from top to bottom: header row, cover, time row, repeat and queue
     * buttons, then a 200 dp control panel at the bottom holding the volume row and transport
     * buttons. The cover is anchored between the subtitle and the time bar, so its size shrinks on
     * short screens.
     */
    private void reConstrainPortrait() {
        // Same scale as in landscape but taken from the height in dp: 660 dp gives 0.5, so the
        // back button sits 10 dp from the top and the subtitle gap is 4 dp; 710 dp or taller caps
        // it at 1. Below 610 dp the value goes negative and so do the margins derived from it.
        float layoutRadio = (((int) Display.getheightDps(this) - 610) / 100.f);
        if (layoutRadio > 1) {
            layoutRadio = 1;
        }
        ConstraintLayout constraintLayout = findViewById(R.id.layout_player);
        ConstraintSet contraintSet = new ConstraintSet();
        contraintSet.clone(constraintLayout);

        clearConstraints(contraintSet);

        // 按钮返回
        contraintSet.connect(R.id.btn_back, ConstraintSet.TOP, R.id.layout_player, ConstraintSet.TOP,
                Display.dp2Px(this, (int) (20 * layoutRadio)));
        contraintSet.connect(R.id.btn_back, ConstraintSet.START, R.id.layout_player, ConstraintSet.START,
                Display.dp2Px(this, 20));

        contraintSet.constrainWidth(R.id.btn_back, Display.dp2Px(this, 40));
        contraintSet.constrainHeight(R.id.btn_back, Display.dp2Px(this, 40));

        // 音频模式
        contraintSet.connect(R.id.btn_audio_mode, ConstraintSet.TOP, R.id.btn_back, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_audio_mode, ConstraintSet.BOTTOM, R.id.btn_back, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_audio_mode, ConstraintSet.END, R.id.layout_player, ConstraintSet.END,
                Display.dp2Px(this, 20));

        contraintSet.constrainWidth(R.id.btn_audio_mode, Display.dp2Px(this, 40));

        // 头信息：标题，音乐描述

        contraintSet.connect(R.id.tv_title, ConstraintSet.TOP, R.id.btn_back, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_title, ConstraintSet.BOTTOM, R.id.btn_back, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));

        contraintSet.connect(R.id.tv_title, ConstraintSet.START, R.id.btn_back, ConstraintSet.END,
                Display.dp2Px(this, 16));
        contraintSet.connect(R.id.tv_title, ConstraintSet.END, R.id.btn_audio_mode, ConstraintSet.START,
                Display.dp2Px(this, 16));

        contraintSet.connect(R.id.tv_sub_title, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM,
                Display.dp2Px(this, (int) (8 * layoutRadio)));
        contraintSet.connect(R.id.tv_sub_title, ConstraintSet.START, R.id.tv_title, ConstraintSet.START,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_sub_title, ConstraintSet.END, R.id.tv_title, ConstraintSet.END,
                Display.dp2Px(this, 0));
        contraintSet.constrainHeight(R.id.tv_sub_title, ConstraintSet.WRAP_CONTENT);

        // 控制区域

        int controllAreaTop = (int) (10 * layoutRadio);
        // The panel background spans the full width at the bottom, lifted by controllAreaTop (0 to
        // 10 dp); the inner image is inset 20 dp at the sides and bottom and 10 dp at the top, and
        // the volume row and transport buttons are placed inside it.
        contraintSet.connect(R.id.view_portrait_controll_bg1, ConstraintSet.START, R.id.layout_player,
                ConstraintSet.START, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.view_portrait_controll_bg1, ConstraintSet.END, R.id.layout_player,
                ConstraintSet.END, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.view_portrait_controll_bg1, ConstraintSet.BOTTOM, R.id.layout_player,
                ConstraintSet.BOTTOM, Display.dp2Px(this, controllAreaTop));
        contraintSet.constrainHeight(R.id.view_portrait_controll_bg1, Display.dp2Px(this, 200));

        contraintSet.connect(R.id.iv_portrait_controll_bg2, ConstraintSet.START,
                R.id.view_portrait_controll_bg1, ConstraintSet.START, Display.dp2Px(this, 20));
        contraintSet.connect(R.id.iv_portrait_controll_bg2, ConstraintSet.END,
                R.id.view_portrait_controll_bg1, ConstraintSet.END, Display.dp2Px(this, 20));
        contraintSet.connect(R.id.iv_portrait_controll_bg2, ConstraintSet.TOP,
                R.id.view_portrait_controll_bg1, ConstraintSet.TOP, Display.dp2Px(this, 10));
        contraintSet.connect(R.id.iv_portrait_controll_bg2, ConstraintSet.BOTTOM,
                R.id.view_portrait_controll_bg1, ConstraintSet.BOTTOM, Display.dp2Px(this, 20));

        // 音量部分
        contraintSet.connect(R.id.btn_mute, ConstraintSet.START, R.id.iv_portrait_controll_bg2,
                ConstraintSet.START, Display.dp2Px(this, 10));
        contraintSet.connect(R.id.btn_mute, ConstraintSet.TOP, R.id.iv_portrait_controll_bg2,
                ConstraintSet.TOP, Display.dp2Px(this, 20));
        contraintSet.constrainHeight(R.id.btn_mute, Display.dp2Px(this, 40));
        contraintSet.constrainWidth(R.id.btn_mute, Display.dp2Px(this, 40));


        // 音量文字显示
        contraintSet.connect(R.id.player_tv_vol, ConstraintSet.END, R.id.iv_portrait_controll_bg2,
                ConstraintSet.END, Display.dp2Px(this, 10));
        contraintSet.connect(R.id.player_tv_vol, ConstraintSet.TOP, R.id.btn_mute, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.player_tv_vol, ConstraintSet.BOTTOM, R.id.btn_mute,
                ConstraintSet.BOTTOM, Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.player_tv_vol, Display.dp2Px(this, 40));

        // 音量滑条

        contraintSet.connect(R.id.seekBar_vol, ConstraintSet.START, R.id.btn_mute, ConstraintSet.END,
                Display.dp2Px(this, 0));
        // The volume bar stretches between the mute button and the numeric label, centred on the
        // mute button's row, with its height pinned to 3 dp like the time bar.
        contraintSet.connect(R.id.seekBar_vol, ConstraintSet.TOP, R.id.btn_mute, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.seekBar_vol, ConstraintSet.BOTTOM, R.id.btn_mute, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));

        contraintSet.connect(R.id.seekBar_vol, ConstraintSet.END, R.id.player_tv_vol, ConstraintSet.START,
                Display.dp2Px(this, 0));

        contraintSet.constrainHeight(R.id.seekBar_vol, ConstraintSet.WRAP_CONTENT);
        contraintSet.constrainMinHeight(R.id.seekBar_vol, Display.dp2Px(this, 3));
        contraintSet.constrainMaxHeight(R.id.seekBar_vol, Display.dp2Px(this, 3));

        // 播放按钮
        int btnPlayPauseSize = 90;
        // The 90 dp play button is centred horizontally in the panel, 10 dp above its bottom; prev
        // and next fill the space on either side and are vertically centred on it.
        contraintSet.connect(R.id.btn_play_pause, ConstraintSet.START, R.id.iv_portrait_controll_bg2,
                ConstraintSet.START, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_play_pause, ConstraintSet.END, R.id.iv_portrait_controll_bg2,
                ConstraintSet.END, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_play_pause, ConstraintSet.BOTTOM, R.id.iv_portrait_controll_bg2,
                ConstraintSet.BOTTOM, Display.dp2Px(this, 10));
        contraintSet.constrainWidth(R.id.btn_play_pause, Display.dp2Px(this, btnPlayPauseSize));
        contraintSet.constrainHeight(R.id.btn_play_pause, Display.dp2Px(this, btnPlayPauseSize));

        // 前个按钮
        contraintSet.connect(R.id.btn_prev, ConstraintSet.END, R.id.btn_play_pause, ConstraintSet.START,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_prev, ConstraintSet.START, R.id.iv_portrait_controll_bg2,
                ConstraintSet.START, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_prev, ConstraintSet.TOP, R.id.btn_play_pause, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_prev, ConstraintSet.BOTTOM, R.id.btn_play_pause,
                ConstraintSet.BOTTOM, Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.btn_prev, Display.dp2Px(this, 50));
        contraintSet.constrainHeight(R.id.btn_prev, Display.dp2Px(this, 50));


        // 后个按钮
        int btnNextSize = 50;
        contraintSet.connect(R.id.btn_next, ConstraintSet.END, R.id.iv_portrait_controll_bg2,
                ConstraintSet.END, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_next, ConstraintSet.START, R.id.btn_play_pause, ConstraintSet.END,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_next, ConstraintSet.TOP, R.id.btn_play_pause, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_next, ConstraintSet.BOTTOM, R.id.btn_play_pause,
                ConstraintSet.BOTTOM, Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.btn_next, Display.dp2Px(this, btnNextSize));
        contraintSet.constrainHeight(R.id.btn_next, Display.dp2Px(this, btnNextSize));

        // 重复
        int repeatBottomMargin = (int) (10 * layoutRadio);
        // Repeat sits just above the panel in the mute button's column, with a bottom gap that
        // scales with layoutRadio up to 10 dp; the queue button lines up with the volume label's
        // column and with repeat's top.
        contraintSet.connect(R.id.btn_repeat, ConstraintSet.START, R.id.btn_mute, ConstraintSet.START,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_repeat, ConstraintSet.END, R.id.btn_mute, ConstraintSet.END,
                Display.dp2Px(this, 0));

        contraintSet.connect(R.id.btn_repeat, ConstraintSet.BOTTOM,
                R.id.view_portrait_controll_bg1, ConstraintSet.TOP, Display.dp2Px(this, repeatBottomMargin));
        contraintSet.constrainWidth(R.id.btn_repeat, Display.dp2Px(this, 40));
        contraintSet.constrainHeight(R.id.btn_repeat, Display.dp2Px(this, 40));

        // 列表
        contraintSet.connect(R.id.btn_queue, ConstraintSet.START, R.id.player_tv_vol,
                ConstraintSet.START, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.btn_queue, ConstraintSet.END, R.id.player_tv_vol, ConstraintSet.END,
                Display.dp2Px(this, 0));

        contraintSet.connect(R.id.btn_queue, ConstraintSet.BOTTOM, R.id.view_portrait_controll_bg1,
                ConstraintSet.TOP, Display.dp2Px(this, 0));

        contraintSet.connect(R.id.btn_queue, ConstraintSet.TOP, R.id.btn_repeat, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.btn_queue, Display.dp2Px(this, 40));

        // 时间
        int w = getTimeWidth(timeSeekBar.getMax());
        // The time row sits 10 to 20 dp above the repeat button, with the labels at the panel's
        // left and right edges and their widths taken from the duration as in landscape.
        contraintSet.connect(R.id.tv_curTime, ConstraintSet.BOTTOM, R.id.btn_repeat, ConstraintSet.TOP,
                Display.dp2Px(this, 10 + (int) (10 * layoutRadio)));
        contraintSet.connect(R.id.tv_curTime, ConstraintSet.START, R.id.iv_portrait_controll_bg2,
                ConstraintSet.START, Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.tv_curTime, Display.dp2Px(this, w));
        contraintSet.constrainHeight(R.id.tv_curTime, Display.dp2Px(this, 20));


        contraintSet.connect(R.id.tv_totalTime, ConstraintSet.END, R.id.iv_portrait_controll_bg2,
                ConstraintSet.END, Display.dp2Px(this, 0));
        contraintSet.connect(R.id.tv_totalTime, ConstraintSet.TOP, R.id.tv_curTime, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.constrainWidth(R.id.tv_totalTime, Display.dp2Px(this, w));
        contraintSet.constrainHeight(R.id.tv_totalTime, Display.dp2Px(this, 20));


        contraintSet.connect(R.id.seekBar_time, ConstraintSet.START, R.id.tv_curTime, ConstraintSet.END,
                Display.dp2Px(this, 10));
        contraintSet.connect(R.id.seekBar_time, ConstraintSet.END, R.id.tv_totalTime, ConstraintSet.START,
                Display.dp2Px(this, 10));
        contraintSet.connect(R.id.seekBar_time, ConstraintSet.TOP, R.id.tv_curTime, ConstraintSet.TOP,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.seekBar_time, ConstraintSet.BOTTOM, R.id.tv_curTime, ConstraintSet.BOTTOM,
                Display.dp2Px(this, 0));
        contraintSet.constrainHeight(R.id.seekBar_time, ConstraintSet.WRAP_CONTENT);
        contraintSet.constrainMinHeight(R.id.seekBar_time, Display.dp2Px(this, 3));
        contraintSet.constrainMaxHeight(R.id.seekBar_time, Display.dp2Px(this, 3));

        // 封面

        int coverBottomMargin = (int) (30 * layoutRadio) + 20;
        // coverBottomMargin is (int)(30 * layoutRadio) + 20, 35 dp at 0.5 and 50 dp at 1, and is
        // used both above and below the cover; the cover is centred horizontally and its width
        // derives from the height left between the subtitle and the time bar.
        contraintSet.connect(R.id.iv_cover, ConstraintSet.START, R.id.layout_player, ConstraintSet.START,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.iv_cover, ConstraintSet.END, R.id.layout_player, ConstraintSet.END,
                Display.dp2Px(this, 0));
        contraintSet.connect(R.id.iv_cover, ConstraintSet.TOP, R.id.tv_sub_title, ConstraintSet.BOTTOM,
                Display.dp2Px(this, coverBottomMargin));
        contraintSet.connect(R.id.iv_cover, ConstraintSet.BOTTOM, R.id.seekBar_time, ConstraintSet.TOP,
                Display.dp2Px(this, coverBottomMargin));
        contraintSet.setDimensionRatio(R.id.iv_cover, "w,1:1");

        contraintSet.applyTo(constraintLayout);

    }

    /**
     * Switches which controls are shown: landscape sets the volume row, portrait repeat and queue
     * buttons and panel backgrounds INVISIBLE, so they still take layout space, and shows the
     * landscape bottom bar, which is GONE in portrait. The play, prev and next icons are swapped
     * because each orientation has its own drawables.
     */
    private void showScreenLand(boolean isLand) {

        Log.d(TAG, "showScreenLand: " + isLand);

        tvVol.setVisibility(isLand ? View.INVISIBLE : View.VISIBLE);
        btnMute.setVisibility(isLand ? View.INVISIBLE : View.VISIBLE);
        volSeekBar.setVisibility(isLand ? View.INVISIBLE : View.VISIBLE);

        View bottomBar = findViewById(R.id.layout_land_bottom_bar);
        bottomBar.setVisibility(isLand ? View.VISIBLE : View.GONE);

        btnPlayMode.setVisibility(isLand ? View.INVISIBLE : View.VISIBLE);
        btnQueue.setVisibility(isLand ? View.INVISIBLE : View.VISIBLE);

        View viewPortraitControllBg1 = findViewById(R.id.view_portrait_controll_bg1);
        ImageView viewPortraitControllBg2 = findViewById(R.id.iv_portrait_controll_bg2);
        viewPortraitControllBg1.setVisibility(isLand ? View.INVISIBLE : View.VISIBLE);
        viewPortraitControllBg2.setVisibility(!isLand ? View.VISIBLE : View.INVISIBLE);

        // Redraws the play/pause icon so it uses the new orientation's drawable.
        showState(getState());

        btnNext.setImageResource(isLand ? R.drawable.btn_img_player_land_next
                : R.drawable.btn_img_player_portrail_next);
        btnPrev.setImageResource(isLand ? R.drawable.btn_img_player_land_prev
                : R.drawable.btn_img_player_portrail_prev);
    }

    /**
     * Runs at creation and on each orientation change: visibility first, then constraints, then
     * the cover in the orientation's placeholder style. showBtPlay runs after showScreenLand
     * because the latter makes the portrait repeat and queue buttons visible again regardless of
     * Bluetooth streaming.
     */
    @Override
    public void showScreenChange() {
        super.showScreenChange();

        Log.d(TAG, "showScreenChange: ");

        if (isLandScape()) {
            showScreenLand(true);
            reConstrainLand();
            showCover(true);

        } else {
            showScreenLand(false);
            reConstrainPortrait();
            showCover(false);
        }
        showBtPlay();
        setStatusBarBackgroundColor(R.color.contentBackground);

    }

    /**
     * Updates the mute icon, the number and the bar from MediaLib's cached volume; does nothing
     * until a volume is cached. The icon has four levels split by thirds of the step count with
     * integer division: with 30 steps, 1 to 10 gives level 1, 11 to 20 level 2 and 21 to 30 level
     * 3, while muted, zero or above 30 keeps level 0.
     */
    private void showVolume() {

        Volume vol = MediaLib.getInstance().getVolume();
        int maxVol = MediaLib.getInstance().getVolumeSteps();

        Log.d(TAG, "showVolume: vol == " + vol);

        if (vol == null) {
            return;
        }

        // 更新按钮上的图片

        int imgId = R.drawable.bg_btn_vol_0;
        if (vol.getVol() > 0 && !vol.isMuted()) {
            if (vol.getVol() <= maxVol / 3) {
                imgId = R.drawable.bg_btn_vol_1;
            } else if (vol.getVol() <= maxVol * 2 / 3) {
                imgId = R.drawable.bg_btn_vol_2;
            } else if (vol.getVol() <= maxVol) {
                imgId = R.drawable.bg_btn_vol_3;
            }
        }
        btnMute.setImageResource(imgId);

        // 更新音量位置
        tvVol.setText(vol.getVol() + "");
        // Max is set before progress so a volume above the old max is not clamped by setProgress.
        volSeekBar.setMax(maxVol);
        volSeekBar.setProgress(vol.getVol());

    }

    /**
     * Picks the icon at current mode plus one, so index 0 (no cached mode or no modes) is the none
     * icon and mode 0 shows audio_mode_1. The table has nine entries, so the current mode has to
     * stay between -1 and 7.
     */
    private void showAudioMode() {
        ImageButton btnAudioMode = findViewById(R.id.btn_audio_mode);

        int[] img = {R.drawable.audio_mode_none, R.drawable.audio_mode_1, R.drawable.audio_mode_2,
                R.drawable.audio_mode_3, R.drawable.audio_mode_4, R.drawable.audio_mode_5,
                R.drawable.audio_mode_6, R.drawable.audio_mode_7, R.drawable.audio_mode_8,};

        int i = 0;
        if (audioMode != null && audioMode.haveModes()) i = audioMode.getCurrentMode() + 1;

        btnAudioMode.setImageResource(img[i]);
    }

    /**
     * True only while a cached Bluetooth status reports streaming; no cached status counts as not
     * streaming.
     */
    private boolean isBtPlaying() {
        BtStatus btStatus = MediaLib.getInstance().getBtStatus();

        return (btStatus != null && btStatus.isStreaming());
    }


    /**
     * Hides the queue and repeat buttons of the current orientation while Bluetooth is streaming
     * and shows them otherwise; the other orientation's pair keeps what showScreenLand set.
     */
    private void showBtPlay() {

        if (isLandScape()) {
            btnQueueLand.setVisibility((isBtPlaying() ? View.INVISIBLE : View.VISIBLE));
            btnPlayModeLand.setVisibility((!isBtPlaying() ? View.VISIBLE : View.INVISIBLE));
        } else {
            btnQueue.setVisibility((isBtPlaying() ? View.INVISIBLE : View.VISIBLE));
            btnPlayMode.setVisibility((!isBtPlaying() ? View.VISIBLE : View.INVISIBLE));
        }
    }

    /**
     * Chooses the cover: no player gives the audio placeholder, Bluetooth streaming on the audio
     * player gives a fixed Bluetooth image, otherwise the item's thumbnail is loaded with the
     * orientation's audio or video placeholder. A player id matching neither constant leaves the
     * previous image.
     */
    private void showCover(boolean isLand) {

        Player player = MediaLib.getInstance().getPlayer();

        if (player == null) {
            ivCover.setImageResource(isLand ? R.drawable.player_land_audio_playing : R.drawable.player_portrail_audio_playing);
            return;
        }
        if (player.getPlayerid() == Constants.PLAYER_AUDIO_ID) {
            // audio 0

            if (isBtPlaying()) {
                ivCover.setImageResource(isLand ? R.drawable.player_land_bt_playing : R.drawable.player_portrail_bt_playing);
                return;
            }

            PlaylistItem item = getAudioItem();

            Utils.loadImage(this, item.getThumbnail(), (isLand ? R.drawable.player_land_audio_playing : R.drawable.player_portrail_audio_playing), ivCover);
        } else if (player.getPlayerid() == Constants.PLAYER_VIDEO_ID) {
            // video 1
            VideoItem videoItem = getVideoItem();

            Utils.loadImage(this, videoItem.getThumbnail(),
                    (isLand ? R.drawable.player_land_video_playing : R.drawable.player_portrail_video_playing), ivCover);
        }
    }

    /**
     * Makes this activity the click listener of every listed button and keeps references to those
     * that other methods update; the repeat ids map to btnPlayMode and btnPlayModeLand. Every id
     * has to exist in the layout, as findViewById results are used without a null check.
     * showBtPlay at the end needs btnQueue, btnPlayMode and their landscape twins already
     * assigned.
     */
    private void initBtn() {

        int[] ids = {R.id.btn_back, R.id.btn_play_pause, R.id.btn_prev, R.id.btn_repeat,
                R.id.btn_next, R.id.btn_queue, R.id.btn_mute, R.id.btn_zoom, R.id.btn_repeat_land,
                R.id.btn_queue_land, R.id.btn_audio_mode,};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];

            ImageButton btn = findViewById(id);
            btn.setOnClickListener(this);

            if (id == R.id.btn_mute) {
                btnMute = btn;
            } else if (id == R.id.btn_queue) {
                btnQueue = btn;
            } else if (id == R.id.btn_queue_land) {
                btnQueueLand = btn;
            } else if (id == R.id.btn_repeat) {
                btnPlayMode = btn;
            } else if (id == R.id.btn_repeat_land) {
                btnPlayModeLand = btn;
            } else if (id == R.id.btn_play_pause) {
                btnPlayPause = btn;
            } else if (id == R.id.btn_next) {
                btnNext = btn;
            } else if (id == R.id.btn_prev) {
                btnPrev = btn;
            }
        }
        showBtPlay();

    }

    private void setupVolSeekbar() {
        tvVol = findViewById(R.id.player_tv_vol);
        volSeekBar = findViewById(R.id.seekBar_vol);
        // The tracking callbacks set App's changing-volume-by-user flag for the length of a drag
        // and clear it on release.
        volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                App.getInstance().setChangingVolByUser(false);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                App.getInstance().setChangingVolByUser(true);
            }

            // The cached Volume is updated first so showVolume redraws the icon and number at
            // once, then the value goes to the service; before the binder connects, only the local
            // cache changes.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are acted on, so the setProgress call inside showVolume does not
                // lead to a second send.
                if (!fromUser) {
                    return;
                }

                Volume vol = MediaLib.getInstance().getVolume();
                if (vol == null) {
                    return;
                }

                vol.setVolume(progress);


                showVolume();

                if (mWsBinder != null) {
                    mWsBinder.setVolume(null, seekBar.getProgress());
                }


            }
        });
        volSeekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int thumbLeft = volSeekBar.getThumb().getBounds().left;
                int thumbRight = volSeekBar.getThumb().getBounds().right;

                Log.d(TAG, "onTouch: thumbLeft = " + thumbLeft);
                Log.d(TAG, "onTouch: thumbRight = " + thumbRight);
                Log.d(TAG, "onTouch: event.getX() = " + event.getX());

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Reset on each press; the move and up events of the same gesture reuse the
                    // decision made here.
                    volSeekBarDownConsumer = false;
                    if (event.getX() <= thumbLeft - Display.dp2Px(NowPlayingActivity.this, 15)
                            || event.getX() >= (Display.dp2Px(NowPlayingActivity.this, 15) + thumbRight)) {
                        volSeekBarDownConsumer = true;
                    }
                }

                Log.d(TAG, "onTouch: consumer = " + volSeekBarDownConsumer);
                return volSeekBarDownConsumer;
            }
        });
    }

    /**
     * Progress is in seconds, since showTotalTime sets the max to the duration and showPlayTime
     * sets progress to elapsed seconds.
     */
    private void setupSeekbar() {
        timeSeekBar = findViewById(R.id.seekBar_time);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                allowTimeUpdate = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayTime time = PlayTime.convertTo(seekBar.getProgress());

                // 更新缓存
                MediaLib.getInstance().updatePlayTime(time);
                note("seek time");

                allowTimeUpdate = true;
                showPlayTime();
            }
        });
    }

    /**
     * Shows Bluetooth metadata from the broadcast's title and album extras, framing the album with
     * dashes like the audio branch of showID3; a missing album prints as "-- null --".
     */
    private void showBtPlayingID3Changed(String title, String subTitle) {

        showTitle(title);
        showSubTitle("-- " + subTitle + " --");
    }

    /**
     * Refreshes cover, title, subtitle and both times for the current player. With no player it
     * blanks the header, zeroes the duration and closes the screen. Audio shows label and album;
     * the video branch matches on the player's type string rather than its id and shows the
     * R.string.video text as subtitle, with the duration of the first video stream or 0 when there
     * is none. Any other type leaves the header as it was.
     */
    private void showID3() {
        Player player = MediaLib.getInstance().getPlayer();

        showCover(isLandScape());

        if (player == null) {
            showTitle("");
            showSubTitle("");
            showTotalTime(0);
            showPlayTime();
            back();
            return;
        }

        if (player.getPlayerid() == Constants.PLAYER_AUDIO_ID) {
            // audio 0
            PlaylistItem item = getAudioItem();

            showBtPlay();
            showTitle(item.getLabel());
            showSubTitle("-- " + item.getAlbum() + " --");
            showTotalTime(item.getDuration());

        } else if (player.getType().equals("video")) {
            // video 1
            VideoItem videoItem = getVideoItem();

            showTitle(videoItem.getLabel());

            String subtitle = "";

            subtitle = (subtitle.length() > 0 ? subtitle : getResources().getString(R.string.video));
            showSubTitle("< " + subtitle + " >");
            if (videoItem.getStreamdetails().getVideo().size() > 0) {
                showTotalTime(((StreamVideo) videoItem.getStreamdetails().getVideo().get(0)).getDuration());
            } else {
                showTotalTime(0);
            }

        }

        // Runs after every branch with a player so the current time uses the format of the
        // duration just set.
        showPlayTime();
    }

    private void showTitle(String title) {
        TextView tvTitle = findViewById(R.id.tv_title);

        tvTitle.setText(title);
    }

    private void showSubTitle(String subTitle) {
        TextView tvSubTitle = findViewById(R.id.tv_sub_title);
        tvSubTitle.setText(subTitle);
    }


    /**
     * Skips the work when the width is unchanged, which matters because showPlayTime calls this on
     * every time broadcast; otherwise it clones the live constraints and changes only the two
     * label widths.
     */
    private void reConstrainTime(int w) {
        if (w == timeW) {
            return;
        }

        timeW = w;

        ConstraintLayout constraintLayout = findViewById(R.id.layout_player);
        ConstraintSet contraintSet = new ConstraintSet();
        contraintSet.clone(constraintLayout);

        contraintSet.constrainWidth(R.id.tv_curTime, Display.dp2Px(this, w));
        contraintSet.constrainWidth(R.id.tv_totalTime, Display.dp2Px(this, w));

        contraintSet.applyTo(constraintLayout);
    }

    /**
     * Maps a duration in seconds to a label width in dp: 0 gives 50, under an hour 40, an hour or
     * more 65, matching the hour format chosen in showPlayTime and showTotalTime. For example 3599
     * gives 40 and 3600 gives 65.
     */
    private int getTimeWidth(int num) {
        if (num == 0) {
            return 50;
        }

        if (num < 3600) {
            return TIME_W_NORMAL;

        } else if (num >= 3600) {
            return 65;
        }
        return TIME_W_NORMAL;
    }


    /**
     * Converts the cached play time to seconds (1 h 2 min 5 s gives 3600 + 120 + 5 = 3725) and
     * uses the hour format only when the duration is an hour or more, so both labels share one
     * format. No cached time shows 0. The label width is re-checked first in case the duration
     * changed.
     */
    private void showPlayTime() {
        // Skipped while the user drags the time bar.
        if (!allowTimeUpdate) {
            return;
        }

        PlayTime time = MediaLib.getInstance().getPlayTime();
        int num = 0;
        if (time != null) {
            num = time.getHours() * 3600 + time.getMinutes() * 60 + time.getSeconds();
        }

        TextView tvCurTime = findViewById(R.id.tv_curTime);

        int total = timeSeekBar.getMax();

        reConstrainTime(getTimeWidth(total));

        if (total == 0) {
            tvCurTime.setText(Utils.timeToString(num));

        } else if (total < 3600) {
            tvCurTime.setText(Utils.timeToString(num));

        } else if (total >= 3600) {
            tvCurTime.setText(Utils.timeToHourString(num));
        }

        timeSeekBar.setProgress(num);

    }

    /**
     * Sets the duration label and the time bar's max in seconds, using the hour format from 3600
     * upward. Other methods read the max back as the duration, so this has to run before
     * showPlayTime or a re-layout.
     */
    private void showTotalTime(int num) {
        TextView tvTotalTime = findViewById(R.id.tv_totalTime);
        tvTotalTime.setText(Utils.timeToString(num));

        if (num == 0) {
            tvTotalTime.setText(Utils.timeToString(num));
        } else if (num < 3600) {
            tvTotalTime.setText(Utils.timeToString(num));

        } else if (num >= 3600) {
            tvTotalTime.setText(Utils.timeToHourString(num));
        }

        timeSeekBar.setMax(num);
    }

    /**
     * Only speed exactly 1 counts as playing and shows the pause icon; a null state, speed 0 or
     * any other speed shows the play icon, from the current orientation's drawable set.
     */
    private void showState(PlayState state) {

        GLog.i(TAG, "showState: " + state);

        boolean isPlaying = false;
        if (state != null && state.getSpeed() == 1) {
            isPlaying = true;
        }

        boolean isLand = isLandScape();

        int resId = isPlaying ? (isLand ? R.drawable.btn_img_player_land_pause : R.drawable.btn_img_player_portrail_pause) :

                (isLand ? R.drawable.btn_img_player_land_play : R.drawable.btn_img_player_portrail_play);

        btnPlayPause.setImageResource(resId);
    }

    /**
     * Updates both orientations' repeat buttons together so a later rotation needs no refresh.
     * Shuffle takes precedence over repeat; repeat "all" and "one" have icons, and any other
     * repeat value leaves both images as they were.
     */
    private void showPlaymode(PlayState state) {
        if (state == null) {
            return;
        }

        if (state.isShuffled()) {
            btnPlayMode.setImageResource(R.drawable.btn_img_player_portrail_shuffled);
            btnPlayModeLand.setImageResource(R.drawable.btn_img_player_land_shuffled);

        } else if (state.getRepeat().equals("all")) {
            btnPlayMode.setImageResource(R.drawable.btn_img_player_portrail_repeat_all);
            btnPlayModeLand.setImageResource(R.drawable.btn_img_player_land_repeat_all);

        } else if (state.getRepeat().equals("one")) {
            btnPlayMode.setImageResource(R.drawable.btn_img_player_portrail_repeat_one);
            btnPlayModeLand.setImageResource(R.drawable.btn_img_player_land_repeat_one);

        }
    }

    /**
     * Sends a broadcast whose action is the given string; these action strings carry every command
     * this screen issues, apart from volume.
     */
    private void note(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Overload for intents that carry extras.
     */
    private void note(Intent intent) {
        sendBroadcast(intent);
    }

    /**
     * Turns taps into broadcasts, except back and zoom, which both close the screen, and the queue
     * buttons, which open the playlist panel. The repeat buttons attach the current player id,
     * which is -1 when there is no player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom:
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_audio_mode:
                note(new Intent("open audio mode sel"));
                break;
            case R.id.btn_repeat:
            case R.id.btn_repeat_land:

                Intent intent = new Intent("change play mode");
                intent.putExtra("playerid", getPlayerid());
                note(intent);
                break;
            case R.id.btn_queue:
            case R.id.btn_queue_land:

                showQueue();

                break;
            case R.id.btn_mute:
                note(new Intent("set mute or not"));
                break;
            case R.id.btn_play_pause:
                note("play pause");
                break;
            case R.id.btn_next:
                note("play next");
                break;
            case R.id.btn_prev:
                note("play prev");
                break;

            default:
                break;
        }
    }

    /**
     * Opens the playlist panel and forwards each of its events as a broadcast with position and id
     * extras. The field is kept so onPause and the back key can dismiss the panel; onDismiss
     * clears it when the panel closes itself. The delete event sends the playlist id under the
     * "playerid" key, while clear uses "playlistid".
     */
    private void showQueue() {

        playlistView = PlaylistView.show(this);
        playlistView.setListener(new OnPlaylistListener() {

            @Override
            public void onPlayMode(View playlistView, int playerid) {
                Intent intent = new Intent("change play mode");
                intent.putExtra("playerid", playerid);
                note(intent);
            }

            @Override
            public void onItemDelClick(View playlistView, int position, int playlistid) {
                Intent intent = new Intent("rm playlist item");
                intent.putExtra("position", position);
                intent.putExtra("playerid", playlistid);
                note(intent);
            }

            @Override
            public void onItemClick(View playlistView, int position, int playerid) {
                Intent intent = new Intent("goto play");
                intent.putExtra("position", position);
                intent.putExtra("playerid", playerid);
                note(intent);

            }

            @Override
            public void onClear(View view, int playlistid) {
                Log.d(TAG, "onClear: " + playlistid);
                Intent intent = new Intent("clear playlist");
                intent.putExtra("playlistid", playlistid);
                note(intent);
            }

            @Override
            public void onDismiss(View view) {
                playlistView = null;
            }
        });

    }

    /**
     * overridePendingTransition follows finish so the exit uses the activity_stand and
     * activity_bottom_out animations.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.activity_stand, R.anim.activity_bottom_out);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
     * onServiceConnected.
     */
    private void bindWsService() {
        Intent intent = new Intent(this, WsService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);

    }

    /**
     * Removes the listener before unbinding so the service keeps no reference to it afterwards;
     * the binding is released whether or not onServiceConnected ever ran.
     */
    private void unbindWsService() {

        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }

        if (connection != null) {
            unbindService(connection);
        }
    }

    /**
     * Registered with registerReceiver and no handler, so onReceive runs on the main thread and
     * can update views directly.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action except the play-time tick is logged.
            if (!action.equals("play time changed")) {
                GLog.i(TAG, "onReceive: " + action);
            }

            switch (action) {
                // Player, play-state and Bluetooth changes can alter both the icon and the whole
                // header, so both are redrawn; showID3 closes the screen when there is no longer a
                // player.
                case "player changed":
                case "audio play state changed":
                case "video play state changed":
                case "bluetooth changed":
                    showState(getState());
                    showID3();
                    break;
                case "bt streaming id3 changed": {
                    Log.d(TAG, "onReceive: BOARDCAST_BT_STREAMING_ID3_CHANGED");
                    showBtPlayingID3Changed(intent.getStringExtra("title"), intent.getStringExtra("album"));
                    break;
                }
                // Mode changes only touch the repeat buttons.
                case "audio play mode changed":
                case "video play mode changed":
                    showPlaymode(getState());
                    break;

                case "play time changed":
                    showPlayTime();
                    break;

                // The cached copy is refreshed from MediaLib before drawing, because showAudioMode
                // reads the field.
                case "audio mode changed":
                    audioMode = MediaLib.getInstance().getAudioMode();
                    showAudioMode();
                    break;

                // Redraws this screen's volume row and also calls showLeftVolumeView.
                case "volume changed":
                    showVolume();
                    showLeftVolumeView();
                    break;

            }

        }
    }

    /**
     * Registered on the binder while bound; onClose only logs and posts an empty task to the UI
     * thread, and incoming messages are ignored here.
     */
    private class WsListener extends WsServiceListener {

        @Override
        public void onClose() {
            GLog.e(TAG, "onClose: ");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onMessage(String message) {

        }
    }
}
