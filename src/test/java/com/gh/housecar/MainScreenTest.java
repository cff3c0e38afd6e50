/*
 * Drives the main screen end to end against the in-process device. Each test starts the app with
 * startMain, then acts as a user would: taps, back presses, configuration changes. It checks what
 * the screen shows, which activity is on top, or what the device received. Device state that
 * another remote would set up goes over HTTP JSON-RPC through otherRemote, mostly before start, so
 * the app's start-up chain has to pick it up. Every check that depends on timing follows a
 * host.waitFor or host.run, which advance the main looper and real time together.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.nowplaying.NowPlayingActivity;
import com.gh.housecar.activities.search.SearchActivity;
import com.gh.housecar.activities.settings.AudioOutputActivity;
import com.gh.housecar.activities.settings.PoweronContinueActivity;
import com.gh.housecar.fragments.music.file.FilesFragment;
import com.gh.housecar.fragments.video.history.HistoryFragment;
import com.gh.housecar.rpc.http.HttpService;
import com.gh.housecar.utils.Display;
import com.gh.housecar.view.bar.PlayingBar;
import com.gh.housecar.view.bar.ToolBar;
import com.gh.housecar.view.edge.EdgeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's jobs, from the app's start against the device stand-in.
 */
public class MainScreenTest extends MainScreenBase {
    /**
     * Before start, the device gets a music folder in playlist 0 playing from position 3, a film
     * in playlist 1, volume 30 and a start-up setting. The app must show all of this without the
     * user doing anything.
     */
    @Test
    public void startUpShowsWhatTheDeviceAlreadyPlays() throws Exception {
        otherRemote("Playlist.Add", "{\"playlistid\":0,\"item\":{\"directory\":\"" + MUSIC + "\"}}");
        otherRemote("Player.Open", "{\"item\":{\"playlistid\":0,\"position\":3}}");
        otherRemote("Playlist.Add", "{\"playlistid\":1,\"item\":{\"file\":\"" + MOVIES + "预告片.mp4\"}}");
        otherRemote("Application.SetVolume", "{\"volume\":30}");
        otherRemote("Settings.SetSettingValue", "{\"setting\":\"lookandfeel.startupaction\",\"value\":3}");
        MainActivity main = startMain();

        PlayingBar bar = main.findViewById(R.id.view_play_bar);
        // The title comes from the device rather than a literal, so the check holds for whichever
        // song the folder listing puts at position 3.
        String title = device.currentTitle();
        host.waitFor("playing title", 5000, () -> shown(bar, title) != null);
        assertTrue(iconIs(bar.findViewById(R.id.btn_play_pause), R.drawable.bg_btn_playing_bar_pause));
        // With volume 30 set before start, the bar must show the level-3 volume icon.
        assertTrue(iconIs(bar.findViewById(R.id.btn_vol), R.drawable.bg_btn_vol_3));
        // No mode was set here; in audioModeIconFollowsTheDevice, mode 2 gives audio_mode_3, so
        // the icon's number runs one above the mode there.
        assertTrue(iconIs(main.findViewById(R.id.btn_audio_mode), R.drawable.audio_mode_1));

        tap(main.findViewById(R.id.btn_settings));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerSettles(drawerLayout, true);
        EdgeView drawer = main.findViewById(R.id.view_edge);
        // rowValue reads the sub-title beside a row's title. The rows are read only after the
        // drawer has settled open, because shown() skips views that are not shown.
        assertEquals("已开启", rowValue(drawer, "蓝牙"));
        assertEquals("开启", rowValue(drawer, "开机续播"));
        assertEquals("开启", rowValue(drawer, "自动更新媒体库"));

        drawerLayout.closeDrawer(Gravity.LEFT);
        drawerSettles(drawerLayout, false);
        tap(bar.findViewById(R.id.btn_queue));
        // The queue must show the playing title and also the film queued in playlist 1, listed by
        // its name without the ".mp4" extension.
        host.waitFor("audio queue at the playing song", 5000, () -> shown(queue(main), title) != null);
        assertNotNull(shown(queue(main), "预告片"));
    }

    @Test
    public void toolBarSwitchesPagesAndOpensScreens() {
        MainActivity main = startMain();
        ToolBar toolBar = main.findViewById(R.id.tool_bar);
        ViewPager pages = main.findViewById(R.id.view_pager);
        TextView musicTab = toolBar.findViewById(R.id.btn_music);
        TextView videoTab = toolBar.findViewById(R.id.btn_video);

        // Tapping the video tab moves the pager to page 1. Setting the pager back to 0 directly
        // stands for a swipe, and the tool bar must follow: its current item and the music tab's
        // colour turn active.
        tap(videoTab);
        host.run(500);
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0); // a swipe back to the music page
        host.run(500);
        assertEquals(0, toolBar.getCurItem());
        assertEquals(main.getColorStateList(R.color.tool_bar_text_color_active).getDefaultColor(), musicTab.getCurrentTextColor());

