/*
 * Carries a video stream list and a subtitle list for one item; when read through Gson the video
 * entries become StreamVideo objects.
 */
package com.gh.housecar.bean.rpc.video;

import java.util.ArrayList;

public class Streamdetails {

    private ArrayList<StreamVideo> video;
    /**
     * A raw list, so its elements have no declared type and must be cast by the reader.
     */
    private ArrayList subtitle;

    public void setVideo(ArrayList<StreamVideo> video) {
        this.video = video;
    }

    public ArrayList<StreamVideo> getVideo() {
        return video;
    }

    public ArrayList getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(ArrayList subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String toString() {
        return "Streamdetails{" +
                "subtitle=" + subtitle +
                ", video=" + video +
                '}';
    }
}
