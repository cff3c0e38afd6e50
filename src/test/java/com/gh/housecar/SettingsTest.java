/*
 * Tests the settings screens reached from the main screen's drawer, and the audio output screen
 * opened from the toolbar: each shows the device's current value, sets a new one on the device,
 * follows later changes made on the device, and is reflected in the drawer's row. The static
 * helpers at the end are shared with the remote and search tests. openDrawer and openRow reach a
 * screen; row and scrollTo walk a RecyclerView by adapter position, so rows out of view are found;
 * text joins the visible TextViews under a view; ticked reads which shown row has its mark
 * visible. leftBeforeItsConnection reopens a screen with the service binding held back and leaves
 * it at once.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.settings.AboutActivity;
import com.gh.housecar.activities.settings.AudioOutputActivity;
import com.gh.housecar.activities.settings.AutoUpdateMediaLibActivity;
import com.gh.housecar.activities.settings.BtActivity;
import com.gh.housecar.activities.settings.BtConnectActivity;
import com.gh.housecar.activities.settings.PoweronContinueActivity;
import com.gh.housecar.activities.settings.ScreenDirectionActivity;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, opened from the drawer's rows (and the toolbar's audio mode button). */
public class SettingsTest extends DeviceTest {

    @Test
    public void aboutShowsAppVersionAndDeviceDetailsFetchedWhenUnknown() {
        MainActivity main = startMain();
        // the start-up reply has not come yet: the screen asks the device itself
        MediaLib.getInstance().setDeviceInfo(null);
        openRow(host, main, "关于");
        AboutActivity about = waitTop(host, AboutActivity.class);
        RecyclerView list = about.findViewById(R.id.recyclerView);
        // The device's product text appears only once its reply arrives, so wait for it before
        // reading the whole list.
        host.waitFor("device details", 10000, () -> text(list).contains("HC-Media 车载影音"));
        // listText scrolls each row into view, so rows below the screen are read too.
        String shown = listText(host, list);
        // The app's own version and the details the device reports; each must appear somewhere in
        // the list's text.
        for (String s : new String[]{Utils.getVersion(about), "HC20250601001", "HC-Media-BT", "1.2.5", "5.0", "2.3.1",
                "1.0.4", "1.1.0", DEVICE_IP, "SBC"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        about.findViewById(R.id.btn_left).performClick();
        // Leaving must also work when the screen has no connection to the service yet.
        leftBeforeItsConnection(main, "关于", AboutActivity.class);
    }

    @Test
    public void audioOutputTicksDeviceModeSetsItAndClosesOnUsbInput() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_audio_mode).performClick();
        AudioOutputActivity screen = waitTop(host, AudioOutputActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // This screen marks its ticked row with iv_check, while the other settings screens use
        // iv_accessory.
        host.waitFor("current mode ticked", 5000, () -> "立体声".equals(ticked(list, R.id.iv_check)));

        row(host, list, "剧院").performClick();
        // Choosing the row must set mode 2 on the device and move the tick to that row.
        host.waitFor("mode set and ticked", 10000,
                () -> device.audioMode() == 2 && "剧院".equals(ticked(list, R.id.iv_check)));

        // opened again, and closed before its connection to the service has come
        screen.findViewById(R.id.btn_left).performClick();
        host.waitFor("main screen", 5000, () -> host.top(MainActivity.class) != null);
        // With the binding held back, the USB input event reaches a screen that is not yet
        // connected, and the screen must still close.
        host.holdBinding(WsService.class);
        main.findViewById(R.id.btn_audio_mode).performClick();
        waitTop(host, AudioOutputActivity.class);
        device.usbIn(true);
        host.waitFor("screen closed", 10000, () -> host.top(MainActivity.class) != null);
        // and it does not open while the USB input is on
        main.findViewById(R.id.btn_audio_mode).performClick();
        // Lets the click's toast and any activity start run before checking that the main screen
        // stays on top.
        host.run(500);
        // The toast carries its own view, so its text is read from that TextView.
        assertEquals(main.getString(R.string.not_set_audio_mode), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNotNull(host.top(MainActivity.class));

        // a DSP note that comes before the audio mode reply (the store cleared, as at start-up)
        MediaLib.getInstance().setAudioMode(null);
        // Turning USB input off while no audio mode is stored must not move the main screen off
        // the top.
        device.usbIn(false);
        host.run(500);
        assertNotNull(host.top(MainActivity.class));
    }

    @Test
    public void autoUpdateMediaLibTicksDeviceValueAndFollowsIt() {
        MainActivity main = startMain();
        openRow(host, main, "自动更新媒体库");
        AutoUpdateMediaLibActivity screen = waitTop(host, AutoUpdateMediaLibActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The tick shows the device's current value.
        host.waitFor("device value ticked", 5000, () -> "开启".equals(ticked(list, R.id.iv_accessory)));

        row(host, list, "关闭").performClick();
        // One choice sets both the music and the video update-on-startup settings.
        host.waitFor("set on the device", 10000, () -> "false".equals(device.setting("musiclibrary.updateonstartup"))
                && "false".equals(device.setting("videolibrary.updateonstartup")));
        // Turning only the video setting back on is enough for the open screen to tick the on row
        // again.
        device.changeSetting("videolibrary.updateonstartup", true);
        host.waitFor("screen follows the device", 10000, () -> "开启".equals(ticked(list, R.id.iv_accessory)));

        screen.findViewById(R.id.btn_left).performClick();
        // Back on the main screen, the drawer row shows the value the device now holds.
        host.waitFor("drawer row follows", 10000,
                () -> host.top(MainActivity.class) != null && "开启".equals(rowValue(host, main, "自动更新媒体库")));
        leftBeforeItsConnection(main, "自动更新媒体库", AutoUpdateMediaLibActivity.class);
    }

    @Test
    public void poweronContinueTicksDeviceValueAndFollowsIt() {
        // The device starts with startupaction 3, which the screen shows as on; choosing off
        // stores 0.
        device.changeSetting("lookandfeel.startupaction", 3);
        MainActivity main = startMain();
        openRow(host, main, "开机续播");
        PoweronContinueActivity screen = waitTop(host, PoweronContinueActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        host.waitFor("device value ticked", 5000, () -> "开启".equals(ticked(list, R.id.iv_accessory)));

        row(host, list, "关闭").performClick();
        host.waitFor("set on the device", 10000, () -> "0".equals(device.setting("lookandfeel.startupaction")));
        screen.findViewById(R.id.btn_left).performClick();
        host.waitFor("drawer row follows", 10000,
                () -> host.top(MainActivity.class) != null && "关闭".equals(rowValue(host, main, "开机续播")));

        // Reopened, the screen must tick the stored 0, not the value the app started with.
        openRow(host, main, "开机续播");
        PoweronContinueActivity again = waitTop(host, PoweronContinueActivity.class);
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        host.waitFor("current value ticked", 5000, () -> "关闭".equals(ticked(list2, R.id.iv_accessory)));
        // A change on the device while the screen is open moves the tick back.
        device.changeSetting("lookandfeel.startupaction", 3);
        host.waitFor("screen follows the device", 10000, () -> "开启".equals(ticked(list2, R.id.iv_accessory)));
    }

    @Test
    public void screenDirectionIsKeptAppliedToLaterScreensAndShownInDrawer() {
        MainActivity main = startMain();
        // The value shown before any choice is made.
        assertEquals("跟随系统", rowValue(host, main, "屏幕方向"));
        openRow(host, main, "屏幕方向");
        ScreenDirectionActivity screen = waitTop(host, ScreenDirectionActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        host.waitFor("follow system ticked", 5000, () -> "跟随系统".equals(ticked(list, R.id.iv_accessory)));

        row(host, list, "横屏").performClick();
        host.waitFor("landscape ticked", 5000, () -> "横屏".equals(ticked(list, R.id.iv_accessory)));
        // The choice applies at once to the open screen's requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

        screen.findViewById(R.id.btn_left).performClick();
        host.waitFor("drawer row", 5000,
                () -> host.top(MainActivity.class) != null && "横屏".equals(rowValue(host, main, "屏幕方向")));
        // Screens shown after the choice also ask for landscape: the main screen and a newly
        // opened about screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        openRow(host, main, "关于");
        AboutActivity about = waitTop(host, AboutActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, about.getRequestedOrientation());
        about.findViewById(R.id.btn_left).performClick();
        leftBeforeItsConnection(main, "屏幕方向", ScreenDirectionActivity.class);
    }

    @Test
    public void bluetoothShowsDeviceStateAndConnectScreenChangesIt() {
        MainActivity main = startMain();
        // The drawer row shows the device's Bluetooth state before any screen opens.
        assertEquals("已开启", rowValue(host, main, "蓝牙"));
        openRow(host, main, "蓝牙");
        BtActivity bt = waitTop(host, BtActivity.class);
        assertEquals("已连接", text(bt.findViewById(R.id.tv_status)));
        assertEquals("HC-Media-BT", text(bt.findViewById(R.id.tv_name)));
        assertEquals("SBC", text(bt.findViewById(R.id.tv_coder)));
        // A codec change on the device must update the open screen.
        device.btCodec("AAC");
        host.waitFor("the new codec", 10000, () -> "AAC".equals(text(bt.findViewById(R.id.tv_coder))));

        bt.findViewById(R.id.btn_bt).performClick();
        BtConnectActivity connect = waitTop(host, BtConnectActivity.class);
        // The connect screen's buttons change the device's state, and the Bluetooth screen
        // underneath, still alive, must show each new state.
        connect.findViewById(R.id.btn_disconnect).performClick();
        host.waitFor("disconnected", 10000, () -> "idle".equals(device.btState())
                && "已开启".equals(text(bt.findViewById(R.id.tv_status))));
        connect.findViewById(R.id.btn_clear_pair).performClick();
        host.waitFor("pairing cleared", 10000, () -> "pairing".equals(device.btState())
                && "配对中".equals(text(bt.findViewById(R.id.tv_status))));

        connect.findViewById(R.id.btn_left).performClick();
        // Back twice, from connect to Bluetooth to the main screen, whose row must show the
        // pairing state.
        waitTop(host, BtActivity.class).findViewById(R.id.btn_left).performClick();
        host.waitFor("drawer row", 5000,
                () -> host.top(MainActivity.class) != null && "配对中".equals(rowValue(host, main, "蓝牙")));
    }

    // ---- what the user does and sees ----

    /** Opens the row's screen again and leaves it before its connection to the service has come. */
    private void leftBeforeItsConnection(MainActivity main, String title, Class<? extends Activity> cls) {
        host.waitFor("main screen", 5000, () -> host.top(MainActivity.class) != null);
        // Held before openRow, so the binding of the screen opened next is the one held back.
        host.holdBinding(WsService.class);
        openRow(host, main, title);
        waitTop(host, cls).findViewById(R.id.btn_left).performClick();
        host.waitFor("main screen again", 5000, () -> host.top(MainActivity.class) != null);
    }

    /** Opens the drawer with the toolbar's settings button and taps the row with this title. */
    static void openRow(Host host, MainActivity main, String title) {
        openDrawer(main);
        row(host, drawerList(main), title).performClick();
    }

    static void openDrawer(MainActivity main) {
        main.findViewById(R.id.btn_settings).performClick();
        // the drawer slides in as it is drawn, and the host draws nothing: let it end at once
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT, false);
    }

    /** The value the drawer's row with this title shows. */
    static String rowValue(Host host, MainActivity main, String title) {
        // Empty when the sub title is hidden, since text gives empty text for views that are not
        // visible.
        return text(row(host, drawerList(main), title).findViewById(R.id.tv_sub_title));
    }

    private static RecyclerView drawerList(MainActivity main) {
        // The drawer's list is the RecyclerView inside view_edge.
        return main.findViewById(R.id.view_edge).findViewById(R.id.recyclerView);
    }

    /** The row of a list whose title is this text, scrolled into view. */
    static View row(Host host, RecyclerView list, String title) {
        // Walks adapter positions, not children, scrolling each into view so rows beyond the
        // screen are found; the first match wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = scrollTo(host, list, i);
            // Rows without a tv_title view are skipped.
            View tv = item.findViewById(R.id.tv_title);
            if (tv != null && title.equals(text(tv))) {
                return item;
            }
        }
        // The failure message lists the text of the rows shown at that moment.
        throw new AssertionError("no row " + title + " in " + text(list));
    }

    private static View scrollTo(Host host, RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout; the view holder exists once the list has laid
        // out that position.
        host.waitFor("row " + position, 5000, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of every row of a list, scrolled through. */
    static String listText(Host host, RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are separated by newlines, just as the TextViews within a row are.
            sb.append(text(scrollTo(host, list, i))).append('\n');
        }
        return sb.toString();
    }

    /** The title of the shown row whose check mark (checkId) is visible, or null. */
    static String ticked(RecyclerView list, int checkId) {
        // Unlike row, only rows laid out on screen are checked, and the first visible mark wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            View check = item.findViewById(checkId);
            if (check != null && check.getVisibility() == View.VISIBLE) {
                return text(item.findViewById(R.id.tv_title));
            }
        }
        return null;
    }

    /** The text of the shown TextViews under a view. */
    static String text(View view) {
        // A hidden view gives empty text, and so does everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and other TextView subclasses give their own text here.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // A view that is neither a TextView nor a ViewGroup gives empty text.
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String t = text(group.getChildAt(i));
                // Empty pieces are skipped, so no blank lines appear: a row with a title, a hidden
                // sub title and an empty label gives just the title.
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    static <T extends Activity> T waitTop(Host host, Class<T> cls) {
        // Waits with a 10000 ms limit for an activity of this class to be on top, then returns it.
        host.waitFor(cls.getSimpleName(), 10000, () -> host.top(cls) != null);
        return host.top(cls);
    }
}
