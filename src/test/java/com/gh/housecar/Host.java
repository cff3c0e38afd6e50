package com.gh.housecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.gh.housecar.rpc.http.HttpService;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceTestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The app's host under Robolectric: it plays the part of Android's activity manager. It binds the
 * manifest's services, launches the launcher activity, starts each activity the app starts (with the
 * manifest's launch modes), destroys finished ones, hands results back, and runs the main looper in
 * step with the real threads (WebSocket, HTTP, mDNS).
 */
public class Host {
    public static final long STEP = 50;

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Intents the app started that no activity of its own answers (system settings, installer). */
    public final List<Intent> external = new ArrayList<>();
    public WsService wsService;

    public Host() {
        wsService = bind(WsService.class);
        bind(WsServiceTestServer.class);
        bind(HttpService.class);
    }

    private <T extends Service> T bind(Class<T> cls) {
        Intent intent = new Intent(app, cls);
        T service = Robolectric.buildService(cls, intent).create().get();
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                service.onBind(intent));
        return service;
    }

    /**
     * From now on a bind to this service never connects: what binds it stays as it is before its
     * connection comes.
     */
    public void holdBinding(Class<? extends Service> cls) {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, cls));
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    public Host launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1);
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity top = top();
        return cls.isInstance(top) ? (T) top : null;
    }

    /** The text of every shown TextView under the top activity's window. */
    public String shownText() {
        return text(top().getWindow().getDecorView());
    }

    /** The text of the shown TextViews under view, one a line. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collectText(view, sb);
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), sb);
            }
        }
    }

    /** The shown TextView under view with that text, or null. */
    public static View find(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The shown view of that class under view, or null. */
    public static <T extends View> T find(View view, Class<T> cls) {
        return cls.cast(find(view, cls::isInstance));
    }

    private static View find(View view, Predicate<View> match) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the configuration set by RuntimeEnvironment.setQualifiers to the top activity, as Android does on rotation. */
    public void configurationChange() {
        stack.get(stack.size() - 1).configurationChange();
    }

    /** Runs the app until the condition holds; fails after timeoutMs. */
    public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (top: " + top() + ")");
            }
        }
    }

    /** Runs the app for about ms milliseconds of both clocks. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += STEP) {
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        followActivities();
        try {
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        followActivities();
    }

    private void followActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowApplication shadowApp = shadowOf(app);
            Intent intent;
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                int requestCode = -1;
                Activity caller = top();
                if (caller != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                    if (forResult != null && forResult.intent.filterEquals(intent)) {
                        shadowOf(caller).getNextStartedActivityForResult();
                        requestCode = forResult.requestCode;
                    }
                }
                start(intent, requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    int requestCode = requestCodes.remove(i);
                    if (wasTop) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    if (wasTop && !stack.isEmpty()) {
                        Activity caller = top();
                        if (requestCode >= 0) {
                            ShadowActivity shadowActivity = shadowOf(activity);
                            shadowOf(caller).receiveResult(new Intent(app, activity.getClass()),
                                    shadowActivity.getResultCode(), shadowActivity.getResultIntent());
                        }
                        stack.get(stack.size() - 1).start().resume();
                    }
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        int launchMode;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            launchMode = info.launchMode;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            // a finishing activity is never brought back: a new one is made
            boolean reuse = controller.get().getClass() == cls && !controller.get().isFinishing()
                    && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1));
            if (reuse) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                followActivities();
                controller.newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }
}
