/*
 * Models an album as ids, text fields, artist and genre arrays, and an optional song list. Its
 * getters replace missing artist or label data with localized app strings, so they rely on the App
 * context being available whenever they are called.
 */
package com.gh.housecar.bean.rpc.music.album;

import android.text.TextUtils;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.music.song.Song;

import java.util.ArrayList;
import java.util.Arrays;

public class Album {

    private int albumid;
    private int[] artistid;
    /**
     * Not filled by any setter other than setSongs and not printed by toString.
     */
    private ArrayList<Song> songs;

    private String title;
    private String albumlabel;
    private String[] artist;
    private String des;
    private String[] genre;
    private String label;
    private String thumbnail;

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbumid(int albumid) {
        this.albumid = albumid;
    }

    public void setAlbumlabel(String albumlabel) {
        this.albumlabel = albumlabel;
    }

    public void setArtist(String[] artist) {
        this.artist = artist;
    }

    public void setArtistid(int[] artistid) {
        this.artistid = artistid;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setGenre(String[] genre) {
        this.genre = genre;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getAlbumid() {
        return albumid;
    }

    public String getAlbumlabel() {
        return albumlabel;
    }

    /**
     * Picks the first non-empty artist entry. If that entry contains "[Missing Tag]", the
     * unknown-artist string is returned and later entries are not checked, so {"", "[Missing
     * Tag]", "X"} yields unknown. A null or empty array also yields unknown.
     */
    public String getArtist() {
        // Looked up on every call, even when a real artist name is returned.
        String unknowArtist = App.getAppContext().getResources().getString(R.string.unknow_artist);
        if (artist != null && artist.length > 0) {
            for (int i = 0; i < artist.length; i++) {
                String s = artist[i];
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (s.contains("[Missing Tag]")) {
                    return unknowArtist;
                }
                return s;
            }
        }
        return unknowArtist;
    }

    public int[] getArtistid() {
        return artistid;
    }

    public String getDes() {
        return des;
    }

    public String[] getGenre() {
        return genre;
    }

    /**
     * Lazily stores the localized songs string in label when it is null or empty. After the first
     * call, toString and later reads show the replacement rather than the empty value.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(this.label)) {
            this.label = App.getAppContext().getResources().getString(R.string.songs);
        }
        return label;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "Album{" +
                "title='" + title + '\'' +
                ", albumid=" + albumid +
                ", albumlabel='" + albumlabel + '\'' +
                ", artist=" + Arrays.toString(artist) +
                ", artistid=" + Arrays.toString(artistid) +
                ", des='" + des + '\'' +
                ", genre=" + Arrays.toString(genre) +
                ", label='" + label + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
