/*
 * Wraps one page of artists with its Limits paging data and builds it from JSON with Gson. Callers
 * parse a JSON string, or first serialize an already decoded object back to JSON and parse that.
 * isValid then rejects results that lack either the list or the limits.
 */
package com.gh.housecar.bean.rpc.music.artist;

import android.text.TextUtils;

import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 艺术家列表信息对象
 * {"limits":{"end":18,"start":0,"total":18},
 *  "artists":[
 *       {"artist": "Anne Sofie Von Otter", "artistid": 37},
 *       {"artist": "Artist One", "artistid": 15},
 *       ...]}
 */
public class ArtistsInfo {
    private static final String TAG = "ArtistsInfo";

    /**
     * set methods ================================================
     */
    public void setArtists(ArrayList<Artist> artists) {this.artists = artists;}
    public void setLimits(Limits limits) {this.limits = limits;}

    /**
     * get methods ================================================
     */
    public ArrayList<Artist> getArtists() {return artists;}
    public Limits getLimits() {return limits;}

    @Override
    public String toString() {
        return "ArtistsInfo{" +
                "limits=" + limits +
                ", artists=" + artists +
                '}';
    }

    private Limits limits;
    private ArrayList<Artist> artists;



    /**
     ======================================================
     public methods
     ======================================================
     */
    public static ArtistsInfo fromJson(String jsonString){
        // Null or empty input returns null without parsing. Any exception thrown by Gson is logged
        // and also gives null, and the JSON literal null parses to null, so callers must always
        // handle a null result.
        if(TextUtils.isEmpty(jsonString))
            return null;

        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, ArtistsInfo.class);

        } catch (Exception e) {
            GLog.e(TAG,"json parse exception : "+e);
        }
        return null;
    }

    /**
     * Round-trips the object through Gson: it is turned into a JSON string and parsed as
     * ArtistsInfo, so its JSON form must use the keys artists and limits. A null object serializes
     * to the text null, which parses back to null.
     */
    public static ArtistsInfo fromJson(Object object){
        String jsonString = new Gson().toJson(object);
        return fromJson(jsonString);
    }

    /**
     * True only when the object, its artists list and its limits are all non-null; an empty
     * artists list still passes.
     */
    public static boolean isValid(ArtistsInfo artistsInfo){
        if(artistsInfo == null)
            return false;

        if(artistsInfo.getArtists() == null)
            return false;

        if(artistsInfo.getLimits() == null)
            return false;

        return true;
    }
}
