/*
 * Keeps process-wide state for the app: a static instance, settings loaded at startup, the server
 * host, a user-volume flag and an ordered list of live BaseActivity objects. BaseActivity adds
 * itself on create and removes itself on destroy, so the last entry is the top activity. As its
 * own lifecycle callback it counts started activities, broadcasts an intent on entering background
 * or foreground, and resets its state when a launcher, main or connection activity is destroyed
 * while in background.
 */
package com.gh.housecar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.activities.LanucherActivity;
import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.connection.ConnectionActivity;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.data.Preference;
import com.gh.housecar.utils.GLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class App extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "App";
    private ArrayList<Setting> settings;
    /**
     * Assigned in onCreate; getInstance and getAppContext return null before that.
     */
    private static App instance;
    /**
     * Ordered oldest to newest; getTopActivity and finishAllActivitiesNoTop rely on the last
     * element being the newest.
     */
    private ArrayList<BaseActivity> activities;
    /**
     * Non-null means a server is known; BaseActivity checks this before taking over the volume
     * keys.
     */
    private String serverHost;

    private boolean isChangingVolByUser = false;

    /**
     * Raised in onActivityStarted, lowered in onActivityStopped; zero or below marks the app as in
     * background.
     */
    private int countActivity = 0;//运行状态的activity 数
    private boolean isEnterBackGround = false;
    private boolean needGo;


    /**
     * getDimension returns pixels as a float, truncated here, e.g. 120.6 becomes 120.
     */
    public int getLeftVolViewW() {
        return (int) getResources().getDimension(R.dimen.left_volume_view_w);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    public boolean isChangingVolByUser() {
        return isChangingVolByUser;
    }

    public void setChangingVolByUser(boolean changingVolByUser) {
        isChangingVolByUser = changingVolByUser;
    }

    public boolean isNeedGo() {
        return needGo;
    }

    public void setNeedGo(boolean needGo) {
        this.needGo = needGo;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "APP onCreate: ");


        registerActivityLifecycleCallbacks(this);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);

        settings = Setting.getSettings(this);

        // Set after settings load, so getInstance still returns null while Setting.getSettings
        // runs.
        instance = this;

        activities = new ArrayList<>();

    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
        GLog.i(TAG, "addActivity: " + activities);
    }

    public void rmActivity(BaseActivity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
        GLog.i(TAG, "rmActivity: remain activities = " + activities);
    }

    /**
     * The list is emptied at once instead of waiting for each onDestroy; the later rmActivity
     * calls then find nothing to remove.
     */
    public void finishAllActivities() {
        GLog.i(TAG, "finishAllActivities: " + activities);

        for (int i = 0; i < activities.size(); i++) {
            BaseActivity activity = activities.get(i);
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }

        }

        activities.clear();
    }

    /**
     * Matches fully qualified class names from getClass().getName(), so excepts needs entries like
     * "com.gh.housecar.activities.MainActivity". Finished activities are collected and removed
     * after the loop so indexes stay valid while iterating.
     */
    public void finishAllActivitiesExcept(List<String> excepts) {
        ArrayList<BaseActivity> finishs = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            BaseActivity activity = activities.get(i);
            boolean isExcept = false;
            for (int j = 0; j < excepts.size(); j++) {
                String except = excepts.get(j);
                if (except.equals(activity.getClass().getName())) {
                    isExcept = true;
                    break;
                }
            }
            if (!isExcept) {
                finishs.add(activity);
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.finish();
                }

            }
        }
        activities.removeAll(finishs);
    }

    /**
     * Finishes all but the last, top activity; the size - 1 bound makes an empty or one-item list
     * a no-op.
     */
    public void finishAllActivitiesNoTop() {
        ArrayList<BaseActivity> finishs = new ArrayList<>();
        for (int i = 0; i < activities.size() - 1; i++) {
            BaseActivity activity = activities.get(i);
            finishs.add(activity);
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        }

        activities.removeAll(finishs);
        GLog.i(TAG, "finishAllActivitiesNoTop: " + activities);
    }

    /**
     * Drops entries that are finishing or destroyed but whose rmActivity has not run yet.
     */
    private void rmDestroyedActivies() {
        ArrayList<BaseActivity> destroyedActivities = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            BaseActivity activity = activities.get(i);
            if (activity.isDestroyed() || activity.isFinishing()) {
                destroyedActivities.add(activity);
            }
        }

        activities.removeAll(destroyedActivities);
    }

    public BaseActivity getTopActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        } else {
            return null;
        }

    }

    /**
     * Compares exact runtime classes, so subclasses of clazz are not included; returns an empty
     * list when none match.
     */
    public ArrayList<BaseActivity> existActiviies(Class clazz) {
        rmDestroyedActivies();

        ArrayList<BaseActivity> existActivities = new ArrayList<>();
        for (int i = 0; i < activities.size(); i++) {
            BaseActivity activity = activities.get(i);
            if (activity.getClass() == clazz) {
                existActivities.add(activity);
            }
        }

        return existActivities;

    }


    public ArrayList<Setting> getSettings() {
        return settings;
    }

    /**
     * Returns the first setting whose activity equals activityName, skipping ones with no
     * activity; null if settings are missing or nothing matches.
     */
    public Setting getSetting(String activityName) {
        if (settings == null) {
            return null;
        }

        for (int i = 0; i < settings.size(); i++) {
            Setting setting = settings.get(i);
            String activity = setting.getActivity();
            if (activity == null) {
                continue;
            }
            if (activity.equals(activityName)) {
                return setting;
            }

        }

        return null;
    }

    /**
     * A null host is kept in memory but not saved, so the last IP stored in Preference remains.
     */
    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;

        if (serverHost == null) {
            return;
        }

        Preference.getInstance(this).setIpAddress(serverHost);
    }

    public String getServerHost() {
        return serverHost;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: " + activity.getClass().getName());

        Log.d(TAG, "onActivityCreated: " + isEnterBackGround);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted: " + activity.getClass().getName());
        countActivity++;
        // isEnterBackGround is cleared here, so the foreground broadcast is sent once per return
        // from background.
        if (isEnterBackGround && countActivity > 0) {

            Log.d(TAG, "onActivityStarted: 重新进入前台了...");

            isEnterBackGround = false;

            //发布进入前台广播
            Intent intent = new Intent("App enter foreground");
            sendBroadcast(intent);

        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: " + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused: " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: " + activity.getClass().getName());
        // Switching screens starts the new activity before the old one stops (count 2 then 1), so
        // only leaving the last visible activity reaches 0 and broadcasts background.
        countActivity--;
        if (countActivity <= 0) {
            Log.d(TAG, "onActivityStopped: 进入后台了...");
            isEnterBackGround = true;

            //发布进入后台广播
            Intent intent = new Intent("App enter background");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, ": " + activity.getClass().getName());

        // Destroying one of these three while in background is treated as leaving the app, so
        // counters, flags and the tracked list are reset for a fresh start in the same process.
        if (isEnterBackGround) {
            if (activity instanceof LanucherActivity || activity instanceof MainActivity || activity instanceof ConnectionActivity) {
                Log.d(TAG, "onActivityDestroyed: 退出应用了");
                isEnterBackGround = false;

                countActivity = 0;

                needGo = false;

                isChangingVolByUser = false;

                activities = new ArrayList<>();
            }


        }

    }
}
