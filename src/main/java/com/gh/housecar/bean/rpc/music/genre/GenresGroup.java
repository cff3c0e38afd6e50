/*
 * Groups a list of Genre objects under one genre name, with integer title and icon values; it has
 * only getters and setters and no toString.
 */
package com.gh.housecar.bean.rpc.music.genre;

import java.util.ArrayList;

/**
 * 流派分组
 */
public class GenresGroup {

    // 标题资源id
    private int titleId;
    // 图标资源id
    private int iconId;
    // 流派名称
    private String genre;
    // 流派列表
    private ArrayList<Genre> genres;

    /**
     * get methods ================================================
     */
    public int getTitleId() { return titleId;}
    public int getIconId() {return iconId;}
    public String getGenre() {return genre;}
    /**
     * Returns the stored list itself, so a caller's changes show up in this group; the list is
     * null until setGenres is called.
     */
    public ArrayList<Genre> getGenres() { return genres;}

    /**
     * set methods ================================================
     */
    public void setTitleId(int titleId) {this.titleId = titleId;}
    public void setIconId(int iconId) {this.iconId = iconId;}
    public void setGenre(String genre) {this.genre = genre;}
    public void setGenres(ArrayList<Genre> genres) { this.genres = genres;}
}
