/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and keeps the result
 * in a static current playlist that other code reads through static accessors. Each step is
 * recorded as a PlaylistStatus, both in a field and in private shared preferences, so other
 * components can poll progress through readStatus and the is… helpers. Each load, expand or save
 * request ends by broadcasting its outcome with the default category. Expanding works on the
 * current playlist, so it only yields a result once a load or setCurrentPlaylist has supplied one,
 * and it can go on to a save. Cancel requests are caught in onStartCommand on the main thread,
 * which flags them and cancels the cache and expander tasks that the worker thread checks
 * afterwards.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio128233_PlaylistManager extends IntentService {

    // Actions this service handles
    private static final String ACTION_LOAD = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.action.EXPAND";
    /**
     * Intercepted in onStartCommand; the copy that still reaches the worker queue does nothing in
     * onHandleIntent.
     */
    private static final String ACTION_CANCEL = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.action.CANCEL";

    /**
     * LOADED carries the filename extra, NOT_LOADED carries the status and filename extras, SAVED
     * carries the filename and EXPANDED carries the playlist id.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // Broadcast when loading, expanding or saving fails
    private static final String BROADCAST_ERROR = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager.broadcast.ERROR";

    /**
     * Name of the private preferences file and the key under which updateStatus stores the status
     * enum name, so readStatus can read it without a reference to the running service.
     */
    public static final String MY_PREFERENCES = "com.zenvolor.kicau.burung.kenari.mania.Audio128233.PlaylistManager";
    public static final String STATUS = "STATUS";

    /**
     * The filename extra uses the same key string as BROADCAST_EXTRA_FILENAME; the max-age extra
     * is a long in milliseconds.
     */
    private static final String PARAM_FILENAME = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME";
    private static final String PARAM_MAX_AGE = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Each names a string-array resource handed to PlaylistExpander; an absent extra reads as 0.
     */
    private static final String PARAM_TRACK_TYPE_RES_ID = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PARAM_DESCRIPTION_RES_ID = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PARAM_TITLE_RES_ID = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PARAM_FILE_RES_ID = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID";
    //if specified, save just after playlist has been expanded
    private static final String PARAM_SAVE_AFTER_EXPANDING = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_EXTRA_STATUS = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_EXTRA_FILENAME = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME";
    private static final String BROADCAST_EXTRA_PLAYLIST_ID = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.PLAYLIST_ID";


    /**
     * Static so the playlist outlives this service instance, which IntentService destroys once its
     * queue is empty; LOAD and EXPAND set it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Replaced on every load and save; onStartCommand and onDestroy set its state from the main
     * thread while the worker thread uses it, hence volatile.
     */
    private volatile PlaylistCache fileStore;
    private volatile PlaylistExpander expander = null;
    /**
     * Set in onStartCommand on the main thread and read by the worker after a load and before an
     * expansion.
     */
    private volatile boolean cancelRequested;
    /**
     * Mirrors the value last persisted by updateStatus; broadcastError copies it into the status
     * extra and onDestroy reads it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Null until a load or expansion succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the playlist stored under filename.
     * A playlist older than maxAgeMillis, or dated in the future, is stale and not returned;
     *      a maxAgeMillis of zero or less turns that check off.
     * @param filename the stored playlist to read
     * @param maxAgeMillis the greatest accepted age of the stored playlist
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;

        fileStore = new PlaylistCache();
        if (fileStore != null) {
            try {
                // Taken before the read, so the time spent reading does not count toward the
                // playlist's age.
                long nowTimeMillis = System.currentTimeMillis();
                fileStore.load(this, filename);

                // A cancelled read that throws nothing leaves the status unchanged and a failed
                // one sets ERROR_LOADING; both return null.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // With the default one-day limit of 86,400,000 ms, a playlist written
                    // 90,000,000 ms ago is stale and yields null with status STALE; a timestamp in
                    // the future gives a negative age and is stale too.
                    long ageDuration = nowTimeMillis - fileStore.timestamp;
                    //if not given, then do not calculate for stale
                    boolean isStale = true;
                    if (maxAgeMillis > 0) {
                        isStale = (ageDuration < 0) || (ageDuration > maxAgeMillis);
                    } else {
                        isStale = false;
                    }
                    if (isStale) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh playlist is materialised from the cache and returned.
                        result = fileStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass; the reverse order would not
                // compile.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Gives UNKNOWN when the key has never been written; the stored text comes only from
     * updateStatus via name(), so valueOf gets a valid constant back.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains(STATUS) ) {
            result = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Sets the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio128233_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save the given playlist under filename
     * @param playlist to save
     * @param filename as the filename to save the given playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Rejected before any file work: status becomes ERROR_SAVING and the error broadcast
        // carries the filename only when it is non-null.
        if ( (playlist == null) || (filename == null) || ("".equals(filename)) ) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }


        // Set before writing so that onDestroy, which checks for SAVING, leaves the cache task
        // running.
        updateStatus(PlaylistStatus.SAVING);

        fileStore = new PlaylistCache(playlist);
        if (fileStore != null) {
            try {
                fileStore.save(this, filename);
                // Reached only when save returned without throwing.
                updateStatus(PlaylistStatus.SAVED);
                //tell listeners the playlist was saved
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);

            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously, so the status is on disk before the caller goes on to
     * broadcast, and a receiver calling readStatus sees it.
     */
    private void updateStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;

        //persist the status via shared preferences
        SharedPreferences sharedPreferences =
                getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(STATUS, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the status field, so callers call updateStatus before this;
     * filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * ContextWrapper and report the last recorded state even after the service is gone.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * The name given to the superclass names its worker thread.
     */
    public Audio128233_PlaylistManager() {
        super("Audio128233_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Unless a save is under way, a pending or running cache task is marked CANCELLED; a pending
     * or running expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        //stop unfinished work, unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding is true for the whole read.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // Default max age is one day. A value of 0 or less accepts any
                // age.
                final long maxAge = intent.getLongExtra(PARAM_MAX_AGE, DateUtils.DAY_IN_MILLIS);

                if ( (filename != null) && (!"".equals(filename)) ) {
                    // Three cancel checks follow in order, and any of them wins over a loaded
                    // playlist, which is then dropped without replacing currentPlaylist.
                    Playlist newPlaylist = loadPlaylist(filename, maxAge);

                    //a cancel request may arrive through onStartCommand while loading
                    if (cancelRequested) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if ((fileStore != null) && (fileStore.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if ((expander != null) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (newPlaylist != null) {
                            if (newPlaylist != null) {
                                //broadcast the new currentPlaylist to listeners
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sendBroadcast so a receiver calling
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = newPlaylist;
                                broadcastIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);

                            }
                        } else {
                            // The status extra tells why nothing was loaded: STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A missing or empty filename never reaches loadPlaylist.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING also makes isLoadingOrExpanding and isSavingOrExpanding report true.
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist masterPlaylist = Audio128233_PlaylistManager.currentPlaylist;

                // Stays empty when there is no current playlist; otherwise it is the id used in
                // later error broadcasts.
                String masterPlaylistId = "";
                if (masterPlaylist != null) {
                    masterPlaylistId = masterPlaylist.getId();

                    int filesResId = intent.getIntExtra(PARAM_FILE_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(PARAM_TITLE_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTION_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPE_RES_ID, 0);

                    final String filename = intent.getStringExtra(PARAM_FILENAME);
                    boolean saveAfterExpanding = false;
                    // The save flag is read unless the filename is the empty string; a null
                    // filename passes this test, and the later savePlaylist call then reports
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, saveAfterExpanding);
                    }
                    Playlist newPlaylist = null;

                    // Checked before any resources are read, so a cancel flagged earlier skips the
                    // expansion entirely.
                    if (cancelRequested) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, masterPlaylist.getId());
                        return;
                    } else if (masterPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand or onDestroy can cancel it while
                            // build runs.
                            expander = new PlaylistExpander(masterPlaylist.getId(), masterPlaylist.getTitle());
                            if (expander != null) {
                                String[] tracksRawIds =
                                        resources.getStringArray(filesResId);
                                String[] trackTitles =
                                        resources.getStringArray(titlesResId);
                                String[] trackDescriptionFormats =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);


                                // Copies the master's description, times and tracks, then adds the
                                // four resource arrays before building.
                                newPlaylist = expander.withDescription(masterPlaylist.getDescription())
                                        .withCreationTime(masterPlaylist.getCreationTime())
                                        .withTracks(masterPlaylist.getTracks())
                                        .withModificationTime(masterPlaylist.getModificationTime())
                                        .withTrackResources(tracksRawIds, trackTitles, trackDescriptionFormats, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Tested before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, masterPlaylistId);
                    } else if (newPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            //broadcast the new currentPlaylist to listeners
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers read the expanded
                            // playlist through getCurrentPlaylist.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners receive
                        // EXPANDED before SAVED or the error.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // No playlist came back, because resources were unavailable or build
                        // produced none.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, masterPlaylistId);
                    }
                } else {
                    //no playlist to expand
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again for valid input, or ERROR_SAVING for a null
                // playlist or bad filename.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(PARAM_FILENAME);

                // Saves the static playlist, so a SAVE sent before any load or expansion fails
                // with ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                //cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches tasks that the busy
     * worker thread is running for an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy and its own cancellation of
                // unfinished tasks.
                stopSelf();
            }
        }
        // The superclass queues every intent, the cancel included, for onHandleIntent on the
        // worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
