/*
 * Value holder pairing a type string with an integer playerid; setters fill it, getters read it
 * back and toString prints both.
 */
package com.gh.housecar.bean.rpc.player;

public class Player {

    private String type;

    /**
     * Defaults to 0 until setPlayerid runs.
     */
    private int playerid;

    public void setType(String type) {
        this.type = type;
    }

    public void setPlayerid(int playerid) {
        this.playerid = playerid;
    }

    public String getType() {
        return type;
    }

    public int getPlayerid() {
        return playerid;
    }

    @Override
    public String toString() {
        return "Player{" +
                "type='" + type + '\'' +
                ", playerid=" + playerid +
                '}';
    }
}
