package com.gh.housecar;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends DeviceTest {

    @Test
    public void knownDeviceOpensMainScreenWithItsLibrary() {
        startMain();
        host.waitFor("music sources", 5000, () -> host.shownText().contains("本地音乐"));
        assertTrue(device.clients() > 0);
    }
}
