/*
 * Plain holder for a video entry's file, thumbnail, label, title and type strings plus its
 * Streamdetails, with setters, getters and a toString that prints all six fields.
 */
package com.gh.housecar.bean.rpc.video;

public class VideoItem {

    private String file;
    private String thumbnail;
    private String label;
    private String title;
    private String type;

    /**
     * Null until set; resolution data sits one level deeper, in Streamdetails.getVideo, where each
     * StreamVideo can rank its size with getHighFormat.
     */
    private Streamdetails streamdetails;

    public void setFile(String file) {
        this.file = file;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStreamdetails(Streamdetails streamdetails) {
        this.streamdetails = streamdetails;
    }

    public String getFile() {
        return file;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Unlike PlaylistItem.getLabel there is no fallback, so this returns null when label was never
     * set, even if title is present.
     */
    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Streamdetails getStreamdetails() {
        return streamdetails;
    }

    @Override
    public String toString() {
        return "VideoItem{" +
                "file='" + file + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", label='" + label + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", streamdetails=" + streamdetails +
                '}';
    }
}
