/*
 * Runs the app's discovery and connection screens end to end under Robolectric, against the device
 * object started at a chosen address, with or without mDNS advertising. Each test sets the Wi-Fi
 * or hotspot state, launches the app and waits on the shown text or the top activity. It then
 * clicks views by their text and checks the saved IP, the server host or the device's client
 * count. The hotspot tests read the machine's neighbour table through ip neigh, so they first
 * require that table to list only 10.9.x.x addresses.
 */
package com.gh.housecar;

import static com.gh.housecar.Host.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.connection.ConnectionActivity;
import com.gh.housecar.activities.connection.DeviceHotActivity;
import com.gh.housecar.activities.connection.PhoneHotActivity;
import com.gh.housecar.activities.search.SearchActivity;
import com.gh.housecar.data.Preference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.HiddenApi;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import devicestub.DeviceStandIn;

/**
 * The connection jobs: discovery over Wi-Fi (mDNS) and over the phone's hotspot, nothing found,
 * and a lost or changed link. The host's Wi-Fi and hotspot state is set through Robolectric's shadows.
 */
public class ConnectionTest extends DeviceTest {
    /**
     * Text shown when exactly one device is found; several waits key on it.
     */
    private static final String FOUND_ONE = "附近发现1台设备";
    /** The stand-in's product name (stubs/library.json). */
    private static final String PRODUCT = "HC-Media 车载影音";

    /** The phone's hotspot is on: WifiManager's hidden isWifiApEnabled, which Wifi.isApOpened calls. */
    @Implements(WifiManager.class)
    public static class ApShadow extends ShadowWifiManager {
        @HiddenApi
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Test
    public void wifiDiscoveryListsTheDeviceAndATapConnects() throws Exception {
        // Restarts the device with mDNS on, so the Wi-Fi scan can find it.
        restartDevice(DEVICE_IP, true);
        wifiOn();
        // With no saved IP, the launch is expected to show ConnectionActivity, which the next wait
        // checks.
        Preference.getInstance(RuntimeEnvironment.getApplication()).setIpAddress(null);
        host.launch();
        host.waitFor("device found", 30000, () -> host.top(ConnectionActivity.class) != null
                && host.shownText().contains(FOUND_ONE));
        // A found row shows the product name and the IP, separated by a newline.
        assertTrue(host.shownText(), host.shownText().contains(PRODUCT + "\n" + DEVICE_IP));

        click("重新搜索");
        // Checked without waiting: the rescan must show the searching text as soon as the click
        // returns.
        assertTrue(host.shownText().contains("正在搜索设备…"));
        host.waitFor("device found again", 30000, () -> host.shownText().contains(FOUND_ONE));

        click(PRODUCT);
        host.waitFor("main screen", 20000, () -> host.top(MainActivity.class) != null);
        // Connecting saves the chosen IP, the same value Http.getUrl reads.
        assertEquals(DEVICE_IP, Preference.getInstance(RuntimeEnvironment.getApplication()).getIpAddress(null));
    }

    @Test
    @Config(shadows = ApShadow.class)
    public void hotspotNeighbourAnsweringIsListedUnderItsProductName() throws Exception {
        // Checked first because the hotspot path probes every neighbour, and any foreign address
        // would make the result depend on the machine.
        assertOnlyTestNeighbours();
        // Turning Wi-Fi off while ApShadow reports the hotspot on leaves only the hotspot path for
        // discovery.
        wifiManager().setWifiEnabled(false);
        restartDevice("10.9.0.2", false);
        host.launch();
        host.waitFor("device found", 30000, () -> host.top(ConnectionActivity.class) != null
                && host.shownText().contains(FOUND_ONE));
        assertTrue(host.shownText(), host.shownText().contains(PRODUCT + "\n10.9.0.2"));

        click(PRODUCT);
        host.waitFor("main screen", 20000, () -> host.top(MainActivity.class) != null);
        // For the hotspot case, the connection is checked through App's server host.
        assertEquals("10.9.0.2", App.getInstance().getServerHost());
    }

    @Test
    @Config(shadows = ApShadow.class)
    public void hotspotNeighbourNotAnsweringIsDropped() {
        assertOnlyTestNeighbours();
        wifiManager().setWifiEnabled(false);
        device.stop();
        host.launch();
        host.waitFor("no device", 30000, () -> host.top(ConnectionActivity.class) != null
                && host.shownText().contains("附近未发现设备"));
        assertTrue(host.shownText(), !host.shownText().contains("10.9.0.2"));
    }

