/*
 * Carries the repeat and shuffle values from a notification's property object, both as strings.
 */
package com.gh.housecar.bean.rpc.note;

/**
 *  对应通知data中的property字段
 *  {"jsonrpc":"2.0","method":"Player.OnPlay","params":{"data":{"item":{"id":31,"type":"song"},"player":{"playerid":0,"speed":1},"property":{"repeat":"off","shuffled":false}},"sender":"Kodi","playerid":0}}
 *
 */

public class Property {

    /**
     * Typed String although the sample sends a JSON boolean; Gson reads a boolean into a String
     * field as its text, so false arrives as "false".
     */
    private String shuffled;
    public String repeat;

    /**
     * set methods ================================================
     */
    public void setRepeat(String repeat) { this.repeat = repeat;}
    public void setShuffled(String shuffled) { this.shuffled = shuffled;}

    /**
     * get methods ================================================
     */
    public String getRepeat() {return repeat;}
    public String getShuffled() { return shuffled;}

    @Override
    public String toString() {
        // repeat is quoted but shuffled is not, so a null shuffled and the text "null" look the
        // same in logs.
        return "Property{" +
                "repeat='" + repeat + '\'' +
                ", shuffled=" + shuffled +
                '}';
    }
}
