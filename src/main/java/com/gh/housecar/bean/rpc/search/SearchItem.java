/*
 * Holds one row of the search results list: either a group header built with a view type, or a
 * wrapped result object with a title.
 */
package com.gh.housecar.bean.rpc.search;

/**
 * 搜索结果列表的一行: 分组标题, 或包装一个搜索结果(Movie/Artist/Album/Song)
 */
public class SearchItem {

    private String title;

    private int viewType;

    // 分组标题时为 null
    public Object item;

    /**
     * 分组标题
     */
    public SearchItem(String title, int viewType) {
        this.title = title;
        this.viewType = viewType;
    }

    /**
     * 搜索结果
     */
    public SearchItem(String title, Object item) {
        // viewType keeps its default of 0 for rows built this way, and getTitle serves both kinds
        // of row.
        this.title = title;
        this.item = item;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "SearchItem{" +
                "title='" + title + '\'' +
                ", viewType=" + viewType +
                ", item=" + item +
                '}';
    }
}