    @Test
    public void nothingFoundOffersHelpAndScansAgain() throws Exception {
        // With the device stopped and Wi-Fi on, the mDNS scan finds nothing.
        device.stop();
        wifiOn();
        host.launch();
        host.waitFor("no device", 30000, () -> host.top(ConnectionActivity.class) != null
                && host.shownText().contains("附近未发现设备"));

        // Each help screen's next button must return to the connection screen and start a new
        // scan.
        click("连接设备热点");
        host.waitFor("device hotspot help", 5000, () -> host.top(DeviceHotActivity.class) != null);
        click("下一步");
        host.waitFor("scan again", 5000, () -> host.top(ConnectionActivity.class) != null
                && host.shownText().contains("正在搜索设备…"));
        host.waitFor("no device", 30000, () -> host.shownText().contains("附近未发现设备"));

        click("使用手机热点");
        host.waitFor("phone hotspot help", 5000, () -> host.top(PhoneHotActivity.class) != null);
        click("下一步");
        host.waitFor("scan again", 5000, () -> host.top(ConnectionActivity.class) != null
                && host.shownText().contains("正在搜索设备…"));
        host.waitFor("no device", 30000, () -> host.shownText().contains("附近未发现设备"));

        // Turning Wi-Fi off while the result screen is shown must change the prompt without a new
        // launch.
        wifiManager().setWifiEnabled(false);
        host.waitFor("no Wi-Fi", 5000, () -> host.shownText().contains("请打开无线局域网或手机热点"));
        click("打开无线局域网");
        // host.external records intents sent outside the app, and the last one must be the Wi-Fi
        // picker.
        host.waitFor("Wi-Fi settings", 5000, () -> !host.external.isEmpty());
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, host.external.get(host.external.size() - 1).getAction());
        wifiManager().setWifiEnabled(true);
        click("重新搜索");
        assertTrue(host.shownText().contains("正在搜索设备…"));
        host.waitFor("no device", 30000, () -> host.shownText().contains("附近未发现设备"));
    }

    @Test
    public void lostLinkClosesEveryScreenAndOpensConnection() {
        MainActivity main = startMain();
        // A second screen is opened so the test can show that a lost link closes more than the top
        // activity.
        main.findViewById(R.id.btn_search).performClick();
        host.waitFor("search screen", 5000, () -> host.top(SearchActivity.class) != null);
        Activity search = host.top();

        // Stopping the device drops the link from the device's side.
        device.stop();
        host.waitFor("connection screen", 20000, () -> host.top(ConnectionActivity.class) != null);
        assertTrue(main.isDestroyed() && search.isDestroyed());
    }

    @Test
    public void choosingTheDeviceWhileConnectedClosesTheOldLinkFirst() throws Exception {
        restartDevice(DEVICE_IP, true);
        wifiOn();
        MainActivity main = startMain();
        // the drawer's slide runs in draw(), which the host never calls: open it at once
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        host.waitFor("drawer", 5000, () -> host.shownText().contains("查找设备"));
        click("查找设备");
        host.waitFor("device found", 30000, () -> host.top(ConnectionActivity.class) != null
                && host.shownText().contains(FOUND_ONE));
        // The row of the device already connected shows its IP followed by the connected text.
        assertTrue(host.shownText(), host.shownText().contains(DEVICE_IP + "\n已连接"));

        click(PRODUCT);
        // Waits for a MainActivity other than the old one, which shows that a new main screen was
        // built.
        host.waitFor("new main screen", 20000, () -> host.top(MainActivity.class) != null && host.top() != main);
        // A single client on the device means the old link was closed when the new one opened.
        host.waitFor("one link", 5000, () -> device.clients() == 1);
        assertTrue(main.isDestroyed());
    }

    private void restartDevice(String address, boolean mdns) throws Exception {
        // Stops the current device before replacing the field, so only one runs at a time.
        device.stop();
        device = new DeviceStandIn(address, mdns);
        device.start();
    }

    private WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Wi-Fi on, with the phone's Wi-Fi address on loopback, where the stand-in answers mDNS. */
    private void wifiOn() throws Exception {
        WifiInfo wi = ShadowWifiInfo.newInstance();
        // Gives the connection info the address where the device listens, then marks Wi-Fi as
        // enabled.
        shadowOf(wi).setInetAddress(InetAddress.getByName(DEVICE_IP));
        shadowOf(wifiManager()).setConnectionInfo(wi);
        wifiManager().setWifiEnabled(true);
    }

    /** The hotspot path probes every neighbour `ip neigh` lists: only the private namespace's test host may be there. */
    private static void assertOnlyTestNeighbours() {
        StringBuilder out = new StringBuilder();
        boolean any = false;
        try {
            // The command runs on the machine executing the tests, outside Robolectric's emulated
            // Android.
            Process ps = Runtime.getRuntime().exec(new String[]{"ip", "neigh"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line;
            Pattern ipv4 = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
                Matcher m = ipv4.matcher(line);
                while (m.find()) {
                    // Every IPv4 address on every line must be in 10.9.x.x; the first one that is
                    // not fails the test with all output read so far.
                    if (!m.group().startsWith("10.9.")) {
                        fail("ip neigh lists " + m.group() + ": run this test only in the private network namespace"
                                + " (bash tools/test.sh or /work/nstest.sh)\n" + out);
                    }
                    // Set by any 10.9 address, for example the test host 10.9.0.2.
                    any = true;
                }
            }
        } catch (Exception e) {
            // fail throws AssertionError, which is an Error, so failures raised inside the loop
            // pass this catch and only command or read errors land here.
            fail("ip neigh: " + e);
        }
        assertTrue("ip neigh lists no test host 10.9.0.2: run this test in the private network namespace"
                + " (bash tools/test.sh)\n" + out, any);
    }

    /** Clicks the shown view with this text, or the nearest clickable view holding it (a list row). */
    private void click(String text) {
        View view = find(host.top().getWindow().getDecorView(), text);
        assertTrue("not shown: " + text + "\n" + host.shownText(), view != null);
        // Climbs from the view holding the text to the first ancestor with a click listener, for
        // example from a row's TextView to the row itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
