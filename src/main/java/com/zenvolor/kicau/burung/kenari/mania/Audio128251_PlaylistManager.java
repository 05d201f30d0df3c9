/*
 * Runs playlist loading, expanding and saving as queued requests on the single worker thread of an
 * IntentService and broadcasts each outcome. LOAD reads a playlist through PlaylistCache and keeps
 * it in the static currentPlaylist only if it is recent enough. EXPAND rebuilds currentPlaylist
 * with PlaylistExpander from four string-array resources, optionally saving the result. SAVE
 * writes currentPlaylist through a new PlaylistCache. Each step stores its status in a field and
 * in shared preferences for the static helpers; CANCEL takes effect on arrival in onStartCommand
 * so it can reach running work.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents are handled one at a time in arrival order; a later start of the service gets a new
 * instance, whose fields begin again from their initial values.
 */
public class Audio128251_PlaylistManager extends IntentService {
    /**
     * Preference file holding the last status; setStatus and readStatus must both use this name.
     */
    private static final String SHARED_PREFS_NAME = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager";
    private static final String SHARED_PREFS_PARAM_STATUS = "STATUS";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT, which receiver filters must include.
     */
    public static final String BROADCAST_PLAYLIST_LOADED        = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED    = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED         = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED      = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR                  = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.ERROR";

    /**
     * Request actions handled by onHandleIntent; CANCEL is also caught earlier, in onStartCommand.
     */
    public static final String ACTION_LOAD     = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND   = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE     = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL   = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.action.CANCEL";

    /**
     * The extra keys have no class-specific prefix, so they match those of
     * Audio128250_PlaylistManager.
     */
    public static final String EXTRA_STATUS_NAME                = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME_NAME              = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID_NAME           = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Request extras: the maximum cache age for LOAD, the four string-array resource ids EXPAND
     * reads, and the flag that makes EXPAND save afterwards.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS_NAME     = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID_NAME          = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID_NAME         = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID_NAME   = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID_NAME    = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING_NAME  = "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * One day.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread,
     * hence volatile. cancelled is never reset, so once set it holds for every later intent this
     * instance handles.
     */
    private volatile boolean cancelled = false;
    /**
     * Last status given to setStatus; broadcastError and the NOT_LOADED broadcast read it, so it
     * must be set first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Cache and expander of the current or latest task, kept in fields so a cancel arriving on the
     * main thread can reach them mid-run.
     */
    private volatile PlaylistCache playlistCache = null;
    private volatile PlaylistExpander playlistExpander = null;

    /**
     * Static, so the playlist outlives any one service instance; LOAD and EXPAND replace it,
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { Audio128251_PlaylistManager.currentPlaylist = playlist; }

    /**
     * The name is passed to IntentService for its worker thread.
     */
    public Audio128251_PlaylistManager() {
        super("Audio128251_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels unfinished work on teardown. While the status is SAVING the cache is not touched, so
     * a write is not marked cancelled midway; the cache is stopped by setting its state field, the
     * expander by calling cancel.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING)
                && (playlistCache != null)
                && (playlistCache.isPending() || playlistCache.isRunning())
                ) {
            playlistCache.state = TaskState.CANCELLED;
        }

