/*
 * Keeps one WebSocket connection to a JSON-RPC 2.0 server open as a bound Android service, and
 * turns app requests into JSON messages for that server. Screens bind, register listeners through
 * the binder and call connect. After that they use the binder's request methods, each of which
 * fills a params map and hands it to sendMessage, which encodes it with Gson and sends it. Text
 * and binary frames from the socket go to every registered listener, except heartbeat replies,
 * which only feed a heartbeat check on a handler. That check, the socket's close callback, a send
 * with no client and a failed connect all lead to one disconnect routine. Unless the service is
 * being destroyed, that routine clears the server host, tells listeners and leaves the app on the
 * connection screen.
 */
package com.gh.housecar.rpc.ws;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.gh.housecar.App;
import com.gh.housecar.activities.connection.ConnectionActivity;
import com.gh.housecar.bean.rpc.music.File.File;
import com.gh.housecar.bean.rpc.music.song.Song;
import com.gh.housecar.bean.rpc.player.PlayTime;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Holds the state that the inner WsBinder works on. All request building, heartbeat and disconnect
 * logic lives in the binder; the service's lifecycle methods only log, except onDestroy.
 */
public class WsService extends Service {
    private final static String TAG = "wsService";
    /**
     * Never reassigned, so every bind returns this one binder, and all bound components share the
     * same client, listeners and heartbeat state.
     */
    private Binder mBinder = new WsBinder();

    /**
     * Set by connect and replaced on each call; null before the first connect and after onDestroy.
     * sendMessage and close test it for null before using it.
     */
    private WebSocketClient mClient;

    /**
     * Registration order matters: clearListenersNoTop keeps only the last entry. didClose and the
     * socket callbacks iterate this list on the socket thread while screens add and remove
     * listeners on the main thread, so it is a copy-on-write list.
     */
    private CopyOnWriteArrayList<WsServiceListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * These are the literal strings placed into request JSON, so changing one changes what the
     * server receives from every method that uses it.
     */
    public final static String WS_MSG_KEY_FIELD = "field"; //相关字段
    public final static String WS_MSG_KEY_RANDOM = "random"; //随机性？
    public final static String WS_MSG_KEY_JSONRPC = "jsonrpc";//协议版本
    public final static String WS_MSG_KEY_PROPERTIES = "properties";
    public final static String WS_MSG_KEY_DES = "description";
    public final static String WS_MSG_KEY_SORT = "sort";//排序条件,是一个[key,value]类型
    public final static String WS_MSG_KEY_ORDER = "order";
    /**
     * ORDER_ASC and ORDER_DES are the two values put under a sort's order key; ORDER_DES is not
     * the description key, which is DES.
     */
    public final static String WS_MSG_KEY_ORDER_ASC = "ascending";
    public final static String WS_MSG_KEY_ORDER_DES = "descending";
    public final static String WS_MSG_KEY_LIMITS = "limits";
    public final static String WS_MSG_KEY_SONGID = "songid";
    public final static String WS_MSG_KEY_ARTISTID = "artistid";
    public final static String WS_MSG_KEY_TITLE = "title";
    public final static String WS_MSG_KEY_ARTIST = "artist";
    public final static String WS_MSG_KEY_GENRE = "genre";
    public final static String WS_MSG_KEY_MEDIA = "media";
    public final static String WS_MSG_KEY_LABEL = "label";
    public final static String WS_MSG_KEY_PARAMS = "params";
    public final static String WS_MSG_KEY_MUTED = "muted";
    public final static String WS_MSG_KEY_DIRECTORY = "directory";
    public final static String WS_MSG_KEY_VOLUME = "volume";
    public final static String WS_MSG_KEY_TIME = "time";
    public final static String WS_MSG_KEY_PLAYERID = "playerid";
    public final static String WS_MSG_KEY_ART = "art";
    public final static String WS_MSG_KEY_FILE = "file";
    public final static String WS_MSG_KEY_PLAYLISTID = "playlistid";
    public final static String WS_MSG_KEY_TO = "to";
    public final static String WS_MSG_KEY_POSITION = "position";
    public final static String WS_MSG_KEY_REPEAT = "repeat";
    public final static String WS_MSG_KEY_ISSCREEN_ON = "isscreenon";
    public final static String WS_MSG_KEY_MODE = "mode";
    public final static String WS_MSG_KEY_ALL = "all";
    public final static String WS_MSG_KEY_ID = "id";
    public final static String WS_MSG_KEY_ALBUMID = "albumid";
    public final static String WS_MSG_KEY_DURATION = "duration";
    public final static String WS_MSG_KEY_ALBUM = "album";
    public final static String WS_MSG_KEY_TRACK = "track";
    public final static String WS_MSG_KEY_OPERATOR = "operator";
    public final static String WS_MSG_KEY_GENREID = "genreid";
    public final static String WS_MSG_KEY_METHOD = "method";
    public final static String WS_MSG_KEY_HOURS = "hours";
    public final static String WS_MSG_KEY_MINUTES = "minutes";
    public final static String WS_MSG_KEY_SECONDS = "seconds";
    public final static String WS_MSG_KEY_MILLISECONDS = "milliseconds";
    public final static String WS_MSG_KEY_VALUE = "value";
    public final static String WS_MSG_KEY_LAST_PLAY = "lastplayed";
    public final static String WS_MSG_KEY_DATE_ADDED = "dateadded";
    public final static String WS_MSG_KEY_FILTER = "filter";
    public final static String WS_MSG_KEY_ITEM = "item";
    public final static String WS_MSG_KEY_ALBUM_ARTIST = "albumartist";
    public final static String WS_MSG_KEY_ALBUM_ARTIST_ONLY = "albumartistsonly";
    public final static String WS_MSG_KEY_SHUFFLE = "shuffle";
    public final static String WS_MSG_KEY_SPEED = "speed";
    public final static String WS_MSG_KEY_ALBUM_LABEL = "albumlabel";
    public final static String WS_MSG_KEY_SHUFFLED = "shuffled";
    public final static String WS_MSG_KEY_THUMBNAIL = "thumbnail";
    public final static String WS_MSG_KEY_FILENAME = "filename";
    public final static String WS_MSG_KEY_STREAMDETAILS = "streamdetails";
    public final static String WS_MSG_KEY_RATING = "rating";
    public final static String WS_MSG_KEY_FANART = "fanart";
    public final static String WS_MSG_KEY_KEY = "key";
    public final static String WS_MSG_KEY_ACTION = "action";
    public final static String WS_MSG_KEY_NEXT = "next";
    public final static String WS_MSG_KEY_PREV = "previous";
    public final static String WS_MSG_KEY_PLAYCOUNT = "playcount";
    public final static String WS_MSG_KEY_NAME = "name";
    public final static String WS_MSG_KEY_MUTE = "mute";
    public final static String WS_MSG_KEY_SETTING = "setting";
    public final static String WS_MSG_KEY_OR = "or";
    public final static String WS_MSG_KEY_AND = "and";
    public final static String WS_MSG_KEY_START = "start";
    public final static String WS_MSG_KEY_END = "end";
    public final static String WS_MSG_KEY_IGNOREARTICLE = "ignorearticle";
    /**
     * Operator values for filter rules, each paired with a field and a value in a map of the form
     * {field, operator, value}.
     */
    public final static String WS_MSG_KEY_OPERATOR_CONTAINS = "contains";
    public final static String WS_MSG_KEY_OPERATOR_GREATER_THAN = "greaterthan";
    public final static String WS_MSG_KEY_OPERATOR_IN_THE_LAST = "inthelast";
    public final static String WS_MSG_KEY_OPERATOR_NOT_END_SWITH = "notendswith";
    public final static String WS_MSG_KEY_ITEMS = "items";
    public final static String WS_MSG_KEY_OPTIONS = "options";
    public final static String WS_MSG_KEY_SZIE = "size";
    /**
     * Setting identifiers, sent under the setting key with Settings.GetSettingValue and
     * Settings.SetSettingValue.
     */
    public final static String WS_MSG_KEY_SETTING_MUSIC_AUTO_UPDATE_MEDIALIB = "musiclibrary.updateonstartup"; //音乐库更新
    public final static String WS_MSG_KEY_SETTING_VIDEO_AUTO_UPDATE_MEDIALIB = "videolibrary.updateonstartup"; //视频库更新
    public final static String WS_MSG_KEY_SETTING_POWERON_CONTINUE = "lookandfeel.startupaction"; //开机播放
    public final static String WS_MSG_KEY_SETTING_VAL_VOLUME_STEPS = "audiooutput.volumesteps"; //音量步进
    /**
     * Values for the action argument of setRemoter, which sends them unchanged as the action of
     * Input.SendKey.
     */
    public static final String WS_MSG_VALUE_ACTION_DOWN = "down";
    public static final String WS_MSG_VALUE_ACTION_UP = "up";
    public static final String WS_MSG_VALUE_ACTION_PRESS = "press";
    /**
     * The Bluetooth methods below write these same three strings as literals rather than through
     * these constants, so a change must be made in both places.
     */
    public static final String WS_MSG_NAME_VAL_BT_RESET = "restoreFactorySettings"; //清除配对并重置
    public static final String WS_MSG_NAME_DISCONNECT = "disconnect"; //断开蓝牙链
    public static final String WS_MSG_NAME_CLEAR_PAIR = "clearPair"; //清除配对
    /**
     * Sent with each file entry by addFilesPlaylist, filled from File.getStartOffset.
     */
    public final static String WS_MSG_KEY_START_OFFSET = "startOffset";

