/*
 * Wraps a notification's params object but keeps only its data field; other params keys have no
 * field here.
 */
package com.gh.housecar.bean.rpc.note;

/**
 * 通知中的params属性, 只用到 data
 * {"data":{...},"sender":"Kodi","playerid":0}
 */
public class Params {

    public Data data;

    public Data getData() {return data;}

    @Override
    public String toString() {
        return "Params{" +
                "data=" + data +
                '}';
    }
}
