/*
 * Top-level JSON-RPC notification with method name, protocol version and params. fromJson turns a
 * raw message string into a Note; then method tells what the message means, and params carries the
 * sender, player id and data payload.
 */
package com.gh.housecar.bean.rpc.note;

import android.text.TextUtils;

import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

/**
 * 接收到的消息对应的实体类
 *
 * <pre>
 * Note{
 *    // 消息方法名
 *    method='Player.OnStop',
 *    // 协议版本号
 *    jsonrpc='2.0',
 *    // 消息参数内容
 *    params=Params{
 *       data=Data{null},
 *       sender='Kodi',
 *       playerid=0}
 *    }
 * </pre>
 */
public class Note {
    private static final String TAG = "Note";

    /**
     * Public and null until set by Gson or setMethod; compare it by string equality with names
     * such as "Player.OnStop".
     */
    public String method;

    public String jsonrpc;

    public Params params;

    /**
     * set methods ================================================
     */
    public void setMethod(String method) {this.method = method;}
    public void setJsonrpc(String jsonrpc) {this.jsonrpc = jsonrpc;}
    public void setParams(Params params) {this.params = params;}

    /**
     * get methods ================================================
     */
    public String getMethod() {return method;}
    public String getJsonrpc() {return jsonrpc;}
    public Params getParams() {return params;}

    /**
     * toString ================================================
     */
    @Override
    public String toString() {
        return "Note{" +
                "method='" + method + '\'' +
                ", jsonrpc='" + jsonrpc + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * Returns null for null or empty text and for any parse exception, which is logged under TAG.
     * Valid JSON with unknown keys still parses, since Gson ignores them, and fields with no
     * matching key stay null.
     */
    public static Note fromJson(String jsonString){
        if(TextUtils.isEmpty(jsonString))
            return null;

        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, Note.class);
        } catch (Exception e) {
            GLog.e(TAG,"json parse exception : "+e);
        }
        return null;
    }
}