    /**
     * Nothing else happens on bind, so no connection exists until a caller invokes connect on the
     * returned binder.
     */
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

    /**
     * Only logs and defers to the base class; nothing in the intent is read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GLog.i(TAG, "onStartCommand: ");


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set by onDestroy so that the close caused by destruction does not run the disconnect
     * handling. The first didClose that sees it clears it again and returns early.
     */
    private boolean destroyed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If no client exists, mClient.close() throws, and the empty catch lets destruction finish
        // with mClient already null.
        try {
            GLog.i(TAG, "onDestroy: ");
            // Set before the client is closed, so any didClose after this point returns early
            // instead of finishing activities or starting the connection screen.
            destroyed = true;
            mClient.close();
            mClient = null;
        } catch (Exception e) {
        }
    }

    /**
     * Exposes all operations to bound components. It reads and writes the enclosing service's
     * fields, so its state lasts as long as the service.
     */
    public class WsBinder extends Binder {

        /**
         * Appends to the end, which makes the new listener the one clearListenersNoTop keeps. The
         * list accepts duplicates, so a listener added twice gets every callback twice.
         */
        public void addListener(WsServiceListener l) {
            listeners.add(l);
            GLog.i(TAG, "addListener: " + listeners);
        }

        /**
         * Drops every listener. didClose uses it before sending the user to a new connection
         * screen.
         */
        public void clearListeners() {
            listeners.clear();
        }

        /**
         * Removes every listener except the last one added. Example: [A, B, C] collects A and B
         * and leaves [C]; with zero or one listener the loop runs no times. removeAll drops every
         * equal copy, so if C was also added earlier, no listener is left.
         */
        public void clearListenersNoTop() {
            ArrayList<WsServiceListener> clears = new ArrayList<>();
            for (int i = 0; i < listeners.size() - 1; i++) {
                final WsServiceListener listener = listeners.get(i);
                clears.add(listener);
            }
            listeners.removeAll(clears);
        }

        /**
         * Removes only the first matching entry, so a listener that was added twice stays
         * registered once.
         */
        public void removeListener(WsServiceListener l) {
            listeners.remove(l);
        }

        /**
         * Builds {method, jsonrpc "2.0", params, id} and sends it as one text frame; params is
         * left out when null. A null id falls back to the method name, so
         * sendMessage("Player.Stop", null, {playerid 1}) sends id "Player.Stop", and replies to
         * such calls can only be told apart by method.
         */
        public void sendMessage(String method, String id, HashMap<String, Object> params) {
            HashMap<String, Object> mapMsg = new HashMap<>();
            mapMsg.put(WS_MSG_KEY_METHOD, method);
            mapMsg.put(WS_MSG_KEY_JSONRPC, "2.0");
            if (null != params)
                mapMsg.put(WS_MSG_KEY_PARAMS, params);
            if (null == id)
                id = method;
            mapMsg.put(WS_MSG_KEY_ID, id);

            Gson gson = new Gson();
            String jsonMessage = gson.toJson(mapMsg);
            // Skips the log line only for messages whose id is Player.GetPlayTime; every other
            // message is logged in full.
            if (!id.equals("Player.GetPlayTime"))
                GLog.d(TAG, "sendMessage: " + jsonMessage);
            try {
                // A send with a client resets isClientNull, so a later send with no client reports
                // the loss again. With no client, only the first such send runs didClose, and
                // later ones are dropped silently until a send succeeds in reaching a client.
                if (mClient != null) {
                    isClientNull = false;
                    mClient.send(jsonMessage);
                } else {
                    if (!isClientNull) {
                        isClientNull = true;
                        didClose();
                    }
                }

            } catch (Exception e) {
                // Any exception from the send is logged with the message and reported to every
                // listener through onError; the heartbeat and connection state stay as they were.
                GLog.e(TAG, "sendMessage: Exception " + e + ", message == " + jsonMessage);
                for (WsServiceListener listener : listeners) {
                    listener.onError();
                }
            }
        }


        /**
         * Builds the {start, end} object used by paged queries; the values pass through unchecked.
         */
        private HashMap<String, Integer> getLimits(int start, int end) {
            HashMap<String, Integer> limits = new HashMap<>();
            limits.put(WS_MSG_KEY_START, start);
            limits.put(WS_MSG_KEY_END, end);
            return limits;
        }

        /**
         * Sort object with the given order and ignorearticle true; the literal keys are the same
         * strings as ORDER and IGNOREARTICLE.
         */
        private HashMap<String, Object> getSort(String order) {
            HashMap<String, Object> sort = new HashMap<>();
            sort.put("order", order);
            sort.put("ignorearticle", true);
            return sort;
        }

        /**
         * Adds the field to sort by under method; the one-argument form leaves method out
         * entirely.
         */
        private HashMap<String, Object> getSort(String order, String method) {
            HashMap<String, Object> sort = getSort(order);
            sort.put("method", method);
            return sort;
        }


        //系统
        public void getSystemProperties(String id) {
            // Asks only for the isscreenon property.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_ISSCREEN_ON);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "System.GetProperties";
            sendMessage(method, id, params);
        }


        //获取音乐艺术家
        public void getArtists(String id, int start, int end) {
            // One page of artists, restricted with albumartistsonly true, asking for description,
            // fanart and thumbnail.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();

            properties.add(WS_MSG_KEY_DES);
            properties.add(WS_MSG_KEY_FANART);
            properties.add(WS_MSG_KEY_THUMBNAIL);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_ALBUM_ARTIST_ONLY, true);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "AudioLibrary.GetArtists";
            sendMessage(method, id, params);
        }

        //获取音乐专辑
        public void getAlbums(String id, int start, int end) {
            // One page of albums sent with no sort object, unlike getAlbumsOfArtist and
            // getAlbumsOfGenre, which sort by label.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_DES);
            properties.add(WS_MSG_KEY_ALBUM_LABEL);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_GENRE);
            properties.add(WS_MSG_KEY_ARTIST);
            properties.add(WS_MSG_KEY_ART);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "AudioLibrary.GetAlbums";
            sendMessage(method, id, params);
        }

        /**
         * One page of genres with title and thumbnail; no sort object is sent.
         */
        public void getGenres(String id, int start, int end) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "AudioLibrary.GetGenres";
            sendMessage(method, id, params);
        }

        //获取音乐歌曲,升序
        public void getSongs(String id, int start, int end) {
            // Sorts ascending with no sort method. It asks for the same properties as
            // getSongsOfAlbum plus art.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();

            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_TRACK);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_GENREID);
            properties.add(WS_MSG_KEY_ALBUMID);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);
            properties.add(WS_MSG_KEY_PLAYCOUNT);
            properties.add(WS_MSG_KEY_ART);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC));
            String method = "AudioLibrary.GetSongs";
            sendMessage(method, id, params);
        }

        //最近播放
        public void getRecentlySongs(String id, int start, int end) {
            // Same properties as getSongs minus playcount and art, sent as
            // AudioLibrary.GetRecentlyPlayedSongs with ascending order.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();

            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_TRACK);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_GENREID);
            properties.add(WS_MSG_KEY_ALBUMID);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC));
            String method = "AudioLibrary.GetRecentlyPlayedSongs";
            sendMessage(method, id, params);
        }

        //Top100
        public void getTop100Songs(String id) {
            // The window is always rows 0 to 100, sorted by playcount descending; callers cannot
            // pass start or end.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();

            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_ALBUMID);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);

            params.put(WS_MSG_KEY_LIMITS, getLimits(0, 100));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_SORT, getSort("descending", "playcount"));
            String method = "AudioLibrary.GetTop100Songs";
            sendMessage(method, id, params);
        }

        //获取文件源
        public void getSources(String id, String media) {
            // Fixed window 0 to 50, sorted ascending by label; media is sent as given to choose
            // the kind of sources.
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_LIMITS, getLimits(0, 50));
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_LABEL));
            params.put(WS_MSG_KEY_MEDIA, media);
            String method = "Files.GetSources";
            sendMessage(method, id, params);
        }

        /**
         * One page of a directory listing, sorted ascending by file; dir and media go to the
         * server exactly as given.
         */
        public void getFiles(String id, String dir, String media, int start, int end) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_FILE);
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_FILE));
            params.put(WS_MSG_KEY_MEDIA, media);
            params.put(WS_MSG_KEY_DIRECTORY, dir);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            String method = "Files.GetDirectory";
            sendMessage(method, id, params);
        }

        //上次音量
        public void getVolume(String id) {
            // Reads muted and volume in one request; setMute and setVolume below change them
            // separately.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_MUTED);
            properties.add(WS_MSG_KEY_VOLUME);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "Application.GetProperties";
            sendMessage(method, id, params);
        }

        public void setMute(String id, boolean mute) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_MUTE, mute);
            String method = "Application.SetMute";
            sendMessage(method, id, params);
        }

        /**
         * vol is sent as given, with no clamping to a range.
         */
        public void setVolume(String id, int vol) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_VOLUME, vol);
            String method = "Application.SetVolume";
            sendMessage(method, id, params);
        }

        /**
         * Explicit page of a playlist; the two-argument overload below picks the page itself.
         */
        public void getPlaylist(String id, int playlistid, int start, int end) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_TRACK);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "Playlist.GetItems";
            sendMessage(method, id, params);
        }

        /**
         * Requests about 100 entries around the current position, read from MediaLib's audio or
         * video play state. Any other playlist id uses position 0. A negative position is raised
         * to 0 and start is floored at 0, while end is not moved.
         */
        public void getPlaylist(String id, int playlistid) {
            HashMap<String, Object> params = new HashMap<>();
            int postion = 0;
            if (playlistid == Constants.PLAYLIST_AUDIO_ID)
                postion = MediaLib.getInstance().getAudioPlayState().getPosition();
            else if (playlistid == Constants.PLAYLIST_VIDEO_ID)
                postion = MediaLib.getInstance().getVideoPlayState().getPosition();
            if (postion <= 0)
                postion = 0;
            // Example: position 120 gives limits 70 to 170; position 30 gives a start of -20,
            // floored to 0, with end 80; position -5 becomes 0 and gives 0 to 50.
            int start = postion - 50;
            int end = postion + 50;
            if (start <= 0)
                start = 0;
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_TRACK);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "Playlist.GetItems";
            sendMessage(method, id, params);
        }


        //清除播放列表
        public void clearPlaylist(String id, int playlistid) {
            // Clears the playlist on the server only; MediaLib's local play state is not touched
            // here.
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            String method = "Playlist.Clear";
            sendMessage(method, id, params);
        }

        /**
         * position is the index of the entry to remove within the given playlist.
         */
        public void rmPlaylist(String id, int playlistid, int position) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            params.put(WS_MSG_KEY_POSITION, position);
            String method = "Playlist.Remove";
            sendMessage(method, id, params);
        }

        //Playlist.Add
        public void addFilesPlaylist(String id, int playlistid, String listString) {
            // listString is a JSON array of File objects; a null or empty string returns without
            // sending anything. Each File becomes {file, startOffset}, and all of them go in list
            // order, in one Playlist.Add request, under the item key.
            if (null == listString || listString.length() <= 0)
                return;
            Gson gson = new Gson();
            ArrayList<File> list = gson.fromJson(listString, new TypeToken<ArrayList<File>>() {
            }.getType());
            ArrayList items = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                File file = list.get(i);
                HashMap map = new HashMap();
                map.put(WS_MSG_KEY_FILE, file.getFile());
                map.put(WS_MSG_KEY_START_OFFSET, file.getStartOffset());
                items.add(map);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            params.put(WS_MSG_KEY_ITEM, items);
            String method = "Playlist.Add";
            sendMessage(method, id, params);
        }

        //Playlist.Add
        public void addDirPlaylist(String id, int playlistid, String dir) {
            // A null or empty dir sends nothing; otherwise one Playlist.Add carries a single
            // {directory} item.
            if (null == dir || dir.length() <= 0)
                return;
            ArrayList items = new ArrayList();
            HashMap map = new HashMap();
            map.put(WS_MSG_KEY_DIRECTORY, dir);
            items.add(map);
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            params.put(WS_MSG_KEY_ITEM, items);
            String method = "Playlist.Add";
            sendMessage(method, id, params);
        }

        //Playlist.Add
        public void addSongsPlaylist(String id, int playlistid, String listString) {
            // Each parsed Song contributes only its songid; any other fields in the JSON are
            // ignored.
            if (null == listString || listString.length() <= 0)
                return;
            Gson gson = new Gson();
            ArrayList<Song> list = gson.fromJson(listString, new TypeToken<ArrayList<Song>>() {
            }.getType());
            ArrayList items = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                Song song = list.get(i);
                HashMap map = new HashMap();
                map.put(WS_MSG_KEY_SONGID, song.getSongid());
                items.add(map);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            params.put(WS_MSG_KEY_ITEM, items);
            String method = "Playlist.Add";
            sendMessage(method, id, params);
        }

        //最近添加的电影
        public void getRecentlyAddedMovies(String id, int start, int end) {
            // Newest movies first, sorted by dateadded descending, filtered by an and list of two
            // rules.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_STREAMDETAILS);
            properties.add(WS_MSG_KEY_RATING);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_DES, WS_MSG_KEY_DATE_ADDED));
            params.put(WS_MSG_KEY_PROPERTIES, properties);

            ArrayList<HashMap<String, Object>> andLists = new ArrayList<>();

            HashMap<String, Object> and1 = new HashMap<>();
            and1.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_TIME);
            and1.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_GREATER_THAN);
            // The comparison value is sent as the string "120", not as a number.
            and1.put(WS_MSG_KEY_VALUE, "120");
            andLists.add(and1);
            HashMap<String, Object> and2 = new HashMap<>();
            and2.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_FILENAME);
            and2.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_NOT_END_SWITH);

            ArrayList<String> blues = new ArrayList<>();
            // Both excluded endings go as one list under the value of a single notendswith rule.
            blues.add(".bdmv");
            blues.add(".iso");

            and2.put(WS_MSG_KEY_VALUE, blues);
            andLists.add(and2);

            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_AND, andLists);
            params.put(WS_MSG_KEY_FILTER, filter);

            String method = "VideoLibrary.GetMovies";
            sendMessage(method, id, params);
        }

        //电影播放历史
        public void getPlayHistoryMovies(String id, int start, int end) {
            // Sorted by lastplayed descending and filtered by one rule on lastplayed with operator
            // inthelast and value "0".
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_STREAMDETAILS);
            properties.add(WS_MSG_KEY_RATING);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_DES, WS_MSG_KEY_LAST_PLAY));
            params.put(WS_MSG_KEY_PROPERTIES, properties);

            ArrayList<HashMap<String, Object>> andLists = new ArrayList<>();

            HashMap<String, Object> and1 = new HashMap<>();
            and1.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_LAST_PLAY);
            and1.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_IN_THE_LAST);
            and1.put(WS_MSG_KEY_VALUE, "0");

            andLists.add(and1);

            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_AND, andLists);
            params.put(WS_MSG_KEY_FILTER, filter);

            String method = "VideoLibrary.GetMovies";
            sendMessage(method, id, params);
        }

        //获得播放器列表
        public void getPlayer(String id) {
            // params is an empty map rather than null, so the JSON carries "params": {}; the
            // settings getters below do the same.
            HashMap<String, Object> params = new HashMap<>();
            String method = "Player.GetActivePlayers";
            sendMessage(method, id, params);
        }

        //音乐item
        public void getAudioItem(String id, int playerid) {
            // Audio items include art; getVideoItem asks for streamdetails instead.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_TRACK);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);
            properties.add(WS_MSG_KEY_ART);

            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "Player.GetItem";
            sendMessage(method, id, params);
        }

        public void getVideoItem(String id, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_STREAMDETAILS);

            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "Player.GetItem";
            sendMessage(method, id, params);
        }


        //获得播放器参数
        public void getPlayerProperties(String id, int playerid) {
            // startBeat also sends this request, with a fixed id, as the heartbeat.
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_REPEAT);
            properties.add(WS_MSG_KEY_SHUFFLED);
            properties.add(WS_MSG_KEY_SPEED);
            properties.add(WS_MSG_KEY_POSITION);

            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "Player.GetProperties";
            sendMessage(method, id, params);
        }

        //跳转到指定位置播放
        public void gotoPlay(String id, int postion, int playerid) {
            // to carries a numeric index here; nextPlay and prevPlay send the words next and
            // previous under the same key.
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_TO, postion);
            String method = "Player.GoTo";
            sendMessage(method, id, params);
        }

        //全部播放
        public void audioPlayAll(String id) {
            // Opens the audio playlist id with limits 0 to 2000, sorted by label, with repeat all
            // and shuffled false. audioPlayAllShuffled differs only in sort method random and
            // shuffled true.
            HashMap<String, Object> params = new HashMap<>();

            HashMap<String, Object> item = new HashMap<>();
            HashMap<String, Object> limits = new HashMap<>();
            limits.put(WS_MSG_KEY_START, 0);
            limits.put(WS_MSG_KEY_END, 2000);

            item.put(WS_MSG_KEY_PLAYLISTID, Constants.PLAYLIST_AUDIO_ID);
            item.put(WS_MSG_KEY_LIMITS, limits);
            item.put(WS_MSG_KEY_SORT, getSort("ascending", "label"));
            params.put(WS_MSG_KEY_ITEM, item);

            // Player options use the key shuffled, while setShuffle sends shuffle.
            HashMap<String, Object> options = new HashMap<>();
            //全部重复
            options.put(WS_MSG_KEY_REPEAT, "all");
            //不是随机
            options.put(WS_MSG_KEY_SHUFFLED, false);
            params.put(WS_MSG_KEY_OPTIONS, options);

            String method = "Player.Open";
            sendMessage(method, id, params);
        }

        //全部随机播放
        public void audioPlayAllShuffled(String id) {
            HashMap<String, Object> params = new HashMap<>();

            HashMap<String, Object> item = new HashMap<>();
            HashMap<String, Object> limits = new HashMap<>();
            limits.put(WS_MSG_KEY_START, 0);
            limits.put(WS_MSG_KEY_END, 2000);

            item.put(WS_MSG_KEY_PLAYLISTID, Constants.PLAYLIST_AUDIO_ID);
            item.put(WS_MSG_KEY_LIMITS, limits);
            item.put(WS_MSG_KEY_SORT, getSort("ascending", "random"));
            params.put(WS_MSG_KEY_ITEM, item);

            HashMap<String, Object> options = new HashMap<>();
            //全部重复
            options.put(WS_MSG_KEY_REPEAT, "all");
            //随机
            options.put(WS_MSG_KEY_SHUFFLED, true);
            params.put(WS_MSG_KEY_OPTIONS, options);

            String method = "Player.Open";
            sendMessage(method, id, params);
        }


        /**
         * Same Player.GoTo request as gotoPlay, with the word next in place of an index.
         */
        public void nextPlay(String id, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_TO, WS_MSG_KEY_NEXT);
            String method = "Player.GoTo";
            sendMessage(method, id, params);
        }

        public void prevPlay(String id, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_TO, WS_MSG_KEY_PREV);
            String method = "Player.GoTo";
            sendMessage(method, id, params);
        }


        //使用playlistId及postion播放
        public void openPlayer(String id, int playlistid, int postion) {
            // Starts playback at entry postion of the given playlist; the item holds only position
            // and playlistid.
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> item = new HashMap<>();
            item.put(WS_MSG_KEY_POSITION, postion);
            item.put(WS_MSG_KEY_PLAYLISTID, playlistid);
            params.put(WS_MSG_KEY_ITEM, item);

            String method = "Player.Open";
            sendMessage(method, id, params);
        }

        //播放指定文件
        public void openPlayer(String id, File file) {
            // Plays a single path. Only File.getFile is sent, so the start offset used by
            // addFilesPlaylist plays no part here.
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> item = new HashMap<>();
            item.put(WS_MSG_KEY_FILE, file.getFile());
            params.put(WS_MSG_KEY_ITEM, item);
            String method = "Player.Open";
            sendMessage(method, id, params);
        }

        public void stopPlayer(String id, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            String method = "Player.Stop";
            sendMessage(method, id, params);
        }

        public void playPause(String id, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            String method = "Player.PlayPause";
            sendMessage(method, id, params);
        }

        /**
         * repeat is sent as the caller gives it.
         */
        public void setRepeat(String id, String repeat, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_REPEAT, repeat);
            String method = "Player.SetRepeat";
            sendMessage(method, id, params);
        }

        /**
         * Uses the key shuffle, while the audioPlayAll options use shuffled.
         */
        public void setShuffle(String id, boolean shuffle, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_SHUFFLE, shuffle);

            String method = "Player.SetShuffle";
            sendMessage(method, id, params);
        }

        /**
         * Sends Player.GetProperties, not a method named after play time. Only a caller id of
         * Player.GetPlayTime keeps these requests out of sendMessage's log.
         */
        public void getPlayTime(String id, int playerid) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TIME);
            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "Player.GetProperties";
            sendMessage(method, id, params);
        }

        /**
         * PlayTime is split into four fields under value and sent without normalising. For
         * example, 1:02:03.400 sends {hours 1, minutes 2, seconds 3, milliseconds 400}.
         */
        public void seekTo(String id, int playerid, PlayTime time) {
            HashMap<String, Object> params = new HashMap<>();

            HashMap<String, Object> seekTime = new HashMap<>();
            seekTime.put(WS_MSG_KEY_HOURS, time.getHours());
            seekTime.put(WS_MSG_KEY_MINUTES, time.getMinutes());
            seekTime.put(WS_MSG_KEY_SECONDS, time.getSeconds());
            seekTime.put(WS_MSG_KEY_MILLISECONDS, time.getMilliseconds());

            params.put(WS_MSG_KEY_PLAYERID, playerid);
            params.put(WS_MSG_KEY_VALUE, seekTime);

            String method = "Player.Seek";
            sendMessage(method, id, params);
        }

        /**
         * Matches movies whose filename contains searchText. No limits object is sent, unlike the
         * paged queries.
         */
        public void searchMovies(String id, String searchText) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_STREAMDETAILS);

            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_FILENAME);
            filter.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_CONTAINS);
            filter.put(WS_MSG_KEY_VALUE, searchText);

            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_FILE));
            params.put(WS_MSG_KEY_FILTER, filter);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "VideoLibrary.GetMovies";
            sendMessage(method, id, params);
        }

        /**
         * Single contains rule on album, sorted ascending by label, with no limits object.
         */
        public void searchAlbums(String id, String searchText) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_DES);
            properties.add(WS_MSG_KEY_ALBUM_LABEL);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_GENRE);
            properties.add(WS_MSG_KEY_ARTIST);


            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_ALBUM);
            filter.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_CONTAINS);
            filter.put(WS_MSG_KEY_VALUE, searchText);

            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_LABEL));
            params.put(WS_MSG_KEY_FILTER, filter);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "AudioLibrary.GetAlbums";
            sendMessage(method, id, params);
        }

        /**
         * Single contains rule on artist, sorted ascending by label, with no limits object.
         */
        public void searchArtists(String id, String searchText) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_DES);
            properties.add(WS_MSG_KEY_FANART);
            properties.add(WS_MSG_KEY_THUMBNAIL);


            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_ARTIST);
            filter.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_CONTAINS);
            filter.put(WS_MSG_KEY_VALUE, searchText);

            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_LABEL));
            params.put(WS_MSG_KEY_FILTER, filter);
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            String method = "AudioLibrary.GetArtists";
            sendMessage(method, id, params);
        }

        /**
         * Matches songs whose title or filename contains the text, through an or list of two
         * rules; no limits object is sent.
         */
        public void searchSongs(String id, String searchText) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();

            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_TRACK);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_GENREID);
            properties.add(WS_MSG_KEY_ALBUMID);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);
            properties.add(WS_MSG_KEY_PLAYCOUNT);


            HashMap<String, Object> filterTitle = new HashMap<>();
            filterTitle.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_TITLE);
            filterTitle.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_CONTAINS);
            filterTitle.put(WS_MSG_KEY_VALUE, searchText);

            HashMap<String, Object> filterFileName = new HashMap<>();
            filterFileName.put(WS_MSG_KEY_FIELD, WS_MSG_KEY_FILENAME);
            filterFileName.put(WS_MSG_KEY_OPERATOR, WS_MSG_KEY_OPERATOR_CONTAINS);
            filterFileName.put(WS_MSG_KEY_VALUE, searchText);

            HashMap<String, Object> filter = new HashMap<>();
            ArrayList or = new ArrayList();
            or.add(filterTitle);
            or.add(filterFileName);
            filter.put(WS_MSG_KEY_OR, or);


            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_FILTER, filter);
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_LABEL));
            String method = "AudioLibrary.GetSongs";
            sendMessage(method, id, params);
        }

        /**
         * The filter uses the short form {artistid n} instead of a field, operator and value rule.
         */
        public void getAlbumsOfArtist(String id, int artistid, int start, int end) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_DES);
            properties.add(WS_MSG_KEY_ALBUM_LABEL);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_GENRE);
            properties.add(WS_MSG_KEY_ARTIST);
            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_ARTISTID, artistid);
            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_FILTER, filter);
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_LABEL));
            String method = "AudioLibrary.GetAlbums";
            sendMessage(method, id, params);
        }

        /**
         * Filters by genre name with {genre name}, not by genreid.
         */
        public void getAlbumsOfGenre(String id, String genre, int start, int end) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();
            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_DES);
            properties.add(WS_MSG_KEY_ALBUM_LABEL);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_GENRE);
            properties.add(WS_MSG_KEY_ARTIST);
            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_GENRE, genre);
            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_FILTER, filter);
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_LABEL));
            String method = "AudioLibrary.GetAlbums";
            sendMessage(method, id, params);
        }

        /**
         * The filter is {albumid n}, and results are sorted ascending by label.
         */
        public void getSongsOfAlbum(String id, int albumid, int start, int end) {
            HashMap<String, Object> params = new HashMap<>();
            ArrayList<String> properties = new ArrayList<>();

            properties.add(WS_MSG_KEY_TITLE);
            properties.add(WS_MSG_KEY_THUMBNAIL);
            properties.add(WS_MSG_KEY_DURATION);
            properties.add(WS_MSG_KEY_TRACK);
            properties.add(WS_MSG_KEY_FILE);
            properties.add(WS_MSG_KEY_GENREID);
            properties.add(WS_MSG_KEY_ALBUMID);
            properties.add(WS_MSG_KEY_ARTISTID);
            properties.add(WS_MSG_KEY_ALBUM);
            properties.add(WS_MSG_KEY_ARTIST);
            properties.add(WS_MSG_KEY_PLAYCOUNT);

            HashMap<String, Object> filter = new HashMap<>();
            filter.put(WS_MSG_KEY_ALBUMID, albumid);

            params.put(WS_MSG_KEY_LIMITS, getLimits(start, end));
            params.put(WS_MSG_KEY_PROPERTIES, properties);
            params.put(WS_MSG_KEY_FILTER, filter);
            params.put(WS_MSG_KEY_SORT, getSort(WS_MSG_KEY_ORDER_ASC, WS_MSG_KEY_LABEL));
            String method = "AudioLibrary.GetSongs";
            sendMessage(method, id, params);
        }

        /**
         * Sends an empty params object, like getBtStatus and getAudioMode.
         */
        public void getDeviceInfo(String id) {
            HashMap<String, Object> params = new HashMap<>();
            String method = "Settings.GetDeviceInfo";
            sendMessage(method, id, params);
        }

        public void getBtStatus(String id) {
            HashMap<String, Object> params = new HashMap<>();
            String method = "Settings.GetBtStatus";
            sendMessage(method, id, params);
        }

        //清除配对并重置
        public void disconnetAndClearBtPair(String id) {
            // Same Settings.SetBtStatus request as btDisconnet and btClearPair; only the name
            // value differs.
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_NAME, "restoreFactorySettings");
            String method = "Settings.SetBtStatus";
            sendMessage(method, id, params);
        }

        //断开蓝牙连接
        public void btDisconnet(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_NAME, "disconnect");
            String method = "Settings.SetBtStatus";
            sendMessage(method, id, params);
        }

        //清除配对
        public void btClearPair(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_NAME, "clearPair");
            String method = "Settings.SetBtStatus";
            sendMessage(method, id, params);
        }


        public void getAudioMode(String id) {
            HashMap<String, Object> params = new HashMap<>();
            String method = "Settings.GetAudioMode";
            sendMessage(method, id, params);
        }

        /**
         * mode is sent as the integer given.
         */
        public void setAudioMode(String id, int mode) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_MODE, mode);
            String method = "Settings.SetAudioMode";
            sendMessage(method, id, params);
        }

        /**
         * All setting getters send Settings.GetSettingValue with one identifier. With a null id
         * every reply has that same id, so callers reading several settings at once must pass
         * distinct ids.
         */
        public void getVolumeSteps(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_SETTING, WS_MSG_KEY_SETTING_VAL_VOLUME_STEPS);
            String method = "Settings.GetSettingValue";
            sendMessage(method, id, params);
        }

        public void getPoweronContinue(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_SETTING, WS_MSG_KEY_SETTING_POWERON_CONTINUE);
            String method = "Settings.GetSettingValue";
            sendMessage(method, id, params);
        }

        /**
         * The value is an int here, while the library auto-update setters send booleans.
         */
        public void setPoweronContinue(String id, int value) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_SETTING, WS_MSG_KEY_SETTING_POWERON_CONTINUE);
            params.put(WS_MSG_KEY_VALUE, value);
            String method = "Settings.SetSettingValue";
            sendMessage(method, id, params);
        }

        public void getMusicAutoUpdateMediaLib(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_SETTING, WS_MSG_KEY_SETTING_MUSIC_AUTO_UPDATE_MEDIALIB);
            String method = "Settings.GetSettingValue";
            sendMessage(method, id, params);
        }

        public void getVideoAutoUpdateMediaLib(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_SETTING, WS_MSG_KEY_SETTING_VIDEO_AUTO_UPDATE_MEDIALIB);
            String method = "Settings.GetSettingValue";
            sendMessage(method, id, params);
        }

        public void setMusicAutoUpdateMediaLib(String id, boolean value) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_SETTING, WS_MSG_KEY_SETTING_MUSIC_AUTO_UPDATE_MEDIALIB);
            params.put(WS_MSG_KEY_VALUE, value);
            String method = "Settings.SetSettingValue";
            sendMessage(method, id, params);
        }

        public void setVideoAutoUpdateMediaLib(String id, boolean value) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_SETTING, WS_MSG_KEY_SETTING_VIDEO_AUTO_UPDATE_MEDIALIB);
            params.put(WS_MSG_KEY_VALUE, value);
            String method = "Settings.SetSettingValue";
            sendMessage(method, id, params);
        }

        /**
         * The music and video scans differ only in method name; both send directory as an empty
         * string.
         */
        public void scanMusicLib(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_DIRECTORY, "");
            String method = "AudioLibrary.Scan";
            sendMessage(method, id, params);
        }

        public void scanVideoLib(String id) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_DIRECTORY, "");
            String method = "VideoLibrary.Scan";
            sendMessage(method, id, params);
        }

        /**
         * Sends with a null id, so sendMessage uses Input.SendKey as the id. duration is added
         * only when positive, so setRemoter(k, 0, "press") sends just key and action.
         */
        public void setRemoter(String key, double duration, String action) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(WS_MSG_KEY_KEY, key);
            params.put(WS_MSG_KEY_ACTION, action);
            if (duration > 0)
                params.put("duration", duration);
            String method = "Input.SendKey";
            sendMessage(method, null, params);
        }

        //心跳保持
        public void startBeat() {
            // Re-arms the check first, then asks for the audio player's properties under the id
            // Player.GetAudioPlayStateBeat. The reply carries that id, which is what onMessage
            // looks for.
            startBeatTimer();
            GLog.i(TAG, "发送心跳包...... ");
            getPlayerProperties("Player.GetAudioPlayStateBeat", Constants.PLAYER_AUDIO_ID);

        }

        /**
         * Milliseconds for postDelayed. It is both the gap between answered beats and the longest
         * wait for a reply.
         */
        private static final int BEAT_TIMEOUT = 12000;
        /**
         * Records that a send found no client and already ran didClose, so repeated sends without
         * a client report the loss only once.
         */
        private boolean isClientNull = false;
        /**
         * Set by onMessage when a beat reply arrives and cleared by the check. While it is false,
         * every other text message restarts the timer.
         */
        private boolean havebeat = false;
        /**
         * The client the heartbeat check closed and already ran didClose for, so its close
         * callback does not run it again.
         */
        private volatile WebSocketClient beatClosedClient;
        /**
         * Created with no looper argument, so it binds to the thread that builds the binder, the
         * service's main thread. runnable runs there even when onMessage posts it from the socket
         * thread.
         */
        private Handler handler = new Handler();
        /**
         * Heartbeat check, run on the handler every BEAT_TIMEOUT. If a beat reply arrived since
         * the last check, it clears the flag and sends the next beat, which also re-arms this
         * check. If no reply arrived, it closes the socket and runs the disconnect handling at once,
         * in place of the close callback.
         * Example: beat sent at 0 s and answered at 1 s gives a check at 12 s, the next beat and a
         * check at 24 s. An unanswered beat ends the connection at 12 s.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (havebeat) {
                    GLog.i(TAG, "收到心跳包.....");
                    havebeat = false;
                    startBeat();
                } else {
                    GLog.i(TAG, "没有收到心跳包..关闭连接....");
                    // If mClient is already null, close does nothing and beatClosedClient becomes
                    // null, but didClose still runs.
                    beatClosedClient = mClient;
                    close();
                    didClose();
                }
            }
        };


        /**
         * Removes any pending check before posting, so at most one check is pending and each call
         * moves the deadline to BEAT_TIMEOUT from now. Example: calls at 3 s and 8 s leave a
         * single check at 20 s.
         */
        public void startBeatTimer() {
            stopBeatTimer();
            handler.postDelayed(runnable, BEAT_TIMEOUT);
        }

        /**
         * Cancels the pending check; didClose calls it first so that no check fires after a
         * disconnect.
         */
        public void stopBeatTimer() {
            handler.removeCallbacks(runnable);
        }

        /**
         * Shared disconnect handling, reached from the close callback, the heartbeat check, a send
         * with no client and a failed connect.
         */
        private void didClose() {
            stopBeatTimer();
            // The first didClose after onDestroy resets the flag and stops here, after the timer
            // is cancelled. Destruction therefore neither notifies listeners nor opens screens.
            if (destroyed) {
                destroyed = false;
                return;
            }
            // Clears the host that onOpen stored, before listeners hear onClose.
            App.getInstance().setServerHost(null);

            if (null != listeners) {
                for (WsServiceListener listener : listeners) {
                    listener.onClose();
                }
            }
            GLog.i(TAG, "onClose: top activity = " + App.getInstance().getTopActivity());
            // On the connection screen, the top activity and the last-added listener are kept and
            // every other activity is finished. Otherwise all listeners are dropped, all
            // activities are finished and a new ConnectionActivity is started.
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the service's context
            // rather than from an activity.
            if (App.getInstance().getTopActivity() instanceof ConnectionActivity) {

                clearListenersNoTop();
                App.getInstance().finishAllActivitiesNoTop();
            } else {
                clearListeners();
                App.getInstance().finishAllActivities();
                Intent intent = new Intent(getApplicationContext(), ConnectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        //关闭客户端
        public void close() {
            // With no client this does nothing. With a client, the close callback later runs
            // didClose, unless the heartbeat check has run it already.
            if (null != mClient)
                mClient.close();
        }

        //初始化客户端
        public void connect(final String ip, int connectTimeOut) {
            // Any failure while building the URI or the client, or while starting the connection,
            // reaches the catch, which treats it as a lost connection.
            try {
                String uri = Utils.getUri(ip, Constants.WS_PORT);
                GLog.i(TAG, "connect: " + uri);
                // Each call replaces mClient with a new client. beatClosedClient is compared per
                // instance, so a heartbeat close of an older client does not silence this one's
                // close callback. connectTimeOut is handed to the client as its connect timeout,
                // with no extra handshake headers.
                mClient = new WebSocketClient(new URI(uri), new Draft_17(), null, connectTimeOut) {
                    // Logs pong frames and leaves their handling to the base class; a pong does
                    // not count as a heartbeat reply.
                    @Override
                    public void onWebsocketPong(WebSocket conn, Framedata f) {
                        GLog.i(TAG, "onWebsocketPong: ");
                        super.onWebsocketPong(conn, f);
                    }

                    @Override
                    public void onOpen(ServerHandshake serverHandshake) {
                        // The host is stored before the heartbeat starts and before listeners hear
                        // onOpen, so it is already set when their callbacks run.
                        App.getInstance().setServerHost(ip);

                        GLog.i(TAG, "on open " + Thread.currentThread());
                        // Starts the first beat, whose check fires BEAT_TIMEOUT after the open.
                        startBeat();

                        if (null != listeners) {
                            for (WsServiceListener listener : listeners) {
                                listener.onOpen();
                            }
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        // Empty or null text frames are dropped without touching the heartbeat.
                        if (TextUtils.isEmpty(message)) {
                            return;
                        }

                        // A beat reply is recognised by the id text anywhere in the message, then
                        // swallowed: it sets havebeat and never reaches listeners.
                        if (message.contains("Player.GetAudioPlayStateBeat")) {
                            havebeat = true;
                            return;
                        }

                        // Until a beat reply arrives, any other message pushes the check back by
                        // BEAT_TIMEOUT. Example: a beat sent at 0 s and an event at 5 s move the
                        // check from 12 s to 17 s; once havebeat is true, the pending check keeps
                        // its time.
                        if (!havebeat)
                            startBeatTimer();
                        if (null != listeners) {
                            for (WsServiceListener listener : listeners) {
                                listener.onMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Only logs. Listeners are not told here, and disconnect handling runs
                        // only through the other paths that call didClose.
                        GLog.e(TAG, "onError: " + ex);

                    }

                    // Every close, whether remote, local or from the heartbeat, goes through
                    // didClose once: the heartbeat check runs it itself.
                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        // The code, reason and remote flag go no further than this log line.
                        GLog.e(TAG, "onClose: " + reason);
                        if (this != beatClosedClient)
                            didClose();
                    }


                    @Override
                    public void onMessage(ByteBuffer bytes) {
                        // Binary frames go to every listener unchanged; they neither restart the
                        // timer nor count as a beat reply.
                        if (null != listeners) {
                            for (WsServiceListener listener : listeners) {
                                listener.onMessage(bytes);
                            }
                        }
                    }

                };
                // The outcome arrives later, through onOpen on success or onClose on failure.
                mClient.connect();
            } catch (Exception e) {
                GLog.e(TAG, "connect: Exception " + e);
                // A failed setup takes the same path as a lost connection: listeners get onClose
                // and the user ends up on the connection screen.
                didClose();
            }
        }

    }

}
