/*
 * Holds one artist entry as Gson-style fields with plain getters and setters. The label getter
 * replaces a missing or placeholder label with a localized unknown-artist string.
 */
package com.gh.housecar.bean.rpc.music.artist;

import android.text.TextUtils;

import com.gh.housecar.App;
import com.gh.housecar.R;

/**
 * 艺术家对象
 * {"artist": "Anne Sofie Von Otter", "artistid": 37}
 */
public class Artist {
    private String artist;          // 歌手名称
    private int artistid;           // 歌手id
    private String des;
    private String label;
    private String thumbnail;

    public String getArtist() { return artist;}
    public int getArtistid() { return artistid;}
    public String getDes() { return des;}

    /**
     * A null or empty label, or one containing the marker text, is overwritten in the field with
     * the app's unknown-artist string. The swap happens once, and later calls return the stored
     * string. The App context must be ready before the first call.
     */
    public String getLabel() {
        if(TextUtils.isEmpty(label)|| label.contains("[Missing Tag]"))
            label = App.getAppContext().getResources().getString(R.string.unknow_artist);
        return label;
    }

    public String getThumbnail() { return thumbnail;}


    // ================================================
    public void setArtist(String artist) {this.artist = artist;}
    public void setArtistid(int artistid) {this.artistid = artistid;}
    public void setDes(String des) {this.des = des;}
    public void setLabel(String label) {this.label = label;}
    public void setThumbnail(String thumbnail) {this.thumbnail = thumbnail;}


    @Override
    public String toString() {
        // Only artist and artistid are printed; label, des and thumbnail are left out.
        return "Artist{" +
                "artist='" + artist + '\'' +
                ", artistid=" + artistid +
                '}';
    }
}
