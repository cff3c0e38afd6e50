package devicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The stand-in's media library (part of the device stand-in, not of the app): songs, albums,
 * artists, genres and movies read from stubs/library.json, the files under each source, and the
 * filters, sorts and limits the app's requests carry. Items are kept as JSON objects whose keys are
 * the field names of the app's beans; a reply copies the keys a request asks for.
 */
final class Library {
    static final String MUSIC_EXT = "mp3 flac wav m4a aac ape ogg wma";
    static final String VIDEO_EXT = "mkv mp4 avi mov ts iso ifo m2ts rmvb wmv";

    final JsonObject data;
    final List<JsonObject> songs = new ArrayList<>();
    final List<JsonObject> albums = new ArrayList<>();
    final List<JsonObject> artists = new ArrayList<>();
    final List<JsonObject> genres = new ArrayList<>();
    final List<JsonObject> movies = new ArrayList<>();
    /** Every playable file of the built-in storage, by path: songs, movies. */
    final Map<String, JsonObject> files = new LinkedHashMap<>();
    /** The files of the USB drive, by path; listed only while it is plugged in. */
    final Map<String, JsonObject> usbFiles = new LinkedHashMap<>();
    final JsonObject usbSource = new JsonObject();
    final Set<String> thumbnails = new HashSet<>();
    boolean usb;

