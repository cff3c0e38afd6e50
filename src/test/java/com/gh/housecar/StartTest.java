package com.gh.housecar;

import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gh.housecar.activities.MainActivity;

import org.junit.Test;

public class StartTest extends DeviceTest {

    @Test
    public void knownDeviceOpensMainScreenWithItsLibrary() {
        host.launch();
        host.waitFor("main screen", 20000, () -> host.top(MainActivity.class) != null);
        MainActivity main = host.top(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        host.waitFor("start-up chain", 20000,
                () -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED);
        host.waitFor("music sources", 5000, () -> host.shownText().contains("本地音乐"));
        assertTrue(device.clients() > 0);
    }
}
