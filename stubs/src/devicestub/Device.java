package devicestub;

import static devicestub.Library.obj;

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
 * calls. Every result is computed from this state. The notifications a call causes are added to
 * the list passed in, to be pushed after the reply. Callers hold the lock (this object).
 */
final class Device {
    /** One of the two players: 0 audio, 1 video. Position -1: none. */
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
    Library lib;
    long libTime;
    final JsonObject info;
    final Map<String, JsonElement> settings = new LinkedHashMap<>();
    int volume;
    boolean muted, screenOn = true;
    String btState, btCodec, btName;
    /** What a Bluetooth phone streams; non-null only while streaming or paused (player 0 plays it). */
    JsonObject btItem;
    int currentMode, usbIn, auxSurround;
    String modes;
    JsonArray names;
    final List<List<JsonObject>> playlists = List.of(new ArrayList<>(), new ArrayList<>());
    final Player[] players = {new Player(0), new Player(1)};
    /** The playing (or paused) player, -1 for none. */
    int active = -1;
    final List<String> keys = new ArrayList<>();
    /** The library scans asked for. */
    int scans;
    String updateVer;
    boolean updateMd5Ok = true;
    private final Random random = new Random();

    Device(Path dir, String address) throws IOException {
        this.dir = dir;
        loadLibrary();
        JsonObject d = lib.data, bt = d.getAsJsonObject("bluetooth"), am = d.getAsJsonObject("audioMode");
        info = d.getAsJsonObject("device").deepCopy();
        info.addProperty("ip", address);
        settings.putAll(d.getAsJsonObject("settings").asMap());
        volume = d.get("volume").getAsInt();
        btState = bt.get("state").getAsString();
        btCodec = bt.get("bluetoothCodec").getAsString();
        btName = info.get("bluetoothName").getAsString();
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

    /** Adds {"jsonrpc":"2.0","method":method,"params":{"data":{kv...},"sender":..}} to notes. */
    static JsonObject note(List<JsonObject> notes, String method, Object... kv) {
        JsonObject data = obj(kv), params = new JsonObject(), note = obj("jsonrpc", "2.0", "method", method);
        params.add("data", data);
        params.addProperty("sender", "device");
        note.add("params", params);
        notes.add(note);
        return data;
    }

    private static void playerNote(List<JsonObject> notes, String method, Player p, Object... kv) {
        note(notes, method, kv).add("player", obj("playerid", p.id, "speed", p.speed));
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
        return obj("hours", ms / 3600000, "minutes", ms / 60000 % 60, "seconds", ms / 1000 % 60, "milliseconds", ms % 1000);
    }

    private JsonObject properties(int pid, JsonArray wanted) {
        Player p = players[pid];
        boolean on = active == pid;
        long total = seconds(current(pid)) * 1000L;
        JsonObject all = obj("type", pid == 0 ? "audio" : "video", "playlistid", pid, "speed", on ? p.speed : 0,
                "position", on ? p.position : -1, "repeat", p.repeat, "shuffled", p.shuffled, "time", time(on ? p.timeMs : 0),
                "totaltime", time(total), "percentage", on && total > 0 ? p.timeMs * 100f / total : 0f);
        return wanted == null ? all : Library.pick(all, wanted);
    }

    /** Started: last played is now. Ended: one more play. For the library's own items. */
    private void markPlayed(JsonObject item, boolean ended) {
        JsonObject media = item != null && item.has("file") ? lib.file(item.get("file").getAsString()) : null;
        if (media == null || !media.has("playcount")) return;
        if (ended) media.addProperty("playcount", media.get("playcount").getAsInt() + 1);
        else media.addProperty("lastplayed", Library.date(System.currentTimeMillis()));
    }

    private void btState(String state, List<JsonObject> notes) {
        btItem = null;
        btState = state;
        note(notes, "System.OnBluetoothStateChanged", "state", state);
    }

    void play(int pid, int position, List<JsonObject> notes) {
        if (active >= 0 && active != pid) stop(active, notes);
        if (pid == 0 && btItem != null) btState("connected", notes);
        Player p = players[pid];
        active = pid;
        p.position = position;
        p.speed = 1;
        p.timeMs = 0;
        markPlayed(current(pid), false);
        playerNote(notes, "Player.OnPlay", p);
        playerNote(notes, "Player.OnAVStart", p);
    }

    void stop(int pid, List<JsonObject> notes) {
        if (active != pid) return;
        Player p = players[pid];
        active = -1;
        p.position = -1;
        p.speed = 0;
        p.timeMs = 0;
        note(notes, "Player.OnStop", "end", false);
        if (pid == 0 && btItem != null) btState("connected", notes);
    }

    /** Moves a player by step; ended: its item played to the end, so repeat and shuffle apply. */
    void next(int pid, int step, boolean ended, List<JsonObject> notes) {
        Player p = players[pid];
        int size = playlists.get(pid).size(), pos = p.position + step;
        if (ended && p.repeat.equals("one")) pos = p.position;
        else if (p.shuffled && size > 1) do pos = random.nextInt(size); while (pos == p.position);
        else if (pos >= size) pos = !ended || p.repeat.equals("all") ? 0 : -1;
        else if (pos < 0) pos = size - 1;
        if (pos < 0 || size == 0) stop(pid, notes);
        else play(pid, pos, notes);
    }

    /** About once a second: time runs while a player plays; an item at its end moves on. */
    void tick(long elapsedMs, List<JsonObject> notes) {
        if (active < 0 || players[active].speed != 1) return;
        Player p = players[active];
        JsonObject item = current(active);
        p.timeMs += elapsedMs;
        if (seconds(item) > 0 && p.timeMs >= seconds(item) * 1000L) {
            markPlayed(item, true);
            next(active, 1, true, notes);
        }
    }

    private void playPause(int pid, List<JsonObject> notes) {
        if (active != pid) return;
        Player p = players[pid];
        p.speed = p.speed == 1 ? 0 : 1;
        playerNote(notes, p.speed == 1 ? "Player.OnResume" : "Player.OnPause", p);
    }

    // ---- playlists ----

    /** Appends songs, files or a folder's files. */
    private void add(int pl, JsonElement items, List<JsonObject> notes) {
        List<JsonObject> list = playlists.get(pl), added = new ArrayList<>();
        JsonArray arr = items != null && items.isJsonArray() ? items.getAsJsonArray() : Library.array(items);
        for (JsonElement e : arr) {
            JsonObject it = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            int song = getInt(it, "songid", 0);
            if (song >= 1 && song <= lib.songs.size()) added.add(lib.songs.get(song - 1));
            else if (lib.file(getStr(it, "file")) != null) added.add(lib.file(getStr(it, "file")));
            else if (it.has("directory")) added.addAll(lib.filesBelow(getStr(it, "directory"), pl == 0 ? "music" : "video"));
        }
        int first = list.size();
        for (JsonObject media : added) {
            JsonObject entry = media.deepCopy();
            if (media.has("songid") || media.has("movieid")) entry.add("id", media.get(media.has("songid") ? "songid" : "movieid"));
            list.add(entry);
        }
        if (!added.isEmpty()) note(notes, "Playlist.OnAdd", "playlistid", pl, "position", first);
    }

    private void remove(int pl, int position, List<JsonObject> notes) {
        List<JsonObject> list = playlists.get(pl);
        if (position < 0 || position >= list.size()) return;
        list.remove(position);
        note(notes, "Playlist.OnRemove", "playlistid", pl, "position", position);
        Player p = players[pl];
        if (active != pl || (pl == 0 && btItem != null)) return;
        if (position < p.position) p.position--;
        else if (position == p.position && position < list.size()) play(pl, position, notes);
        else if (position == p.position) stop(pl, notes);
    }

    private void clear(int pl, List<JsonObject> notes) {
        playlists.get(pl).clear();
        note(notes, "Playlist.OnClear", "playlistid", pl);
        if (!(pl == 0 && btItem != null)) stop(pl, notes);
    }

    // ---- volume, modes, keys ----

    private void setVolume(int v, boolean mute, List<JsonObject> notes) {
        volume = Math.max(0, Math.min(steps(), v));
        muted = mute;
        note(notes, "Application.OnVolumeChanged", "muted", muted, "volume", volume);
    }

    private boolean modeEnabled(int mode) {
        return mode >= 0 && mode < 8 && (Integer.parseInt(modes, 16) >> mode & 1) == 1;
    }

    private void setMode(int mode, List<JsonObject> notes) {
        if (!modeEnabled(mode)) return;
        currentMode = mode;
        note(notes, "System.OnDspAudioModeChanged", "mode", currentMode, "auxSurround", auxSurround);
    }

    void setScreen(boolean on, List<JsonObject> notes) {
        screenOn = on;
        note(notes, "System.OnSystemChanged", "isscreenon", on);
    }

    private void key(String key, String action, List<JsonObject> notes) {
        keys.add(key + ":" + action);
        if (action.equals("up")) return; // the release of a held key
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
            case "playpause": if (active >= 0) playPause(active, notes); break;
            case "next": case "previous":
                if (active >= 0 && btItem == null) next(active, key.equals("next") ? 1 : -1, false, notes);
                break;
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
        note(notes, "System.OnDriveChanged", "action", in ? "added" : "removed", "file", root);
    }

    void btTitle(String title, String artist, String album, List<JsonObject> notes) {
        if (btItem == null) {
            if (active >= 0) stop(active, notes);
            btState("streaming", notes);
            active = 0;
            players[0].position = -1;
            players[0].speed = 1;
            players[0].timeMs = 0;
            playerNote(notes, "Player.OnAVStart", players[0]);
        }
        btItem = obj("type", "unknown", "label", title, "title", title, "album", album, "artist", Library.array(artist),
                "file", "", "duration", 0, "track", 0, "thumbnail", "");
        playerNote(notes, "Player.OnAVChange", players[0], "item", obj("title", title, "album", album, "artist", artist));
    }

    /** The phone pauses or resumes its stream: only the Bluetooth state changes, the player stays on it. */
    void btStream(boolean on, List<JsonObject> notes) {
        String state = on ? "streaming" : "connected";
        if (btItem == null || btState.equals(state)) return;
        btState = state;
        note(notes, "System.OnBluetoothStateChanged", "state", state);
    }

    /** The phone's stream changes codec: Settings.GetBtStatus and the device info carry it from now on. */
    void btCodec(String codec, List<JsonObject> notes) {
        btCodec = codec;
        info.addProperty("bluetoothCodec", codec);
        note(notes, "System.OnBluetoothCodecChanged", "codec", codec);
    }

    /** The audio-mode note (the input state the app reads) goes first, then the DSP state. */
    void surround(boolean on, List<JsonObject> notes) {
        auxSurround = on ? 1 : 0;
        note(notes, "System.OnDspAudioModeChanged", "mode", currentMode, "auxSurround", auxSurround);
        note(notes, "System.OnDspStateChanged", "usbIn", usbIn, "modes", modes, "names", names, "auxSurround", auxSurround);
    }

    /** The DSP's USB input: while it is on the audio mode cannot be chosen. */
    void usbIn(boolean in, List<JsonObject> notes) {
        usbIn = in ? 1 : 0;
        note(notes, "System.OnDspStateChanged", "usbIn", usbIn, "modes", modes, "names", names, "auxSurround", auxSurround);
    }

    /** Reads library.json again if it changed; reports each music source as scanned. */
    private void scan(String kind, List<JsonObject> notes) {
        scans++;
        note(notes, kind + ".OnScanStarted");
        try {
            if (Files.getLastModifiedTime(dir.resolve("library.json")).toMillis() != libTime) loadLibrary();
        } catch (IOException | RuntimeException e) {
            System.out.println("媒体库读取失败: " + e);
        }
        List<JsonObject> sources = kind.equals("AudioLibrary") ? lib.sources("music") : List.of();
        for (int i = 0; i < sources.size(); i++)
            note(notes, "AudioLibrary.OnScanProgress", "file", sources.get(i).get("file"), "progress", (i + 1) * 100 / sources.size());
        note(notes, kind + ".OnScanFinished");
    }

    // ---- the JSON-RPC methods ----

    /** The result of one request, or null for a method this device does not have. */
    JsonElement call(String method, JsonObject params, List<JsonObject> notes) {
        int pid = getInt(params, "playerid", getInt(params, "playlistid", 0)) == 1 ? 1 : 0;
        JsonArray props = params.getAsJsonArray("properties");
        switch (method) {
            case "System.GetProperties":
                return obj("isscreenon", screenOn);
            case "Settings.GetDeviceInfo":
                return info.deepCopy();
            case "Settings.GetSettingValue":
                return obj("value", settings.getOrDefault(getStr(params, "setting"), JsonNull.INSTANCE));
            case "Settings.SetSettingValue": {
                String id = getStr(params, "setting");
                JsonElement value = params.has("value") ? params.get("value") : JsonNull.INSTANCE;
                settings.put(id, value);
                note(notes, "Setting.OnSettingChanged", "id", id, "value", value);
                if (id.equals("audiooutput.volumesteps") && volume > steps()) setVolume(steps(), muted, notes);
                return new JsonPrimitive(true);
            }
            case "Settings.GetBtStatus":
                return obj("state", btState, "bluetoothCodec", btCodec, "bluetoothName", btName);
            case "Settings.SetBtStatus": {
                // disconnect: no phone; clearPair, restoreFactorySettings: waiting for a new pairing
                String state = getStr(params, "name").equals("disconnect") ? "idle" : "pairing";
                boolean streaming = btItem != null;
                btItem = null;
                if (streaming) stop(0, notes);
                if (!state.equals(btState)) btState(state, notes);
                return ok();
            }
            case "Settings.GetAudioMode":
                return obj("currentMode", currentMode, "modes", modes, "names", names, "usbIn", usbIn,
                        "auxSurround", auxSurround, "ready", 1, "switchingMode", 0);
            case "Settings.SetAudioMode":
                setMode(getInt(params, "mode", -1), notes);
                return ok();
            case "Application.GetProperties":
                JsonObject volumes = obj("muted", muted, "volume", volume);
                return props == null ? volumes : Library.pick(volumes, props);
            case "Application.SetVolume":
                setVolume(getInt(params, "volume", volume), muted, notes);
                return new JsonPrimitive(volume);
            case "Application.SetMute":
                setVolume(volume, params.get("mute").getAsBoolean(), notes);
                return new JsonPrimitive(muted);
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
                return Library.page("files", dirs, p, "file", "filetype", "label", "type", "ismaintitle");
            }
            case "Player.GetActivePlayers": {
                JsonArray list = new JsonArray();
                if (active >= 0) list.add(obj("playerid", active, "type", active == 0 ? "audio" : "video"));
                return list;
            }
            case "Player.GetProperties":
                return properties(pid, props);
            case "Player.GetItem": {
                JsonObject item = current(pid);
                return obj("item", Library.pick(item != null ? item : obj("type", "unknown", "label", ""), props, "id", "type", "label"));
            }
            case "Player.Open": {
                JsonObject item = params.has("item") ? params.getAsJsonObject("item") : new JsonObject();
                JsonObject options = params.has("options") ? params.getAsJsonObject("options") : new JsonObject();
                if (item.has("playlistid") && item.has("position")) {
                    int pl = item.get("playlistid").getAsInt() == 1 ? 1 : 0, pos = item.get("position").getAsInt();
                    if (pos >= 0 && pos < playlists.get(pl).size()) play(pl, pos, notes);
                } else if (item.has("playlistid")) {
                    // play all: the library's songs in the requested order and window
                    JsonObject q = new JsonObject();
                    if (item.has("sort")) q.add("sort", item.get("sort"));
                    if (item.has("limits")) q.add("limits", item.get("limits"));
                    clear(0, notes);
                    add(0, Library.page("songs", lib.songs, q, "songid").get("songs"), notes);
                    if (options.has("repeat")) players[0].repeat = options.get("repeat").getAsString();
                    if (options.has("shuffled")) players[0].shuffled = options.get("shuffled").getAsBoolean();
                    if (!playlists.get(0).isEmpty()) play(0, 0, notes);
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
                playPause(pid, notes);
                return obj("speed", active == pid ? players[pid].speed : 0);
            case "Player.Stop":
                stop(pid, notes);
                return ok();
            case "Player.SetRepeat":
            case "Player.SetShuffle": {
                Player p = players[pid];
                JsonObject prop = new JsonObject();
                if (method.equals("Player.SetRepeat")) {
                    p.repeat = getStr(params, "repeat");
                    prop.addProperty("repeat", p.repeat);
                } else {
                    p.shuffled = params.get("shuffle").getAsBoolean();
                    prop.addProperty("shuffled", p.shuffled);
                }
                note(notes, "Player.OnPropertyChanged", "player", obj("playerid", pid, "speed", active == pid ? p.speed : 0), "property", prop);
                return ok();
            }
            case "Player.Seek": {
                JsonObject v = params.getAsJsonObject("value");
                long ms = getInt(v, "hours", 0) * 3600000L + getInt(v, "minutes", 0) * 60000L
                        + getInt(v, "seconds", 0) * 1000L + getInt(v, "milliseconds", 0);
                if (active == pid) players[pid].timeMs = Math.max(0, Math.min(ms, seconds(current(pid)) * 1000L));
                JsonArray want = new JsonArray();
                for (String k : new String[]{"time", "totaltime", "percentage"}) want.add(k);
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
