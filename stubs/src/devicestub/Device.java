package devicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The state of the media device stand-in (not part of the app) and the JSON-RPC methods the app
 * calls. Every result is computed from this state; the notifications a call causes are added to
 * the list passed in, to be pushed after the reply. Callers hold the lock (this object).
 */
final class Device {
    /** One of the two players: 0 audio, 1 video. */
    static final class Player {
        final int id;
        int position = -1, speed;
        String repeat = "off";
        boolean shuffled;
        long timeMs;

        Player(int id) {
            this.id = id;
        }
    }

    final Path dir;
    final String address;
    Library lib;
    long libTime;
    final JsonObject info;
    final Map<String, JsonElement> settings = new LinkedHashMap<>();
    int volume;
    boolean muted, screenOn = true;
    String btState, btCodec, btName;
    /** The title a Bluetooth phone streams; non-null only while streaming (player 0 plays it). */
    JsonObject btItem;
    int currentMode, usbIn, auxSurround;
    String modes;
    JsonArray names;
    final List<List<JsonObject>> playlists = List.of(new ArrayList<>(), new ArrayList<>());
    final Player[] players = {new Player(0), new Player(1)};
    int active = -1;
    final List<String> keys = new ArrayList<>();
    String updateVer;
    boolean updateMd5Ok = true;
    private final Random random = new Random();

