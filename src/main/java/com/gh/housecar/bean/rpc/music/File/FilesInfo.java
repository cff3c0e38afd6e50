/*
 * Turns JSON, or an already-parsed generic object, into a FilesInfo holding a Limits block and a
 * list of File entries. isValid then checks that both parts came through before callers use them.
 */
package com.gh.housecar.bean.rpc.music.File;

import android.text.TextUtils;

import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FilesInfo {
    private static final String TAG = "FilesInfo";
    private Limits limits;
    private ArrayList<File> files;

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public void setLimits(Limits limits) {
        this.limits = limits;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public Limits getLimits() {
        return limits;
    }

    @Override
    public String toString() {
        return "FilesInfo{" +
                "limits=" + limits +
                ", files=" + files +
                '}';
    }

    /**
     * Returns null for empty input or when Gson throws while parsing.
     */
    public static FilesInfo fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, FilesInfo.class);
        } catch (Exception e) {
            // json format exception
            GLog.e(TAG, "json parse exception : " + e);
        }
        return null;
    }

    /**
     * Round-trips the object through JSON so a generic map tree becomes typed beans. A null obj
     * serializes to the text "null", which Gson parses back to null.
     */
    public static FilesInfo fromJson(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return fromJson(json);
    }

    /**
     * Requires both limits and files to be non-null; an empty files list still counts as valid.
     */
    public static boolean isValid(FilesInfo info) {
        if (info == null) {
            return false;
        }
        if (info.getLimits() == null) {
            return false;
        }
        return info.getFiles() != null;
    }
}
