/*
 * Reports whether Wi-Fi is on and whether the phone's hotspot is on, both through the
 * application's WifiManager; a missing WifiManager reads as off.
 */
package com.gh.housecar.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Wi-Fi 和手机热点状态
 */
public class Wifi {

    private static final String TAG = "Wifi";

    // 用 Application 的 WifiManager, 避免持有 Activity
    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiOpen(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * 手机热点是否打开。isWifiApEnabled 是隐藏接口, 只能反射调用, 失败时当作没打开。
     */
    public static boolean isApOpened(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return false;
        }

        try {
            // The method is looked up by name at run time. If the lookup or the call throws, the
            // catch logs it and the answer falls through to false.
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            GLog.e(TAG, "isApOpened: " + e);
        }
        return false;
    }
}