    Library(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        String musicRoot = sourceRoot("music"), videoRoot = sourceRoot("video");
        Map<String, Integer> artistIds = new LinkedHashMap<>(), genreIds = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            String title = a.get("album").getAsString(), artist = a.get("artist").getAsString();
            String genre = a.get("genre").getAsString(), dir = musicRoot + artist + "/" + title + "/";
            if (!artistIds.containsKey(artist)) {
                artistIds.put(artist, artistIds.size() + 1);
                JsonObject ar = new JsonObject();
                ar.addProperty("artistid", artistIds.get(artist));
                ar.addProperty("artist", artist);
                ar.addProperty("label", artist);
                ar.addProperty("thumbnail", thumb(musicRoot + artist + "/artist.jpg"));
                artists.add(ar);
            }
            if (!genreIds.containsKey(genre)) {
                genreIds.put(genre, genreIds.size() + 1);
                JsonObject g = new JsonObject();
                g.addProperty("genreid", genreIds.get(genre));
                g.addProperty("title", genre);
                g.addProperty("label", genre);
                g.addProperty("thumbnail", "");
                genres.add(g);
            }
            JsonObject al = new JsonObject();
            al.addProperty("albumid", albums.size() + 1);
            al.addProperty("title", title);
            al.addProperty("label", title);
            al.addProperty("albumlabel", "");
            al.add("artist", array(artist));
            al.add("artistid", array(artistIds.get(artist)));
            al.add("genre", array(genre));
            al.addProperty("year", a.get("year").getAsInt());
            al.addProperty("dateadded", a.get("added").getAsString());
            al.addProperty("thumbnail", thumb(dir + "cover.jpg"));
            albums.add(al);
            int track = 0;
            for (JsonElement se : a.getAsJsonArray("songs")) {
                // [title, duration s, play count, last played (optional)]
                JsonArray t = se.getAsJsonArray();
                JsonObject s = new JsonObject();
                s.addProperty("songid", songs.size() + 1);
                s.addProperty("type", "song");
                s.addProperty("title", t.get(0).getAsString());
                s.addProperty("label", t.get(0).getAsString());
                s.addProperty("file", dir + String.format("%02d %s.mp3", ++track, t.get(0).getAsString()));
                s.addProperty("album", title);
                s.addProperty("albumid", al.get("albumid").getAsInt());
                s.add("artist", array(artist));
                s.add("artistid", array(artistIds.get(artist)));
                s.add("genre", array(genre));
                s.add("genreid", array(genreIds.get(genre)));
                s.addProperty("duration", t.get(1).getAsInt());
                s.addProperty("track", track);
                s.addProperty("playcount", t.get(2).getAsInt());
                s.addProperty("lastplayed", t.size() > 3 ? t.get(3).getAsString() : "");
                s.addProperty("dateadded", a.get("added").getAsString());
                s.addProperty("thumbnail", al.get("thumbnail").getAsString());
                songs.add(s);
                files.put(s.get("file").getAsString(), s);
            }
        }
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            String path = videoRoot + m.get("file").getAsString();
            JsonObject v = video(path, m.get("time").getAsInt(), m.get("w").getAsInt(), m.get("h").getAsInt());
            v.addProperty("movieid", movies.size() + 1);
            v.addProperty("type", "movie");
            v.addProperty("title", m.get("title").getAsString());
            v.addProperty("label", m.get("title").getAsString());
            v.addProperty("rating", m.get("rating").getAsFloat());
            v.addProperty("dateadded", m.get("added").getAsString());
            v.addProperty("lastplayed", m.has("played") ? m.get("played").getAsString() : "");
            v.addProperty("playcount", m.has("played") ? 1 : 0);
            v.addProperty("thumbnail", thumb(path.substring(0, path.lastIndexOf('.')) + "-poster.jpg"));
            movies.add(v);
            files.put(path, v);
        }
        JsonObject u = data.getAsJsonObject("usb");
        usbSource.addProperty("file", u.get("file").getAsString());
        usbSource.addProperty("label", u.get("label").getAsString());
        for (JsonElement e : u.getAsJsonArray("files")) {
            // [path below the drive, duration s, width, height (video only)]
            JsonArray t = e.getAsJsonArray();
            String path = u.get("file").getAsString() + t.get(0).getAsString();
            JsonObject f = t.size() > 2 ? video(path, t.get(1).getAsInt(), t.get(2).getAsInt(), t.get(3).getAsInt()) : new JsonObject();
            f.addProperty("type", "unknown");
            f.addProperty("file", path);
            f.addProperty("title", name(path).replaceFirst("\\.[^.]*$", ""));
            f.addProperty("label", name(path));
            f.addProperty("album", "");
            f.add("artist", new JsonArray());
            f.addProperty("duration", t.get(1).getAsInt());
            f.addProperty("track", 0);
            f.addProperty("thumbnail", "");
            usbFiles.put(path, f);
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
        JsonObject v = new JsonObject(), sd = new JsonObject(), sv = new JsonObject();
        JsonArray list = new JsonArray();
        sv.addProperty("codec", h > 1080 ? "hevc" : "h264");
        sv.addProperty("duration", duration);
        sv.addProperty("width", w);
        sv.addProperty("height", h);
        list.add(sv);
        sd.add("video", list);
        sd.add("audio", new JsonArray());
        sd.add("subtitle", new JsonArray());
        v.add("streamdetails", sd);
        v.addProperty("file", path);
        v.addProperty("runtime", duration);
        v.addProperty("duration", duration);
        v.addProperty("album", "");
        v.add("artist", new JsonArray());
        v.addProperty("track", 0);
        return v;
    }

    static JsonArray array(Object one) {
        JsonArray a = new JsonArray();
        if (one instanceof Number) a.add((Number) one);
        else a.add(String.valueOf(one));
        return a;
    }

    static String name(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** Finds a playable file, in the library or on the plugged-in drive. */
    JsonObject file(String path) {
        JsonObject f = files.get(path);
        return f != null ? f : usb ? usbFiles.get(path) : null;
    }

    JsonObject song(int id) {
        return id >= 1 && id <= songs.size() ? songs.get(id - 1) : null;
    }

    List<JsonObject> sources(String media) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("media").getAsString().equals(media)) {
                JsonObject o = new JsonObject();
                o.add("file", s.get("file"));
                o.add("label", s.get("label"));
                list.add(o);
            }
        }
        if (usb) list.add(usbSource.deepCopy());
        return list;
    }

    static boolean isMedia(String path, String media) {
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (media.equals("music")) return (" " + MUSIC_EXT + " ").contains(" " + ext + " ");
        if (media.equals("video")) return (" " + VIDEO_EXT + " ").contains(" " + ext + " ");
        return true;
    }

    /** The files of the given media at or below dir, by path order. */
    List<JsonObject> filesBelow(String dir, String media) {
        Map<String, JsonObject> all = new TreeMap<>(files);
        if (usb) all.putAll(usbFiles);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : all.entrySet())
            if (e.getKey().startsWith(dir) && isMedia(e.getKey(), media)) list.add(e.getValue());
        return list;
    }

    /** One level of a directory: its sub-directories holding such media, then its files. */
    List<JsonObject> directory(String dir, String media) {
        if (!dir.endsWith("/")) dir = dir + "/";
        Map<String, JsonObject> dirs = new TreeMap<>(), found = new TreeMap<>();
        for (JsonObject f : filesBelow(dir, media)) {
            String path = f.get("file").getAsString(), rest = path.substring(dir.length());
            int slash = rest.indexOf('/');
            JsonObject o = new JsonObject();
            if (slash >= 0) {
                String sub = dir + rest.substring(0, slash + 1);
                o.addProperty("file", sub);
                o.addProperty("filetype", "directory");
                o.addProperty("label", name(sub));
                o.addProperty("type", "unknown");
                o.addProperty("thumbnail", "");
                dirs.put(sub, o);
            } else {
                o.addProperty("file", path);
                o.addProperty("filetype", "file");
                o.addProperty("label", name(path));
                o.add("type", f.get("type"));
                o.add("thumbnail", f.get("thumbnail"));
                o.addProperty("ismaintitle", false);
                o.addProperty("startOffset", 0);
                found.put(path, o);
            }
        }
        List<JsonObject> list = new ArrayList<>(dirs.values());
        list.addAll(found.values());
        return list;
    }

    // ---- filters, sorts, limits and properties of the requests ----

    /**
     * Builds a list reply: {"limits":{start,end,total}, key:[...]}. Filter and sort come from the
     * request; each item carries the keys in always plus the requested properties it has.
     */
    static JsonObject page(String key, List<JsonObject> items, JsonObject params, String... always) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement filter = params.get("filter");
        for (JsonObject it : items)
            if (filter == null || !filter.isJsonObject() || matches(it, filter.getAsJsonObject())) list.add(it);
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
        JsonObject lim = new JsonObject();
        lim.addProperty("start", start);
        lim.addProperty("end", end);
        lim.addProperty("total", total);
        JsonObject result = new JsonObject();
        result.add("limits", lim);
        result.add(key, out);
        return result;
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

    /** The text of a field for filtering and sorting; arrays are joined. */
    static String text(JsonObject it, String field) {
        if (field.equals("filename")) return it.has("file") ? name(it.get("file").getAsString()) : "";
        if (field.equals("time")) field = "runtime";
        JsonElement e = it.get(field);
        if (e == null && (field.equals("album") || field.equals("artist"))) e = it.get("label");
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonArray()) {
            StringBuilder b = new StringBuilder();
            for (JsonElement x : e.getAsJsonArray()) b.append(b.length() > 0 ? " / " : "").append(x.getAsString());
            return b.toString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean matches(JsonObject it, JsonObject f) {
        if (f.has("and")) {
            for (JsonElement e : f.getAsJsonArray("and")) if (!matches(it, e.getAsJsonObject())) return false;
            return true;
        }
        if (f.has("or")) {
            for (JsonElement e : f.getAsJsonArray("or")) if (matches(it, e.getAsJsonObject())) return true;
            return false;
        }
        if (!f.has("field")) {
            // {"albumid":n}, {"artistid":n}, {"genre":"..."}: the item's field holds that value
            for (Map.Entry<String, JsonElement> e : f.entrySet()) {
                JsonElement v = it.get(e.getKey());
                if (v == null) return false;
                JsonArray vs = new JsonArray();
                if (v.isJsonArray()) vs = v.getAsJsonArray();
                else vs.add(v);
                if (!vs.contains(e.getValue()) && !containsText(vs, e.getValue())) return false;
            }
            return true;
        }
        String op = f.get("operator").getAsString(), field = f.get("field").getAsString();
        String have = text(it, field).toLowerCase(Locale.ROOT);
        List<String> values = new ArrayList<>();
        JsonElement v = f.get("value");
        if (v != null && v.isJsonArray()) for (JsonElement x : v.getAsJsonArray()) values.add(x.getAsString().toLowerCase(Locale.ROOT));
        else if (v != null) values.add(v.getAsString().toLowerCase(Locale.ROOT));
        boolean any = false;
        for (String want : values) {
            switch (op) {
                case "contains": any |= have.contains(want); break;
                case "doesnotcontain": any |= !have.contains(want); break;
                case "is": any |= have.equals(want); break;
                case "isnot": any |= !have.equals(want); break;
                case "startswith": any |= have.startsWith(want); break;
                case "endswith": any |= have.endsWith(want); break;
                case "notendswith": if (have.endsWith(want)) return false; any = true; break;
                case "greaterthan": any |= compare(have, want) > 0; break;
                case "lessthan": any |= compare(have, want) < 0; break;
                // "in the last N days"; N <= 0 means at any time, so: has been played / added
                case "inthelast": any |= !have.isEmpty() && (days(want) <= 0 || have.compareTo(daysAgo(days(want))) >= 0); break;
                default: return false;
            }
        }
        return any;
    }

    private static boolean containsText(JsonArray vs, JsonElement want) {
        for (JsonElement x : vs) if (x.isJsonPrimitive() && want.isJsonPrimitive() && x.getAsString().equalsIgnoreCase(want.getAsString())) return true;
        return false;
    }

    private static int days(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return COLLATOR.compare(a.toLowerCase(Locale.ROOT), b.toLowerCase(Locale.ROOT));
        }
    }

    static void sort(List<JsonObject> list, JsonObject sort) {
        if (sort == null || !sort.has("method")) {
            if (sort != null && "descending".equals(text(sort, "order"))) Collections.reverse(list);
            return;
        }
        String method = sort.get("method").getAsString();
        if (method.equals("random")) {
            Collections.shuffle(list);
            return;
        }
        if (method.equals("none")) return;
        boolean ignoreArticle = sort.has("ignorearticle") && sort.get("ignorearticle").getAsBoolean();
        Comparator<JsonObject> c = (a, b) -> compare(key(a, method, ignoreArticle), key(b, method, ignoreArticle));
        list.sort("descending".equals(text(sort, "order")) ? c.reversed() : c);
    }

    private static String key(JsonObject it, String method, boolean ignoreArticle) {
        String k = text(it, method);
        if (ignoreArticle && k.regionMatches(true, 0, "the ", 0, 4)) k = k.substring(4);
        return k;
    }
}
