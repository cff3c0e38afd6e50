/*
 * Builds a SourcesInfo, a Limits block plus a list of Source entries, from JSON text or from a
 * generic object re-serialized through Gson. isValid gates use on both parts being present.
 */
package com.gh.housecar.bean.rpc.music.File;

import android.text.TextUtils;

import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SourcesInfo {
    private static final String TAG = "SourcesInfo";
    private Limits limits;
    private ArrayList<Source> sources;

    public void setSources(ArrayList<Source> sources) {
        this.sources = sources;
    }

    public void setLimits(Limits limits) {
        this.limits = limits;
    }

    public ArrayList<Source> getSources() {
        return sources;
    }

    public Limits getLimits() {
        return limits;
    }

    @Override
    public String toString() {
        return "Source{" +
                "sources=" + sources +
                ", limits=" + limits +
                '}';
    }

    /**
     * Returns null for empty input or when Gson throws on malformed JSON, with the exception only
     * logged.
     */
    public static SourcesInfo fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, SourcesInfo.class);
        } catch (Exception e) {
            // json format exception
            GLog.e(TAG, "json parse exception : " + e);
        }
        return null;
    }

    /**
     * Converts a generic map tree, for example an untyped RPC result, into typed beans by writing
     * it to JSON and parsing it again; null goes through as "null" and comes back as null.
     */
    public static SourcesInfo fromJson(Object obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return SourcesInfo.fromJson(json);
    }

    /**
     * Both limits and sources must be non-null; an empty sources list still passes.
     */
    public static boolean isValid(SourcesInfo info) {
        if (info == null) {
            return false;
        }
        if (info.getLimits() == null) {
            return false;
        }
        return info.getSources() != null;
    }
}
