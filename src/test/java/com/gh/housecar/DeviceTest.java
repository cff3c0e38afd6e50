package com.gh.housecar;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.data.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import devicestub.DeviceStandIn;

/**
 * Base of the job tests: the device stand-in runs in-process on loopback, its address is stored as the
 * app stores it, and a Host runs the app from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
    protected static final String DEVICE_IP = "127.0.0.1";
    protected DeviceStandIn device;
    protected Host host;
    private CountDownLatch answer = new CountDownLatch(0);

    @Before
    public void startDevice() throws Exception {
        // Preference keeps the first context it was given; each test has a new application
        Field field = Preference.class.getDeclaredField("mPreference");
        field.setAccessible(true);
        field.set(null, null);
        device = new DeviceStandIn(DEVICE_IP, false);
        device.start();
        Preference.getInstance(RuntimeEnvironment.getApplication()).setIpAddress(DEVICE_IP);
        host = new Host();
    }

    /** Launches the app and runs it until the main screen's start-up chain is done. */
    protected MainActivity startMain() {
        host.launch();
        host.waitFor("main screen", 20000, () -> host.top(MainActivity.class) != null);
        MainActivity main = host.top(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        host.waitFor("start-up chain", 20000,
                () -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED);
        return main;
    }

    /**
     * The device stops answering until the returned latch is counted down: requests wait, the
     * connection stays open. (The stand-in answers under the lock of its state, which a thread
     * here holds.)
     */
    protected CountDownLatch stall() throws Exception {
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
        return release;
    }

    @After
    public void stopDevice() {
        answer.countDown();
        device.stop();
        // MediaLib outlives the test's application: the next one starts without device info, as
        // a new process does
        MediaLib.getInstance().setDeviceInfo(null);
    }
}
