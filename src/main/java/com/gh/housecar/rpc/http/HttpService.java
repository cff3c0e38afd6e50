/*
 * Sends JSON-RPC 2.0 requests over HTTP to the host address kept in Preference, then hands each
 * reply to every registered listener. Clients bind to get an HttpBinder and call its methods. The
 * playlist methods turn a JSON array string into the params item list. getBody wraps that list in
 * the request envelope, getUrl builds the endpoint, and post enqueues the call. Replies and
 * failures come back on OkHttp's worker thread, and the listener list is the state that binder
 * calls and those callbacks share.
 */
package com.gh.housecar.rpc.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gh.housecar.bean.rpc.music.File.File;
import com.gh.housecar.bean.rpc.music.song.Song;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.Preference;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpService extends Service {

    private static final String TAG = "HttpService";

    /**
     * Listeners are called in the order they were added. Adding the same listener twice makes it
     * hear each result twice, and remove() drops only one copy. Results reach them on OkHttp's
     * worker thread while screens add and remove theirs on the main thread, so it is a
     * copy-on-write list.
     */
    private CopyOnWriteArrayList<HttpServiceListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Built once per service, so every client that binds gets this same binder and shares one
     * listener list.
     */
    private Binder mBinder = new HttpBinder();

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

    }

    /**
     * An inner class, so its methods reach the outer listener list and use the service as a
     * Context for Preference.
     */
    public class HttpBinder extends Binder {

        public void addListener(HttpServiceListener listener) {
            listeners.add(listener);

            GLog.i(TAG, "addListener: " + listeners);
        }

        public void removeListener(HttpServiceListener listener) {
            listeners.remove(listener);
        }

        /**
         * Fires the request asynchronously and returns at once. No listener is told of its
         * outcome.
         */
        public void get(String url) {

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    GLog.d(TAG, " get onFailure: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {

                        response.body().string();

                    }
                    // Closing releases the connection back to OkHttp. It runs for failed statuses
                    // too, whose bodies are never read.
                    response.close();
                }
            });
        }

        /**
         * Both playlist methods send through here. A transport failure calls onFailure on every
         * listener. A reply whose status is outside 200–299 reaches no listener and is only
         * closed.
         */
        private void post(String url, String jsonBody) {
            OkHttpClient client = new OkHttpClient();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // The charset in the media type makes OkHttp encode the body as UTF-8.
            RequestBody requestBody = RequestBody.create(JSON, jsonBody);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            GLog.d(TAG, "post: url = " + url);
            GLog.d(TAG, "http post: body = " + jsonBody);

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    GLog.d(TAG, " post onFailure: " + e);

                    for (HttpServiceListener listener : listeners) {
                        listener.onFailure();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {

                        // string() reads the whole body into memory and can be called only once,
                        // so the same String is handed to every listener.
                        String result = response.body().string();

                        // Listeners are not told which request a reply answers. They tell replies
                        // apart by its id field, which a JSON-RPC 2.0 server echoes from the id
                        // set in getBody.
                        for (HttpServiceListener listener : listeners) {
                            listener.onResponse(result);
                        }
                    }
                    response.close();
                }
            });
        }

        /**
         * Does nothing for a null or empty string. Otherwise listString must be a JSON array of
         * Song, and only each song's id is sent: songs with ids 12 and 40 give item
         * [{"songid":12},{"songid":40}] next to playlistid.
         */
        public void addSongsPlaylist(String ID, int playlistid, String listString) {

            if (listString == null || listString.length() <= 0)
                return;

            Gson gson = new Gson();

            ArrayList<Song> list = gson.fromJson(listString, new TypeToken<ArrayList<Song>>() {
            }.getType());

            ArrayList<HashMap<String, Object>> items = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                Song song = list.get(i);

                HashMap<String, Object> map = new HashMap<>();
                map.put("songid", song.getSongid());

                items.add(map);
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("playlistid", playlistid);
            params.put("item", items);

            post(getUrl(), getBody("Playlist.Add", ID, params));

        }

        /**
         * Follows the same path as addSongsPlaylist, but each File becomes an item holding both
         * its file and its startOffset.
         */
        public void addFilesPlaylist(String ID, int playlistid, String listString) {
            if (listString == null || listString.length() <= 0)
                return;

            Gson gson = new Gson();

            ArrayList<File> list = gson.fromJson(listString, new TypeToken<ArrayList<File>>() {
            }.getType());

            ArrayList<HashMap<String, Object>> items = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                File file = list.get(i);

                HashMap<String, Object> map = new HashMap<>();
                map.put("file", file.getFile());
                map.put("startOffset", file.getStartOffset());

                items.add(map);
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("playlistid", playlistid);
            params.put("item", items);

            post(getUrl(), getBody("Playlist.Add", ID, params));
        }


        private String getUrl() {
            String ip = Preference.getInstance(HttpService.this).getIpAddress(null);
            return "http://" + ip + ":" + Constants.HTTP_PORT + "/jsonrpc";
        }

        private String getBody(String method, String ID, HashMap<String, Object> params) {
            // A HashMap keeps no key order, so the JSON fields may come out in any order, which
            // JSON-RPC allows.
            HashMap<String, Object> mapMsg = new HashMap<>();

            mapMsg.put("method", method);
            mapMsg.put("jsonrpc", "2.0");

            // A null ID falls back to the method name, so getBody("Playlist.Add", null, p) sends
            // the id "Playlist.Add".
            String messageId = ID != null ? ID : method;

            mapMsg.put("id", messageId);
            mapMsg.put("params", params);

            Gson gson = new Gson();
            return gson.toJson(mapMsg);
        }

    }


}
