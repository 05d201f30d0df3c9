/*
 * Holds one load or save of a playlist file, and its progress in state. A manager polls that
 * progress through the is-methods and may set it to CANCELLED from another thread. load reads the
 * whole file into memory, stops early on cancel, then turns the JSON into a Playlist through
 * fromJson; save turns the playlist into JSON with toJson and writes it through a temporary file.
 * Both set timestamp from the file's last-modified time, and toJson and fromJson use the same keys
 * so a saved file loads back. Nothing in this class resets state to PENDING.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's private files. load and save run on a playlist manager's
 * worker thread; the manager may set state to CANCELLED from the main thread meanwhile. timestamp
 * is the file's time of last change, which the managers compare with their maximum age.
 */
final class PlaylistCache {

    /**
     * Volatile so that a CANCELLED written on the main thread is seen by the read loop on the
     * worker thread.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Milliseconds since the epoch as File.lastModified gives them, or 0 when the time cannot be
     * read; it stays 0 until a load or save sets it.
     */
    long timestamp;
    private Playlist playlist;

    /** For load. */
    PlaylistCache() {
    }

    /** For save. */
    PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException; an unreadable one IOException.
     * A file that is not a saved playlist leaves the cache failed, and a cancel during the read
     * leaves it cancelled; both throw nothing.
     */
    void load(Context context, String filename) throws IOException {
        // A cancel before the start skips the file entirely and leaves state CANCELLED.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        File file = new File(context.getFilesDir(), filename);
        // Opened before the try, so a missing file throws FileNotFoundException here and there is
        // nothing to close.
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            // Read before the content, so the time is that of the file as it was opened.
            timestamp = file.lastModified();
            byte[] buffer = new byte[4096];
            int count;
            // The cancel check sits in the loop condition, so a cancel stops the read after the
            // current 4096-byte chunk.
            while ((count = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
                text.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // After a cancel the partial text is never parsed, since it could be cut-off JSON.
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            // Decoded as UTF-8 to match the bytes save writes. A missing "tracks" or "id", or an
            // unknown track type, throws JSONException here.
            playlist = fromJson(new JSONObject(text.toString("UTF-8")));
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
        }
    }

    /** The loaded playlist, or null before a successful load. */
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    /**
     * Writes the playlist to a temporary file and renames it over filename, so a reader never
     * sees half a file.
     */
    void save(Context context, String filename) throws IOException {
        // There is no cancel check: once started, a save ends only in FINISHED or FAILED or by
        // throwing.
        state = TaskState.RUNNING;
        byte[] bytes;
        try {
            // Built entirely in memory before any file is touched, so a JSON failure leaves the
            // old file as it was.
            bytes = toJson(playlist).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        }
        File file = new File(context.getFilesDir(), filename);
        // The temporary file sits in the same folder, so renameTo moves it within one file system.
        File temp = new File(context.getFilesDir(), filename + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(bytes);
        } finally {
            // Closed before the rename so that all bytes are in the file first.
            out.close();
        }
        // A failed rename leaves the old file untouched and the .tmp file behind; the next save
        // truncates and rewrites that file.
        if (!temp.renameTo(file)) {
            state = TaskState.FAILED;
            throw new IOException("Cannot write " + file);
        }
        // Read after the rename, so the timestamp belongs to the new file.
        timestamp = file.lastModified();
        state = TaskState.FINISHED;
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

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Writes every AudioItem field, the track type by its enum name, so that fromJson can restore
     * it with valueOf.
     */
    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            tracks.put(new JSONObject()
                    .put("source", item.getSource())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("type", item.getTrackType().name())
                    .put("artist", item.getArtist())
                    .put("album", item.getAlbum())
                    .put("year", item.getYear()));
        }
        return new JSONObject()
                .put("id", playlist.getId())
                .put("title", playlist.getTitle())
                .put("folder", playlist.getFolder())
                .put("description", playlist.getDescription())
                .put("creationTime", playlist.getCreationTime())
                .put("modificationTime", playlist.getModificationTime())
                .put("tracks", tracks);
    }

    /**
     * Required keys are read with get methods and throw when missing. Optional keys use opt
     * methods, which give "" for strings and 0 for longs.
     */
    private static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            TrackType type;
            try {
                type = TrackType.valueOf(track.getString("type"));
            } catch (IllegalArgumentException e) {
                // Wrapped so that an unknown type takes the same failed-load path as bad JSON,
                // instead of leaving load as an unchecked exception.
                throw new JSONException("Unknown track type " + track.getString("type"));
            }
            AudioItem item = new AudioItem(track.getString("source"), track.optString("title"),
                    track.optString("description"), type);
            item.artist = track.optString("artist");
            item.album = track.optString("album");
            item.year = track.optString("year");
            tracks.add(item);
        }
        Playlist playlist = new Playlist(json.getString("id"), json.optString("title"),
                json.optString("folder"), tracks);
        playlist.description = json.optString("description");
        playlist.creationTime = json.optLong("creationTime");
        playlist.modificationTime = json.optLong("modificationTime");
        return playlist;
    }
}
