package com.gh.housecar.rpc.ws;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Bound service holding one WebSocket client that speaks JSON-RPC 2.0 and forwards its events to a
 * single listener.
 */
public class WsServiceTestServer extends Service {

    private static final String TAG = "WsServiceTestServer";

    private WebSocketClient mClient;

    private static final String WS_MSG_KEY_METHOD = "method";
    private static final String WS_MSG_KEY_JSONRPC = "jsonrpc";
    private static final String WS_MSG_KEY_PARAMS = "params";
    private static final String WS_MSG_KEY_ID = "id";

    private Binder mBinder = new WsBinder();
    /**
     * Only one listener exists at a time. setListener replaces the previous one, and null silences
     * every callback.
     */
    private WsServiceListener listener = null;

    @Override
    public IBinder onBind(Intent intent) {
        GLog.i(TAG, "onBind: ");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GLog.i(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GLog.i(TAG, "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The probe ends with the service; its close is reported to no one.
        listener = null;
        if (mClient != null) {
            mClient.close();
        }
    }

    public class WsBinder extends Binder {

        public void setListener(WsServiceListener listener) {
            WsServiceTestServer.this.listener = listener;
        }

        public void close() {
            if (mClient != null) {
                mClient.close();
            }
        }

        /**
         * Connects asynchronously, and the outcome arrives later through onOpen or onError. If the
         * URI is malformed, the exception is caught before mClient is reassigned, so mClient keeps
         * its earlier value and the listener hears nothing. A client still open is closed first,
         * and only the current client reports to the listener.
         */
        public void connect(String uri, int connectTimeOut) {
            close();
            try {

                GLog.i(TAG, "connect: " + uri);

                mClient = new WebSocketClient(new URI(uri), new Draft_17(), null, connectTimeOut) {
                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        if (listener != null && mClient == this) {
                            listener.onOpen();
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        if (listener != null && mClient == this) {
                            listener.onMessage(message);
                        }
                    }

                    // Binary frames are dropped here, so the listener's onMessage(ByteBuffer) is
                    // never called.
                    @Override
                    public void onMessage(ByteBuffer bytes) {

                    }

                    @Override
                    public void onError(Exception ex) {
                        GLog.e(TAG, "onError: " + ex);
                        if (listener != null && mClient == this) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {

                        GLog.e(TAG, "onClose: " + reason);
                        if (listener != null && mClient == this) {
                            listener.onClose();
                        }
                    }

                    @Override
                    public void onWebsocketPong(WebSocket conn, Framedata framedata) {


                        super.onWebsocketPong(conn, framedata);
                    }
                };
                mClient.connect();

            } catch (Exception e) {
                GLog.e(TAG, "connect: Exception ");
            }
        }

        /**
         * Sends Settings.GetDeviceInfo with empty params. A null ID makes the id
         * "Settings.GetDeviceInfo".
         */
        public void getDeviceInfo(String ID) {

            HashMap<String, Object> params = new HashMap<>();

            sendMessage("Settings.GetDeviceInfo", ID, params);

        }

        /**
         * Builds and sends one JSON-RPC request, with params serialized as given. A send that
         * throws, including when connect() was never called, is logged and reported through
         * listener.onError when a listener is set.
         */
        public void sendMessage(String method, String ID, HashMap<String, Object> params) {
            HashMap<String, Object> mapMsg = new HashMap<>();

            mapMsg.put(WS_MSG_KEY_METHOD, method);
            mapMsg.put(WS_MSG_KEY_JSONRPC, "2.0");

            mapMsg.put(WS_MSG_KEY_PARAMS, params);

            String messageId = ID != null ? ID : method;

            mapMsg.put(WS_MSG_KEY_ID, messageId);

            Gson gson = new Gson();
            String jsonMessage = gson.toJson(mapMsg);

            // play time is polled often, keep it out of the log
            if (!messageId.equals("Player.GetPlayTime")) {
                // This log line is still reached for Player.GetPlayTime sent with an explicit ID,
                // because the check compares the id, not the method.
                GLog.d(TAG, "sendMessage: " + jsonMessage);
            }

            try {
                mClient.send(jsonMessage);
            } catch (Exception e) {

                GLog.e(TAG, "sendMessage: Exception " + e);

                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }
}
