package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.connection.ConnectionActivity;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

/**
 * The main screen's start-up chain when the device stops answering: the waiting view times out
 * into the retry dialog.
 */
public class StartUpStallTest extends MainScreenBase {
    /**
     * Launches the app with the device stalled until the main screen waits for its media data.
     * The device then answers what was sent so far (the launcher's heartbeat first) and stalls
     * again before the main screen takes those answers, so its next request waits.
     */
    private MainActivity launchAndStall() throws Exception {
        CountDownLatch answer = stall();
        host.launch();
        host.waitFor("main screen waiting", 20000,
                () -> host.top(MainActivity.class) != null && shown("正在获取媒体数据…") != null);
        answer.countDown();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        answer = stall();
        MainActivity main = host.top(MainActivity.class);
        host.waitFor("retry dialog", 20000, () -> shown("获取媒体数据失败，是否重试？") != null);
        answer.countDown();
        return main;
    }

    @Test
    public void retryRunsTheStartUpChainAgain() throws Exception {
        MainActivity main = launchAndStall();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        tap("确定");
        assertNotNull(shown("正在获取媒体数据…"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        host.waitFor("chain done", 10000, () -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED
                && shown("正在获取媒体数据…") == null);
    }

    @Test
    public void cancelDisconnects() throws Exception {
        launchAndStall();
        tap("取消");
        host.waitFor("connection screen", 10000, () -> host.top(ConnectionActivity.class) != null);
    }
}
