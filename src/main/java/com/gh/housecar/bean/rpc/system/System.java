/*
 * Parses a screen-on flag from JSON with Gson, either from a string or from any object serialized
 * to JSON first; empty input or a parse error yields null.
 */
package com.gh.housecar.bean.rpc.system;

import android.text.TextUtils;

import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

/**
 * Within this package the simple name System refers to this class, not java.lang.System.
 */
public class System {

    private static final String TAG = "system";
    /**
     * Gson fills this by field name, so it must stay spelled as the JSON key.
     */
    private boolean isscreenon;

    public boolean isScreenOn() {
        return isscreenon;
    }

    public void setScreenOn(boolean screenOn) {
        isscreenon = screenOn;
    }

    public static System fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            final Gson g = new Gson();
            return g.fromJson(json, System.class);
        } catch (Exception e) {
            GLog.e(TAG, "json parse exception : " + e);
        }
        return null;
    }

    public static System fromJson(Object obj) {
        final Gson gson = new Gson();
        return fromJson(gson.toJson(obj));
    }


    @Override
    public String toString() {
        return "system{" +
                "isscreenon=" + isscreenon +
                '}';
    }
}
