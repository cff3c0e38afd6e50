/*
 * Holds a list of serial numbers and answers whether a given serial is on it; start and end are
 * strings the shown code only stores and returns.
 */
package com.gh.housecar.bean.setting;

import java.util.ArrayList;

public class BlackList {
    private String start;
    private String end;
    private ArrayList<String> list;

    /**
     * A null serial counts as listed, so an unknown serial is treated as blocked. Both sides are
     * trimmed and compared case-sensitively. A null or empty list matches nothing, and every entry
     * must be non-null, since each one is trimmed.
     */
    public boolean isIn(String deviceSN) {
        if( deviceSN == null) return true;

        if(list!= null && list.size() >0){
            for (int i=0;i<list.size();i++) {
                String sn = list.get(i);
                if (sn.trim().equals(deviceSN.trim())) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setList(ArrayList<String> lists) {
        list = lists;
    }

    @Override
    public String toString() {
        return "BlackList{" +
                "start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", list=" + list +
                '}';
    }
}
