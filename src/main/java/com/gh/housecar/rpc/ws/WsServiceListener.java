/*
 * Empty default websocket callbacks; subclasses override only those they need, with text and
 * binary messages kept separate.
 */
package com.gh.housecar.rpc.ws;

import java.nio.ByteBuffer;

public abstract class WsServiceListener {

    public void onOpen() {
    }

    public void onError() {

    }

    public void onClose() {

    }

    public void onMessage(String msg) {

    }

    public void onMessage(ByteBuffer bytes) {

    }
}
