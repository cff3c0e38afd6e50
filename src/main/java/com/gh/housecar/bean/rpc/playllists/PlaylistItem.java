/*
 * Describes one playlist entry and gives display-ready text for it: the album, artist and label
 * getters replace missing values with fallbacks, two of them read from the app's string resources
 * through App.getAppContext(). The other getters return fields unchanged, and the int fields
 * duration, id and track default to 0.
 */
package com.gh.housecar.bean.rpc.playllists;

import android.text.TextUtils;

import com.gh.housecar.App;
import com.gh.housecar.R;

public class PlaylistItem {

    private String album;

    /**
     * Several artist names may be stored; getArtist reduces them to a single string.
     */
    private String[] artist;

    private String file;

    private String title;

    private String label;

    private String thumbnail;

    private int duration;

    private int id;

    private int track;

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String[] artist) {
        this.artist = artist;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    /**
     * Needs the app context to be available. An empty or null album is overwritten in the field
     * itself with the songs resource string, so later calls and toString see that string too.
     */
    public String getAlbum() {
        if (TextUtils.isEmpty(album)) {
            album = App.getAppContext().getResources().getString(R.string.songs);
        }
        return album;
    }

    /**
     * Returns the first non-empty entry, so {"", "A", "B"} gives "A"; a null array, a zero-length
     * array or one holding only null or empty strings gives the unknow_artist resource string.
     * Unlike getAlbum, the field is left unchanged.
     */
    public String getArtist() {
        final String unknow_artist = App.getAppContext().getResources().getString(R.string.unknow_artist);
        if (artist == null) {
            return unknow_artist;
        }
        if (artist.length == 0) {
            return unknow_artist;
        }
        for (int i = 0; i < artist.length; i++) {
            final String str = artist[i];
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }
        return unknow_artist;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null or empty label falls back to title, which may itself be null.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(label)) {
            return title;
        }
        return label;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getTrack() {
        return track;
    }

    @Override
    public String toString() {
        return "PlaylistItem{" +
                "album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", file='" + file + '\'' +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", duration=" + duration +
                ", id=" + id +
                ", track=" + track +
                '}';
    }
}
