/*
 * Models one music genre as parsed from a genre list reply, with id, title, label and thumbnail
 * fields and plain accessors. The string constants name seven genres as plain text; nothing in
 * this class compares them with the fields.
 */
package com.gh.housecar.bean.rpc.music.genre;

/**
 * 音乐流派
 */
public class Genre {
    /**
     * The constants are case-sensitive, so equals against a label such as "pop" would not match
     * POP.
     */
    public static final String POP              = "Pop";
    public static final String CLASSICAL        = "Classical";
    public static final String ROCK             = "Rock";
    public static final String JAZZ             = "Jazz";
    public static final String BLUES            = "Blues";
    public static final String BALLAD           = "Ballad";
    public static final String ELECTRONIC       = "Electronic";

    // 对应的字段
    /*"genres":[
            {"genreid":1,"label":"Pop","title":"Pop","thumbnail":""},
            {"genreid":1,"label":"Rock","title":"Rock","thumbnail":""},
            {"genreid":1,"label":"Jazz","title":"Jazz","thumbnail":""},
            ...]*/
    private int genreid;
    /**
     * title and label are separate strings; in the sample reply both hold the same genre name.
     */
    private String title;
    private String label;
    private String thumbnail;

    /**
     * get methods ================================================
     */
    public int getGenreid() { return genreid;}
    public String getTitle() {return title;}
    public String getLabel() { return label;}
    public String getThumbnail() {return thumbnail;}

    /**
     * set methods ================================================
     */
    public void setGenreid(int genreid) { this.genreid = genreid;}
    public void setTitle(String title) { this.title = title;}
    public void setLabel(String label) { this.label = label;}
    public void setThumbnail(String thumbnail) {this.thumbnail = thumbnail;}

    /**
     * toString ================================================
     */
    @Override
    public String toString() {
        // Prints every field, with the strings quoted, so a null field shows as 'null' inside
        // quotes.
        return "Genre{" +
                "genreid=" + genreid +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