        tap(toolBar.findViewById(R.id.btn_settings));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerSettles(drawerLayout, true);
        drawerLayout.closeDrawer(Gravity.LEFT);
        drawerSettles(drawerLayout, false);

        tap(toolBar.findViewById(R.id.btn_search));
        // Search is its own activity. Finishing it lets Host destroy it on the next step and
        // resume MainActivity underneath.
        host.waitFor("search", 5000, () -> host.top(SearchActivity.class) != null);
        host.top().finish();
        host.waitFor("main again", 5000, () -> host.top(MainActivity.class) != null);

        ImageView mode = toolBar.findViewById(R.id.btn_audio_mode);
        assertTrue(iconIs(mode, R.drawable.audio_mode_1));
        tap(mode);
        host.waitFor("audio output", 5000, () -> host.top(AudioOutputActivity.class) != null);
        host.top().finish();
        host.waitFor("main again", 5000, () -> host.top(MainActivity.class) != null);

        // With USB input on, the same tap on the mode icon must only toast. The run of 1000 ms
        // lets the app learn of the change first.
        device.usbIn(true);
        host.run(1000);
        tap(mode);
        host.waitFor("usb input toast", 5000, () -> "USB 输入时不能设置音效".equals(toast()));
        // The run after the toast shows that MainActivity stays on top, so no audio output screen
        // was started this time.
        host.run(500);
        assertNotNull(host.top(MainActivity.class));
    }

    @Test
    public void audioModeIconFollowsTheDevice() throws Exception {
        MainActivity main = startMain();
        // The change comes from another remote only, so the icon must follow the device's notice,
        // with no action on this phone.
        otherRemote("Settings.SetAudioMode", "{\"mode\":2}");
        host.waitFor("mode 2 icon", 5000, () -> iconIs(main.findViewById(R.id.btn_audio_mode), R.drawable.audio_mode_3));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndScanReloadsLists() throws Exception {
        MainActivity main = startMain();
        ToolBar toolBar = main.findViewById(R.id.tool_bar);
        tap(toolBar.findViewById(R.id.btn_video));
        // The history page is a fragment nested under the video page, which is why page() searches
        // child fragment managers too.
        tap("播放历史");
        View history = page(main, HistoryFragment.class);
        host.waitFor("play history", 5000, () -> shown(history, "长江") != null);
        // The film added later in this test must not show yet.
        assertNull(shown(history, "深海"));

        tap(toolBar.findViewById(R.id.btn_settings));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerSettles(drawerLayout, true);
        EdgeView drawer = main.findViewById(R.id.view_edge);
        assertNotNull(shown(drawer, "遥控器"));
        RecyclerView rows = drawer.findViewById(R.id.recyclerView);
        // The drawer's RecyclerView binds only rows near the screen, so it is scrolled to its last
        // row before the lower rows can be found.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        host.waitFor("last rows", 5000, () -> shown(drawer, "检查更新") != null);
        View updateRow = (View) shown(drawer, "检查更新").getParent();
        // The icon of the update row turning visible is waited for as the update badge. It can
        // come after the row itself, so it gets its own, longer wait.
        host.waitFor("update badge", 10000, () -> updateRow.findViewById(R.id.iv_icon).getVisibility() == View.VISIBLE);

        tap(drawer, "开机续播");
        host.waitFor("power-on screen", 5000, () -> host.top(PoweronContinueActivity.class) != null);
        host.top().finish();
        host.waitFor("main again", 5000, () -> host.top(MainActivity.class) != null);

        // another remote plays a film: the history shows it once the library is scanned
        otherRemote("Playlist.Add", "{\"playlistid\":1,\"item\":{\"file\":\"" + MOVIES + "科幻/深海.mp4\"}}");
        // Playing the film on the device does not change the history by itself. The assert after a
        // second's run pins that down before the scan.
        otherRemote("Player.Open", "{\"item\":{\"playlistid\":1,\"position\":0}}");
        host.run(1000);
        assertNull(shown(history, "深海"));
        // The drawer is still open after returning from the power-on screen. Tapping the scan row
        // closes it and reloads the history page.
        tap(drawer, "扫描媒体库");
        drawerSettles(drawerLayout, false);
        host.waitFor("history reloaded", 10000, () -> shown(history, "深海") != null);
    }

    @Test
    public void screenOffDialogTurnsTheScreenOn() {
        MainActivity main = startMain();
        // Turning the device's screen off must bring up the dialog. Its "确定" button sends a power
        // key press, which the device records as "power:press".
        device.screenOn(false);
        host.waitFor("screen off dialog", 5000, () -> shown("设备屏幕已关闭，按确定开启") != null);
        tap("确定");
        host.waitFor("screen on", 5000, () -> device.isScreenOn());
        assertTrue(device.keys().contains("power:press"));
        host.run(500);
        assertNull(shown("设备屏幕已关闭，按确定开启"));

        // The second round turns the screen back on from the device side. The dialog must hide by
        // itself, and the main screen stays on top.
        device.screenOn(false);
        host.waitFor("screen off dialog", 5000, () -> shown("设备屏幕已关闭，按确定开启") != null);
        device.screenOn(true);
        host.waitFor("dialog hidden", 5000, () -> shown("设备屏幕已关闭，按确定开启") == null);
        assertNotNull(host.top(MainActivity.class));
    }

    /**
     * Back has four layers here: the queue closes first; then an open folder returns to the source
     * list; then a first back on the list only toasts "再按一次退出"; and a second back finishes the
     * activity.
     */
    @Test
    public void backClosesQueueThenListThenAsksThenLeaves() throws Exception {
        otherRemote("Playlist.Add", "{\"playlistid\":0,\"item\":{\"directory\":\"" + MUSIC + "\"}}");
        MainActivity main = startMain();
        tap(main.findViewById(R.id.btn_queue));
        host.waitFor("queue", 5000, () -> queue(main) != null);
        pressBack(main);
        host.run(300);
        assertNull(queue(main));

        View files = page(main, FilesFragment.class);
        tap(files, "本地音乐");
        host.waitFor("music folder", 5000, () -> shown(files, "林晓") != null);
        pressBack(main);
        // Both conditions are needed, so the wait is not met while the folder's rows are still
        // leaving.
        host.waitFor("sources again", 5000, () -> shown(files, "林晓") == null && shown(files, "本地音乐") != null);

        pressBack(main);
        host.run(300);
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        pressBack(main);
        // isDestroyed turns true only once Host's step sees the activity finishing and destroys
        // it.
        host.waitFor("left", 5000, () -> main.isDestroyed());

        // started again and left before its HTTP service has connected
        host.holdBinding(HttpService.class);
        // The relaunch waits only for the activity to be on top, not for startMain's start-up
        // chain, since the HTTP service's bind never connects now.
        host.launch();
        host.waitFor("main screen again", 20000, () -> host.top(MainActivity.class) != null);
        MainActivity again = host.top(MainActivity.class);
        // The double back press still has to leave, 300 ms apart, without the HTTP service
        // connected.
        pressBack(again);
        host.run(300);
        pressBack(again);
        host.waitFor("left again", 5000, () -> again.isDestroyed());
    }

    @Test
    public void queueClosedByATapOutsideTakesNoBackPress() throws Exception {
        otherRemote("Playlist.Add", "{\"playlistid\":0,\"item\":{\"directory\":\"" + MUSIC + "\"}}");
        MainActivity main = startMain();
        tap(main.findViewById(R.id.btn_queue));
        host.waitFor("queue", 5000, () -> queue(main) != null);
        // tap() climbs from layout_playlist to the nearest view with a click listener. That tap
        // outside the list closes the queue.
        tap(queue(main).findViewById(R.id.layout_playlist));
        host.waitFor("queue closed", 5000, () -> queue(main) == null);
        // The back press after the closed queue must reach the exit toast, so the queue must no
        // longer consume back.
        pressBack(main);
        host.run(300);
        assertEquals("再按一次退出", toast());
    }

    @Test
    public void landscapeShowsZoomAndVolumePanel() throws Exception {
        otherRemote("Playlist.Add", "{\"playlistid\":0,\"item\":{\"directory\":\"" + MUSIC + "\"}}");
        otherRemote("Player.Open", "{\"item\":{\"playlistid\":0,\"position\":0}}");
        MainActivity main = startMain();
        View zoom = main.findViewById(R.id.btn_zoom);
        View edge = main.findViewById(R.id.view_edge);
        assertEquals(View.GONE, zoom.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_left_vol).getVisibility());
        // The cast truncates: on a screen 411 pixels wide, 0.8 × 411 = 328.8 gives 328.
        assertEquals((int) (Display.getWidthPixels(main) * 0.8), edge.getLayoutParams().width);

        // setQualifiers changes the resource configuration, and configurationChange hands it to
        // the top activity. The width is then read again, so 0.5 applies to the landscape width.
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange();
        host.run(300);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_vol).getVisibility());
        assertEquals((int) (Display.getWidthPixels(main) * 0.5), edge.getLayoutParams().width);
        // In landscape the zoom button opens the now-playing screen.
        tap(zoom);
        host.waitFor("now playing", 5000, () -> host.top(NowPlayingActivity.class) != null);
    }
}
