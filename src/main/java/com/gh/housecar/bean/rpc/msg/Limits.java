/*
 * Carries the paging range of a list reply. start is the first index and end is one past the last,
 * so end minus start is the count returned; for example, start 0 and end 40 give 40 items.
 */
package com.gh.housecar.bean.rpc.msg;

/**
 * 分页范围信息
 * {"start":0,"end":40,"total":40}
 */
public class Limits {

    private int start;

    // 不包含
    private int end;

    /**
     * total has no setter, so it only gets a value when the field is filled directly rather than
     * through this class's methods.
     */
    private int total;

    /**
     * set methods ================================================
     */
    public void setStart(int start) { this.start = start;}
    public void setEnd(int end) { this.end = end;}

    /**
     * get methods ================================================
     */
    public int getStart() { return start;}
    public int getEnd() { return end;}
    public int getTotal() { return total;}

    @Override
    public String toString() {
        return "Limits{" +
                "start=" + start +
                ", end=" + end +
                ", total=" + total +
                '}';
    }
}
