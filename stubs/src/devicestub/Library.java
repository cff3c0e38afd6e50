/*
 * Builds the whole library once, in the constructor, from the JSON file: the albums yield artists,
 * albums and songs, each numbered from 1 in reading order, and a movie entry with an episode count
 * expands into one movie per episode. Every song and movie is indexed by its path, and so is every
 * drive file. Lookups by path, by source and by directory add the drive and its files only while
 * usb is set. page turns any item list into a reply: it filters the list with matches, orders it
 * with sort, clamps the limits to the list and copies the requested keys with pick.
 */
package devicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The media library of the device stand-in (not part of the app): songs, albums, artists and
 * movies read from stubs/library.json, the files under each source, and the filters, sorts and
 * limits of the app's requests. Items are JSON objects keyed by the field names of the app's
 * beans; a reply copies the keys a request asks for.
 */
final class Library {
    static final String MUSIC_EXT = " mp3 flac wav m4a aac ape ogg wma ";
    static final String VIDEO_EXT = " mkv mp4 avi mov ts iso ifo bdmv m2ts rmvb wmv ";

    final JsonObject data;
    final List<JsonObject> songs = new ArrayList<>(), albums = new ArrayList<>(), artists = new ArrayList<>(), movies = new ArrayList<>();
    /** The playable files of the built-in storage by path (songs and movies), and of the USB drive. */
    final Map<String, JsonObject> files = new TreeMap<>(), usbFiles = new TreeMap<>();
    final JsonObject usbSource;
    final Set<String> thumbnails = new HashSet<>();
    /** Whether the USB drive is plugged in. */
    boolean usb;

