/*
 * Wraps a single boolean that callers set and read through its accessors, with two int constants
 * kept beside it as named codes; the boolean field is never compared with those constants here.
 */
package com.gh.housecar.bean.rpc;

public class BoolValue {
    public static final int AUTO_UPDATE_MEDIALIB_OFF = 0;
    public static final int AUTO_UPDATE_MEDIALIB_ON = 1;
    /**
     * Stays false until setValue is called, or until a reflection-based deserializer such as Gson
     * fills the field directly.
     */
    private boolean value;

    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Value{" +
                "value=" + value +
                '}';
    }
}
