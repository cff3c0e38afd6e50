/*
 * Describes one entry of a file listing, either a directory or a file, with label, size, offset
 * and thumbnail. getFileName derives a display name from the file path and the filetype constants.
 */
package com.gh.housecar.bean.rpc.music.File;

public class File {
    /**
     * Compared with filetype through case-sensitive equals in getFileName.
     */
    public static final String TYPE_DIR = "directory";
    public static final String TYPE_FILE = "file";
    public static final String MEDIA_TYPE_SONG = "song";
    public static final String MEDIA_TYPE_MOVIE = "movie";

    private String filetype;
    private String file;
    private String label;
    private String id;
    private String type;
    private int startOffset;
    private float size;
    /**
     * Only set through setFileName and printed by toString; getFileName computes its result from
     * file and does not read this field.
     */
    private String fileName;
    private boolean ismaintitle;
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean ismaintitle() {
        return ismaintitle;
    }

    /**
     * Needs filetype to be non-null, because equals is called on it. A backslash anywhere in the
     * path makes backslash the separator, otherwise slash is used.
     */
    public String getFileName() {
        if (filetype.equals(TYPE_FILE)) {
            int index = file.lastIndexOf("\\");
            if (index < 0) {
                index = file.lastIndexOf("/");
            }
            // If no separator is found the index is -1, so the whole path is returned;
            // "C:\music\a.mp3" gives "a.mp3".
            return file.substring(index+1);
        } else if (filetype.equals(TYPE_DIR)) {
            int index = file.lastIndexOf("\\");
            String temp;
            if (index < 0) {
                index = file.lastIndexOf("/");
                // Expects a directory path with a trailing separator: "/mnt/music/" is cut to
                // "/mnt/music" and then yields "music".
                temp = file.substring(0, index);
                index = temp.lastIndexOf("/");
            } else {
                temp = file.substring(0, index);
                index = temp.lastIndexOf("\\");
            }
            return temp.substring(index+1);
        }
        // Any other filetype gives an empty name.
        return "";
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public float getSize() {
        return size;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "File{" +
                "filetype='" + filetype + '\'' +
                ", file='" + file + '\'' +
                ", label='" + label + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", startOffset=" + startOffset +
                ", size=" + size +
                ", fileName='" + fileName + '\'' +
                ", ismaintitle=" + ismaintitle +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
