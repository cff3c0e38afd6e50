/*
 * Two tests start the main activity, act on its volume controls, and then use host.waitFor with a
 * timeout to wait until the device's volume or mute state and the level on screen agree. The
 * landscape test works the left panel's slider, a hardware key and the mute button, then changes
 * the volume through otherRemote and expects the panel to follow. The portrait test expects volume
 * keys to open a VolumeView popup that follows outside changes and is later gone.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.view.vol.VolumeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The device's volume from the main screen: the left panel in landscape, the hardware keys, and the
 * device's own volume changes.
 */
public class VolumeTest extends MainScreenBase {

    /**
     * Sends a key down followed by its key up, the pair a physical press produces.
     */
    static void press(MainActivity main, int keyCode) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Returns the first VolumeView found by views(decor(main)), or null when none is shown; the
     * portrait test waits on both outcomes.
     */
    static VolumeView popup(MainActivity main) {
        for (View v : views(decor(main))) {
            if (v instanceof VolumeView) {
                return (VolumeView) v;
            }
        }
        return null;
    }

    @Test
    public void landscapePanelSlidesMutesAndFollowsTheDevice() throws Exception {
        // Set before startMain so the activity is built with the landscape layout holding the left
        // panel.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity main = startMain();
        View panel = main.findViewById(R.id.layout_left_vol);
        TextView level = panel.findViewById(R.id.tv_vol);
        assertEquals(View.VISIBLE, panel.getVisibility());
        host.waitFor("device volume", 5000, () -> String.valueOf(device.volume()).contentEquals(level.getText()));

        SeekBar slider = panel.findViewById(R.id.sb_vol);
        // The listener gets the calls a drag makes, in order: start, a change flagged as from the
        // user, then stop.
        SeekBar.OnSeekBarChangeListener finger = Shadows.shadowOf(slider).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(slider);
        slider.setProgress(25);
        finger.onProgressChanged(slider, 25, true);
        finger.onStopTrackingTouch(slider);
        host.waitFor("volume 25", 5000, () -> device.volume() == 25 && "25".contentEquals(level.getText()));

        press(main, KeyEvent.KEYCODE_VOLUME_UP);
        host.waitFor("volume 26", 5000, () -> device.volume() == 26 && "26".contentEquals(level.getText()));

        ImageView mute = panel.findViewById(R.id.btn_vol);
        tap(mute);
        host.waitFor("muted", 5000, () -> device.muted() && iconIs(mute, R.drawable.bg_btn_vol_0));

        // The panel must pick up a change it did not make.
        otherRemote("Application.SetVolume", "{\"volume\":10}");
        host.waitFor("panel follows", 5000, () -> "10".contentEquals(level.getText()));
    }

    @Test
    public void portraitKeysShowThePopupWhichFollowsTheDevice() throws Exception {
        MainActivity main = startMain();
        int start = device.volume();
        press(main, KeyEvent.KEYCODE_VOLUME_UP);
        host.waitFor("popup", 5000, () -> popup(main) != null);
        // The second press comes after the popup shows, and only a rise above start is required.
        press(main, KeyEvent.KEYCODE_VOLUME_UP);
        host.waitFor("louder", 5000, () -> device.volume() > start);
        TextView level = popup(main).findViewById(R.id.tv_vol);
        assertEquals(String.valueOf(device.volume()), level.getText().toString());

        otherRemote("Application.SetVolume", "{\"volume\":5}");
        host.waitFor("popup follows", 5000, () -> "5".contentEquals(level.getText()));
        ImageView barMute = main.findViewById(R.id.view_play_bar).findViewById(R.id.btn_vol);
        // At volume 5 the icon is bg_btn_vol_1, not the muted bg_btn_vol_0.
        assertEquals(true, iconIs(barMute, R.drawable.bg_btn_vol_1));
        host.waitFor("popup hides", 10000, () -> popup(main) == null);
    }
}