        if ((playlistExpander != null)
                && (playlistExpander.isPending() || playlistExpander.isRunning())
                ) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before queuing, which is how a CANCEL
     * reaches work already running on the worker thread. The intent is still handed to super, so
     * the CANCEL is queued as well and ignored there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (playlistCache != null) {
                playlistCache.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf() without a start id stops the service even with intents still queued,
            // after which onDestroy runs.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME_NAME);
                // A missing extra gives one day; zero or less disables the age check in
                // loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS_NAME, DEFAULT_MAX_AGE_MILLISECS);

                if ((fileName != null) && (!"".equals(fileName))) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Checked after loading because a cancel may arrive during load; the expander
                    // test can only be true if an earlier EXPAND on this instance was cancelled.
                    if (cancelled
                            || ((playlistCache != null) && (playlistCache.isCancelled()))
                            || ((playlistExpander != null) && (playlistExpander.isCancelled()))
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // broadcastError sends the status just set, so setStatus must precede it.
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending so a receiver calling getCurrentPlaylist
                                // on this broadcast gets the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME_NAME, fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist left: STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS_NAME, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME_NAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty file name skips loading and reports ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on whatever LOAD or setCurrentPlaylist left; the local copy keeps
                // one playlist for the whole expansion.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // A missing id defaults to 0, not a valid resource id, so getStringArray
                    // throws for it; callers must supply all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID_NAME, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID_NAME, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID_NAME, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID_NAME, 0);

                    String fileName = intent.getStringExtra(EXTRA_FILENAME_NAME);
                    // A null file name still gives true when the flag is set, and savePlaylist
                    // then reports ERROR_SAVING with an error broadcast; only an empty name turns
                    // saving off here.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING_NAME, false));

                    // Only the flag is checked, since this request has no expander yet; the return
                    // skips the final checks below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expandedPlaylist = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Stored in the field so onStartCommand or onDestroy can cancel it
                            // during build.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Copies the loaded playlist's description, times and tracks and
                                // adds tracks from the four resource arrays; build is the step a
                                // cancel can interrupt.
                                expandedPlaylist = playlistExpander
                                        .withDescription(playlist.getDescription())
                                        .withCreationTime(playlist.getCreationTime())
                                        .withTracks(playlist.getTracks())
                                        .withModificationTime(playlist.getModificationTime())
                                        .withTrackResources(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // Tested before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING whatever build returned.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending, so receivers of EXPANDED read the
                                // expanded playlist through getCurrentPlaylist.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID_NAME, expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // The save runs after the EXPANDED broadcast on the same thread, so
                            // receivers get EXPANDED first, then SAVED or an error.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Nothing is loaded yet, so no file name or id is known to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set first, so from here on onDestroy does not cancel the cache.
                setStatus(PlaylistStatus.SAVING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME_NAME);
                // Saves whatever currentPlaylist holds now; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing needs to be done here.
            }
        }
    }

    /**
     * Returns the playlist only when it loads without failure and is recent enough, else null,
     * leaving the reason in the status: FRESH, STALE, NOT_FOUND or ERROR_LOADING. A cancel without
     * failure leaves LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;

        // A fresh cache per load, stored in the field so a cancel can mark it while load runs.
        playlistCache = new PlaylistCache();
        if (playlistCache != null) {
            try {
                // Taken before loading, so reading time does not count toward the age.
                long now = System.currentTimeMillis();

                playlistCache.load(this, fileName);

                if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {
                    long lastModified = playlistCache.timestamp;
                    long age = now - lastModified;

                    // With the default one-day limit of 86,400,000 ms, a timestamp 90,000,000 ms
                    // old is STALE and one 1,000 ms old is FRESH; a future timestamp gives a
                    // negative age and is stale as well. A limit of zero or less accepts any age.
                    if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is built only once it passes the age check; a stale cache
                        // yields null.
                        playlist = playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistCache.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught ahead of its superclass IOException, so a
                // missing file is reported apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist under fileName through a new cache and broadcasts SAVED with the name. A
     * null playlist, a null or empty name, or an IOException sets ERROR_SAVING and broadcasts an
     * error instead.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field, so onDestroy, seeing SAVING, lets this cache finish writing.
            playlistCache = new PlaylistCache(playlist);

            if (playlistCache != null) {
                try {
                    playlistCache.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME_NAME, fileName);
                    sendBroadcast(intent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Static helpers for other components: they read the persisted status rather than the field,
     * so they need no service reference and show the last status any instance wrote.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Updates the field and the preference; commit is synchronous, so the value is stored when
     * this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFS_PARAM_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if nothing was ever stored, otherwise the stored enum name parsed with
     * valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(SHARED_PREFS_PARAM_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_PARAM_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sends ERROR with the current status; fileName and playlistId are added only when non-null,
     * so receivers must treat both extras as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS_NAME, status.name());

        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME_NAME, fileName);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID_NAME, playlistId);
        }

        sendBroadcast(intent);
    }
}
