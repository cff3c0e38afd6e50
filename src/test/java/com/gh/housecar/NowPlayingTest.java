/*
 * Robolectric tests drive the now playing screen and the surround screen by starting MainActivity
 * and tapping through its views, with the simulated device reached through the `device` and `host`
 * fields inherited from DeviceTest. Each test builds some playback state, either by tapping list
 * rows in playAndOpen or by posting JSON-RPC through otherRemote as a second client would. It then
 * polls with host.waitFor until the device's state and the shown views agree. The `main` field is
 * assigned by startMain or playAndOpen before barPage reads it, so the playing bar can only be
 * searched after the main activity has started. The helpers at the end read views and drawables
 * through Robolectric shadows.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.nowplaying.ArroundNowPlayingActivity;
import com.gh.housecar.activities.nowplaying.NowPlayingActivity;
import com.gh.housecar.activities.settings.AudioOutputActivity;
import com.gh.housecar.view.playlist.PlaylistView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The now playing screen and the surround screen (issue 10), from the app's start against the stand-in. */
public class NowPlayingTest extends DeviceTest {
    /**
     * Set at the start of each test that uses the playing bar; barPage dereferences it, so calling
     * barPage before assignment throws.
     */
    private MainActivity main;

    @Test
    public void opensFromThePlayingBarWithTheItemAndClosesWhenNothingPlays() {
        NowPlayingActivity now = playAndOpen("01 霓虹.mp3");
        assertEquals("霓虹", text(now, R.id.tv_title));
        assertEquals("-- 城市夜色 --", text(now, R.id.tv_sub_title));
        assertEquals("03:34", text(now, R.id.tv_totalTime));
        // The cover arrives asynchronously from the device, so it is polled rather than asserted
        // at once.
        host.waitFor("the cover", 10000, () -> coverLoaded(now));
        // The elapsed label starts at 00:00 and changes only as playback time advances, which
        // shows the time is being refreshed.
        host.waitFor("the elapsed time", 10000, () -> !text(now, R.id.tv_curTime).equals("00:00"));

        // 214 seconds is 3 × 60 + 34, the shown total of 03:34, so the only queued song ends; with
        // nothing playing, the screen finishes and MainActivity is on top again.
        device.elapse(214);
        host.waitFor("closed", 10000, () -> host.top(MainActivity.class) != null);
        assertTrue(now.isDestroyed());
    }

    @Test
    public void aVideoOpensFromTheZoomButtonInLandscape() throws Exception {
        // The qualifier is set before startMain so that the main activity is created in landscape,
        // where the test presses btn_zoom.
        RuntimeEnvironment.setQualifiers("+land");
        main = startMain();
        // The video is queued and started over JSON-RPC rather than through the UI, so the playing
        // bar must pick it up from the device's notifications or polling.
        otherRemote("Playlist.Add", "{\"playlistid\":1,\"item\":{\"file\":\"/storage/emulated/0/Movies/剧情/远方的路.mkv\"}}");
        otherRemote("Player.Open", "{\"item\":{\"playlistid\":1,\"position\":0}}");
        host.waitFor("the playing bar", 10000, () -> barPage("远方的路") != null);
        main.findViewById(R.id.btn_zoom).performClick();
        host.waitFor("now playing", 10000, () -> host.top(NowPlayingActivity.class) != null);
        NowPlayingActivity now = host.top(NowPlayingActivity.class);
        assertEquals("远方的路", text(now, R.id.tv_title));
        assertEquals("< 视频 >", text(now, R.id.tv_sub_title));
        // A total over an hour is shown as HH:MM:SS, so the elapsed time uses the same three
        // fields, which is why the regex has a leading 00: group.
        assertEquals("01:44:00", text(now, R.id.tv_totalTime));
        assertTrue(text(now, R.id.tv_curTime).matches("00:\\d\\d:\\d\\d"));
        host.waitFor("the cover", 10000, () -> coverLoaded(now));
    }

