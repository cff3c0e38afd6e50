/*
 * Turns JSON, or any object serialized to JSON first, into a Limits block plus a list of Movie
 * entries using Gson. fromJson returns null on empty input or failure, so isValid is the check to
 * run on its result before reading movies or limits.
 */
package com.gh.housecar.bean.rpc.video;

import android.text.TextUtils;

import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MoviesInfo {

    private static final String TAG = "MoviesInfo";
    private Limits limits;
    private ArrayList<Movie> movies;

    @Override
    public String toString() {
        return "MoviesInfo{" +
                "limits=" + limits +
                ", movies=" + movies +
                '}';
    }

    public void setLimits(Limits limits) {
        this.limits = limits;
    }

    public void setMovies(ArrayList<Movie> movies) {
        this.movies = movies;
    }

    public Limits getLimits() {
        return limits;
    }

    public ArrayList<Movie> getMovies() {
        return movies;
    }

    public static MoviesInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // A new Gson is made per call; any parse exception is logged and turns into a null return.
        try {
            final Gson g = new Gson();
            return g.fromJson(json, MoviesInfo.class);
        } catch (Exception e) {
            GLog.e(TAG, "json parse exception : " + e);
        }
        return null;
    }

    public static MoviesInfo fromJson(Object obj) {
        final Gson gson = new Gson();
        return fromJson(gson.toJson(obj));
    }

    /**
     * Null info, null movies or null limits all give false; an empty movies list still passes.
     */
    public static boolean isValid(MoviesInfo info) {
        if (null == info) {
            return false;
        }
        if (null == info.getMovies()) {
            return false;
        }

        if (null == info.getLimits()) {
            return false;
        }

        return true;
    }
}
