package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.connection.ConnectionActivity;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import devicestub.DeviceStandIn;

/**
 * The main screen's start-up chain when the device stops answering: the waiting view times out
 * into the retry dialog.
 */
public class StartUpStallTest extends MainScreenBase {
    private CountDownLatch answer = new CountDownLatch(0);

    /**
     * The device stops answering: requests wait, the connection stays open. (The stand-in answers
     * under the lock of its state, which a thread here holds.)
     */
    private void stall() throws Exception {
        Field field = DeviceStandIn.class.getDeclaredField("device");
        field.setAccessible(true);
        Object state = field.get(device);
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        answer = release;
        Thread busy = new Thread(() -> {
            synchronized (state) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        busy.setDaemon(true);
        busy.start();
        held.await();
    }

    /**
     * Launches the app with the device stalled until the main screen waits for its media data.
     * The device then answers what was sent so far (the launcher's heartbeat first) and stalls
     * again before the main screen takes those answers, so its next request waits.
     */
    private MainActivity launchAndStall() throws Exception {
        stall();
        host.launch();
        host.waitFor("main screen waiting", 20000,
                () -> host.top(MainActivity.class) != null && shown("正在获取媒体数据…") != null);
        answer.countDown();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        stall();
        MainActivity main = host.top(MainActivity.class);
        host.waitFor("retry dialog", 20000, () -> shown("获取媒体数据失败，是否重试？") != null);
        answer.countDown();
        return main;
    }

    @After
    public void answerAgain() {
        answer.countDown();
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
