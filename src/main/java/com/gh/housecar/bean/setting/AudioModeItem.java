/*
 * Holds one row of the sound mode list: a number, an optional name and a selected flag. All three
 * are set after construction through setters and start as 0, null and false.
 */
package com.gh.housecar.bean.setting;

/**
 * 音效选择列表的一行: 序号行(name 为 null)或名称行
 */
public class AudioModeItem {

    private int no;

    private String name;

    private boolean selected;

    public void setNo(int no) {
        this.no = no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        // The flag belongs to this row only; nothing here clears it on other rows, so keeping a
        // single selection is up to whoever sets it.
        this.selected = selected;
    }

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return "AudioModeItem{" +
                "no=" + no +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }
}