    @Test
    public void playPauseNextPrevAndSeekDriveTheDevice() throws Exception {
        NowPlayingActivity now = playAndOpen("01 霓虹.mp3", "02 晚风.mp3");
        now.findViewById(R.id.btn_play_pause).performClick();
        // Both the device's speed and the button's icon must change, so the test fails if only the
        // local icon toggles.
        host.waitFor("paused", 10000, () -> device.speed() == 0
                && iconIs(now.findViewById(R.id.btn_play_pause), R.drawable.btn_img_player_portrail_play));
        now.findViewById(R.id.btn_play_pause).performClick();
        host.waitFor("playing", 10000, () -> device.speed() == 1
                && iconIs(now.findViewById(R.id.btn_play_pause), R.drawable.btn_img_player_portrail_pause));

        now.findViewById(R.id.btn_prev).performClick();
        // From the second song, previous returns to the first; the device's title and the screen's
        // title must both follow.
        host.waitFor("the previous song", 10000, () -> "霓虹".equals(device.currentTitle()) && text(now, R.id.tv_title).equals("霓虹"));
        now.findViewById(R.id.btn_next).performClick();
        host.waitFor("the next song", 10000, () -> "晚风".equals(device.currentTitle()) && text(now, R.id.tv_title).equals("晚风"));

        // The bar's units are seconds: 100 is 1:40, so the label must read 01:4x. The device may
        // report any second from 40 to 49, because playback keeps running while the test waits.
        drag(now.findViewById(R.id.seekBar_time), 100);
        host.waitFor("the shown time", 10000, () -> text(now, R.id.tv_curTime).startsWith("01:4"));
        JsonObject time = player("time").getAsJsonObject("time");
        assertEquals(1, time.get("minutes").getAsInt());
        assertTrue(time.get("seconds").getAsInt() >= 40 && time.get("seconds").getAsInt() < 50);

        // paused, nothing polls the time: the label shows the sought time by itself
        now.findViewById(R.id.btn_play_pause).performClick();
        host.waitFor("paused", 10000, () -> device.speed() == 0);
        // 35 seconds is 00:35. It is asserted at once, with no wait, so the label must update from
        // the drag itself.
        drag(now.findViewById(R.id.seekBar_time), 35);
        assertTrue(text(now, R.id.tv_curTime).startsWith("00:3"));
    }

    @Test
    public void playModeCyclesAndTheIconFollowsTheDevice() {
        NowPlayingActivity now = playAndOpen("01 霓虹.mp3");
        // Each tap moves the mode one step: repeat all, then all shuffled, then repeat one, then
        // back to repeat all. The icon is only accepted once the device reports the same mode.
        ImageView mode = now.findViewById(R.id.btn_repeat);
        mode.performClick();
        host.waitFor("shuffle", 10000, () -> iconIs(mode, R.drawable.btn_img_player_portrail_shuffled)
                && deviceMode().equals("all, shuffled"));
        // The landscape twin of the button is updated too, although it is not the one shown in
        // portrait.
        assertTrue(iconIs(now.findViewById(R.id.btn_repeat_land), R.drawable.btn_img_player_land_shuffled));
        mode.performClick();
        host.waitFor("repeat one", 10000, () -> iconIs(mode, R.drawable.btn_img_player_portrail_repeat_one)
                && deviceMode().equals("one"));
        mode.performClick();
        host.waitFor("repeat all", 10000, () -> iconIs(mode, R.drawable.btn_img_player_portrail_repeat_all)
                && deviceMode().equals("all"));
    }

