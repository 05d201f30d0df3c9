/*
 * Keeps the audio cache's per-URL records: file path, state, progress and complete flag. Setters
 * create an entry on demand through item, while getters report defaults for unknown URLs without
 * creating one. Every access to the entries holds the map's lock. State changes notify a single
 * listener outside the lock, and only when the state really changes. write and read define one
 * byte format, which serves both the saved file and the Parcel form.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache map: source URL to CacheItem. It travels between AudioCacheService and the
 * saver and loader as a Parcelable extra, and is written to and read from the saved map file by
 * write and read. The listener travels with neither. Methods are synchronized because the
 * screens' cache checks call them from background threads.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    /**
     * Shared empty map. AudioCacheService never writes into it.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * The key is the URL as given, with no normalising. Entries are added by item and never
     * removed by any code shown.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * The listener is set under the lock and read under the lock in changeStatus. It is never
     * written to a file or Parcel.
     */
    private CacheListener listener;

    AudioCacheMap() {
    }

    /**
     * Creates the URL's entry when it has none.
     */
    private CacheItem item(String url) {
        // The caller must hold the lock. read is the exception, because it fills a new map that no
        // other thread can see yet.
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    /**
     * The listener hears only real changes, after the lock is released.
     */
    private void changeStatus(String url, CacheState status) {
        boolean changed;
        CacheListener l;
        // The lock covers both the compare and the store, so two threads setting the same state
        // produce one notification. For example, setting the same state twice notifies only on the
        // first call.
        synchronized (this) {
            CacheItem item = item(url);
            changed = item.state != status;
            item.state = status;
            l = listener;
        }
        // Calling out after the block means a slow listener never holds up other threads that use
        // the map.
        if (changed && l != null)
            l.onStatusChange(url, status);
    }

    @Override
    public synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        // An unknown URL gets the shared empty item and no entry is created, so hasItem stays
        // false.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean hasItem(String url) {
        return items.containsKey(url);
    }

    @Override
    public synchronized void setProgress(String url, int progress) {
        // Any setter creates the entry, so after setProgress(url, 0) hasItem(url) is true even
        // though nothing is cached.
        item(url).progress = progress;
    }

    @Override
    public synchronized void setFilePath(String url, String filePath) {
        // null is stored as "". This keeps getFilePath from returning null, and keeps writeUTF in
        // write from failing on a null path.
        item(url).filePath = filePath != null ? filePath : "";
    }

    @Override
    public void setStatus(String url, CacheState status) {
        changeStatus(url, status);
    }

    @Override
    public void setStatusAndProgress(String url, int progress, CacheState status) {
        // Progress is stored first, so a listener told of the new state already reads the new
        // progress.
        setProgress(url, progress);
        changeStatus(url, status);
    }

    @Override
    public synchronized void setComplete(String url, boolean complete) {
        item(url).complete = complete;
    }

    @Override
    public synchronized boolean isCached(String url) {
        // Only the complete flag counts here; an entry's state alone never makes a URL cached.
        CacheItem item = items.get(url);
        return item != null && item.complete;
    }

    /**
     * The app's cache folder on external storage, the one Context.getExternalCacheDir names.
     */
    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.zenvolor.kicau.burung.kenari.mania/cache/audio").getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized CacheState getStatus(String url) {
        CacheItem item = items.get(url);
        // Reports NONE for an unknown URL without adding an entry.
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized String getFilePath(String url) {
        CacheItem item = items.get(url);
        return item != null ? item.filePath : "";
    }

    @Override
    public String getFileName(String url) {
        String path = getFilePath(url);
        // For example, the path "/x/cache/audio/1a_b.mp3" gives "1a_b.mp3". An unknown URL or an
        // empty path gives "".
        return path.length() > 0 ? new File(path).getName() : "";
    }

    /**
     * The URL's last path segment, made safe for a file name and prefixed with the URL's hash so
     * that equal names from different URLs do not meet. Example: "http://host/a/song 1.mp3" gives
     * "1b2c3d4e_song_1.mp3" in the cache directory.
     */
    @Override
    public String createFilePath(String url) {
        String name = url;
        // The query is cut off only for the name. The hash below uses the full URL, so two URLs
        // differing only in their query get different files.
        int end = name.indexOf('?');
        if (end >= 0)
            name = name.substring(0, end);
        // When the URL has no '/', lastIndexOf returns -1 and the whole string is kept. A URL
        // ending in '/' leaves an empty name, which becomes "audio" below.
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() == 0)
            name = "audio";
        // toHexString has no sign, so a negative hash still gives at most eight hex digits and no
        // minus sign.
        return new File(getCacheDirectory(), Integer.toHexString(url.hashCode()) + "_" + name).getPath();
    }

    /**
     * Writes the entries in the saved map file's format: a count, then URL, path, state name,
     * progress and complete flag of each entry.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        // The count comes first so read knows how many entries follow. The entries appear in
        // HashMap order, which read does not depend on.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.filePath);
            // States are stored by enum name, so renaming or removing a CacheState constant makes
            // older files fail to load.
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
            out.writeBoolean(item.complete);
        }
    }

    /**
     * Reads what write wrote. A truncated file throws EOFException, an unknown state name
     * IllegalArgumentException.
     */
    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of zero or less skips the loop and yields an empty map.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // A URL repeated in the input reuses its entry, so the later record's values win.
            CacheItem item = map.item(in.readUTF());
            item.filePath = in.readUTF();
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.complete = in.readBoolean();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The map travels in a Parcel in the saved map file's format (write and read).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The map is written to a byte array first, and the Parcel receives that one array.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            // writeToParcel cannot throw a checked exception, so write's IOException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        dest.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            try {
                // createFromParcel reads back the array that writeToParcel wrote.
                return read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