    Device(Path dir, String address) throws IOException {
        this.dir = dir;
        this.address = address;
        loadLibrary();
        JsonObject d = lib.data;
        info = d.getAsJsonObject("device").deepCopy();
        info.addProperty("ip", address);
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("settings").entrySet()) settings.put(e.getKey(), e.getValue());
        volume = d.get("volume").getAsInt();
        JsonObject bt = d.getAsJsonObject("bluetooth");
        btState = bt.get("state").getAsString();
        btCodec = bt.get("bluetoothCodec").getAsString();
        btName = info.get("bluetoothName").getAsString();
        JsonObject am = d.getAsJsonObject("audioMode");
        currentMode = am.get("currentMode").getAsInt();
        modes = am.get("modes").getAsString();
        names = am.getAsJsonArray("names");
    }

    private void loadLibrary() throws IOException {
        Path file = dir.resolve("library.json");
        boolean usb = lib != null && lib.usb;
        lib = new Library(file);
        lib.usb = usb;
        libTime = Files.getLastModifiedTime(file).toMillis();
    }

    static JsonObject note(List<JsonObject> notes, String method) {
        JsonObject n = new JsonObject(), params = new JsonObject(), data = new JsonObject();
        n.addProperty("jsonrpc", "2.0");
        n.addProperty("method", method);
        params.add("data", data);
        params.addProperty("sender", "device");
        n.add("params", params);
        notes.add(n);
        return data;
    }

    private static JsonObject playerData(List<JsonObject> notes, String method, Player p) {
        JsonObject data = note(notes, method), player = new JsonObject();
        player.addProperty("playerid", p.id);
        player.addProperty("speed", p.speed);
        data.add("player", player);
        return data;
    }

    private static int getInt(JsonObject o, String k, int def) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : def;
    }

    private static String getStr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonPrimitive ok() {
        return new JsonPrimitive("OK");
    }

    int steps() {
        return settings.get("audiooutput.volumesteps").getAsInt();
    }

    // ---- players ----

    /** The item a player is at, or null. */
    JsonObject current(int pid) {
        if (pid == 0 && btItem != null) return btItem;
        Player p = players[pid];
        List<JsonObject> list = playlists.get(pid);
        return active == pid && p.position >= 0 && p.position < list.size() ? list.get(p.position) : null;
    }

    private static int seconds(JsonObject item) {
        return item == null ? 0 : item.get("duration").getAsInt();
    }

    private static JsonObject time(long ms) {
        JsonObject t = new JsonObject();
        t.addProperty("hours", ms / 3600000);
        t.addProperty("minutes", ms / 60000 % 60);
        t.addProperty("seconds", ms / 1000 % 60);
        t.addProperty("milliseconds", ms % 1000);
        return t;
    }

    private JsonObject properties(int pid, JsonArray wanted) {
        Player p = players[pid];
        boolean on = active == pid;
        long total = seconds(current(pid)) * 1000L;
        JsonObject all = new JsonObject();
        all.addProperty("type", pid == 0 ? "audio" : "video");
        all.addProperty("playlistid", pid);
        all.addProperty("speed", on ? p.speed : 0);
        all.addProperty("position", on ? p.position : -1);
        all.addProperty("repeat", p.repeat);
        all.addProperty("shuffled", p.shuffled);
        all.add("time", time(on ? p.timeMs : 0));
        all.add("totaltime", time(total));
        all.addProperty("percentage", on && total > 0 ? p.timeMs * 100f / total : 0f);
        return wanted == null ? all : Library.pick(all, wanted);
    }

    private void markPlayed(JsonObject item, boolean ended) {
        JsonObject media = item != null && item.has("file") ? lib.file(item.get("file").getAsString()) : null;
        if (media == null) return;
        if (ended) media.addProperty("playcount", media.get("playcount") == null ? 1 : media.get("playcount").getAsInt() + 1);
        else if (media.has("lastplayed")) media.addProperty("lastplayed", Library.now());
    }

    private void endBt(List<JsonObject> notes, String state) {
        btItem = null;
        btState = state;
        note(notes, "System.OnBluetoothStateChanged").addProperty("state", state);
    }

    void play(int pid, int position, List<JsonObject> notes) {
        if (active >= 0 && active != pid) stop(active, notes);
        if (pid == 0 && btItem != null) endBt(notes, "connected");
        Player p = players[pid];
        active = pid;
        p.position = position;
        p.speed = 1;
        p.timeMs = 0;
        markPlayed(current(pid), false);
        playerData(notes, "Player.OnPlay", p);
        playerData(notes, "Player.OnAVStart", p);
    }

    void stop(int pid, List<JsonObject> notes) {
        if (active != pid) return;
        Player p = players[pid];
        active = -1;
        p.position = -1;
        p.speed = 0;
        p.timeMs = 0;
        note(notes, "Player.OnStop").addProperty("end", false);
        if (pid == 0 && btItem != null) endBt(notes, "connected");
    }

    /** Moves a player by step; ended: its item played to the end (repeat and shuffle apply). */
    void next(int pid, int step, boolean ended, List<JsonObject> notes) {
        Player p = players[pid];
        int size = playlists.get(pid).size(), pos = p.position + step;
        if (size == 0) {
            stop(pid, notes);
            return;
        }
        if (ended && p.repeat.equals("one")) pos = p.position;
        else if (p.shuffled && size > 1) do pos = random.nextInt(size); while (pos == p.position);
        else if (pos >= size) pos = !ended || p.repeat.equals("all") ? 0 : -1;
        else if (pos < 0) pos = size - 1;
        if (pos < 0) stop(pid, notes);
        else play(pid, pos, notes);
    }

    /** Called about once a second: time runs while a player plays; an ended item moves on. */
    void tick(long elapsedMs, List<JsonObject> notes) {
        if (active < 0 || players[active].speed != 1) return;
        Player p = players[active];
        JsonObject item = current(active);
        p.timeMs += elapsedMs;
        if (item != null && seconds(item) > 0 && p.timeMs >= seconds(item) * 1000L) {
            markPlayed(item, true);
            next(active, 1, true, notes);
        }
    }

    private void pause(int pid, List<JsonObject> notes) {
        if (active != pid) return;
        Player p = players[pid];
        p.speed = p.speed == 1 ? 0 : 1;
        playerData(notes, p.speed == 1 ? "Player.OnResume" : "Player.OnPause", p);
    }

    // ---- playlists ----

    private static JsonObject entry(JsonObject media) {
        JsonObject e = media.deepCopy();
        if (media.has("songid")) e.add("id", media.get("songid"));
        else if (media.has("movieid")) e.add("id", media.get("movieid"));
        return e;
    }

    private int add(int pl, JsonElement items, List<JsonObject> notes) {
        List<JsonObject> list = playlists.get(pl);
        int first = list.size();
        JsonArray arr = new JsonArray();
        if (items != null && items.isJsonArray()) arr = items.getAsJsonArray();
        else if (items != null) arr.add(items);
        for (JsonElement e : arr) {
            JsonObject it = e.getAsJsonObject();
            JsonObject media = null;
            if (it.has("songid")) media = lib.song(it.get("songid").getAsInt());
            else if (it.has("movieid")) media = getInt(it, "movieid", 0) >= 1 && getInt(it, "movieid", 0) <= lib.movies.size() ? lib.movies.get(it.get("movieid").getAsInt() - 1) : null;
            else if (it.has("file")) media = lib.file(it.get("file").getAsString());
            else if (it.has("directory"))
                for (JsonObject f : lib.filesBelow(getStr(it, "directory"), pl == 0 ? "music" : "video")) list.add(entry(f));
            if (media != null) list.add(entry(media));
        }
        if (list.size() > first) {
            JsonObject data = note(notes, "Playlist.OnAdd");
            data.addProperty("playlistid", pl);
            data.addProperty("position", first);
        }
        return first;
    }

    private void remove(int pl, int position, List<JsonObject> notes) {
        List<JsonObject> list = playlists.get(pl);
        if (position < 0 || position >= list.size()) return;
        list.remove(position);
        JsonObject data = note(notes, "Playlist.OnRemove");
        data.addProperty("playlistid", pl);
        data.addProperty("position", position);
        Player p = players[pl];
        if (active != pl || (pl == 0 && btItem != null)) return;
        if (position < p.position) p.position--;
        else if (position == p.position) {
            if (position < list.size()) play(pl, position, notes);
            else stop(pl, notes);
        }
    }

    private void clear(int pl, List<JsonObject> notes) {
        playlists.get(pl).clear();
        note(notes, "Playlist.OnClear").addProperty("playlistid", pl);
        if (!(pl == 0 && btItem != null)) stop(pl, notes);
    }

    // ---- settings, volume, modes ----

    private void setVolume(int v, boolean mute, List<JsonObject> notes) {
        volume = Math.max(0, Math.min(steps(), v));
        muted = mute;
        JsonObject data = note(notes, "Application.OnVolumeChanged");
        data.addProperty("muted", muted);
        data.addProperty("volume", volume);
    }

    private boolean modeEnabled(int mode) {
        return mode >= 0 && mode < 8 && (Integer.parseInt(modes, 16) >> mode & 1) == 1;
    }

    private void setMode(int mode, List<JsonObject> notes) {
        if (!modeEnabled(mode)) return;
        currentMode = mode;
        JsonObject data = note(notes, "System.OnDspAudioModeChanged");
        data.addProperty("mode", currentMode);
        data.addProperty("auxSurround", auxSurround);
    }

    JsonObject audioMode() {
        JsonObject m = new JsonObject();
        m.addProperty("currentMode", currentMode);
        m.addProperty("modes", modes);
        m.add("names", names.deepCopy());
        m.addProperty("usbIn", usbIn);
        m.addProperty("auxSurround", auxSurround);
        m.addProperty("ready", 1);
        m.addProperty("switchingMode", 0);
        return m;
    }

    void setScreen(boolean on, List<JsonObject> notes) {
        screenOn = on;
        note(notes, "System.OnSystemChanged").addProperty("isscreenon", on);
    }

    private void key(String key, String action, List<JsonObject> notes) {
        keys.add(key + ":" + action);
        if (action.equals("up")) return; // release of a held key: nothing more happens
        switch (key) {
            case "volumeup": setVolume(volume + 1, muted, notes); break;
            case "volumedown": setVolume(volume - 1, muted, notes); break;
            case "mute": setVolume(volume, !muted, notes); break;
            case "power": setScreen(!screenOn, notes); break;
            case "audiomode":
                for (int i = 1; i <= 8; i++)
                    if (modeEnabled((currentMode + i) % 8)) {
                        setMode((currentMode + i) % 8, notes);
                        break;
                    }
                break;
            case "playpause": if (active >= 0) pause(active, notes); break;
            case "next": if (active >= 0 && btItem == null) next(active, 1, false, notes); break;
            case "previous": if (active >= 0 && btItem == null) next(active, -1, false, notes); break;
            default: break; // arrows, select, home, back, menu move the device's own screen
        }
    }

    // ---- device events (console or tests) ----

    void usb(boolean in, List<JsonObject> notes) {
        if (lib.usb == in) return;
        String root = lib.usbSource.get("file").getAsString();
        JsonObject item = active >= 0 ? current(active) : null;
        if (!in && item != null && getStr(item, "file").startsWith(root)) stop(active, notes);
        lib.usb = in;
        JsonObject data = note(notes, "System.OnDriveChanged");
        data.addProperty("action", in ? "added" : "removed");
        data.addProperty("file", root);
    }

    void btTitle(String title, String artist, String album, List<JsonObject> notes) {
        if (btItem == null) {
            if (active >= 0) stop(active, notes);
            btItem = new JsonObject();
            btState = "streaming";
            note(notes, "System.OnBluetoothStateChanged").addProperty("state", btState);
            active = 0;
            players[0].position = -1;
            players[0].speed = 1;
            players[0].timeMs = 0;
            playerData(notes, "Player.OnAVStart", players[0]);
        }
        btItem.addProperty("type", "unknown");
        btItem.addProperty("label", title);
        btItem.addProperty("title", title);
        btItem.addProperty("album", album);
        btItem.add("artist", Library.array(artist));
        btItem.addProperty("file", "");
        btItem.addProperty("duration", 0);
        btItem.addProperty("track", 0);
        btItem.addProperty("thumbnail", "");
        JsonObject data = playerData(notes, "Player.OnAVChange", players[0]), item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("album", album);
        item.addProperty("artist", artist);
        data.add("item", item);
    }

    void surround(boolean on, List<JsonObject> notes) {
        auxSurround = on ? 1 : 0;
        JsonObject data = note(notes, "System.OnDspStateChanged");
        data.addProperty("usbIn", usbIn);
        data.addProperty("modes", modes);
        data.add("names", names.deepCopy());
        data.addProperty("auxSurround", auxSurround);
        data = note(notes, "System.OnDspAudioModeChanged");
        data.addProperty("mode", currentMode);
        data.addProperty("auxSurround", auxSurround);
    }

    private void scan(String kind, List<JsonObject> notes) {
        note(notes, kind + ".OnScanStarted");
        try {
            Path file = dir.resolve("library.json");
            if (Files.getLastModifiedTime(file).toMillis() != libTime) loadLibrary();
        } catch (IOException | RuntimeException e) {
            System.out.println("媒体库读取失败: " + e);
        }
        if (kind.equals("AudioLibrary")) {
            List<JsonObject> sources = lib.sources("music");
            for (int i = 0; i < sources.size(); i++) {
                JsonObject data = note(notes, "AudioLibrary.OnScanProgress");
                data.add("file", sources.get(i).get("file"));
                data.addProperty("progress", (i + 1) * 100 / sources.size());
            }
        }
        note(notes, kind + ".OnScanFinished");
    }

    // ---- the JSON-RPC methods ----

    JsonElement call(String method, JsonObject params, List<JsonObject> notes) {
        int pid = getInt(params, "playerid", getInt(params, "playlistid", 0)) == 1 ? 1 : 0;
        JsonArray props = params.getAsJsonArray("properties");
        JsonObject result = new JsonObject();
        switch (method) {
            case "System.GetProperties":
                result.addProperty("isscreenon", screenOn);
                return result;
            case "Settings.GetDeviceInfo":
                return info.deepCopy();
            case "Settings.GetSettingValue":
                result.add("value", settings.getOrDefault(getStr(params, "setting"), JsonNull.INSTANCE));
                return result;
            case "Settings.SetSettingValue": {
                String id = getStr(params, "setting");
                JsonElement value = params.has("value") ? params.get("value") : JsonNull.INSTANCE;
                settings.put(id, value);
                JsonObject data = note(notes, "Setting.OnSettingChanged");
                data.addProperty("id", id);
                data.add("value", value);
                if (id.equals("audiooutput.volumesteps") && volume > steps()) setVolume(steps(), muted, notes);
                return new JsonPrimitive(true);
            }
            case "Settings.GetBtStatus":
                result.addProperty("state", btState);
                result.addProperty("bluetoothCodec", btCodec);
                result.addProperty("bluetoothName", btName);
                return result;
            case "Settings.SetBtStatus": {
                String name = getStr(params, "name");
                String state = name.equals("disconnect") ? "idle" : "pairing";
                boolean streaming = btItem != null;
                btItem = null;
                if (streaming) stop(0, notes);
                if (!state.equals(btState)) endBt(notes, state);
                return ok();
            }
            case "Settings.GetAudioMode":
                return audioMode();
            case "Settings.SetAudioMode":
                setMode(getInt(params, "mode", -1), notes);
                return ok();
            case "Application.GetProperties":
                result.addProperty("muted", muted);
                result.addProperty("volume", volume);
                return props == null ? result : Library.pick(result, props);
            case "Application.SetVolume": {
                JsonElement v = params.get("volume");
                int to = v != null && v.getAsJsonPrimitive().isNumber() ? v.getAsInt()
                        : volume + ("increment".equals(getStr(params, "volume")) ? 1 : -1);
                setVolume(to, muted, notes);
                return new JsonPrimitive(volume);
            }
            case "Application.SetMute": {
                JsonElement m = params.get("mute");
                setVolume(volume, m != null && m.getAsJsonPrimitive().isBoolean() ? m.getAsBoolean() : !muted, notes);
                return new JsonPrimitive(muted);
            }
            case "Input.SendKey":
                key(getStr(params, "key"), getStr(params, "action"), notes);
                return ok();
            case "AudioLibrary.Scan":
            case "VideoLibrary.Scan":
                scan(method.substring(0, method.indexOf('.')), notes);
                return ok();
            case "AudioLibrary.GetArtists":
                // every artist of this library is an album artist, so albumartistsonly keeps all
                return Library.page("artists", lib.artists, params, "artistid", "artist", "label");
            case "AudioLibrary.GetAlbums":
                return Library.page("albums", lib.albums, params, "albumid", "label");
            case "AudioLibrary.GetGenres":
                return Library.page("genres", lib.genres, params, "genreid", "label");
            case "AudioLibrary.GetSongs":
                return Library.page("songs", lib.songs, params, "songid", "label");
            case "AudioLibrary.GetRecentlyPlayedSongs": {
                List<JsonObject> played = new ArrayList<>();
                for (JsonObject s : lib.songs) if (!getStr(s, "lastplayed").isEmpty()) played.add(s);
                played.sort((a, b) -> getStr(b, "lastplayed").compareTo(getStr(a, "lastplayed")));
                return Library.page("songs", played, params, "songid", "label");
            }
            case "AudioLibrary.GetTop100Songs": {
                List<JsonObject> played = new ArrayList<>();
                for (JsonObject s : lib.songs) if (s.get("playcount").getAsInt() > 0) played.add(s);
                return Library.page("songs", played, params, "songid", "label");
            }
            case "VideoLibrary.GetMovies":
                return Library.page("movies", lib.movies, params, "movieid", "label");
            case "Files.GetSources":
                return Library.page("sources", lib.sources(getStr(params, "media")), params, "file", "label");
            case "Files.GetDirectory": {
                // folders first, then files, each in the requested order
                List<JsonObject> dirs = new ArrayList<>(), found = new ArrayList<>();
                for (JsonObject f : lib.directory(getStr(params, "directory"), getStr(params, "media")))
                    (f.get("filetype").getAsString().equals("directory") ? dirs : found).add(f);
                Library.sort(dirs, params.getAsJsonObject("sort"));
                Library.sort(found, params.getAsJsonObject("sort"));
                dirs.addAll(found);
                JsonObject p = params.deepCopy();
                p.remove("sort");
                return Library.page("files", dirs, p, "file", "filetype", "label", "type");
            }
            case "Player.GetActivePlayers": {
                JsonArray list = new JsonArray();
                if (active >= 0) {
                    JsonObject p = new JsonObject();
                    p.addProperty("playerid", active);
                    p.addProperty("type", active == 0 ? "audio" : "video");
                    list.add(p);
                }
                return list;
            }
            case "Player.GetProperties":
                return properties(pid, props);
            case "Player.GetItem": {
                JsonObject item = current(pid);
                if (item == null) {
                    item = new JsonObject();
                    item.addProperty("type", "unknown");
                    item.addProperty("label", "");
                }
                result.add("item", Library.pick(item, props, "id", "type", "label"));
                return result;
            }
            case "Player.Open": {
                JsonObject item = params.getAsJsonObject("item");
                if (item == null) return ok();
                if (item.has("playlistid") && item.has("position")) {
                    int pl = item.get("playlistid").getAsInt() == 1 ? 1 : 0, pos = item.get("position").getAsInt();
                    if (pos >= 0 && pos < playlists.get(pl).size()) play(pl, pos, notes);
                } else if (item.has("playlistid")) {
                    // play all: the library's songs in the requested order and window
                    JsonObject q = new JsonObject();
                    if (item.has("sort")) q.add("sort", item.get("sort"));
                    if (item.has("limits")) q.add("limits", item.get("limits"));
                    JsonArray ids = new JsonArray();
                    for (JsonElement s : Library.page("songs", lib.songs, q, "songid").getAsJsonArray("songs")) ids.add(s);
                    clear(0, notes);
                    add(0, ids, notes);
                    JsonObject options = params.getAsJsonObject("options");
                    if (options != null && options.has("repeat")) players[0].repeat = options.get("repeat").getAsString();
                    if (options != null && options.has("shuffled")) players[0].shuffled = options.get("shuffled").getAsBoolean();
                    if (!playlists.get(0).isEmpty()) play(0, 0, notes);
                } else if (item.has("file") && lib.file(getStr(item, "file")) != null) {
                    int pl = Library.isMedia(getStr(item, "file"), "video") ? 1 : 0;
                    play(pl, add(pl, item, notes), notes);
                }
                return ok();
            }
            case "Player.GoTo": {
                JsonElement to = params.get("to");
                if (to != null && to.getAsJsonPrimitive().isNumber()) {
                    if (to.getAsInt() >= 0 && to.getAsInt() < playlists.get(pid).size()) play(pid, to.getAsInt(), notes);
                } else if (active == pid && !(pid == 0 && btItem != null)) { // while streaming the phone picks the title
                    next(pid, "previous".equals(getStr(params, "to")) ? -1 : 1, false, notes);
                }
                return ok();
            }
            case "Player.PlayPause":
                pause(pid, notes);
                result.addProperty("speed", active == pid ? players[pid].speed : 0);
                return result;
            case "Player.Stop":
                stop(pid, notes);
                return ok();
            case "Player.SetRepeat":
            case "Player.SetShuffle": {
                Player p = players[pid];
                JsonObject data = note(notes, "Player.OnPropertyChanged"), player = new JsonObject(), prop = new JsonObject();
                if (method.equals("Player.SetRepeat")) {
                    p.repeat = getStr(params, "repeat");
                    prop.addProperty("repeat", p.repeat);
                } else {
                    JsonElement s = params.get("shuffle");
                    p.shuffled = s != null && s.getAsJsonPrimitive().isBoolean() ? s.getAsBoolean() : !p.shuffled;
                    prop.addProperty("shuffled", p.shuffled);
                }
                player.addProperty("playerid", pid);
                player.addProperty("speed", active == pid ? p.speed : 0);
                data.add("player", player);
                data.add("property", prop);
                return ok();
            }
            case "Player.Seek": {
                JsonObject v = params.has("value") && params.get("value").isJsonObject() ? params.getAsJsonObject("value") : new JsonObject();
                long ms = getInt(v, "hours", 0) * 3600000L + getInt(v, "minutes", 0) * 60000L
                        + getInt(v, "seconds", 0) * 1000L + getInt(v, "milliseconds", 0);
                if (active == pid) players[pid].timeMs = Math.max(0, Math.min(ms, seconds(current(pid)) * 1000L));
                JsonArray want = new JsonArray();
                want.add("time");
                want.add("totaltime");
                want.add("percentage");
                return properties(pid, want);
            }
            case "Playlist.GetItems":
                return Library.page("items", playlists.get(pid), params, "id", "type", "label");
            case "Playlist.Add":
                add(pid, params.get("item"), notes);
                return ok();
            case "Playlist.Remove":
                remove(pid, getInt(params, "position", -1), notes);
                return ok();
            case "Playlist.Clear":
                clear(pid, notes);
                return ok();
            default:
                return null;
        }
    }
}
