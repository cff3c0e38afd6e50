/*
 * Holds the song details carried in a notification while audio plays over Bluetooth; the fields
 * are public and filled directly, and any that are absent stay null.
 */
package com.gh.housecar.bean.rpc.note;

/**
 * 通知data中的item字段, 蓝牙播放时的歌曲信息
 * {"item":{"title":"...","album":"...","artist":"..."}}
 */
public class BTItem {

    public String title;

    public String album;

    public String artist;

    @Override
    public String toString() {
        return "BTItem{" +
                "title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                '}';
    }
}
