/*
 * Gathers settings through chained setters, each returning this; only build does work. It starts
 * from the tracks given to withTracks, then walks the files array in order. Local entries become
 * AudioItems, and under AUTOMATIC remote M3U lists are fetched and parsed with PlaylistParser.
 * Every candidate passes addNew, so the first track with a given source wins. state lets cancel,
 * called from another thread, stop build between entries. The title, times and modes are set on
 * the Playlist last.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The screens use the Context form: an asset path, optionally the four track
 * arrays, the modes and the owning screen. The playlist managers use the (id, title) form with
 * the master playlist's fields and the arrays, expanding on their worker thread: each track of
 * type "playlist" is replaced by the entries of the M3U file it names, fetched from the playlist
 * server. Its address is the setting PLAYLIST_SERVER_PROPERTY (a system property, by default
 * http://localhost:8000/); a file that is already a full URL is fetched as it is.
 */
final class PlaylistExpander {

    static final String PLAYLIST_SERVER_PROPERTY = "com.zenvolor.kicau.burung.kenari.mania.PLAYLIST_SERVER";
    private static final String DEFAULT_PLAYLIST_SERVER = "http://localhost:8000/";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final int MAX_PLAYLIST_BYTES = 256 * 1024;

    /**
     * Set by cancel on the main thread while build runs on a worker thread.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * Fields default to "" and to empty arrays so that build runs even if no setter was called.
     */
    private String id = "";
    private String title = "";
    private String folder = "";
    private String ownerClass = "";
    private String description = "";
    private long creationTime;
    private long modificationTime;
    /**
     * Null unless set, and then build skips "playlist" entries; only AUTOMATIC fetches them.
     */
    private ExpandPolicy expandPolicy;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Tracks from withTracks. build copies them, so repeated builds start from the same list.
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * files drives the loop in build; the other three arrays are read by index and may be shorter
     * or null.
     */
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] trackTypes = new String[0];

    /** The screens' form. The arrays are read through the context given to setTrackSources. */
    PlaylistExpander(Context context) {
    }

    /**
     * The managers' form: it keeps the master playlist's id and title, and since a playlist's id
     * is its asset path, the id is also the folder. It expands automatically.
     */
    PlaylistExpander(String id, String title) {
        this.id = id != null ? id : "";
        this.title = title != null ? title : "";
        this.folder = this.id;
        this.expandPolicy = ExpandPolicy.AUTOMATIC;
    }

    /** The screen's asset path, which is the playlist's id and the folder of its assets. */
    PlaylistExpander setAssetPath(String assetPath) {
        id = assetPath != null ? assetPath : "";
        folder = id;
        return this;
    }

    PlaylistExpander setTrackSources(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        Resources resources = context.getResources();
        // Reads all four arrays at once; getStringArray throws Resources.NotFoundException when an
        // id names no array.
        return withTrackResources(resources.getStringArray(filesResId),
                resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId),
                resources.getStringArray(trackTypesResId));
    }

    PlaylistExpander setExpandPolicy(ExpandPolicy policy) {
        expandPolicy = policy;
        return this;
    }

    PlaylistExpander setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** The class name of the screen the playlist belongs to; it becomes the playlist's title. */
    PlaylistExpander setOwnerClass(String className) {
        ownerClass = className != null ? className : "";
        return this;
    }

    PlaylistExpander withDescription(String text) {
        description = text != null ? text : "";
        return this;
    }

    PlaylistExpander withCreationTime(long millis) {
        creationTime = millis;
        return this;
    }

    PlaylistExpander withModificationTime(long millis) {
        modificationTime = millis;
        return this;
    }

    /** Tracks the playlist starts with; tracks from the arrays with the same source are skipped. */
    PlaylistExpander withTracks(List<AudioItem> items) {
        if (items != null) {
            tracks.addAll(items);
        }
        return this;
    }

    /**
     * A screen's four arrays, one entry per track. A missing title, description or type reads as
     * empty, which is an asset.
     */
    PlaylistExpander withTrackResources(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * The playlist, or null when cancelled or when a remote playlist could not be fetched or read,
     * so a partial list is never handed on (the managers save what they get). The creation time
     * is kept when given, the modification time is now.
     */
    Playlist build() {
        // A cancel before the start gives null and leaves state CANCELLED.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        // A copy, so the tracks from withTracks stay as given when build gives up midway or runs
        // again.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (int i = 0; i < files.length; i++) {
                // Checked once per entry, so a cancel waits at most for the fetch in progress,
                // which the connect and read timeouts bound.
                if (state == TaskState.CANCELLED) {
                    return null;
                }
                TrackType type = TrackType.fromWord(entry(trackTypes, i));
                if (type != TrackType.PLAYLIST) {
                    // Trimmed so that " a.mp3" and "a.mp3" count as one source in addNew.
                    addNew(items, new AudioItem(files[i].trim(), entry(titles, i), entry(descriptions, i), type));
                } else if (expandPolicy == ExpandPolicy.AUTOMATIC) {
                    // Resolved against the server address, which ends in '/': a relative
                    // "lists/a.m3u" lands under the server's path, while an absolute URL ignores
                    // the base. A malformed address throws MalformedURLException.
                    URL address = new URL(new URL(playlistServer()), files[i].trim());
                    // Each parsed entry goes through addNew, so a track listed both in the arrays
                    // and in a remote list appears once, at its first place.
                    for (AudioItem item : new PlaylistParser().parse(fetch(address), address)) {
                        addNew(items, item);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        }
        // Catches a cancel that arrived during the last fetch, after the loop ended.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        // The title comes from the constructor's title, else the owner class, else the id; with no
        // title and no owner, an id of "birds" becomes the title.
        String playlistTitle = title;
        if (playlistTitle.length() == 0) {
            playlistTitle = ownerClass.length() > 0 ? ownerClass : id;
        }
        Playlist playlist = new Playlist(id, playlistTitle, folder, items);
        playlist.description = description;
        playlist.modificationTime = System.currentTimeMillis();
        // A value of 0 or less counts as not given, so a fresh playlist gets equal creation and
        // modification times.
        playlist.creationTime = creationTime > 0 ? creationTime : playlist.modificationTime;
        playlist.setRepeatMode(repeatMode);
        playlist.setPlaylistMode(playlistMode);
        state = TaskState.FINISHED;
        return playlist;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    /** The playlist server setting, always ending in '/' so relative files resolve under it. */
    static String playlistServer() {
        // Read on each call, so a property set at run time applies from the next build on.
        String server = System.getProperty(PLAYLIST_SERVER_PROPERTY, DEFAULT_PLAYLIST_SERVER);
        // Without the trailing '/', URL resolution would replace the last path segment of the
        // server address instead of adding to it.
        return server.endsWith("/") ? server : server + "/";
    }

    private static String entry(String[] array, int index) {
        // A null array, an index past its end and a null entry all read as "".
        return array != null && index < array.length && array[index] != null ? array[index] : "";
    }

    /**
     * A linear scan comparing sources exactly, case included, so building n tracks takes about n
     * squared comparisons.
     */
    private static void addNew(List<AudioItem> items, AudioItem item) {
        for (AudioItem existing : items) {
            if (existing.getSource().equals(item.getSource())) {
                return;
            }
        }
        items.add(item);
    }

    /** The text at address, read as UTF-8; a reply other than 200 or a too large one fails. */
    private static String fetch(URL address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Only a 200 reply is read; a 404, for example, throws "HTTP 404 for …" and fails the
            // build.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                // Checked after each chunk, so at most one 4096-byte buffer beyond the 262144-byte
                // limit is read before giving up.
                if (out.size() > MAX_PLAYLIST_BYTES) {
                    throw new IOException("Playlist too large: " + address);
                }
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
