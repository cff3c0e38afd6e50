/*
 * Reads display metrics and platform dimensions from a Context's resources, converts between dp
 * and px with rounding, and measures an Activity's decor and content views.
 */
package com.gh.housecar.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和 dp/px 转换
 */
public class Display {

    public static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 当前方向的屏幕宽度(px)
     */
    public static int getWidthPixels(Context context) {
        return metrics(context).widthPixels;
    }

    public static float getWidthDps(Context context) {
        DisplayMetrics dm = metrics(context);
        // Pixels are divided by density; for example, 1080 px at density 2.75 gives about 392.7
        // dp, returned unrounded as a float.
        return dm.widthPixels / dm.density;
    }

    public static float getheightDps(Context context) {
        DisplayMetrics dm = metrics(context);
        return dm.heightPixels / dm.density;
    }

    public static int dp2Px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number; for
        // example, 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int px2Dp(Context context, float px) {
        // Uses the same rounding in reverse; for example, 100 px at density 2.75 is about 36.4,
        // which becomes 36.
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    // 系统 dimen, 没有时为 0
    private static int getSystemDimen(Context context, String name) {
        // Looks the name up among the platform's own dimen resources in the package "android";
        // getIdentifier returns 0 when there is no such resource.
        int resId = context.getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * DecorView 包括状态栏和导航栏, ContentView 不包括, 两者相比可判断有没有导航栏
     */
    public static int getDecorViewWidth(Activity activity) {
        // These view sizes stay 0 until the view has been laid out, so call these methods after
        // layout.
        return activity.getWindow().getDecorView().getWidth();
    }

    public static int getDecorViewHeight(Activity activity) {
        return activity.getWindow().getDecorView().getHeight();
    }

    public static int getContentViewWidth(Activity activity) {
        return activity.findViewById(android.R.id.content).getWidth();
    }

    public static int getContentViewHeight(Activity activity) {
        return activity.findViewById(android.R.id.content).getHeight();
    }
}
