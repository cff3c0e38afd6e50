/*
 * Wraps one page of songs with Limits paging data and builds it from JSON with Gson. Input is
 * either a string or an already decoded object that is serialized again first. isValid then checks
 * that both the list and the limits came through.
 */
package com.gh.housecar.bean.rpc.music.song;

import android.text.TextUtils;

import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 歌曲信息
 * {"limits":{"end":40,"start":0,"total":40},
 *   "songs":[
 *          {"songid":8,"label":"I Want To Get Inside","title":"I Want To Get Inside","thumbnail":""},
 *          {"songid":9,"label":"Wont Get Fooled Again","title":"Wont Get Fooled Again","thumbnail":""},
 *          ...]}
 */
public class SongsInfo {
    private static final String TAG = "SongsInfo";

    /**
     * set methods ================================================
     */
    public void setSongs(ArrayList<Song> songs) { this.songs = songs;}
    public void setLimits(Limits limits) {this.limits = limits;}

    /**
     * get methods ================================================
     */
    public ArrayList<Song> getSongs() { return songs;}
    public Limits getLimits() {return limits;}

    /**
     * Paging range of this page within the full result, as in the start, end and total sample.
     */
    private Limits limits;        // 分页范围信息
    private ArrayList<Song> songs;

    @Override
    public String toString() {
        return "SongsInfo{" +
                "limits=" + limits +
                ", songs=" + songs +
                '}';
    }

    /**
     ======================================================
     public methods
     ======================================================
     */
    public static SongsInfo fromJson(String jsonString){
        // Null or empty input returns null without parsing. Malformed JSON or a type mismatch
        // throws inside Gson; that is logged and also gives null, so every caller must handle
        // null.
        if(TextUtils.isEmpty(jsonString))
            return null;

        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, SongsInfo.class);

        } catch (Exception e) {
            GLog.e(TAG,"json parse exception : "+e);
        }
        return null;
    }

    /**
     * A null object serializes to the JSON text null, which Gson parses back to null, so null
     * input also returns null.
     */
    public static SongsInfo fromJson(Object object){
        String jsonString = new Gson().toJson(object);
        return fromJson(jsonString);
    }

    /**
     * Checks limits before songs; either one missing gives false, while an empty songs list is
     * still valid.
     */
    public static boolean isValid(SongsInfo songsInfo){
        if(songsInfo == null)
            return false;

        if(songsInfo.getLimits() == null)
            return false;

        if(songsInfo.getSongs() == null)
            return false;

        return true;
    }
}
