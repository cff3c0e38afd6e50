/*
 * Converts JSON text, or a generic object re-serialized through Gson, into an AlbumsInfo holding a
 * Limits block and a list of Album beans. isValid lets callers reject responses that lack either
 * part.
 */
package com.gh.housecar.bean.rpc.music.album;

import android.text.TextUtils;

import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AlbumsInfo {
    private static final String TAG = "AlbumsInfo";
    private Limits limits;
    private ArrayList<Album> albums;

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public Limits getLimits() {
        return limits;
    }

    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    public void setLimits(Limits limits) {
        this.limits = limits;
    }

    @Override
    public String toString() {
        return "AlbumsInfo{" +
                "limits=" + limits +
                ", albums=" + albums +
                '}';
    }

    /**
     * Returns null for empty input and when Gson throws while parsing, logging the exception
     * instead of passing it up.
     */
    public static AlbumsInfo fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, AlbumsInfo.class);
        } catch (Exception e) {
            // json format exception
            GLog.e(TAG, "json parse exception : " + e);
        }
        return null;
    }

    /**
     * Turns a generic object tree into typed beans via a JSON round trip; a null obj becomes
     * "null" and parses back to null.
     */
    public static AlbumsInfo fromJson(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return AlbumsInfo.fromJson(json);
    }

    /**
     * Passes only when albums and limits are both non-null; an empty album list is still valid.
     */
    public static boolean isValid(AlbumsInfo info) {
        if (info == null) {
            return false;
        }
        if (info.getAlbums() == null) {
            return false;
        }
        return info.getLimits() != null;
    }
}
