/*
 * Holds a playlist's type and integer id, with two type strings offered as known values; no method
 * checks that type matches either constant.
 */
package com.gh.housecar.bean.rpc.playllists;

public class Playlist {

    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";

    private String type;

    /**
     * Stays 0 until setPlaylistid is called.
     */
    private int playlistid;

    public void setType(String type) {
        this.type = type;
    }

    public void setPlaylistid(int playlistid) {
        this.playlistid = playlistid;
    }

    public String getType() {
        return type;
    }

    public int getPlaylistid() {
        return playlistid;
    }

    @Override
    public String toString() {
        return "Playlist{" +
                "type='" + type + '\'' +
                ", playlistid=" + playlistid +
                '}';
    }
}
