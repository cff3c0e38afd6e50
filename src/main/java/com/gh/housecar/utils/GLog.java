package com.gh.housecar.utils;

import android.util.Log;

import com.gh.housecar.BuildConfig;

/**
 * 日志封装: i/d 只在 debug 版本输出, e 总是输出。
 * 不依赖 App 实例, 可在 App.onCreate 之前以及任意线程调用。
 */
public class GLog {

    private static final boolean DEBUG = BuildConfig.DEBUG;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
