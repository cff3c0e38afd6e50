/*
 * Checks the remote control screen in landscape: every button sends its key to the device and the
 * device acts on it, and a held repeating button sends down keys until it is released or its touch
 * is cancelled. openRemoter reaches the screen through the settings drawer's row. touch sends raw
 * motion events to the centre of a button, so the buttons' own touch handling runs rather than a
 * click. firmware changes the firmware version the device reports, and is called before the main
 * screen starts.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.settings.RemoterActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import devicestub.DeviceStandIn;

/** The remote control screen, opened from the drawer's row; in landscape, where it shows the volume panel. */
@Config(qualifiers = "land")
public class RemoterTest extends DeviceTest {

    private RemoterActivity openRemoter(MainActivity main) {
        // the row comes with the device info of a firmware that has the remote
        SettingsTest.openDrawer(main);
        // The remote row appears only once the device info has arrived, so wait for its text in
        // the drawer before tapping it.
        host.waitFor("remote row", 10000, () -> SettingsTest.text(main.findViewById(R.id.view_edge)).contains("遥控器"));
        SettingsTest.openRow(host, main, "遥控器");
        return SettingsTest.waitTop(host, RemoterActivity.class);
    }

    @Test
    public void everyButtonSendsItsKeyAndTheDeviceActs() {
        MainActivity main = startMain();
        // something plays, as "play all" on the music page starts it
        main.mWsBinder.audioPlayAll(null);
        host.waitFor("playing", 10000, () -> device.speed() == 1 && device.position(0) == 0);
        RemoterActivity remoter = openRemoter(main);
        // Volume before the presses: volumedown must bring it to volume - 1 and volumeup back to
        // volume, so 20 goes to 19 and back to 20.
        int volume = device.volume();
        // Each row holds a button id, the key name the device must record as name:press, and an
        // optional check of the device's reaction. The order matters: next then previous moves to
        // position 1 and back to 0, playpause pauses what plays, and power comes last because it
        // turns the screen off.
        Object[][] buttons = {
                {R.id.btn_mute, "mute", (BooleanSupplier) device::muted},
                {R.id.btn_up, "up", null},
                {R.id.btn_down, "down", null},
                {R.id.btn_remoter_left, "left", null},
                {R.id.btn_remoter_right, "right", null},
                {R.id.btn_ok, "select", null},
                {R.id.btn_home, "home", null},
                {R.id.btn_return, "back", null},
                {R.id.btn_sub, "volumedown", (BooleanSupplier) () -> device.volume() == volume - 1
                        && String.valueOf(volume - 1).equals(SettingsTest.text(remoter.findViewById(R.id.layout_left_vol)))},
                {R.id.btn_add, "volumeup", (BooleanSupplier) () -> device.volume() == volume},
                {R.id.btn_audio_source, "audiomode", (BooleanSupplier) () -> device.audioMode() == 1},
                {R.id.btn_info, "menu", null},
                {R.id.btn_next, "next", (BooleanSupplier) () -> device.position(0) == 1},
                {R.id.btn_prev, "previous", (BooleanSupplier) () -> device.position(0) == 0},
                {R.id.btn_play_pause, "playpause", (BooleanSupplier) () -> device.speed() == 0},
                {R.id.btn_pwr, "power", (BooleanSupplier) () -> !device.isScreenOn()},
        };
        for (Object[] b : buttons) {
            View button = remoter.findViewById((Integer) b[0]);
            touch(button, MotionEvent.ACTION_DOWN);
            touch(button, MotionEvent.ACTION_UP);
            String key = b[1] + ":press";
            // A row with no check is met as soon as its key arrives.
            BooleanSupplier acted = b[2] != null ? (BooleanSupplier) b[2] : () -> true;
            host.waitFor(key, 10000, () -> device.keys().contains(key) && acted.getAsBoolean());
        }
        // One key per button: 16 rows must give exactly 16 recorded keys, so no button sent twice
        // or sent a down and up pair.
        assertEquals(buttons.length, device.keys().size());
        // the device's screen went off: the main screen comes forward and says so
        host.waitFor("screen off shown", 10000, () -> host.top(MainActivity.class) != null
                && host.shownText().contains(main.getString(R.string.screen_is_off)));
    }

    @Test
    public void heldButtonRepeatsDownUntilUpButOthersPressOnce() throws Exception {
        // newer firmware than the first with the remote (1.1)
        firmware("2.0.5");
        MainActivity main = startMain();
        RemoterActivity remoter = openRemoter(main);
        int volume = device.volume();

        View add = remoter.findViewById(R.id.btn_add);
        touch(add, MotionEvent.ACTION_DOWN);
        // Held for 1300 ms, the volume-up button must repeat its down key at least twice before
        // the release.
        host.run(1300);
        touch(add, MotionEvent.ACTION_UP);
        host.waitFor("released", 10000, () -> device.keys().contains("volumeup:up"));
        List<String> keys = device.keys();
        // The keys must be the downs followed by one up; with 4 keys there are 3 downs and the up
        // sits at index 3.
        int downs = keys.size() - 1;
        assertTrue(keys.toString(), downs >= 2);
        assertEquals(keys.toString(), downs, keys.indexOf("volumeup:up"));
        assertTrue(keys.toString(), keys.subList(0, downs).stream().allMatch("volumeup:down"::equals));
        // Each down raises the volume by one, so the device and the volume panel both show volume
        // + downs.
        host.waitFor("volume shown", 10000, () -> device.volume() == volume + downs
                && String.valueOf(volume + downs).equals(SettingsTest.text(remoter.findViewById(R.id.layout_left_vol))));

        View mute = remoter.findViewById(R.id.btn_mute);
        touch(mute, MotionEvent.ACTION_DOWN);
        // Mute is held just as long but sends one press and no repeats.
        host.run(1300);
        touch(mute, MotionEvent.ACTION_UP);
        host.waitFor("mute", 10000, () -> device.muted());
        assertEquals("mute:press", device.keys().get(device.keys().size() - 1));
        // downs + 1 keys from the volume hold plus the single mute press.
        assertEquals(downs + 2, device.keys().size());

        // the system takes the held touch away: the key is let go and stops repeating
        touch(add, MotionEvent.ACTION_DOWN);
        // The cancel comes after 700 ms of holding; the wait needs an up key later than the one
        // from the first hold.
        host.run(700);
        touch(add, MotionEvent.ACTION_CANCEL);
        host.waitFor("let go", 10000, () -> device.keys().lastIndexOf("volumeup:up") > downs);
        int sent = device.keys().size();
        // 600 ms more must send nothing, so the repeating stopped and the last key is the up.
        host.run(600);
        assertEquals(sent, device.keys().size());
        assertEquals("volumeup:up", device.keys().get(sent - 1));
    }

    /** The device reports this firmware version in its device info. */
    private void firmware(String version) throws Exception {
        // Reaches by reflection the device's private state and its info JSON, and adds the version
        // while synchronized on the state object, so the change does not interleave with code
        // locking that same object.
        Field field = DeviceStandIn.class.getDeclaredField("device");
        field.setAccessible(true);
        Object state = field.get(device);
        Field info = state.getClass().getDeclaredField("info");
        info.setAccessible(true);
        synchronized (state) {
            ((JsonObject) info.get(state)).addProperty("systemVersion", version);
        }
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at the button's centre in its own coordinates, with down and event
        // time both now; it goes straight to the view, and recycle returns the pooled event once
        // sent.
        MotionEvent event = MotionEvent.obtain(now, now, action, button.getWidth() / 2f, button.getHeight() / 2f, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }
}