    @Test
    public void theQueueOpensOverItAndPlaysATappedItem() {
        NowPlayingActivity now = playAndOpen("01 霓虹.mp3", "02 晚风.mp3");
        now.findViewById(R.id.btn_queue).performClick();
        // The queue is added into the activity's own window, so a search of the decor view finds
        // it, and it goes away once it is removed.
        PlaylistView queue = find(now.getWindow().getDecorView(), PlaylistView.class);
        assertNotNull(queue);
        clickRow(queue, "霓虹");
        host.waitFor("the tapped song", 10000, () -> "霓虹".equals(device.currentTitle()) && text(now, R.id.tv_title).equals("霓虹"));

        // The first back press closes the open queue and is used up there, so the activity keeps
        // running.
        back(now);
        assertNull(find(now.getWindow().getDecorView(), PlaylistView.class));
        assertFalse(now.isFinishing());

        // closed by a tap outside, the queue takes no back press
        now.findViewById(R.id.btn_queue).performClick();
        // layout_playlist is the area around the list; a tap on it removes the queue, so the next
        // back press reaches the activity and destroys it.
        find(now.getWindow().getDecorView(), PlaylistView.class).findViewById(R.id.layout_playlist).performClick();
        assertNull(find(now.getWindow().getDecorView(), PlaylistView.class));
        back(now);
        assertTrue(now.isDestroyed());
    }

    @Test
    public void volumeAndMuteFollowTheDeviceAndAudioModeOpensItsScreen() throws Exception {
        NowPlayingActivity now = playAndOpen("01 霓虹.mp3");
        SeekBar vol = now.findViewById(R.id.seekBar_vol);
        ImageView mute = now.findViewById(R.id.btn_mute);
        // The starting volume is 18 of a maximum of 40, and the speaker icon at that level is
        // bg_btn_vol_2.
        host.waitFor("the volume", 10000, () -> text(now, R.id.player_tv_vol).equals("18") && vol.getMax() == 40);
        assertTrue(iconIs(mute, R.drawable.bg_btn_vol_2));

        drag(vol, 30);
        // The drag aims at 30, but a pixel position maps onto whole steps, so only agreement
        // between the bar and the device and a value above 26 are required. At that level the icon
        // is bg_btn_vol_3.
        host.waitFor("the device's volume", 10000, () -> device.volume() == vol.getProgress() && device.volume() > 26);
        assertEquals(String.valueOf(device.volume()), text(now, R.id.player_tv_vol));
        assertTrue(iconIs(mute, R.drawable.bg_btn_vol_3));

        mute.performClick();
        host.waitFor("muted", 10000, () -> device.muted() && iconIs(mute, R.drawable.bg_btn_vol_0));
        mute.performClick();
        host.waitFor("unmuted", 10000, () -> !device.muted() && iconIs(mute, R.drawable.bg_btn_vol_3));

        // A volume set by another client must reach the label, the bar and the icon; at 5 the icon
        // is bg_btn_vol_1.
        otherRemote("Application.SetVolume", "{\"volume\":5}");
        host.waitFor("another remote's volume", 10000, () -> text(now, R.id.player_tv_vol).equals("5")
                && vol.getProgress() == 5 && iconIs(mute, R.drawable.bg_btn_vol_1));

        now.findViewById(R.id.btn_audio_mode).performClick();
        host.waitFor("audio output", 10000, () -> host.top(AudioOutputActivity.class) != null);
    }

    @Test
    public void bluetoothStreamShowsItsCoverAndTitlesWithoutQueueAndMode() {
        // The Bluetooth title is set on the device before the app starts, so the playing bar shows
        // it from its first page.
        device.btTitle("晴天", "周", "叶惠美");
        main = startMain();
        host.waitFor("the playing bar", 10000, () -> barPage("晴天") != null);
        barPage("晴天").performClick();
        host.waitFor("now playing", 10000, () -> host.top(NowPlayingActivity.class) != null);
        NowPlayingActivity now = host.top(NowPlayingActivity.class);
        assertTrue(btLook(now));
        assertEquals("晴天", text(now, R.id.tv_title));

        // A paused stream drops the Bluetooth look: the queue and mode buttons are visible again
        // and the cover becomes the generic audio one.
        device.btStream(false);
        host.waitFor("paused stream", 10000, () -> now.findViewById(R.id.btn_queue).getVisibility() == View.VISIBLE
                && now.findViewById(R.id.btn_repeat).getVisibility() == View.VISIBLE
                && iconIs(now.findViewById(R.id.iv_cover), R.drawable.player_portrail_audio_playing));
        device.btStream(true);
        host.waitFor("streaming again", 10000, () -> btLook(now));

        device.btTitle("七里香", "周", "七里香");
        // The subtitle uses the same "-- x --" form as local songs.
        host.waitFor("the new title", 10000, () -> text(now, R.id.tv_title).equals("七里香")
                && text(now, R.id.tv_sub_title).equals("-- 七里香 --"));
        assertTrue(btLook(now));
    }

