/*
 * Groups a Limits object with the list of PlaylistItem entries, plus a separate bakStart int. The
 * setters keep the given references, so changes made to the list after setItems are visible
 * through getItems.
 */
package com.gh.housecar.bean.rpc.playllists;

import com.gh.housecar.bean.rpc.msg.Limits;

import java.util.ArrayList;

public class PlaylistInfo {

    private Limits limits;
    private ArrayList<PlaylistItem> items;

    /**
     * Left out of toString, so logs of this object never show it.
     */
    private int bakStart;

    public void setBakStart(int bakStart) {
        this.bakStart = bakStart;
    }

    public int getBakStart() {
        return bakStart;
    }

    public void setLimits(Limits limits) {
        this.limits = limits;
    }

    public void setItems(ArrayList<PlaylistItem> items) {
        this.items = items;
    }

    public Limits getLimits() {
        return limits;
    }

    public ArrayList<PlaylistItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "PlaylistInfo{" +
                "limits=" + limits +
                ", items=" + items +
                '}';
    }
}
