/*
 * Describes one featured-section entry by integer title and image values plus a view type, which
 * is the only field with a setter.
 */
package com.gh.housecar.bean.rpc.music.featured;

/**
 * <pre>
 *     desc: 精选模块
 * </pre>
 */
public class FeaturedItem {
    /**
     * All three fields are public ints, so callers can also write title and img directly despite
     * the getters.
     */
    public int title;
    public int img;
    public int viewType;

    /**
     * Argument order is title, viewType, img, which differs from the field order, so swapped ints
     * compile silently.
     */
    public FeaturedItem(int title, int viewType, int img) {
        this.title = title;
        this.viewType = viewType;
        this.img = img;
    }

    public int getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public String toString() {
        return "FeaturedItem{" +
                "title='" + title + '\'' +
                ", viewType=" + viewType +
                ", img=" + img +
                '}';
    }
}
