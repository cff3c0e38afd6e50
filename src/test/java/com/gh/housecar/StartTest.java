/*
 * Checks app start against the test device: when the device answers, the main screen shows the
 * music source entry and the device counts at least one client; when it is stopped, the app ends
 * on the connection screen.
 */
package com.gh.housecar;

import static org.junit.Assert.assertTrue;

import com.gh.housecar.activities.connection.ConnectionActivity;

import org.junit.Test;

public class StartTest extends DeviceTest {

    @Test
    public void knownDeviceOpensMainScreenWithItsLibrary() {
        startMain();
        host.waitFor("music sources", 5000, () -> host.shownText().contains("本地音乐"));
        assertTrue(device.clients() > 0);
    }

    @Test
    public void deviceNotAnsweringLeadsToConnectionScreen() {
        device.stop();
        host.launch();
        host.waitFor("connection screen", 20000, () -> host.top(ConnectionActivity.class) != null);
    }
}
