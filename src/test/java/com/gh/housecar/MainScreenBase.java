package com.gh.housecar;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.view.playlist.PlaylistView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Finding and tapping what the main screen shows, for the main screen's job tests.
 */
public abstract class MainScreenBase extends DeviceTest {
    static final String MUSIC = "/storage/emulated/0/Music/";
    static final String MOVIES = "/storage/emulated/0/Movies/";

    /** Whether the image shown was made from this drawable resource. */
    static boolean iconIs(ImageView view, int resId) {
        return view.getDrawable() != null && Shadows.shadowOf(view.getDrawable()).getCreatedFromResId() == resId;
    }

    /** The value a drawer row shows next to its title. */
    static String rowValue(View drawer, String title) {
        View row = (View) shown(drawer, title).getParent();
        return ((TextView) row.findViewById(R.id.tv_sub_title)).getText().toString();
    }

    /** The hardware back key, pressed and let go. */
    static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The queue laid over the main screen, or null. */
    static PlaylistView queue(MainActivity main) {
        for (View v : views(decor(main))) {
            if (v instanceof PlaylistView) {
                return (PlaylistView) v;
            }
        }
        return null;
    }

    /** Plays every song from the music page's "play all", as the user does; waits until the bar shows it. */
    void playAll(MainActivity main) {
        tap("全部播放");
        host.waitFor("playing", 10000, () -> device.position(0) == 0 && device.currentTitle() != null
                && shown(main.findViewById(R.id.view_play_bar), device.currentTitle()) != null);
    }

    /** The view of the main screen's page (a fragment at any depth) of this class. */
    static View page(MainActivity main, Class<? extends Fragment> cls) {
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (cls.isInstance(fragments.get(i))) {
                return fragments.get(i).getView();
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Every view under root, depth first. */
    static List<View> views(View root) {
        List<View> list = new ArrayList<>();
        list.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                list.addAll(views(group.getChildAt(i)));
            }
        }
        return list;
    }

    /** The shown TextView under root with exactly this text, or null. */
    static TextView shown(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** The shown TextView of the top activity's window with exactly this text, or null. */
    TextView shown(String text) {
        return shown(host.top().getWindow().getDecorView(), text);
    }

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps a view as a finger does: the nearest view that listens for clicks takes it. */
    static void tap(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Waits until the top activity shows this text, then taps it. */
    void tap(String text) {
        host.waitFor("\"" + text + "\" shown", 10000, () -> shown(text) != null);
        tap(shown(text));
    }

    /** Waits until this text shows under root, then taps it. */
    void tap(View root, String text) {
        host.waitFor("\"" + text + "\" shown", 10000, () -> shown(root, text) != null);
        tap(shown(root, text));
    }

    /**
     * Runs the drawer's slide to its end. The system draws frames, which move a sliding drawer;
     * Robolectric draws none, so the frames' scroll step is run here.
     */
    void drawerSettles(DrawerLayout drawer, boolean open) {
        host.waitFor(open ? "drawer open" : "drawer closed", 5000, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT) == open && drawer.isDrawerVisible(Gravity.LEFT) == open;
        });
    }

    /** The text of the latest toast, plain or with its own view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() instanceof TextView) {
            return ((TextView) toast.getView()).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A request from another remote of the device (its own panel, a second phone), over HTTP:
     * sets the device up as the user finds it.
     */
    static void otherRemote(String method, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + DEVICE_IP + ":8080/jsonrpc").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String body = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (reply.contains("\"error\"")) {
            throw new AssertionError(method + ": " + reply);
        }
    }
}
