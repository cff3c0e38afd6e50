/*
 * Represents one song from a song list or detail reply. It has ids, arrays of genre and artist ids
 * and names, duration, play count, track number, file path and display strings. Fields are filled
 * by Gson or the setters. The album getter falls back to a localized string when no album name is
 * present.
 */
package com.gh.housecar.bean.rpc.music.song;

import android.text.TextUtils;

import com.gh.housecar.App;
import com.gh.housecar.R;

import java.util.Arrays;

/**
 * 歌曲对象
 */
public class Song {

    // 对应的字段
    /*
    *  {"songid":8,"label":"I Want To Get Inside","title":"I Want To Get Inside","thumbnail":""},
    *  {"songid":9,"label":"Wont Get Fooled Again","title":"Wont Get Fooled Again","thumbnail":""},
    *  {"album":"Pigs (Three Different Ones)","albumid":3,"artist":["Pink Floyd"],"file":"smb://...
    * */
    private int albumid;
    private int songid;
    /**
     * genreid and artistid hold every id the reply lists; they stay null when the reply omits
     * them.
     */
    private int[] genreid;
    private int[] artistid;
    private int duration;
    private int playcount;
    private String file;
    private String title;
    private String label;
    private String thumbnail;
    private int track;
    /**
     * Artist names arrive as a JSON array, as in the sample; the field stays null when the reply
     * has none.
     */
    private String[] artist;
    private String album;

    /**
     * get methods ================================================
     */
    public int getAlbumid() {return albumid;}
    public int getSongid() {return songid;}
    /**
     * Return the stored arrays themselves, so callers that modify them change this song.
     */
    public int[] getGenreid() {return genreid;}
    public int[] getArtistid() { return artistid;}
    public int getDuration() {return duration;}
    public int getTrack() {return track;}
    public String[] getArtist() { return artist;}
    /**
     * A null or empty album is replaced in the field with the app's songs string. The swap
     * persists, so toString afterwards shows that string instead of null. The App context must be
     * ready.
     */
    public String getAlbum() {
        if(TextUtils.isEmpty(album)) {
            album = App.getAppContext().getResources().getString(R.string.songs);
        }
        return album;
    }
    public int getPlaycount() { return playcount;}
    public String getFile() {return file;}
    public String getTitle() {return title;}
    public String getLabel() {return label;}
    public String getThumbnail() {return thumbnail;}

    /**
     * set methods ================================================
     */
    public void setAlbumid(int albumid) {this.albumid = albumid;}
    public void setSongid(int songid) { this.songid = songid;}
    public void setGenreid(int[] genreid) { this.genreid = genreid;}
    public void setArtistid(int[] artistid) { this.artistid = artistid;}
    public void setDuration(int duration) {this.duration = duration;}
    public void setTrack(int track) {this.track = track;}
    public void setArtist(String[] artist) {this.artist = artist;}
    public void setAlbum(String album) {this.album = album;}
    public void setPlaycount(int playcount) {this.playcount = playcount;}
    public void setFile(String file) {this.file = file;}
    public void setTitle(String title) {this.title = title;}
    public void setLabel(String label) {this.label = label;}
    public void setThumbnail(String thumbnail) {this.thumbnail = thumbnail;}

    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their contents print; a null array prints as null.
        return "Song{" +
                "albumid=" + albumid +
                ", songid=" + songid +
                ", genreid=" + Arrays.toString(genreid) +
                ", artistid=" + Arrays.toString(artistid) +
                ", duration=" + duration +
                ", track=" + track +
                ", artist=" + Arrays.toString(artist) +
                ", album='" + album + '\'' +
                ", playcount=" + playcount +
                ", file='" + file + '\'' +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
