/*
 * Reads and writes named values in a private SharedPreferences file called "housecar". The stored
 * values are the server address and port, resolution, search history and assigns, screen
 * direction, and an ignored update version. getInstance lazily creates one shared object, but the
 * constructor is public, so other instances reading the same file can also exist. Each typed
 * accessor goes through the generic setValue or getValue overloads.
 */
package com.gh.housecar.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    private final static String TAG = "Preference";

    /**
     * Set on the first getInstance call; the Context passed in later calls is ignored.
     */
    private static Preference mPreference = null;
    private SharedPreferences mSharedPreferences;
    /**
     * A single editor is reused for every write, and each put is committed right away.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    /**
     * These strings are the stored names, so renaming one makes values saved under the old name
     * unreachable.
     */
    private static final String KEY_IP = "ip address";
    private static final String KEY_PORT = "port";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_SEARCH_HISTORY = "search history";
    private static final String KEY_SEARCH_ASSIGNS = "search assignS";
    private static final String KEY_SCREEN_DIRECTION="screen direction";
    private static final String KEY_UPDATE_IGNORE_VER="update ignore ver";

    public Preference(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("housecar", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static Preference getInstance(Context context) {
        if (mPreference == null) {
            mPreference = new Preference(context);
        }
        return mPreference;
    }

    public String getValue(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        // commit() writes to storage synchronously before returning.
        mEditor.putString(key, value).commit();
    }

    /**
     * A key must be read with the same type it was written with, because getInt on a String value
     * throws ClassCastException.
     */
    public int getValue(String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    public void setValue(String key, int value) {
        mEditor.putInt(key, value).commit();
    }

    public void setIpAddress(String ip) {
        setValue(KEY_IP, ip);
    }
    public String getIpAddress(String defaultValue) {
        return getValue(KEY_IP, defaultValue);
    }

    /**
     * The port is stored as a String, not an int.
     */
    public void setPort(String port) {
        setValue(KEY_PORT, port);
    }

    public String getPort(String defaultValue) {
        return getValue(KEY_PORT, defaultValue);
    }

    public String getResolution(String defaultValue) {
        return getValue(KEY_RESOLUTION, defaultValue);
    }

    public void setResolution(String value) {
        setValue(KEY_RESOLUTION, value);
    }

    public void setSearchHistory(String value) {
        setValue(KEY_SEARCH_HISTORY, value);
    }

    public String getSearchHistory(String defaultValue) {
        return getValue(KEY_SEARCH_HISTORY, defaultValue);
    }

    public String getSearchAssigns(String defaultValue) {
        return getValue(KEY_SEARCH_ASSIGNS, defaultValue);
    }

    public void setSearchAssigns(String value) {
        setValue(KEY_SEARCH_ASSIGNS, value);
    }

    public int getScreenDirection(int defaultValue) {
        return getValue(KEY_SCREEN_DIRECTION, defaultValue);
    }
    public void setScreenDirection(int value) {
        setValue(KEY_SCREEN_DIRECTION, value);
    }

    public void setIgnoreUpdateVer(String value){
        setValue(KEY_UPDATE_IGNORE_VER, value);
    }

    /**
     * Takes no default argument and returns an empty string when no value has been saved.
     */
    public String getIgnoreUpdateVer(){
        return getValue(KEY_UPDATE_IGNORE_VER, "");
    }

}
