/*
 * Parses a JSON-RPC message with Gson into a Msg holding the id, jsonrpc version, method and an
 * untyped result. Because result is declared as Object, callers get Gson's generic maps, lists,
 * strings and doubles, which can be passed to the typed fromJson(Object) converters to get beans.
 */
package com.gh.housecar.bean.rpc.msg;

import android.text.TextUtils;

import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

public class Msg {
    private static final String  TAG = "Msg";
    public String id;
    public String jsonrpc;
    /**
     * Declared as Object, so Gson fills it with generic containers, and any typed view has to be
     * built by re-serializing it.
     */
    public Object result;
    public String method;

    public String getId() {
        return id;
    }

    public String getJsonrpc() {
        return jsonrpc;
    }

    public Object getResult() {
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "Msg{" +
                "id='" + id + '\'' +
                ", jsonrpc='" + jsonrpc + '\'' +
                ", result=" + result +
                ", method='" + method + '\'' +
                '}';
    }

    /**
     * Returns null for null or empty input and when Gson throws on malformed text, so callers must
     * null-check the result.
     */
    public static Msg fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, Msg.class);
        } catch (Exception e) {
            // json format exception
            GLog.e(TAG, "json parse exception : " + e);
        }
        return null;
    }
}
