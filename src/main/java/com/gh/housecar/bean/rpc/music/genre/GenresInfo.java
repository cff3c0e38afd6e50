/*
 * Holds one page of genres with its Limits paging data, matching the JSON reply in the class
 * comment. Unlike the artist and song wrappers, it has no fromJson or isValid helper.
 */
package com.gh.housecar.bean.rpc.music.genre;

import com.gh.housecar.bean.rpc.msg.Limits;

import java.util.ArrayList;

/**
 * 流派信息
 * {"limits":{"end":40,"start":0,"total":40},
 *  "genres":[
 *       {"genreid":1,"label":"Pop","title":"Pop","thumbnail":""},
 *       ...]}
 */
public class GenresInfo {

    private Limits limits;
    private ArrayList<Genre> genres;

    /**
     * get methods ================================================
     */
    public ArrayList<Genre> getGenres() { return genres;}
    public Limits getLimits() {return limits;}

    /**
     * set methods ================================================
     */
    public void setGenres(ArrayList<Genre> genres) {this.genres = genres;}
    public void setLimits(Limits limits) {this.limits = limits;}

    /**
     * toString ================================================
     */
    @Override
    public String toString() {
        // Uses Limits' own toString and the list's, which in turn calls Genre.toString for each
        // element.
        return "GenresInfo{" +
                "limits=" + limits +
                ", genres=" + genres +
                '}';
    }
}