    Library(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        String musicRoot = sourceRoot("music"), videoRoot = sourceRoot("video");
        Map<String, Integer> artistIds = new HashMap<>(), genreIds = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            String title = a.get("album").getAsString(), artist = a.get("artist").getAsString(), genre = a.get("genre").getAsString();
            String dir = musicRoot + artist + "/" + title + "/";
            if (!artistIds.containsKey(artist)) {
                artistIds.put(artist, artistIds.size() + 1);
                artists.add(obj("artistid", artistIds.get(artist), "artist", artist, "label", artist,
                        "thumbnail", thumb(musicRoot + artist + "/artist.jpg")));
            }
            genreIds.putIfAbsent(genre, genreIds.size() + 1);
            JsonObject album = obj("albumid", albums.size() + 1, "title", title, "label", title, "albumlabel", "",
                    "artist", array(artist), "artistid", array(artistIds.get(artist)), "genre", array(genre),
                    "year", a.get("year"), "dateadded", a.get("added"), "thumbnail", thumb(dir + "cover.jpg"));
            albums.add(album);
            int track = 0;
            for (JsonElement se : a.getAsJsonArray("songs")) {
                // [title, duration s, play count, last played (optional)]
                JsonArray t = se.getAsJsonArray();
                String name = t.get(0).getAsString();
                JsonObject s = obj("songid", songs.size() + 1, "type", "song", "title", name, "label", name,
                        "file", dir + String.format("%02d %s.mp3", ++track, name), "album", title,
                        "albumid", album.get("albumid"), "artist", array(artist), "artistid", array(artistIds.get(artist)),
                        "genre", array(genre), "genreid", array(genreIds.get(genre)), "duration", t.get(1), "track", track,
                        "playcount", t.get(2), "lastplayed", t.size() > 3 ? t.get(3) : "", "dateadded", a.get("added"),
                        "thumbnail", album.get("thumbnail"));
                songs.add(s);
                files.put(s.get("file").getAsString(), s);
            }
        }
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            // "episodes": n stands for n movies of a series; "file" holds the episode number as %02d
            int episodes = m.has("episodes") ? m.get("episodes").getAsInt() : 0;
            for (int i = episodes > 0 ? 1 : 0; i <= episodes; i++) {
                String title = m.get("title").getAsString() + (episodes > 0 ? " 第" + i + "集" : "");
                String path = videoRoot + String.format(m.get("file").getAsString(), i);
                JsonObject v = video(path, m.get("time").getAsInt(), m.get("w").getAsInt(), m.get("h").getAsInt());
                copy(v, obj("movieid", movies.size() + 1, "type", "movie", "title", title, "label", title,
                        "rating", m.get("rating"), "dateadded", m.get("added"), "lastplayed", m.has("played") ? m.get("played") : "",
                        "playcount", m.has("played") ? 1 : 0, "thumbnail", thumb(path.substring(0, path.lastIndexOf('.')) + "-poster.jpg")));
                movies.add(v);
                files.put(path, v);
            }
        }
        JsonObject u = data.getAsJsonObject("usb");
        usbSource = obj("file", u.get("file"), "label", u.get("label"));
        for (JsonElement e : u.getAsJsonArray("files")) {
            // [path below the drive, duration s, width, height (video only)]
            JsonArray t = e.getAsJsonArray();
            String path = u.get("file").getAsString() + t.get(0).getAsString();
            JsonObject f = t.size() > 2 ? video(path, t.get(1).getAsInt(), t.get(2).getAsInt(), t.get(3).getAsInt()) : new JsonObject();
            usbFiles.put(path, copy(f, obj("type", "unknown", "file", path, "title", name(path).replaceFirst("\\.[^.]*$", ""),
                    "label", name(path), "album", "", "artist", new JsonArray(), "duration", t.get(1), "track", 0, "thumbnail", "")));
        }
    }

    private String sourceRoot(String media) {
        for (JsonElement e : data.getAsJsonArray("sources"))
            if (e.getAsJsonObject().get("media").getAsString().equals(media))
                return e.getAsJsonObject().get("file").getAsString();
        throw new IllegalStateException("library.json: no " + media + " source");
    }

    private String thumb(String t) {
        thumbnails.add(t);
        return t;
    }

    private static JsonObject video(String path, int duration, int w, int h) {
        JsonObject stream = obj("codec", h > 1080 ? "hevc" : "h264", "duration", duration, "width", w, "height", h);
        JsonArray video = new JsonArray();
        video.add(stream);
        return obj("streamdetails", obj("video", video, "audio", new JsonArray(), "subtitle", new JsonArray()),
                "file", path, "runtime", duration, "duration", duration, "album", "", "artist", new JsonArray(), "track", 0);
    }

    /** A JSON object from key, value pairs; values are JSON elements, numbers, booleans or text. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return ((JsonElement) v).deepCopy();
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString());
    }

    static JsonArray array(Object one) {
        JsonArray a = new JsonArray();
        a.add(json(one));
        return a;
    }

    static JsonObject copy(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue());
        return to;
    }

    static String name(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    /** A playable file, in the library or on the plugged-in drive. */
    JsonObject file(String path) {
        JsonObject f = files.get(path);
        return f != null ? f : usb ? usbFiles.get(path) : null;
    }

    List<JsonObject> sources(String media) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("media").getAsString().equals(media)) list.add(obj("file", s.get("file"), "label", s.get("label")));
        }
        if (usb) list.add(usbSource.deepCopy());
        return list;
    }

    static boolean isMedia(String path, String media) {
        String ext = " " + path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) + " ";
        return media.equals("music") ? MUSIC_EXT.contains(ext) : !media.equals("video") || VIDEO_EXT.contains(ext);
    }

    /** The files of the given media at or below dir, in path order. */
    List<JsonObject> filesBelow(String dir, String media) {
        Map<String, JsonObject> all = new TreeMap<>(files);
        if (usb) all.putAll(usbFiles);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : all.entrySet())
            if (e.getKey().startsWith(dir) && isMedia(e.getKey(), media)) list.add(e.getValue());
        return list;
    }

    /** One level of a directory: its folders that hold such media, then its files. */
    List<JsonObject> directory(String dir, String media) {
        if (!dir.endsWith("/")) dir = dir + "/";
        Map<String, JsonObject> dirs = new TreeMap<>(), found = new TreeMap<>();
        for (JsonObject f : filesBelow(dir, media)) {
            String path = f.get("file").getAsString(), rest = path.substring(dir.length());
            if (rest.contains("/")) {
                String sub = dir + rest.substring(0, rest.indexOf('/') + 1);
                dirs.put(sub, obj("file", sub, "filetype", "directory", "label", name(sub), "type", "unknown", "thumbnail", ""));
            } else {
                // a Blu-ray folder's index.bdmv stands for its main title
                found.put(path, obj("file", path, "filetype", "file", "label", name(path), "type", f.get("type"),
                        "thumbnail", f.get("thumbnail"), "ismaintitle", name(path).equalsIgnoreCase("index.bdmv"), "startOffset", 0));
            }
        }
        List<JsonObject> list = new ArrayList<>(dirs.values());
        list.addAll(found.values());
        return list;
    }

    // ---- filters, sorts, limits and properties of the requests ----

    /**
     * A list reply: {"limits":{start,end,total}, key:[...]}, with the request's filter, sort and
     * limits (end exclusive). Each item carries the keys in always plus the requested properties.
     */
    static JsonObject page(String key, List<JsonObject> items, JsonObject params, String... always) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement filter = params.get("filter");
        for (JsonObject it : items)
            if (filter == null || matches(it, filter.getAsJsonObject())) list.add(it);
        sort(list, params.getAsJsonObject("sort"));
        int total = list.size(), start = 0, end = total;
        JsonObject limits = params.getAsJsonObject("limits");
        if (limits != null) {
            if (limits.has("start")) start = Math.max(0, Math.min(limits.get("start").getAsInt(), total));
            if (limits.has("end") && limits.get("end").getAsInt() >= 0) end = Math.min(limits.get("end").getAsInt(), total);
            end = Math.max(start, end);
        }
        JsonArray out = new JsonArray();
        for (JsonObject it : list.subList(start, end)) out.add(pick(it, params.getAsJsonArray("properties"), always));
        return obj("limits", obj("start", start, "end", end, "total", total), key, out);
    }

    static JsonObject pick(JsonObject it, JsonArray properties, String... always) {
        JsonObject o = new JsonObject();
        for (String k : always)
            if (it.has(k)) o.add(k, it.get(k).deepCopy());
        if (properties != null)
            for (JsonElement p : properties)
                if (it.has(p.getAsString())) o.add(p.getAsString(), it.get(p.getAsString()).deepCopy());
        return o;
    }

    /** The text of a field for filters and sorts; arrays are joined. */
    static String text(JsonObject it, String field) {
        if (field.equals("filename")) return it.has("file") ? name(it.get("file").getAsString()) : "";
        JsonElement e = it.get(field.equals("time") ? "runtime" : field);
        if (e == null && (field.equals("album") || field.equals("artist"))) e = it.get("label");
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonArray()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        StringBuilder b = new StringBuilder();
        for (JsonElement x : e.getAsJsonArray()) b.append(b.length() > 0 ? " / " : "").append(x.getAsString());
        return b.toString();
    }

    static boolean matches(JsonObject it, JsonObject f) {
        if (f.has("and") || f.has("or")) {
            boolean and = f.has("and");
            for (JsonElement e : f.getAsJsonArray(and ? "and" : "or"))
                if (matches(it, e.getAsJsonObject()) != and) return !and;
            return and;
        }
        if (!f.has("field")) {
            // {"albumid":n}, {"artistid":n}, {"genre":"..."}: the item's field is or holds that value
            for (Map.Entry<String, JsonElement> e : f.entrySet()) {
                JsonElement v = it.get(e.getKey());
                JsonArray vs = v != null && v.isJsonArray() ? v.getAsJsonArray() : array(v);
                boolean found = false;
                for (JsonElement x : vs) found |= x.isJsonPrimitive() && x.getAsString().equalsIgnoreCase(e.getValue().getAsString());
                if (!found) return false;
            }
            return true;
        }
        String op = f.get("operator").getAsString(), have = text(it, f.get("field").getAsString()).toLowerCase(Locale.ROOT);
        JsonElement v = f.get("value");
        JsonArray values = v != null && v.isJsonArray() ? v.getAsJsonArray() : array(v);
        boolean any = false;
        for (JsonElement x : values) {
            String want = x.isJsonNull() ? "" : x.getAsString().toLowerCase(Locale.ROOT);
            switch (op) {
                case "contains": any |= have.contains(want); break;
                case "notendswith": if (have.endsWith(want)) return false; any = true; break;
                case "greaterthan": any |= compare(have, want) > 0; break;
                // "in the last N days"; N <= 0: at any time, so only "has a date"
                case "inthelast": {
                    double days = number(want);
                    any |= !have.isEmpty() && (days <= 0 || have.compareTo(date(System.currentTimeMillis() - (long) (days * 86400000))) >= 0);
                    break;
                }
                default: return false;
            }
        }
        return any;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    /** Numbers by value, other text in Chinese collation order, case ignored. */
    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return COLLATOR.compare(a.toLowerCase(Locale.ROOT), b.toLowerCase(Locale.ROOT));
        }
    }

    /** Sorts by sort.method ("random" shuffles); without a method the list keeps its own order. */
    static void sort(List<JsonObject> list, JsonObject sort) {
        boolean down = sort != null && "descending".equals(text(sort, "order"));
        String method = sort == null || !sort.has("method") ? "none" : sort.get("method").getAsString();
        if (method.equals("random")) {
            Collections.shuffle(list);
        } else if (!method.equals("none")) {
            boolean ignoreArticle = sort.has("ignorearticle") && sort.get("ignorearticle").getAsBoolean();
            Comparator<JsonObject> c = (a, b) -> compare(key(a, method, ignoreArticle), key(b, method, ignoreArticle));
            list.sort(down ? c.reversed() : c);
        } else if (down) {
            Collections.reverse(list);
        }
    }

    private static String key(JsonObject it, String method, boolean ignoreArticle) {
        String k = text(it, method);
        return ignoreArticle && k.regionMatches(true, 0, "the ", 0, 4) ? k.substring(4) : k;
    }
}
