/*
 * Holds one media source entry as a path and a display label, with type names for music and video
 * kept as constants.
 */
package com.gh.housecar.bean.rpc.music.File;

public class Source {
    /**
     * Plain strings; nothing in this class compares them against its fields.
     */
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_VIDEO = "video";
    private String file;
    private String label;

    public void setFile(String file) {
        this.file = file;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "Source{" +
                "file='" + file + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
