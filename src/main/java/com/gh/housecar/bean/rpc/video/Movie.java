/*
 * Holds one movie record: file, label, id, thumbnail, filename, a float rating and nested
 * Streamdetails. MoviesInfo builds instances through Gson, which matches JSON keys to these field
 * names, so renaming a field leaves it at its default without any error.
 */
package com.gh.housecar.bean.rpc.video;

public class Movie {

    private String file;
    private String label;
    private int movieid;
    /**
     * Null when the JSON has no streamdetails key; the video streams are reached through it.
     */
    private Streamdetails streamdetails;
    private String thumbnail;

    /**
     * Kept apart from file; both are plain strings and toString prints each.
     */
    private String filename;

    /**
     * Defaults to 0.0 when absent.
     */
    private float rating;

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "Movie{" +
                "file='" + file + '\'' +
                ", label='" + label + '\'' +
                ", movieid=" + movieid +
                ", streamdetails=" + streamdetails +
                ", thumbnail='" + thumbnail + '\'' +
                ", filename='" + filename + '\'' +
                ", rating=" + rating +
                '}';
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMovieid(int movieid) {
        this.movieid = movieid;
    }

    public void setStreamdetails(Streamdetails streamdetails) {
        this.streamdetails = streamdetails;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public int getMovieid() {
        return movieid;
    }

    public Streamdetails getStreamdetails() {
        return streamdetails;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
