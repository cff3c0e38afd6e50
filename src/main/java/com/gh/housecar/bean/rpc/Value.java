/*
 * Wraps a single int value read and written through its accessors, with named int codes kept
 * alongside as constants for callers to compare against.
 */
package com.gh.housecar.bean.rpc;

public class Value {
    public static final int POWERON_CONTINUE_OFF = 0;
    public static final int POWERON_CONTINUE_GO = 3;
    /**
     * Starts at 0, which equals POWERON_CONTINUE_OFF, until it is set.
     */
    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Value{" +
                "value=" + value +
                '}';
    }
}