    @Test
    public void rotationSwapsTheLayoutsAndKeepsWhatIsShown() {
        NowPlayingActivity now = playAndOpen("01 霓虹.mp3");
        // In portrait the landscape bottom bar is GONE. After rotation, the portrait-only controls
        // are INVISIBLE rather than GONE, so they keep their place in the layout.
        assertEquals(View.GONE, now.findViewById(R.id.layout_land_bottom_bar).getVisibility());
        rotate(true);
        assertEquals(View.VISIBLE, now.findViewById(R.id.layout_land_bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, now.findViewById(R.id.layout_left_vol).getVisibility());
        assertEquals(View.INVISIBLE, now.findViewById(R.id.btn_repeat).getVisibility());
        assertEquals(View.INVISIBLE, now.findViewById(R.id.seekBar_vol).getVisibility());
        assertTrue(iconIs(now.findViewById(R.id.btn_play_pause), R.drawable.btn_img_player_land_pause));
        assertEquals("霓虹", text(now, R.id.tv_title));
        assertEquals("-- 城市夜色 --", text(now, R.id.tv_sub_title));
        assertEquals("03:34", text(now, R.id.tv_totalTime));
        // In landscape the volume is shown in tv_vol instead of player_tv_vol; it still reads the
        // device's 18.
        assertEquals("18", ((TextView) now.findViewById(R.id.tv_vol)).getText().toString());
        // The cover is loaded again after each configuration change, so it is polled once more.
        host.waitFor("the cover", 10000, () -> coverLoaded(now));

        rotate(false);
        assertEquals(View.GONE, now.findViewById(R.id.layout_land_bottom_bar).getVisibility());
        assertEquals(View.GONE, now.findViewById(R.id.layout_left_vol).getVisibility());
        assertEquals(View.VISIBLE, now.findViewById(R.id.btn_repeat).getVisibility());
        assertTrue(iconIs(now.findViewById(R.id.btn_play_pause), R.drawable.btn_img_player_portrail_pause));
        assertEquals("霓虹", text(now, R.id.tv_title));
        host.waitFor("the cover", 10000, () -> coverLoaded(now));
    }

    @Test
    public void surroundInputTakesOverUntilItGoesOff() {
        NowPlayingActivity now = playAndOpen("01 霓虹.mp3");
        // Turning surround on replaces the now playing screen: the surround screen comes to the
        // top and the old activity is destroyed, not just stopped.
        device.surround(true);
        host.waitFor("the surround screen", 10000, () -> host.top(ArroundNowPlayingActivity.class) != null);
        ArroundNowPlayingActivity around = host.top(ArroundNowPlayingActivity.class);
        assertTrue(now.isDestroyed());

        // Back is refused while surround is on; a toast explains why and the activity keeps
        // running.
        back(around);
        assertEquals("模拟输入环绕声模式下不能退出", ShadowToast.getTextOfLatestToast());
        assertFalse(around.isFinishing());

        ImageView mute = around.findViewById(R.id.btn_mute);
        mute.performClick();
        host.waitFor("muted", 10000, () -> device.muted() && iconIs(mute, R.drawable.bg_btn_vol_0));
        mute.performClick();
        host.waitFor("unmuted", 10000, () -> !device.muted());
        SeekBar vol = around.findViewById(R.id.seekBar_vol);
        drag(vol, 10);
        // A drag to 10 of 40 must land below 14; as above, the bar and the device must agree.
        host.waitFor("the device's volume", 10000, () -> device.volume() == vol.getProgress() && device.volume() < 14);
        assertEquals(String.valueOf(device.volume()), ((TextView) around.findViewById(R.id.player_tv_vol)).getText().toString());

        DrawerLayout drawer = around.findViewById(R.id.drawer_layout);
        around.findViewById(R.id.btn_settings).performClick();
        // The settings button slides the left drawer open; it is stepped by hand until it has
        // settled.
        drawerSettles(drawer, true);
        clickRow(around.findViewById(R.id.view_edge), "扫描媒体库");
        host.waitFor("the scan", 10000, () -> device.scans() == 2);
        drawerSettles(drawer, false);

        around.findViewById(R.id.btn_audio_mode).performClick();
        host.waitFor("audio output", 10000, () -> host.top(AudioOutputActivity.class) != null);
        // Finishing the audio output screen must return to the same surround instance, not a new
        // one.
        host.top().finish();
        host.waitFor("back to surround", 10000, () -> host.top() == around);

        // Switching surround off closes the surround screen by itself and returns to MainActivity.
        device.surround(false);
        host.waitFor("the surround screen closes", 10000, () -> host.top(MainActivity.class) != null);
        assertTrue(around.isDestroyed());
    }

    // ---- the user's steps ----

    /** Taps the files on the music files page one after the other, then the playing bar. */
    private NowPlayingActivity playAndOpen(String... files) {
        // The three rows lead through the music library to the album that holds the listed files;
        // every row is waited for before it is tapped.
        main = startMain();
        clickRow(main.getWindow().getDecorView(), "本地音乐");
        clickRow(main.getWindow().getDecorView(), "林晓");
        clickRow(main.getWindow().getDecorView(), "城市夜色");
        String title = null;
        for (String file : files) {
            clickRow(main.getWindow().getDecorView(), file);
            // The title is the file name without its first three characters and last four, so "01
            // 霓虹.mp3" becomes "霓虹". This needs a two-digit number, a space and a three-letter
            // extension.
            String t = file.substring(3, file.length() - 4);
            host.waitFor(t + " plays", 20000, () -> t.equals(device.currentTitle()) && barPage(t) != null);
            title = t;
        }
        // The bar page of the last file is opened. With no files the title stays null and barPage
        // throws, so at least one file is required.
        barPage(title).performClick();
        host.waitFor("now playing", 10000, () -> host.top(NowPlayingActivity.class) != null);
        NowPlayingActivity now = host.top(NowPlayingActivity.class);
        // The title is copied into an effectively final variable because the lambda below cannot
        // capture the reassigned `title`.
        String t = title;
        host.waitFor("now playing shows " + t, 10000, () -> text(now, R.id.tv_title).equals(t));
        return now;
    }

    /** The playing bar's page showing the title, or null. */
    private View barPage(String title) {
        // Only the pages the ViewPager currently holds as children are searched. A null result
        // lets waitFor keep polling until the page shows up.
        ViewPager pager = main.findViewById(R.id.view_play_bar).findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView tv = pager.getChildAt(i).findViewById(R.id.tv_title);
            if (tv != null && title.contentEquals(tv.getText())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the shown list row holding the text. */
    private void clickRow(View root, String text) {
        // The view with the text may be nested inside a row. The walk climbs to the direct child
        // of the RecyclerView, which is the row whose click listener handles the tap; the text
        // must therefore lie inside a RecyclerView row.
        host.waitFor(text, 20000, () -> Host.find(root, text) != null);
        View v = Host.find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Drags the bar's thumb to the value, as a finger does. */
    private void drag(SeekBar bar, int value) {
        // The track is the bar's width without its padding, and the bar must already be laid out.
        // Example: width 420 with 10 padding each side gives a track of 400; with max 40 and value
        // 30, the target is 10 + 400 × 30 / 40 = 310.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        assertTrue(width > 0);
        // The float cast avoids integer division, which would snap every position to the track's
        // ends.
        float from = bar.getPaddingLeft() + width * (float) bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + width * (float) value / bar.getMax();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, 50 ms apart, form a drag from the thumb's current place, so the
        // SeekBar reports the change as coming from the user rather than from a jump on a single
        // tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    private void back(android.app.Activity activity) {
        // A down followed by an up is sent because the framework treats back as pressed on the up
        // that follows a matching down. The 300 ms run lets the posted work finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(300);
    }

    private void rotate(boolean land) {
        // The new qualifier takes effect only when the host applies a configuration change; the
        // run that follows lets the layouts swap.
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        host.configurationChange();
        host.run(300);
    }

    /** The drawer's slide runs on the frames Android draws; here it is stepped by hand. */
    private void drawerSettles(DrawerLayout drawer, boolean open) {
        // Each poll advances the drawer's scroller one step. Both checks must match, so a drawer
        // that is still half slid does not count as open or closed.
        host.waitFor(open ? "the drawer" : "the drawer closes", 10000, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT) == open && drawer.isDrawerVisible(Gravity.LEFT) == open;
        });
    }

    /** The audio player's repeat, and whether it shuffles. */
    private static String deviceMode() {
        try {
            JsonObject mode = player("repeat", "shuffled");
            // For example, repeat "all" with shuffled true gives "all, shuffled". The checked
            // exception from player is wrapped so the method can be called inside the waitFor
            // conditions.
            return mode.get("repeat").getAsString() + (mode.get("shuffled").getAsBoolean() ? ", shuffled" : "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The audio player's properties, as another remote reads them. */
    private static JsonObject player(String... properties) throws Exception {
        // Gson writes the varargs as a JSON array, so ("repeat", "shuffled") becomes
        // ["repeat","shuffled"] inside the params.
        return otherRemote("Player.GetProperties", "{\"playerid\":0,\"properties\":"
                + new Gson().toJson(properties) + "}").getAsJsonObject();
    }

    /** Another remote on the same device; returns the result. */
    private static JsonElement otherRemote(String method, String params) throws Exception {
        // Each call opens a new HTTP connection to the device's JSON-RPC endpoint on port 8080,
        // apart from the app's own connection.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + ":8080/jsonrpc").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // params is pasted in as it is, so callers must pass a valid JSON value; the id is always
        // 1.
        String body = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // A reply carrying an error member fails the test; otherwise its result, which may be any
        // JSON value, is returned.
        assertNull(reply.get("error"));
        return reply.get("result");
    }

    // ---- what the screen shows ----

    private static String text(android.app.Activity a, int id) {
        // The view with this id must be a TextView in the activity, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean iconIs(ImageView v, int res) {
        Drawable d = v.getDrawable();
        // The Robolectric shadow records which resource the drawable was created from, so an icon
        // is compared by resource id rather than by pixels.
        return d != null && shadowOf(d).getCreatedFromResId() == res;
    }

    /** The cover is the item's thumbnail from the device, not a placeholder. */
    private static boolean coverLoaded(NowPlayingActivity now) {
        Drawable d = ((ImageView) now.findViewById(R.id.iv_cover)).getDrawable();
        // -1 means the drawable was not created from any resource, so it was built from the image
        // downloaded from the device rather than from a placeholder resource.
        return d != null && shadowOf(d).getCreatedFromResId() == -1;
    }

    private static boolean btLook(NowPlayingActivity now) {
        // The Bluetooth look is the Bluetooth cover together with the queue and mode buttons
        // hidden but still laid out.
        return iconIs(now.findViewById(R.id.iv_cover), R.drawable.player_portrail_bt_playing)
                && now.findViewById(R.id.btn_queue).getVisibility() == View.INVISIBLE
                && now.findViewById(R.id.btn_repeat).getVisibility() == View.INVISIBLE;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // The search is depth-first and checks the root itself before its children, so the first
        // match in tree order is returned, or null if there is none.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
