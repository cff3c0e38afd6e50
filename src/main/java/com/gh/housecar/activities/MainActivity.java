/*
 * Keeps the shared MediaLib state in step with a remote media player and hosts the music and video
 * pages, playing bar, side drawer and queue popup. When the WebSocket service connects,
 * initMediaLib starts a chain of requests. Each reply reaches handleMessage, where the matching
 * got* method stores the result in MediaLib, broadcasts a change action through note, and sends
 * the next request; gotVideoPlaylist ends the chain. Replies without an id are notifications and
 * go to handleNotify, which updates MediaLib directly or posts delayed runnables on handler so
 * that bursts of events collapse. Broadcasts from other screens reach Receiver and become RPC
 * calls.
 */
package com.gh.housecar.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.nowplaying.ArroundNowPlayingActivity;
import com.gh.housecar.activities.nowplaying.NowPlayingActivity;
import com.gh.housecar.activities.search.SearchActivity;
import com.gh.housecar.activities.settings.AudioOutputActivity;
import com.gh.housecar.activities.settings.CheckAppUpdateActivity;
import com.gh.housecar.bean.rpc.BoolValue;
import com.gh.housecar.bean.rpc.Value;
import com.gh.housecar.bean.rpc.app.Volume;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.rpc.note.Note;
import com.gh.housecar.bean.rpc.player.PlayState;
import com.gh.housecar.bean.rpc.player.PlayTime;
import com.gh.housecar.bean.rpc.player.Player;
import com.gh.housecar.bean.rpc.playllists.PlaylistInfo;
import com.gh.housecar.bean.rpc.playllists.PlaylistItem;
import com.gh.housecar.bean.rpc.video.VideoItem;
import com.gh.housecar.bean.setting.AudioMode;
import com.gh.housecar.bean.setting.BtStatus;
import com.gh.housecar.bean.setting.DeviceInfo;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.bean.setting.UpdateInfo;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.data.Preference;
import com.gh.housecar.fragments.BaseFragment;
import com.gh.housecar.fragments.FragmentAdapter;
import com.gh.housecar.fragments.music.MusicFragment;
import com.gh.housecar.fragments.video.VideoFragment;
import com.gh.housecar.http.Http;
import com.gh.housecar.http.HttpListener;
import com.gh.housecar.rpc.http.HttpService;
import com.gh.housecar.rpc.http.HttpServiceListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.Display;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.UI;
import com.gh.housecar.utils.Utils;
import com.gh.housecar.view.bar.PlayingBar;
import com.gh.housecar.view.bar.ToolBar;
import com.gh.housecar.view.dialog.Dialog;
import com.gh.housecar.view.dialog.OnDialogListener;
import com.gh.housecar.view.edge.EdgeView;
import com.gh.housecar.view.edge.OnEdgeViewListener;
import com.gh.housecar.view.playlist.OnPlaylistListener;
import com.gh.housecar.view.playlist.PlaylistView;
import com.gh.housecar.view.waiting.OnWaitingViewListener;
import com.gh.housecar.view.waiting.WaitingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Message code posted 2000 ms after the first back press; handleMessage clears exit when it
     * arrives, which closes the double-press window.
     */
    private static final int MSG_WHAT_EXIT = 1;
    /**
     * Base delay in milliseconds for every debounced runnable below; the auto-update broadcast
     * waits twice this long, 1000 ms.
     */
    private static int CHECK_DELAY = 500;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private  ImageButton btnZoom;
    private ToolBar mToolBar;
    private PlaylistView playlistView;
    private WaitingView waitingView;
    private HttpService.HttpBinder mHttpBinder;
    /**
     * Position reported by the last Playlist.OnAdd that arrived while App.isNeedGo() was true; the
     * adding runnables jump to it once the add settles.
     */
    private int playPosition = 0;
    /**
     * Scan flag with values 0 and 1. AudioLibrary.OnScanStarted sets it to 1, and the first
     * OnScanProgress afterwards sends "app lib update" and resets it, so each scan start produces
     * one broadcast.
     */
    private int updateMediaLib = 0;
    /**
     * Set by the receiver's "...play" actions. audioPlaylistAddingRunnable starts playback only
     * while it is true and clears it, so an add without a play request does not jump.
     */
    private boolean needGoto = false;
    /**
     * Double-back-to-exit flag: true between the first back press and the delayed MSG_WHAT_EXIT,
     * and within that window a second press is passed to the default handling.
     */
    private boolean exit = false;
    /**
     * Created while the activity is constructed, so it runs on that thread's looper. Besides
     * MSG_WHAT_EXIT it carries every delayed runnable of this class, and removeAllRunable cancels
     * those.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_WHAT_EXIT){
                exit = false;
            }
        }
    };
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Re-applies the orientation-dependent layout and broadcasts "screen orientation changed"
        // so other components can adapt without the activity being recreated here.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: " + newConfig.orientation);
        Log.d(TAG, "onConfigurationChanged: " + Display.getWidthPixels(this));
        showScreenChange();
        note("screen orientation changed");
    }

    /**
     * Single receiver instance; the same object must be passed to unregisterReceiver in
     * unRegisterReceiver.
     */
    private Receiver receiver = new Receiver();
    /**
     * Turns string-action broadcasts from other screens into playing-bar calls or RPC requests.
     * The two if-chains are separate, so the background/foreground check runs for every action
     * after the command chain.
     */
    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            // Looked up on every broadcast rather than cached, so the background/foreground
            // branches guard it against null.
            PlayingBar playingBar = findViewById(R.id.view_play_bar);
            if (action.equals("play pause")){
                playingBar.playPause();
            }else if (action.equals("play next")){
                playingBar.nextPrev(true);
            }else if (action.equals("play prev")){
                playingBar.nextPrev(false);
            }else if (action.equals("change play mode")){
                // Missing extras default to 0 for player, playlist and position.
                int playerid = intent.getIntExtra("playerid", 0);
                setNextPlayMode(playerid);
            }else if (action.equals("clear playlist")){
                int playlistid = intent.getIntExtra("playlistid", 0);
                clearPlaylist(playlistid);
            }else if (action.equals("rm playlist item")){
                int playerid = intent.getIntExtra("playerid", 0);
                int position = intent.getIntExtra("position", 0);
                mWsBinder.rmPlaylist(null, playerid, position);
            }else if (action.equals("goto play")){
                int position = intent.getIntExtra("position", 0);
                int playerid = intent.getIntExtra("playerid", 0);
                gotoPlay(position, playerid);
            }else if (action.equals("seek time")){
                // Seeks to whatever PlayTime MediaLib currently holds; nothing is sent when no
                // player is active.
                PlayTime playTime = MediaLib.getInstance().getPlayTime();
                Player player = MediaLib.getInstance().getPlayer();
                if (player == null){
                    return;
                }
                mWsBinder.seekTo(null, player.getPlayerid(), playTime);
            }else if (action.equals("add audio files to playlist play")){
                // The "add ... play" actions set needGoto so that, after Playlist.OnAdd reports
                // the position and App.isNeedGo() is set, audioPlaylistAddingRunnable starts
                // playback at the added item.
                needGoto = true;
                String files = intent.getStringExtra("files");
                // Files and songs go through the HTTP binder, whose replies reach
                // httpServiceListener; the directory and video variants below use the WebSocket
                // binder instead.
                mHttpBinder.addFilesPlaylist("Playlist.AudioFilesAddPlay", Constants.PLAYLIST_AUDIO_ID, files);
            }else if (action.equals("add songs to playlist play")){
                needGoto = true;
                String songs = intent.getStringExtra("songs");
                mHttpBinder.addSongsPlaylist("Playlist.SongsAddPlay", Constants.PLAYLIST_AUDIO_ID, songs);
            }else if (action.equals("add audio dir to playlist play")){
                needGoto = true;
                String dir = intent.getStringExtra("directory");
                // Directory adds use the WebSocket binder even though the other audio adds use
                // HTTP.
                mWsBinder.addDirPlaylist("Playlist.AudioDirAddPlay", Constants.PLAYLIST_AUDIO_ID, dir);
            }else if (action.equals("add audio files to playlist")){
                String files = intent.getStringExtra("files");
                mHttpBinder.addFilesPlaylist("Playlist.FilesAdd", Constants.PLAYLIST_AUDIO_ID, files);
            }else if (action.equals("add songs to playlist")){
                String songs = intent.getStringExtra("songs");
                mHttpBinder.addSongsPlaylist("Playlist.SongsAdd", Constants.PLAYLIST_AUDIO_ID, songs);
            }else if (action.equals("video play")){
                needGoto = true;
                String files = intent.getStringExtra("files");
                mWsBinder.addFilesPlaylist("Playlist.VideoFilesAddPlay", Constants.PLAYLIST_VIDEO_ID, files);
            }else if (action.equals("load more audio playlist")){
                // Paging requests for the queue: "load more" extends the loaded window past its
                // end and "load up more" before its start; the ...Changed ids route the replies to
                // the merge handlers.
                playlistLoadMore("Playlist.GetAudioItemsMoreChanged", Constants.PLAYLIST_AUDIO_ID);
            }else if (action.equals("load up more audio playlist")){
                playlistLoadUpMore("Playlist.GetAudioItemsUpMoreChanged", Constants.PLAYLIST_AUDIO_ID);
            }else if (action.equals("load more video playlist")){
                playlistLoadMore("Playlist.GetVideoItemsMoreChanged", Constants.PLAYLIST_VIDEO_ID);
            }else if (action.equals("load up more video playlist")){
                playlistLoadUpMore("Playlist.GetVideoItemsUpMoreChanged", Constants.PLAYLIST_VIDEO_ID);
            }else if (action.equals("open audio mode sel")){
                openAudioModeSel();
            }else if (action.equals("set mute or not")){
                setMuteOrNot();
            }

            // Going to the background stops the socket heartbeat and the bar's timer, and coming
            // back restarts both. The null checks cover broadcasts that arrive before the service
            // is bound.
            if (action.equals("App enter background")){
                if (mWsBinder != null) {
                    mWsBinder.stopBeatTimer();
                }
                if (playingBar != null) {
                    playingBar.stopTimer();
                }
            }else if (action.equals("App enter foreground")){
                if (mWsBinder != null) {
                    mWsBinder.startBeatTimer();
                }
                if (playingBar != null) {
                    playingBar.startTimer();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The metrics are logged before super.onCreate, which has no effect on the steps that
        // follow.
        GLog.i(TAG, "onCreate: metrics = " + Display.metrics(this) + ", desensityDpi = " + Display.metrics(this).densityDpi);
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUI, which looks up its views by id.
        setContentView(R.layout.activity_main);
        setScreenDirection();
        // Clears any device info left from an earlier session; the Settings.GetDeviceInfo reply
        // requested on connection refills it.
        MediaLib.getInstance().setDeviceInfo(null);
        initUI();
        // The receiver is registered before the services are bound, so broadcasts sent while the
        // connections are still pending are already delivered. Handlers that call mWsBinder or
        // mHttpBinder still need the binder to be connected.
        registReceiver();
        bindWsService();
        bindHttpService();
        checkUpdate();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    protected void onPause() {
        // Closes the queue popup and drops the reference, so the back key and showQueue do not act
        // on a popup from before the pause.
        super.onPause();
        GLog.i(TAG, "onPause: ");
        if (playlistView != null){
            playlistView.dissmiss();
            playlistView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.i(TAG, "onResume: ");
        // Re-applies the screen orientation setting each time the activity returns to the
        // foreground.
        setScreenDirection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop receiving broadcasts, detach the listeners before unbinding so the
        // services stop calling into this activity, cancel pending delayed runnables, then remove
        // any overlay.
        super.onDestroy();
        GLog.i(TAG, "onDestroy: ");
        unRegisterReceiver();
        unbindWsService();
        unbindHttpService();
        removeAllRunable();
        hideWaiting();
        Dialog.hide();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back handling in priority order: close an open queue popup, then let the current
        // fragment consume the key, and only then apply the double-press-to-exit rule.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (playlistView != null){
                playlistView.dissmiss();
                playlistView = null;
                return true;
            }

            FragmentAdapter adapter = getAdapter();
            // The toolbar's current item is the page index, 0 for music and 1 for video in
            // setupViewPager's order.
            BaseFragment fragment = (BaseFragment) adapter.getItem(mToolBar.getCurItem());

            //fragment 是否交给activity处理返回键　如果确认退出，则让activity结束
            if (!fragment.back()){
                // back() returning false means the fragment handled the key, so the activity stops
                // here.
                return true;
            }
            //延迟变量
            if (!exit){
                exit = true;
                UI.showToast(R.string.press_again_exit);
                //发送消息时间大于2000ms取消
                handler.sendEmptyMessageDelayed(MSG_WHAT_EXIT, 2000);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 发现更新
     */
    private void checkUpdate(){
        // Fetches "update.txt" with the app files directory as the second argument. onFailure does
        // nothing, and an empty response changes nothing either.
        Http.checkUpdate("update.txt", getFilesDir().getAbsolutePath(), new HttpListener() {
            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(String ret) {
                Log.d(TAG, "HTTP onResponse : " + ret);
                if (!TextUtils.isEmpty(ret)) {
                    Gson gson = new Gson();
                    // Parses the response into UpdateInfo and stamps the running version name on
                    // it so haveNewer can compare the two; the result is shared through MediaLib.
                    UpdateInfo info = gson.fromJson(ret, UpdateInfo.class);
                    info.setCurVer(Utils.getVersionName());
                    MediaLib.getInstance().setUpdateInfo(info);
                    Setting setting = App.getInstance().getSetting(CheckAppUpdateActivity.class.getName());
                    // The CheckAppUpdateActivity setting is cleared first, so it holds a version
                    // only when a newer one exists that the user has not chosen to ignore.
                    setting.setVal("");
                    if (info.haveNewer()) {
                        // Example: server version "2.1" with ignored version "2.1" leaves the
                        // setting empty, while "2.2" is stored and shown.
                        if (!info.getVer().equals(Preference.getInstance(MainActivity.this).getIgnoreUpdateVer())) {
                            setting.setVal(info.getVer());
                        }
                    }else {
                        // With no newer version the ignored version is reset, so a later release
                        // is not hidden by an earlier choice.
                        Preference.getInstance(MainActivity.this).setIgnoreUpdateVer("");
                    }
                    note("update status changed");
                }
            }
        });
    }

    private void registReceiver(){
        // Each action added here is compared in Receiver.onReceive; an action not in this filter
        // is never delivered there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("play pause");
        filter.addAction("play next");
        filter.addAction("play prev");
        filter.addAction("show queue");
        filter.addAction("change play mode");
        filter.addAction("clear playlist");
        filter.addAction("rm playlist item");
        filter.addAction("goto play");
        filter.addAction("add audio files to playlist play");
        filter.addAction("add songs to playlist play");
        filter.addAction("video play");
        filter.addAction("add audio dir to playlist play");
        filter.addAction("seek time");
        filter.addAction("load more audio playlist");
        filter.addAction("load up more audio playlist");
        filter.addAction("load more video playlist");
        filter.addAction("load up more video playlist");
        filter.addAction("open audio mode sel");
        filter.addAction("set mute or not");
        filter.addAction("App enter background");
        filter.addAction("App enter foreground");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which is where note()
        // and the other screens send these actions.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    private void unRegisterReceiver(){
        unregisterReceiver(receiver);
    }

    private void openNowPlayingActivity(){
        // Slides the now-playing screen in from the bottom while this one stays in place.
        startActivity(new Intent(this, NowPlayingActivity.class));
        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_stand);
    }
    private void initUI(){
        // btnZoom must be found before showScreenChange, which toggles its visibility.
        btnZoom = findViewById(R.id.btn_zoom);
        btnZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNowPlayingActivity();
            }
        });
        // The toolbar and pager listeners refer to each other, so both are wired before any user
        // input can arrive.
        setupToolbar();
        setupViewPager();
        setupPlayingBar();
        showScreenChange();
        setupDrawer();
    }
    @Override
    public void showScreenChange(){
        // The edge drawer takes half the screen width in landscape and 80% in portrait; example: a
        // 1920 px landscape width gives 960 px and a 1080 px portrait width gives 864 px. The zoom
        // button appears only in landscape.
        super.showScreenChange();
        EdgeView edgeView = findViewById(R.id.view_edge);
        if (isLandScape()) {
            btnZoom.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = edgeView.getLayoutParams();
            params.width = (int)(Display.getWidthPixels(this) * 0.5);
        }else {
            btnZoom.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = edgeView.getLayoutParams();
            params.width = (int)(Display.getWidthPixels(this) * 0.8);
        }
    }
    private void setupPlayingBar() {
        // The bar's callbacks all read the current Player from MediaLib, so they work only after
        // the startup chain or a notification has stored it.
        PlayingBar playingBar = findViewById(R.id.view_play_bar);
        playingBar.setOnBarListener(new PlayingBar.OnBarListener() {
            @Override
            public void onBarClick(View view) {
                // Tapping the bar opens now-playing only when a player is active.
                Player player = MediaLib.getInstance().getPlayer();
                if (player == null){
                    return;
                }
                openNowPlayingActivity();
            }

            @Override
            public void onBarPlaypause(View view) {
                // With an active player this toggles it. Otherwise it starts the loaded playlist
                // window at its first position, choosing audio with player id 0 over video with
                // player id 1, and shows a toast when neither playlist is loaded.
                Player player = MediaLib.getInstance().getPlayer();
                if (player != null) {
                    mWsBinder.playPause(null, player.getPlayerid());
                }else {
                    PlaylistInfo audioPlaylistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
                    PlaylistInfo videoPlaylistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
                    if(audioPlaylistInfo == null && videoPlaylistInfo == null){
                        UI.showToast(R.string.playlist_no_items);
                    }else {
                        if (audioPlaylistInfo != null) {
                            gotoPlay(audioPlaylistInfo.getLimits().getStart(), 0);
                        } else if (videoPlaylistInfo != null) {
                            gotoPlay(videoPlaylistInfo.getLimits().getStart(), 1);
                        }
                    }
                }
            }

            @Override
            public void onBarNextOrPrev(View view, int positon, int type) {
                GLog.i(TAG, "onBarNext: " + positon);
                if (type ==3){
                    if (positon == 1){
                        mWsBinder.nextPlay(null, 0);
                    }else if (positon == -1) {
                        mWsBinder.prevPlay(null, 0);
                    }
                }else {
                    gotoPlay(positon, type);
                }
            }

            @Override
            public void onBarQueue(View view) {
                // The queue opens only when at least one playlist window has been loaded into
                // MediaLib.
                PlaylistInfo audioPlaylistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
                PlaylistInfo videoPlaylistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
                if(audioPlaylistInfo == null && videoPlaylistInfo == null){
                    UI.showToast(R.string.playlist_no_items);
                }else {
                    showQueue();
                }
            }

            @Override
            public void onBarPlayTime(View view) {
                // Sends a play-time request whose reply gotPlayTime stores and broadcasts.
                getPlayTime();
            }

            @Override
            public void onBarStop(View view) {
                Player player = MediaLib.getInstance().getPlayer();
                if(player == null){
                    return;
                }
                // Stop is sent only for an active player; the Player.OnStop notification then
                // drives the state update.
                mWsBinder.stopPlayer(null, player.getPlayerid());
            }

            @Override
            public void onBarMuteOrNot(View view) {
                setMuteOrNot();
            }
        });
    }

    private void showQueue() {
        // The popup is kept in playlistView so the back key and onPause can dismiss it, and
        // onDismiss clears the reference when it closes by other means.
        playlistView = PlaylistView.show(this);
        playlistView.setListener(new OnPlaylistListener() {
            @Override
            public void onClear(View view, int playlistid) {
                clearPlaylist(playlistid);
            }

            @Override
            public void onPlayMode(View view, int playerid) {
                GLog.i(TAG, "onPlayMode: ");
                // Advances the shuffle/repeat cycle; see setNextPlayMode.
                setNextPlayMode(playerid);
            }

            @Override
            public void onItemClick(View view, int position, int playlistid) {
                gotoPlay(position, playlistid);
            }

            @Override
            public void onItemDelClick(View view, int position, int playlistid) {
                GLog.i(TAG, "onItemDelClick: ");
                // Removal is confirmed by a Playlist.OnRemove notification, which triggers the
                // debounced state re-fetch.
                mWsBinder.rmPlaylist(null,playlistid, position);
            }

            @Override
            public void onDismiss(View view) {
                playlistView = null;
            }
        });
    }
    public void showScanMediaLibWaiting() {
        // Any previous waiting view is removed first, so at most one overlay is attached to the
        // decor view.
        hideWaiting();
        waitingView = WaitingView.show((ViewGroup) getWindow().getDecorView(), this);
        // Closes itself after 1000 ms and then closes the drawer; the scan itself continues on the
        // player side.
        waitingView.setAutoDissmissTime(1000);
        waitingView.setListener(new OnWaitingViewListener() {
            @Override
            public void onAutoDissmissTimeout(WaitingView view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
    }
    public void showWaiting(int resid) {
        hideWaiting();
        // Unlike the scan variant this sets no auto-dismiss time here. If the view times out
        // before gotVideoPlaylist hides it, a dialog offers a retry, which restarts the whole
        // startup chain, or a cancel, which closes the socket.
        waitingView = WaitingView.show((ViewGroup) getWindow().getDecorView(), this);
        waitingView.setTitle(resid);
        waitingView.setListener(new OnWaitingViewListener() {
            @Override
            public void onAutoDissmissTimeout(WaitingView view) {
                Dialog.show(MainActivity.this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.media_get_failture)
                        .setListener(new OnDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                showWaiting(R.string.media_geting);
                                initMediaLib();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                mWsBinder.close();
                            }
                        });
            }
        });
    }

    public void hideWaiting() {
        // Safe to call repeatedly; the reference is cleared so the next show starts from scratch.
        if (waitingView != null) {
            waitingView.dissmiss();
            waitingView = null;
        }
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer callbacks are empty; they have no effect on behaviour.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float offset) {
            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int state) {
            }
        });
        EdgeView edgeView = findViewById(R.id.view_edge);
        edgeView.setListener(new OnEdgeViewListener() {
            @Override
            public void onClickScanMediaLib(EdgeView view) {
                // Asks for both music and video library scans at once and shows the short waiting
                // overlay.
                mWsBinder.scanMusicLib(null);
                mWsBinder.scanVideoLib(null);
                showScanMediaLibWaiting();
            }
        });
    }

    private void lockDrawer() {
        // The drawer is locked closed while the startup chain runs; gotVideoPlaylist unlocks it at
        // the end.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void setupToolbar() {
        mToolBar = findViewById(R.id.tool_bar);
        // Tab clicks move the pager, and onPageSelected moves the toolbar back, which keeps both
        // indices equal.
        mToolBar.setOnBarClickListener(new ToolBar.OnBarClickListener() {
            @Override
            public void onBarItemClick(View view, int position) {
                GLog.i(TAG, "onBarItemClick: " + position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onBarClick(View view, int id) {
                GLog.i(TAG, "onBarClick: " + id);
                switch (id) {
                    // Settings opens the drawer, search starts SearchActivity, and the audio-mode
                    // button behaves like the "open audio mode sel" broadcast.
                    case R.id.btn_settings:
                        drawerLayout.openDrawer(Gravity.LEFT);
                        break;
                    case R.id.btn_search:
                        startActivity(new Intent(MainActivity.this, SearchActivity.class));
                        break;
                    case R.id.btn_audio_mode:
                        openAudioModeSel();
                        break;
                }
            }
        });
    }

    private FragmentAdapter getAdapter() {
        // Valid only after setupViewPager has installed the FragmentAdapter.
        return (FragmentAdapter) viewPager.getAdapter();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        // Fragment order fixes the page indices: 0 is MusicFragment and 1 is VideoFragment.
        // onKeyUp and the toolbar rely on that mapping.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

        adapter.addFragment(new MusicFragment());
        adapter.addFragment(new VideoFragment());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                GLog.i(TAG, "onPageSelected: ");
                mToolBar.setCurItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initMediaLib() {
        // Starts the startup chain from a cleared MediaLib. The first reply, Settings.GetVolSteps,
        // leads through the got* handlers step by step until gotVideoPlaylist.
        MediaLib.getInstance().clear();
        mWsBinder.getVolumeSteps("Settings.GetVolSteps");
        lockDrawer();
    }

    private void bindHttpService(){
        Intent httpIntent = new Intent(this, HttpService.class);
        bindService(httpIntent, httpConnection, Context.BIND_AUTO_CREATE);
    }
    private void unbindHttpService(){
        // The listener is removed before unbinding so the service holds no callback into this
        // activity.
        if (mHttpBinder != null) {
            mHttpBinder.removeListener(httpServiceListener);
        }
        if (httpConnection != null) {
            unbindService(httpConnection);
        }
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        bindService(wsIntent, connection, Context.BIND_AUTO_CREATE);
    }
    private void unbindWsService() {
        // Same order as the HTTP side: detach wsListener, then unbind.
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            unbindService(connection);
        }
    }

    private void showScreenOn(boolean screenOn) {

        // When the remote screen is off this brings MainActivity forward, closes the drawer and
        // shows a dialog. Confirm sends a "power" remote press and cancel finishes the activity.
        // When the screen is on, the static Dialog.hide removes whatever dialog is showing.
        if (!screenOn){
            startActivity(new Intent(this, MainActivity.class));
            drawerLayout.closeDrawer(Gravity.LEFT);
            Dialog.show(this)
                    .setIcon(R.drawable.screen_off_mute)
                    .setMessage(R.string.screen_is_off)
                    .setListener(new OnDialogListener() {
                        @Override
                        public void onCancel(Dialog dialog) {
                            finish();
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            mWsBinder.setRemoter("power",0,"press");
                        }
                    });
        }else {
            Dialog.hide();
        }
    }

    private void gotSystemProperties(Msg msg){
        if (msg.id.equals("System.GetProperties")){
            // Fed both by the System.GetProperties reply requested on connection and, through
            // handleNotify, by System.OnSystemChanged.
            com.gh.housecar.bean.rpc.system.System system = com.gh.housecar.bean.rpc.system.System.fromJson(msg.result);
            if(system == null){
                return;
            }
            showScreenOn(system.isScreenOn());
        }
    }
    private void gotDeviceInfo(Msg msg){
        if (msg.id.equals("Settings.GetDeviceInfo")){
            Gson gson = new Gson();
            // msg.result holds a generic value, so it goes back through JSON to become a typed
            // bean. The other got* handlers use the same round trip.
            String s = gson.toJson(msg.result);
            DeviceInfo deviceInfo = gson.fromJson(s, DeviceInfo.class);
            Log.d(TAG, "gotDeviceInfo: " + deviceInfo);
            MediaLib.getInstance().setDeviceInfo(deviceInfo);
            // Device info is requested on connection alongside the startup chain and is not part
            // of it, so its broadcast may arrive before or after the chain's replies.
            note("got device info");
        }
    }
    /**
     * First step of the startup chain: stores the volume step count, then asks for the current
     * volume, which gotVolume handles.
     */
    public void gotVolumeSteps(Msg msg){
        if (msg.id.equals("Settings.GetVolSteps")){
            Gson gson = new Gson();
            String s = gson.toJson(msg.result);
            Value value = gson.fromJson(s, Value.class);
            GLog.d(TAG, "gotVolumeSteps: steps = " + value);
            MediaLib.getInstance().setVolumeSteps(value.getValue());

            // Continues the chain; the id must match the check in gotVolume.
            mWsBinder.getVolume("Application.GetVolume");
        }
    }
    /**
     * Debounced by checkOnVolChanged. It reads the Volume already changed in place by
     * Application.OnVolumeChanged and broadcasts it once the 500 ms quiet period ends.
     */
    Runnable volChangeRunnable = new Runnable() {
        @Override
        public void run() {
            Volume volume = MediaLib.getInstance().getVolume();
            updateVolume(volume);
        }
    };
    private void updateVolume(Volume volume){
        // Shared by the startup reply and the debounced notification path, so both refresh the
        // left volume view the same way.
        MediaLib.getInstance().updateVolume(volume);
        note("volume changed");
        showLeftVolumeView();
    }
    private void gotVolume(Msg msg){
        if (msg.id.equals("Application.GetVolume")){
            Gson gson = new Gson();
            String s = gson.toJson(msg.result);
            Volume volume = gson.fromJson(s, Volume.class);
            GLog.d(TAG, "gotVolume: " + volume);
            updateVolume(volume);
            // Next step: Bluetooth status, picked up by gotBtStatus under Settings.GetBtStatus.
            mWsBinder.getBtStatus(null);
        }
    }
    private void gotBtStatus(Msg msg){
        if (msg.id.equals("Settings.GetBtStatus")){
            Gson gson = new Gson();
            String s = gson.toJson(msg.result);
            BtStatus status = gson.fromJson(s, BtStatus.class);
            GLog.d(TAG, "gotBtStatus: status = " + status);
            // Stored before the chain continues because handleNotify's OnAVChange and Bluetooth
            // branches read it from MediaLib.
            MediaLib.getInstance().setBtStatus(status);
            note("bluetooth changed");
            mWsBinder.getAudioMode(null);
        }
    }

    private void updateAudioMode(AudioMode audioMode){
        // Called by the startup reply and by the two DSP notifications. Each call with auxSurround
        // equal to 1 closes the drawer, finishes every other activity except this one and
        // ArroundNowPlayingActivity, and starts ArroundNowPlayingActivity.
        audioMode.parse(this);
        MediaLib.getInstance().setAudioMode(audioMode);
        if (audioMode.getAuxSurround() == 1){
            drawerLayout.closeDrawer(Gravity.LEFT);
            App.getInstance().finishAllActivitiesExcept(Arrays.asList(MainActivity.class.getName(),
                    ArroundNowPlayingActivity.class.getName()));
            startActivity(new Intent(this, ArroundNowPlayingActivity.class));
        }
        note("audio mode changed");
    }
    private void gotAudioMode(Msg msg){
        if (msg.id.equals("Settings.GetAudioMode")){
            Gson gson = new Gson();
            String s = gson.toJson(msg.result);
            AudioMode audioMode = gson.fromJson(s, AudioMode.class);
            updateAudioMode(audioMode);
            GLog.d(TAG, "gotAudioMode: audioMode = " + audioMode);
            // Chain continues with the power-on-continue setting.
            mWsBinder.getPoweronContinue("Settings.GetPoweronContinue");
        }
    }
    private void gotPoweronContinue(Msg msg){
        if (msg.id.equals("Settings.GetPoweronContinue")){
            Gson gson = new Gson();
            String s = gson.toJson(msg.result);
            Value value = gson.fromJson(s, Value.class);
            GLog.d(TAG, "gotPoweronContinue: value = " + value);
            // Also updated later by Setting.OnSettingChanged for "lookandfeel.startupaction".
            MediaLib.getInstance().setPoweronContinue(value.getValue());
            note("poweron continue changed");
            mWsBinder.getMusicAutoUpdateMediaLib("Settings.GetMusicLibAutoUpdate");
        }
    }
    private void gotMusicAutoUpdateMediaLib(Msg msg){
        if(msg.id.equals("Settings.GetMusicLibAutoUpdate")){
            Gson gson = new Gson();
            String s = gson.toJson(msg.result);
            BoolValue value = gson.fromJson(s, BoolValue.class);
            GLog.d(TAG, "gotMusicAutoUpdateMediaLib: value = " + value);
            // No broadcast here; gotVideoAutoUpdateMediaLib sends one "auto update media lib
            // changed" for both values.
            MediaLib.getInstance().setAutoUpdateMusicLib(value.getValue());
            mWsBinder.getVideoAutoUpdateMediaLib("Settings.GetVideoLibAutoUpdate");
        }
    }
    private void gotVideoAutoUpdateMediaLib(Msg msg){
        if(msg.id.equals("Settings.GetVideoLibAutoUpdate")){
            Gson gson = new Gson();
            String s = gson.toJson(msg.result);
            BoolValue value = gson.fromJson(s, BoolValue.class);
            GLog.d(TAG, "gotVideoAutoUpdateMediaLib: value = " + value);
            MediaLib.getInstance().setAutoUpdateVideoLib(value.getValue());
            note("auto update media lib changed");
            // With a null id the reply is matched in gotPlayers under Player.GetActivePlayers,
            // which starts the item and state steps of the chain.
            mWsBinder.getPlayer(null);
        }
    }
    private void reGetPlayer(){
        // The ...AVStartStop id sends the reply down the re-fetch branch of gotPlayers instead of
        // the startup branch, so it ends in the flag handling of gotVideoPlayerState and skips the
        // playlist loads.
        mWsBinder.getPlayer("Player.GetActivePlayersAVStartStop");
    }
    private Player getPlayer(Msg msg) {
        Gson gson = new Gson();
        String s = gson.toJson(msg.result);
        // Only the first active player is used. An empty list gives null, which updatePlayer
        // stores to mean nothing is playing.
        ArrayList<Player> players = gson.fromJson(s, new TypeToken<ArrayList<Player>>() {}.getType());
        if (players.size() <= 0){
            return null;
        }
        return  players.get(0);
    }
    private void getPlayTime() {
        Player player = MediaLib.getInstance().getPlayer();
        if (player == null){
            return;
        }
        // The playlist id doubles as the player id here; with no active player nothing is sent.
        mWsBinder.getPlayTime("Player.GetPlayTime",player.getPlayerid());
    }
    private void updatePlayer(Player player){
        // A null player is stored as well, which the bar callbacks read as no active player.
        MediaLib.getInstance().updatePlayer(player);
        note("player changed");
    }
    private void gotPlayers(Msg msg){
        if (msg.id.equals("Player.GetActivePlayers") || msg.id.equals("Player.GetActivePlayersAVStartStop")) {
            Player player = getPlayer(msg);
            GLog.d(TAG, "gotPlayers: " + player);
            updatePlayer(player);
            // Startup branch: audio item, then a play-time request. Re-fetch branch: the
            // ...AVStartStop item ids, which lead to reGetPlayerState.
            if (msg.id.equals("Player.GetActivePlayers")) {
                mWsBinder.getAudioItem("Player.GetAudioItem", Constants.PLAYER_AUDIO_ID);
                getPlayTime();
            }else if(msg.id.equals("Player.GetActivePlayersAVStartStop")){
                reGetItem();
            }
        }
    }
    private void reGetItem(){
        mWsBinder.getAudioItem("Player.GetAudioItemAVStartStop", Constants.PLAYER_AUDIO_ID);
    }

    private PlaylistItem getCurAudioItem(Msg msg) {
        Gson gson = new Gson();
        // The result is read as a map and its "item" entry is converted to the bean; a null result
        // yields a null item, which is still stored and broadcast.
        Map<String, String> map = (Map<String, String>) msg.result;
        if (map != null) {
            String s = gson.toJson(map.get("item"));
            return gson.fromJson(s, PlaylistItem.class);
        }
        return null;
    }
    private void updateAudioItem(PlaylistItem item){
        MediaLib.getInstance().updateAudioItem(item);
            note("audio play item changed");
    }
    private void gotAuidoItem(Msg msg){
        if (msg.id.equals("Player.GetAudioItem")) {
            PlaylistItem item = getCurAudioItem(msg);
            GLog.d(TAG, "gotAuidoItem: " + item);
            updateAudioItem(item);
            // Both branches move on to the video item and keep their own id family, startup or
            // AVStartStop.
            mWsBinder.getVideoItem("Player.GetVideoItem", Constants.PLAYER_VIDEO_ID);
        }else if (msg.id.equals("Player.GetAudioItemAVStartStop")){
            PlaylistItem item = getCurAudioItem(msg);
            GLog.d(TAG, "re gotAuidoItem: " + item);
            updateAudioItem(item);
            mWsBinder.getVideoItem("Player.GetVideoItemAVStartStop", Constants.PLAYER_VIDEO_ID);
        }
    }

    private VideoItem getCurVideoItem(Msg msg) {
        Gson gson = new Gson();
        Map<String, String> map = (Map<String, String>) msg.result;
        if (map != null) {
            String s = gson.toJson(map.get("item"));
            return gson.fromJson(s, VideoItem.class);
        }
        return null;
    }
    private void updateVideoItem(VideoItem videoItem){
        MediaLib.getInstance().updateVideoItem(videoItem);
        note("video play item changed");
    }
    private void gotVideoItem(Msg msg){
        if (msg.id.equals("Player.GetVideoItem")) {
            VideoItem item = getCurVideoItem(msg);
            GLog.d(TAG, "gotVideoItem: " + item);
            updateVideoItem(item);
            // Startup continues with the audio play state; the re-fetch branch goes to
            // reGetPlayerState instead.
            mWsBinder.getPlayerProperties("Player.GetAudioPlayState", Constants.PLAYER_AUDIO_ID);
        }else if (msg.id.equals("Player.GetVideoItemAVStartStop")){
            VideoItem item = getCurVideoItem(msg);
            GLog.d(TAG, "re gotVideoItem: " + item);
            updateVideoItem(item);
            reGetPlayerState();
        }
    }

    /**
     * Entry to the state re-fetch: its reply leads to the video state with the StartStop id, where
     * the playlist flags are acted on. Also used by rmRunnable and by shuffle changes.
     */
    private void reGetPlayerState(){
        mWsBinder.getPlayerProperties("Player.GetAudioPlayStateStartStop", Constants.PLAYER_AUDIO_ID);
    }
    private PlayState getPlayerState(Msg msg){
        Gson gson = new Gson();
        String s = gson.toJson(msg.result);
        return gson.fromJson(s, PlayState.class);
    }
    private void updateAudioPlayerState(PlayState state){
        // A PlayState carries both speed and repeat/shuffle, so both the state and the mode
        // broadcasts are sent.
        MediaLib.getInstance().updateAudioPlayState(state);
        note("audio play state changed");
        note("audio play mode changed");
    }
    private void gotAudioPlayerState(Msg msg){
        if (msg.id.equals("Player.GetAudioPlayState")) {
            PlayState state = getPlayerState(msg);
            GLog.d(TAG, "gotAudioPlayerState: " + state);
            updateAudioPlayerState(state);
            // Startup continues with the video play state.
            mWsBinder.getPlayerProperties("Player.GetVideoPlayState", Constants.PLAYER_VIDEO_ID);
        }else if(msg.id.equals("Player.GetAudioPlayStateStartStop")){
            PlayState state = getPlayerState(msg);
            // Re-fetch branch: first checks the audio window against the new position, which may
            // set reload flags. While any audio reload is pending the state is stored without a
            // broadcast, since gotVideoPlayerState will issue that reload next.
            playlistNeedLoadMore(state, 0);
            if(audioPlaylistChanged || audioPlaylistRemoved || audioPlaylistNeedReloadMore || audioPlaylistNeedReloadUpMore){
                MediaLib.getInstance().updateAudioPlayState(state);
            }else {
                updateAudioPlayerState(state);
            }
            mWsBinder.getPlayerProperties("Player.GetVideoPlayStateStartStop", Constants.PLAYER_VIDEO_ID);
        }
    }
    private void updateVideoPlayerState(PlayState state){
        MediaLib.getInstance().updateVideoPlayState(state);
        note("video play state changed");
        note("video play mode changed");
    }
    private void gotVideoPlayerState(Msg msg){
        if (msg.id.equals("Player.GetVideoPlayState")) {
            // Startup branch: after the video state, the chain loads the audio playlist window.
            PlayState state = getPlayerState(msg);
            GLog.d(TAG, "gotVideoPlayerState: " + state);
            updateVideoPlayerState(state);
            mWsBinder.getPlaylist("Playlist.GetAudioItems", Constants.PLAYLIST_AUDIO_ID);
        }else if(msg.id.equals("Player.GetVideoPlayStateStartStop")){
            PlayState state = getPlayerState(msg);
            // Audio flags are handled in priority order: full reload after add or shuffle, then
            // the same-window reload after a remove, then edge prefetching. The flags are cleared
            // as they are acted on.
            if (audioPlaylistChanged){
                audioPlaylistChanged = false;
                reGetPlaylistForChange(Constants.PLAYLIST_AUDIO_ID);
            }else if (audioPlaylistRemoved){
                audioPlaylistRemoved = false;
                reGetPlaylistForRemove(Constants.PLAYLIST_AUDIO_ID);
            }else if(audioPlaylistNeedReloadMore || audioPlaylistNeedReloadUpMore){
                needLoadMorePlaylist();
                audioPlaylistNeedReloadMore = false;
                audioPlaylistNeedReloadUpMore = false;
            }
            // The video window is evaluated only now, after the audio flags are handled, so both
            // playlists are checked once per re-fetch.
            playlistNeedLoadMore(state, 1);


            // As for audio, the state is stored silently when a video reload is issued and
            // broadcast normally otherwise.
            if (videoPlaylistChanged){
                videoPlaylistChanged = false;
                MediaLib.getInstance().updateVideoPlayState(state);
                reGetPlaylistForChange(Constants.PLAYLIST_VIDEO_ID);
            }else if (videoPlaylistRemoved){
                videoPlaylistRemoved = false;
                MediaLib.getInstance().updateVideoPlayState(state);
                reGetPlaylistForRemove(Constants.PLAYLIST_VIDEO_ID);
            }else if (videoPlaylistNeedReloadMore || videoPlaylistNeedReloadUpMore){
                needLoadMorePlaylist();
                videoPlaylistNeedReloadMore = false;
                videoPlaylistNeedReloadUpMore = false;
                MediaLib.getInstance().updateVideoPlayState(state);
            }else {
                updateVideoPlayerState(state);
            }
        }
    }
    public void playlistLoadMore(String id, int playlistid){
        // Extends the window past its end. Example: a window ending at 40 requests [40, 40 +
        // ONCE_PULL); gotMore*PlaylistChanged then merges the page after the old items. The chosen
        // PlaylistInfo must already be loaded.
        PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
        if (playlistid == Constants.PLAYLIST_VIDEO_ID){
            playlistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
        }
        int start = playlistInfo.getLimits().getEnd();
        int end = start + Constants.ONCE_PULL;
        mWsBinder.getPlaylist(id, playlistid, start, end);
    }
    public void playlistLoadUpMore(String id, int playlistid){
        PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
        if (playlistid == Constants.PLAYLIST_VIDEO_ID){
            playlistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
        }
        // Extends the window before its start, clamped at 0. Example: a start of 30 requests [30 -
        // ONCE_PULL, 30), or [0, 30) if the pull reaches past 0. A start of 0 gives the empty
        // range [0, 0).
        int end = playlistInfo.getLimits().getStart();
        int start = end - Constants.ONCE_PULL;
        if (start <= 0){
            start = 0;
        }
        mWsBinder.getPlaylist(id, playlistid, start, end);
    }
    private void needLoadMorePlaylist(){
        // For each media type a pending up-more fetch takes precedence over a more fetch. The
        // caller clears the flags afterwards.
        if (audioPlaylistNeedReloadUpMore){
            playlistLoadUpMore("Playlist.GetAudioItemsUpMoreChanged", Constants.PLAYLIST_AUDIO_ID);
        }else if(audioPlaylistNeedReloadMore){
            playlistLoadMore("Playlist.GetAudioItemsMoreChanged", Constants.PLAYLIST_AUDIO_ID);
        }
        if (videoPlaylistNeedReloadUpMore){
            playlistLoadUpMore("Playlist.GetVideoItemsUpMoreChanged", Constants.PLAYLIST_VIDEO_ID);
        }else if (videoPlaylistNeedReloadMore){
            playlistLoadMore("Playlist.GetVideoItemsMoreChanged", Constants.PLAYLIST_VIDEO_ID);
        }
    }
    private void reGetPlaylistForChange(int playlistid){
        // Reloads without a range, and the ...Changed id sends the reply to the handler that
        // replaces the stored window outright.
        if(playlistid == Constants.PLAYLIST_AUDIO_ID){
            mWsBinder.getPlaylist("Playlist.GetAudioItemsChanged", Constants.PLAYLIST_AUDIO_ID);
        }else if (playlistid == Constants.PLAYLIST_VIDEO_ID){
            mWsBinder.getPlaylist("Playlist.GetVideoItemsChanged", Constants.PLAYLIST_VIDEO_ID);
        }
    }
    private void reGetPlaylistForRemove(int playlistid){
        // After a removal the same [start, end) window is requested again, so the queue keeps its
        // scroll range. Nothing is sent when no playlist is loaded.
        int start;
        int end;
        if (playlistid == Constants.PLAYLIST_AUDIO_ID){
            PlaylistInfo playlistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
            if (playlistInfo == null){
                return;
            }
            start = playlistInfo.getLimits().getStart();
            end = playlistInfo.getLimits().getEnd();
            mWsBinder.getPlaylist("Playlist.GetAudioItemsRemoveChanged", Constants.PLAYLIST_AUDIO_ID,start, end);
        }else if (playlistid == Constants.PLAYLIST_VIDEO_ID){
            PlaylistInfo playlistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
            if (playlistInfo == null){
                return;
            }
            start = playlistInfo.getLimits().getStart();
            end = playlistInfo.getLimits().getEnd();
            mWsBinder.getPlaylist("Playlist.GetVideoItemsRemoveChanged", Constants.PLAYLIST_VIDEO_ID,start, end);
        }
    }
    private PlaylistInfo getPlaylistInfo(Msg msg){
        Gson gson = new Gson();
        // Same JSON round trip as the other typed replies.
        String s = gson.toJson(msg.result);
        return gson.fromJson(s, PlaylistInfo.class);
    }
    private void updateAudioPlaylist(PlaylistInfo playlistInfo){
        MediaLib.getInstance().updateAudioPlaylistInfo(playlistInfo);
        note("audio playlist changed");
    }

    private void gotAudioPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetAudioItemsChanged")){
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotAudioPlaylistChanged: " + playlistInfo);
            // A full replacement resets bakStart to -1, whereas the up-more merge records the
            // previous start in it.
            playlistInfo.setBakStart(-1);
            updateAudioPlaylist(playlistInfo);
        }
    }
    private void gotRemoveAudioPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetAudioItemsRemoveChanged")){
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotRemoveAudioPlaylistChanged: " + playlistInfo);
            updateAudioPlaylist(playlistInfo);
        }
    }
    private void gotMoreAudioPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetAudioItemsMoreChanged")){
            PlaylistInfo oldPlaylistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotMoreAudioPlaylistChanged: " + playlistInfo);
            // Merges a following page. Example: old [20, 40) plus reply [40, 60) gives start 20,
            // the reply's end of 60, and the old items followed by the new ones.
            playlistInfo.getLimits().setStart(oldPlaylistInfo.getLimits().getStart());
            playlistInfo.getItems().addAll(0, oldPlaylistInfo.getItems());
            updateAudioPlaylist(playlistInfo);
        }
    }
    private void gotUpMoreAudioPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetAudioItemsUpMoreChanged")){
            PlaylistInfo oldPlaylistInfo = MediaLib.getInstance().getAudioPlaylistInfo();
            GLog.d(TAG, "gotUpMoreAudioPlaylistChanged: oldInfo = " + oldPlaylistInfo);
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotUpMoreAudioPlaylistChanged: info = " + playlistInfo);
            // Merges a preceding page. Example: reply [0, 20) plus old [20, 40) gives [0, 40) with
            // the new items first, and bakStart 20 records where the previous window began.
            playlistInfo.getLimits().setEnd(oldPlaylistInfo.getLimits().getEnd());
            playlistInfo.getItems().addAll(oldPlaylistInfo.getItems());
            playlistInfo.setBakStart(oldPlaylistInfo.getLimits().getStart());
            updateAudioPlaylist(playlistInfo);
        }
    }
    private void gotAudioPlaylist(Msg msg){
        if (msg.id.equals("Playlist.GetAudioItems")){
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotAudioPlaylist: " + playlistInfo);
            // Startup chain: store the audio window, then request the video window.
            playlistInfo.setBakStart(-1);
            updateAudioPlaylist(playlistInfo);
            mWsBinder.getPlaylist("Playlist.GetVideoItems", Constants.PLAYLIST_VIDEO_ID);
        }
    }

    private void updateVideoPlaylist(PlaylistInfo playlistInfo){
        MediaLib.getInstance().updateVideoPlaylistInfo(playlistInfo);
        note("video playlist changed");
    }
    private void gotVideoPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetVideoItemsChanged")){
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotVideoPlaylistChanged: " + playlistInfo);
            updateVideoPlaylist(playlistInfo);
        }
    }
    private void gotRemoveVideoPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetVideoItemsRemoveChanged")){
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotRemoveVideoPlaylistChanged: " + playlistInfo);
            updateVideoPlaylist(playlistInfo);
        }
    }
    private void gotMoreVideoPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetVideoItemsMoreChanged")){
            PlaylistInfo oldPlaylistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotMoreVideoPlaylistChanged: " + playlistInfo);
            // Same merge as the audio "more" case: keep the old start and put the old items first.
            playlistInfo.getLimits().setStart(oldPlaylistInfo.getLimits().getStart());
            playlistInfo.getItems().addAll(0, oldPlaylistInfo.getItems());
            updateVideoPlaylist(playlistInfo);
        }
    }
    private void gotUpMoreVideoPlaylistChanged(Msg msg){
        if (msg.id.equals("Playlist.GetVideoItemsUpMoreChanged")){
            PlaylistInfo oldPlaylistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
            GLog.d(TAG, "gotUpMoreVideoPlaylistChanged: oldInfo = " + oldPlaylistInfo);
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotUpMoreVideoPlaylistChanged: info = " + playlistInfo);
            // Same merge as the audio "up more" case, including bakStart.
            playlistInfo.getLimits().setEnd(oldPlaylistInfo.getLimits().getEnd());
            playlistInfo.getItems().addAll(oldPlaylistInfo.getItems());
            playlistInfo.setBakStart(oldPlaylistInfo.getLimits().getStart());
            updateVideoPlaylist(playlistInfo);
        }
    }

    private void gotVideoPlaylist(Msg msg){
        if (msg.id.equals("Playlist.GetVideoItems")){
            PlaylistInfo playlistInfo = getPlaylistInfo(msg);
            GLog.d(TAG, "gotVideoPlaylist: " + playlistInfo);
            updateVideoPlaylist(playlistInfo);
            // Last step of the startup chain: removes the waiting overlay and unlocks the drawer
            // locked by initMediaLib.
            hideWaiting();
            unlockDrawer();
        }
    }
    private void gotPlayTime(Msg msg) {
        if (msg.id.equals("Player.GetPlayTime")){
            Gson gson = new Gson();
            // The "time" entry of the result map becomes the PlayTime; a null result is skipped.
            if(msg.result != null) {
                String s = gson.toJson(((Map) msg.result).get("time"));
                PlayTime playTime = gson.fromJson(s, PlayTime.class);
                MediaLib.getInstance().updatePlayTime(playTime);
                note("play time changed");
            }
        }
    }
    private void didPlaylistClear(Msg msg){
        if (msg.id.equals("Playlist.AudioClear")){
            if (msg.result.equals("OK")){
            }
        }else if (msg.id.equals("Playlist.VideoClear")){
            if (msg.result.equals("OK")){
            }
        }
    }

    private void addingPlaylist(Msg msg) {
        if (!msg.id.equals("Playlist.AudioFilesAddPlay") &&
                !msg.id.equals("Playlist.SongsAddPlay") &&
                !msg.id.equals("Playlist.AudioDirAddPlay") &&
                !msg.id.equals("Playlist.VideoFilesAddPlay") &&
                !msg.id.equals("Playlist.FilesAdd")){
            msg.id.equals("Playlist.SongsAdd");
        }
    }
    private void note(String action){
        // The intent carries only the action. Listeners match on these exact strings, so renaming
        // one here breaks every receiver of it.
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
    private void note(Intent intent){
        sendBroadcast(intent);
    }
    private void handleMessage(Msg msg) {
        // Play-time replies are excluded from the log because the playing bar requests them
        // repeatedly.
        if(!msg.id.equals("Player.GetPlayTime")){
            GLog.d(TAG, "onMessage: " + msg);
        }
        // Every reply is offered to every handler, and each acts only when msg.id equals an id it
        // owns. A new request id therefore needs both a handler and a line here.
        gotSystemProperties(msg);
        gotDeviceInfo(msg);
        gotVolume(msg);
        gotVolumeSteps(msg);
        gotBtStatus(msg);
        gotAudioMode(msg);
        gotPoweronContinue(msg);
        gotMusicAutoUpdateMediaLib(msg);
        gotVideoAutoUpdateMediaLib(msg);
        gotAudioPlaylist(msg);
        gotAudioPlaylistChanged(msg);
        gotMoreAudioPlaylistChanged(msg);
        gotUpMoreAudioPlaylistChanged(msg);
        gotRemoveAudioPlaylistChanged(msg);
        gotVideoPlaylist(msg);
        gotVideoPlaylistChanged(msg);
        gotMoreVideoPlaylistChanged(msg);
        gotUpMoreVideoPlaylistChanged(msg);
        gotRemoveVideoPlaylistChanged(msg);
        gotPlayers(msg);
        gotAuidoItem(msg);
        gotVideoItem(msg);
        gotAudioPlayerState(msg);
        gotVideoPlayerState(msg);
        gotPlayTime(msg);
        didPlaylistClear(msg);
        addingPlaylist(msg);

    }

    /**
     * Playlist flags are set by notifications and by playlistNeedLoadMore, and are acted on and
     * cleared in the StartStop branch of gotVideoPlayerState.
     */
    private boolean audioPlaylistChanged = false;
    private boolean videoPlaylistChanged = false;
    private boolean audioPlaylistNeedReloadMore = false;
    private boolean audioPlaylistNeedReloadUpMore = false;
    private boolean videoPlaylistNeedReloadMore = false;
    private boolean videoPlaylistNeedReloadUpMore = false;
    private boolean audioPlaylistRemoved = false;
    private boolean videoPlaylistRemoved = false;
    private void playlistChanged(int playlistid){
        // Any other id is ignored, so no flag is set.
        if (playlistid == Constants.PLAYLIST_AUDIO_ID) {
            audioPlaylistChanged = true;
        } else if (playlistid == Constants.PLAYLIST_VIDEO_ID) {
            videoPlaylistChanged = true;
        }
    }
    private void playlistNeedLoadMore(PlayState state, int playlistid){
        PlaylistInfo playlistInfo = null;
        // While a full or remove reload is already pending for that playlist, window checks are
        // skipped. An unknown id leaves playlistInfo null and returns.
        if (playlistid == Constants.PLAYLIST_AUDIO_ID){
            if (audioPlaylistChanged || audioPlaylistRemoved){
                return;
            }
            playlistInfo= MediaLib.getInstance().getAudioPlaylistInfo();
        }else if(playlistid == Constants.PLAYLIST_VIDEO_ID){
            if (videoPlaylistChanged || videoPlaylistRemoved) {
                return;
            }
            playlistInfo = MediaLib.getInstance().getVideoPlaylistInfo();
        }
        // Position -1 means nothing is positioned in the playlist, and nothing is done without a
        // loaded window.
        if(state == null || state.getPosition() == -1 || playlistInfo == null){
            return;
        }
        // The window is [start, end). Example with [20, 40) and a total of 100: position 45 marks
        // changed for a full reload, 21 needs up-more, 38 needs more because 40 - 38 = 2, and 30
        // does nothing.
        if (state.getPosition() < playlistInfo.getLimits().getStart() ||
                state.getPosition() >= playlistInfo.getLimits().getEnd()){
            //位置错乱
            if (playlistid == Constants.PLAYLIST_AUDIO_ID){
                audioPlaylistChanged = true;
            }else if (playlistid == Constants.PLAYLIST_VIDEO_ID){
                videoPlaylistChanged = true;
            }
        }else if(playlistInfo.getLimits().getStart() != 0 &&
                state.getPosition() - playlistInfo.getLimits().getStart() <= 1){
            //向前预取则修改标志，在ACT和ONAV时预取
            if (playlistid == Constants.PLAYLIST_AUDIO_ID){
                audioPlaylistNeedReloadUpMore = true;
            }else if(playlistid == Constants.PLAYLIST_VIDEO_ID){
                videoPlaylistNeedReloadUpMore = true;
            }
        }
        else if(playlistInfo.getLimits().getEnd() != playlistInfo.getLimits().getTotal() &&
                playlistInfo.getLimits().getEnd() - state.getPosition() <= 2){
            //接近尾部则修改标志，在ACT和ONAV时预取
            if (playlistid == Constants.PLAYLIST_AUDIO_ID){
                audioPlaylistNeedReloadMore = true;
            }else if(playlistid == Constants.PLAYLIST_VIDEO_ID){
                videoPlaylistNeedReloadMore = true;
            }
        }
    }
    private void playlistRemoved(int playlistid){
        // Picked up by gotVideoPlayerState, which re-requests the current window through
        // reGetPlaylistForRemove.
        if (playlistid == Constants.PLAYLIST_AUDIO_ID){
            audioPlaylistRemoved = true;
        }else if (playlistid == Constants.PLAYLIST_VIDEO_ID){
            videoPlaylistRemoved = true;
        }
    }
    private void handleNotify(Msg msg, String notify) {
        //{"jsonrpc":"2.0","method":"System.OnCANMessage","params":{"data":{"frame":"{body}","len":8,"sid":"000064F0"}}}
        if (!notify.contains("System.OnCANMessage")) {
            GLog.d(TAG, "onNotify: " + notify);
        }
        if(msg.method == null){
            return;
        }

        // The raw text is parsed again as a Note so the typed params can be read; a failed parse
        // drops the notification.
        Note note = Note.fromJson(notify);
        if (note == null){
            return;
        }

        if (msg.method.equals("Player.OnPause")) {
           // Pause and resume only flip the stored speed and broadcast; no request is sent.
           notePlayPause(false, note.params.data.player.getPlayerid());
        }else if (msg.method.equals("Player.OnResume")) {
            notePlayPause(true, note.params.data.player.getPlayerid());
        }else if (msg.method.equals("Player.OnAVStart")){
            // A new stream start cancels pending stop, add and remove checks, then runs the
            // player/item/state re-fetch.
            rmStopRunnable();
            rmPlaylistAddingRunnable();
            rmRmRunnable();
            reGetPlayer();
        }else if(msg.method.equals("Player.OnPlay") ||
                msg.method.equals("Player.OnAVChange")){
            // While a Bluetooth stream is active, AVChange only forwards the track's album, artist
            // and title as "bt streaming id3 changed" and returns, leaving pending runnables in
            // place.
            if ((msg.method.equals("Player.OnAVChange"))) {
                BtStatus btStatus = MediaLib.getInstance().getBtStatus();
                if (btStatus != null && btStatus.isStreaming()) {
                    if (note.params.data.item != null) {
                        Intent intent = new Intent();
                        intent.putExtra("album", note.params.data.item.album);
                        intent.putExtra("artist", note.params.data.item.artist);
                        intent.putExtra("title", note.params.data.item.title);
                        intent.setAction("bt streaming id3 changed");
                        note(intent);
                    }
                    return;
                }
            }
            // Otherwise play or change only cancels the pending checks and requests nothing.
            rmStopRunnable();
            rmPlaylistAddingRunnable();
            rmRmRunnable();
        }else if (msg.method.equals("Player.OnStop")){
            // Debounced stop: stopRunnable runs 500 ms later unless an OnPlay, OnAVStart or
            // OnAVChange cancels it first. A stop between tracks therefore causes no re-fetch.
            rmStopRunnable();
            rmPlaylistAddingRunnable();
            rmRmRunnable();
            checkOnStop();
        }else if(msg.method.equals("Playlist.OnRemove")){
            // Debounced removal: each OnRemove restarts the 500 ms timer. Example: removes at 0,
            // 100 and 200 ms give one reGetPlayerState at 700 ms.
            rmRmRunnable();
            playlistRemoved(note.params.data.playlistid);
            checkOnRemove();
        }
        else if (msg.method.equals("Playlist.OnAdd")) {
            int playlistid = note.params.data.playlistid;
            // Marks the playlist for a full reload on the next re-fetch. Any pending jump is
            // cancelled first, so a later OnAdd within 500 ms replaces it and reschedules only
            // when App.isNeedGo() is set again.
            playlistChanged(playlistid);
            Log.d(TAG, "handleNotify: " + playPosition);
            rmPlaylistAddingRunnable();
            if (App.getInstance().isNeedGo()){
                App.getInstance().setNeedGo(false);
                // The reported position is where playback should start once the add settles.
                playPosition = note.params.data.position;
                checkPlaylistOnAdding(playlistid);
            }
        }else if(msg.method.equals("Playlist.OnClear")){
            int playlistid = note.params.data.playlistid;
            if (playlistid == Constants.PLAYLIST_AUDIO_ID){
                // A clear empties the local window at once and broadcasts, without a re-fetch;
                // pending add and remove checks are dropped.
                MediaLib.getInstance().updateAudioPlaylistInfo(null);
                note("audio playlist changed");
            }else if (playlistid == Constants.PLAYLIST_VIDEO_ID){
                MediaLib.getInstance().updateVideoPlaylistInfo(null);
                note("video playlist changed");
            }
            rmPlaylistAddingRunnable();
            rmRmRunnable();
        }else if(msg.method.equals("Player.OnPropertyChanged")){
            GLog.d(TAG, "note: " + note);
            int playerid = note.params.data.player.getPlayerid();
            // The stored PlayState of the matching player is changed in place rather than
            // re-fetched.
            PlayState state = MediaLib.getInstance().getAudioPlayState();
            if (playerid == Constants.PLAYER_VIDEO_ID){
                state = MediaLib.getInstance().getVideoPlayState();
            }

            if (note.params.data.property.repeat != null){
                state.setRepeat(note.params.data.property.repeat);
            }
            if(note.params.data.property.getShuffled() != null){
                // A shuffle change reorders the playlist, so it is marked for a full reload and
                // the state re-fetch is started. playlistChanged receives the player id here.
                state.setShuffled(Boolean.parseBoolean(note.params.data.property.getShuffled()));
                playlistChanged(playerid);
                reGetPlayerState();
            }

            if (playerid == Constants.PLAYER_AUDIO_ID) {
                note("audio play mode changed");
            }else if (playerid == Constants.PLAYER_VIDEO_ID){
                note("video play mode changed");
            }
        }else if (msg.method.equals("System.OnBluetoothStateChanged")){
            // Bluetooth state and codec changes are applied only when a status from the startup
            // chain exists.
            BtStatus btStatus = MediaLib.getInstance().getBtStatus();
            if (btStatus != null) {
                btStatus.setState(note.getParams().getData().getState());
                note("bluetooth changed");
            }
        }else if(msg.method.equals("System.OnBluetoothCodecChanged")){
            BtStatus btStatus = MediaLib.getInstance().getBtStatus();
            if (btStatus != null) {
                btStatus.setBluetoothCodec(note.getParams().getData().getCodec());
                note("bluetooth changed");
            }
        }else if (msg.method.equals("System.OnDspAudioModeChanged")) {
            AudioMode audioMode = MediaLib.getInstance().getAudioMode();
            if(audioMode != null) {
                // Applying the DSP mode goes through updateAudioMode, so an auxSurround of 1 also
                // opens the surround now-playing screen.
                audioMode.setAuxSurround(note.params.data.auxSurround);
                audioMode.setCurrentMode(note.params.data.mode);
                updateAudioMode(audioMode);
            }
        }else if (msg.method.equals("Application.OnVolumeChanged")) {
            // Echoes are ignored while the user is changing the volume, so the slider is not
            // pulled back. Otherwise the values are set and the broadcast is debounced by 500 ms.
            if (App.getInstance().isChangingVolByUser()){
                return;
            }
            Volume volume = MediaLib.getInstance().getVolume();
            if (volume != null) {
                volume.setMuted(note.params.data.muted);
                volume.setVolume(note.params.data.volume);
                checkOnVolChanged();
            }
        }else if (msg.method.equals("Setting.OnSettingChanged")) {
            if (note.params.data.id.equals("lookandfeel.startupaction")){
                // The value is stringified and parsed as a float before truncation, so a numeric
                // 1.0 becomes 1.
                int poweronContinue = (int) Float.parseFloat(note.params.data.value + "");
                MediaLib.getInstance().setPoweronContinue(poweronContinue);
                note("poweron continue changed");
            }else if (note.params.data.id.equals("musiclibrary.updateonstartup")){
                boolean mediaLibAutoUpdate = Boolean.parseBoolean(note.params.data.value + "");
                MediaLib.getInstance().setAutoUpdateMusicLib(mediaLibAutoUpdate);
                // Music and video auto-update changes share one runnable with a 1000 ms delay, so
                // two changes close together produce a single broadcast.
                checkAutoUpdateMediaLibChangeRunnable();
            }else if (note.params.data.id.equals("videolibrary.updateonstartup")){
                boolean mediaLibAutoUpdate = Boolean.parseBoolean(note.params.data.value + "");
                MediaLib.getInstance().setAutoUpdateVideoLib(mediaLibAutoUpdate);
                checkAutoUpdateMediaLibChangeRunnable();
            }
        }else if (msg.method.equals("AudioLibrary.OnScanProgress")) {
            if (updateMediaLib == 1) {
                updateMediaLib = 0;
                note("app lib update");
            }
        }else if (msg.method.equals("AudioLibrary.OnScanStarted")) {
            if (updateMediaLib == 0) {
                updateMediaLib = 1;
            }
        }else if (msg.method.equals("AudioLibrary.OnScanFinished")) {
            updateMediaLib = 0;
        }else if (msg.method.equals("System.OnDriveChanged")) {
            // The drive path travels in the "file" extra of "udisk removed" or "udisk added";
            // other actions are ignored.
            if (note.params.data.action.equals("removed")) {
                Intent intent = new Intent("udisk removed");
                intent.putExtra("file", note.params.data.file);
                note(intent);
            } else if (note.params.data.action.equals("added")) {
                Intent intent = new Intent("udisk added");
                intent.putExtra("file", note.params.data.file);
                note(intent);
            }
        }else if (msg.method.equals("System.OnDspStateChanged")) {
            AudioMode audioMode = MediaLib.getInstance().getAudioMode();
            if (audioMode != null) {
                // USB input, available modes and names are merged into the stored AudioMode before
                // it is re-applied.
                audioMode.setUsbIn(note.params.data.usbIn);
                audioMode.setModes(note.params.data.modes);
                audioMode.setNames(note.params.data.getNames());
                updateAudioMode(audioMode);
            }
        }else if (msg.method.equals("System.OnSystemChanged")) {
            // Same path as the System.GetProperties reply in gotSystemProperties.
            showScreenOn(note.params.data.isscreenon);
        }
    }

    private void setNextPlayMode(int playerid) {
        // Cycles the play mode: shuffled becomes repeat one, repeat one becomes repeat all, and
        // anything else becomes shuffle with repeat all. The stored state changes only when
        // Player.OnPropertyChanged reports it.
        PlayState playState = MediaLib.getInstance().getAudioPlayState();
        if (playerid == Constants.PLAYER_VIDEO_ID){
            playState = MediaLib.getInstance().getVideoPlayState();
        }
        if (playState.isShuffled()){
            mWsBinder.setRepeat(null, "one", playerid);
            mWsBinder.setShuffle(null, false, playerid);
        }else {
            if (playState.getRepeat().equals("one")){
                mWsBinder.setShuffle(null, false, playerid);
                mWsBinder.setRepeat(null, "all", playerid);
            }else {
                mWsBinder.setShuffle(null, true, playerid);
                mWsBinder.setRepeat(null, "all", playerid);
            }
        }
    }

    private void gotoPlay(int positon,int playerid) {
        Player player = MediaLib.getInstance().getPlayer();
        // With no active player, or one with a different id, the player is opened at the position.
        // When the active player matches, it jumps within its playlist instead.
        if (player == null){
            mWsBinder.openPlayer(null, playerid, positon);
            return;
        }
        Log.d(TAG, "gotoPlay: ");
        if (player.getPlayerid() == playerid) {
            mWsBinder.gotoPlay(null, positon, playerid);
        }else {
            mWsBinder.openPlayer(null, playerid, positon);
        }
    }

    private void clearPlaylist(int playlistid) {
        String id = "Playlist.AudioClear";
        // Any id other than audio is treated as video, and the request id names which one was
        // cleared.
        if (playlistid != Constants.PLAYLIST_AUDIO_ID){
            id = "Playlist.VideoClear";
        }
        mWsBinder.clearPlaylist(id, playlistid);
    }
    private void notePlayPause(boolean play, int playerid) {
        if (playerid == Constants.PLAYER_AUDIO_ID) {
            PlayState playState = MediaLib.getInstance().getAudioPlayState();
            GLog.i(TAG, "notePlayPause: " + playState );
            // Speed 1 stands for playing and 0 for paused; other player ids are ignored.
            playState.setSpeed(play ? 1 : 0);
            MediaLib.getInstance().updateAudioPlayState(playState);
            note("audio play state changed");
        }else if(playerid == Constants.PLAYER_VIDEO_ID){
            PlayState playState = MediaLib.getInstance().getVideoPlayState();
            playState.setSpeed(play ? 1 : 0);
            MediaLib.getInstance().updateVideoPlayState(playState);
            note("video play state changed");
        }
    }
    private ServiceConnection httpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The HTTP binder is usable only after this runs; until then the receiver's file and
            // song adds have no binder to call.
            mHttpBinder = (HttpService.HttpBinder) iBinder;
            GLog.i(TAG, "onServiceConnected: mHttpBinder = " + mHttpBinder);
            mHttpBinder.addListener(httpServiceListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    private HttpServiceListener httpServiceListener = new HttpServiceListener() {
        @Override
        public void onFailure() {

        }

        @Override
        public void onResponse(String ret) {
            // Replies are parsed into Msg and offered only to addingPlaylist; the state updates
            // come from the WebSocket notifications.
            GLog.d(TAG, "onResponse: " +ret);
            Gson gson = new Gson();
            Msg msg = gson.fromJson(ret, Msg.class);
            addingPlaylist(msg);
        }

    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mWsBinder = (WsService.WsBinder) iBinder;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            // The listener is added before any request is sent, so no reply arrives without a
            // handler.
            mWsBinder.addListener(wsListener);

            // System properties and device info are requested outside the startup chain; their
            // replies are handled independently.
            mWsBinder.getSystemProperties(null);
            mWsBinder.getDeviceInfo(null);

            // The waiting overlay covers the startup chain until gotVideoPlaylist hides it.
            showWaiting(R.string.media_geting);
            initMediaLib();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Separates replies from notifications: a message with an id answers a request and goes to
     * handleMessage, and one without an id goes to handleNotify.
     */
    private class WsListener extends WsServiceListener{

        @Override
        public void onClose() {
            GLog.e(TAG, "onClose: ");
            // A closed socket cancels all pending delayed checks and removes the waiting overlay
            // on the UI thread.
            removeAllRunable();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideWaiting();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            //reply : {"id":"Settings.GetMusicLibAutoUpdate","jsonrpc":"2.0","result":true}
            //reply : {"id":"Settings.GetAudioMode","jsonrpc":"2.0","result":{"aux_surround":0,"auto_mode":0,"auto_stream":1,"current_mode":4,"current_stream":0,"modes":4164,"names":["2CH","Surround","DTS Neo:6","AURO 3D"],"usb_in":0}}
            //notify : {"jsonrpc":"2.0","method":"System.OnCANMessage","params":{"data":{"frame":"","len":8,"sid":"00000702"}}}
            final Msg msg = Msg.fromJson(message);
            if (msg == null) {
                return;
            }
                // All handling is posted to the UI thread, so the got* methods, the playlist flags
                // and MediaLib updates run on one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.id != null) {
                            handleMessage(msg);
                        } else {
                            handleNotify(msg, message);
                        }
                    }
                });
        }
    }

    private WsListener wsListener = new WsListener();

    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only if no play or start notification cancelled it within CHECK_DELAY, and then
            // re-fetches the player.
            GLog.i(TAG, "run: realy stop");
            reGetPlayer();
        }
    };
    private void checkOnStop() {
        // Not removed first, so only handleNotify's preceding rmStopRunnable keeps a single
        // instance queued.
        handler.postDelayed(stopRunnable, CHECK_DELAY);
    }
    private void rmStopRunnable(){
        handler.removeCallbacks(stopRunnable);
    }

    Runnable autoUpdateMediaLibChangeRunnable = new Runnable() {
        @Override
        public void run() {
            note("auto update media lib changed");
        }
    };
    private void checkAutoUpdateMediaLibChangeRunnable() {
        rmAutoUpdateMediaLibChangeRunnable();
        // Removing before posting restarts the delay, which merges quick successive setting
        // changes.
        handler.postDelayed(autoUpdateMediaLibChangeRunnable, CHECK_DELAY * 2);
    }
    private void rmAutoUpdateMediaLibChangeRunnable() {
        handler.removeCallbacks(autoUpdateMediaLibChangeRunnable);
    }

    private void checkOnVolChanged(){
        rmVolChangedRunnable();
        // Each volume notification restarts the 500 ms timer, so only the last value is broadcast.
        handler.postDelayed(volChangeRunnable, CHECK_DELAY);
    }
    private void rmVolChangedRunnable(){
        handler.removeCallbacks(volChangeRunnable);
    }
    Runnable rmRunnable = new Runnable() {
        @Override
        public void run() {
            GLog.i(TAG, "run: realy rm");
            // After removals settle, the state re-fetch runs, and its StartStop chain handles the
            // remove flags.
            reGetPlayerState();
        }
    };
    private void checkOnRemove(){
        handler.postDelayed(rmRunnable, CHECK_DELAY);
    }
    private void rmRmRunnable(){
        handler.removeCallbacks(rmRunnable);
    }

    Runnable audioPlaylistClearRunnable = new Runnable() {
        @Override
        public void run() {
            GLog.i(TAG, "run: realy audio playlist clear");
        }
    };
    Runnable videoPlaylistClearRunnable = new Runnable() {
        @Override
        public void run() {
            GLog.i(TAG, "run: realy video playlist clear");
        }
    };
    private void rmClearPlaylistRunnable(){
        // Both clear runnables only log; they are cancelled together in removeAllRunable.
        handler.removeCallbacks(audioPlaylistClearRunnable);
        handler.removeCallbacks(videoPlaylistClearRunnable);
    }
    private void checkPlaylistOnclear(int playlistid){
        if (playlistid == Constants.PLAYLIST_AUDIO_ID){
            handler.postDelayed(audioPlaylistClearRunnable, CHECK_DELAY);
        }else if (playlistid == Constants.PLAYLIST_VIDEO_ID){
            handler.postDelayed(videoPlaylistClearRunnable, CHECK_DELAY);
        }
    }
    private Runnable audioPlaylistAddingRunnable = new Runnable() {
        @Override
        public void run() {
            // Only starts playback when a "...play" broadcast set needGoto; the flag is cleared so
            // one add triggers one jump.
            if (needGoto) {
                needGoto = false;
                gotoPlay(playPosition, 0);
            }
        }
    };
    private Runnable videoPlaylistAddingRunnable = new Runnable() {
        @Override
        public void run() {
            GLog.i(TAG, "run: goto play video");
            // The video jump has no needGoto check and goes to playPosition on player 1.
            gotoPlay(playPosition, 1);
        }
    };
    private void checkPlaylistOnAdding(int playlistid){
        // Scheduled 500 ms after Playlist.OnAdd, so a batch of adds settles before playback jumps.
        if (playlistid == Constants.PLAYLIST_AUDIO_ID){
            handler.postDelayed(audioPlaylistAddingRunnable, CHECK_DELAY);
        }else if (playlistid == Constants.PLAYLIST_VIDEO_ID){
            GLog.i(TAG, "checkPlaylistOnAdding: video");
            handler.postDelayed(videoPlaylistAddingRunnable, CHECK_DELAY);
        }
    }
    private void rmPlaylistAddingRunnable(){
        // Cancels both, since at most one jump should follow the latest add.
        handler.removeCallbacks(videoPlaylistAddingRunnable);
        handler.removeCallbacks(audioPlaylistAddingRunnable);
    }
    private void removeAllRunable(){
        // Cancels every runnable this class posts with a delay; called on destroy and on socket
        // close.
        rmRmRunnable();
        rmPlaylistAddingRunnable();
        rmStopRunnable();
        rmClearPlaylistRunnable();
        rmVolChangedRunnable();
        rmAutoUpdateMediaLibChangeRunnable();
    }
    private void openAudioModeSel(){
        AudioMode audioMode = MediaLib.getInstance().getAudioMode();
        // With a USB input of 1 the audio mode cannot be chosen and a toast is shown. The
        // AudioMode must already be stored by the startup chain.
        if (audioMode.getUsbIn() == 1){
            UI.showMyToast(this,R.string.not_set_audio_mode);
        }else {
            startActivity(new Intent(this, AudioOutputActivity.class));
        }
    }
}
