package com.gh.housecar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.data.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric) against the device whose address is given with -Ddevice=...,
 * runs it until the main screen has loaded its lists and saves target/screen.png.
 * mvn -q test -Dtest=StartApp -Ddevice=127.0.0.1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Preference.getInstance(RuntimeEnvironment.getApplication())
                .setIpAddress(System.getProperty("device", "127.0.0.1"));
        Host host = new Host().launch();
        host.waitFor("main screen", 30000, () -> host.top(MainActivity.class) != null);
        DrawerLayout drawer = host.top().findViewById(R.id.drawer_layout);
        host.waitFor("media lists", 30000,
                () -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED);
        host.run(2000);
        System.out.println(host.shownText());
        View root = host.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
