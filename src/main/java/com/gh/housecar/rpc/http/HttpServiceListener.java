/*
 * Empty default hooks let subclasses override only the callbacks they need.
 */
package com.gh.housecar.rpc.http;

public abstract class HttpServiceListener {

    public void onResponse(String response) {

    }

    public void onFailure() {

    }
}
