/*
 * Mutable holder for a playback state: a repeat mode string, a shuffle flag, a speed and a
 * position, each set and read through plain accessors and printed by toString.
 */
package com.gh.housecar.bean.rpc.player;

public class PlayState {

    /**
     * Candidate values for the repeat field; setRepeat does not check against them, so any string
     * can be stored.
     */
    public static final String REPEATE_OFF = "off";
    public static final String REPEATE_ALL = "all";
    public static final String REPEATE_ONE = "one";

    public static final String SHUFFLE     = "shuffle";

    /**
     * Stays null until setRepeat is called, and toString then prints 'null'.
     */
    private String repeat;
    private boolean shuffled;
    private int speed;
    private int position;

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }



    public String getRepeat() {
        return repeat;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public int getSpeed() {
        return speed;
    }



    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "PlayState{" +
                "repeat='" + repeat + '\'' +
                ", shuffled=" + shuffled +
                ", speed=" + speed +
                ", position=" + position +
                '}';
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
