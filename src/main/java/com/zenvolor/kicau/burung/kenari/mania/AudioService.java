/*
 * Plays a screen's playlist through at most one MediaPlayer and moves through the Stopped,
 * Preparing, Playing and Paused states. Each change is copied into the playlist and broadcast
 * within the app's package. Commands come through onStartCommand, and bound screens call the
 * getters, seekTo and the playlist setters directly. Each track is opened by load in a new player
 * and prepared asynchronously, and onPrepared then starts it when it is still wanted. onCompletion
 * asks the playlist for the next track. Any failure to open or play a track releases the player
 * and reports ERROR with the track's name.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist a screen hands it with one MediaPlayer. The screens bind to it, send the
 * play, pause, stop, previous and next actions with startService, and follow it through the
 * STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR broadcasts.
 * Which track comes next, and whether one comes at all, is the playlist's rule.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String ACTION_START = "com.zenvolor.kicau.burung.kenari.mania.audio.action.START";
    static final String ACTION_PLAY = "com.zenvolor.kicau.burung.kenari.mania.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.zenvolor.kicau.burung.kenari.mania.audio.action.PAUSE";
    static final String ACTION_STOP = "com.zenvolor.kicau.burung.kenari.mania.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.zenvolor.kicau.burung.kenari.mania.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.zenvolor.kicau.burung.kenari.mania.audio.action.NEXT";

    /**
     * The value -1 means the playlist's current track, and it is the default when the extra is
     * missing.
     */
    static final String EXTRA_TRACK_INDEX = "com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX";
    /**
     * The last value received is kept and sent with every STATE_CHANGED.
     */
    static final String EXTRA_PLAYER_TYPE = "com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.zenvolor.kicau.burung.kenari.mania.extra.STATE";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.zenvolor.kicau.burung.kenari.mania.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = "com.zenvolor.kicau.burung.kenari.mania.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE";

    static final String STATE_CHANGED = "com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = "com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String POSITION_CHANGED = "com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED";
    static final String TRACK_CHANGED = "com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED";
    static final String ERROR = "com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR";

    /**
     * This is the same object the screen holds, so the current index and player state written here
     * are seen by the screen.
     */
    private Playlist playlist;
    /** The item loaded into the player; it stays set after a stop. */
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    /**
     * The field is null after a release and non-null only between load and the next release.
     */
    private MediaPlayer player;
    /** True once the player has prepared the current item, so start and seek are allowed. */
    private boolean prepared;
    private boolean autoStart;
    private int playerType;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder around this service, and the screens read the
        // service back through getService.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The current value is the default, so a command without the extra keeps the earlier
            // player type.
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                // Before the first track the playlist stays on it, which then starts over.
                if (playlist != null && playlist.size() > 0) {
                    playlist.moveToPrevious();
                    // The previous track is always loaded afresh, even when the playlist stays on
                    // the track already playing.
                    load(playlist.getCurrentItem());
                }
            } else if (ACTION_NEXT.equals(action)) {
                // When the playlist reports no next track, nothing changes and the current track
                // plays on.
                if (playlist != null && playlist.moveToNext(TrackAdvance.MANUAL)) {
                    load(playlist.getCurrentItem());
                }
            }
        }
        // START_NOT_STICKY means the system does not restart the service to redeliver anything
        // after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player is released without a STATE_CHANGED broadcast.
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Takes the screen's playlist; call reloadPlaylist after it. What plays keeps playing.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings a newly handed playlist in line with the player: it takes the player's state.
     */
    public void reloadPlaylist() {
        if (playlist != null) {
            // The playlist takes the service's state. The service never takes the playlist's.
            playlist.setPlayerState(state);
        }
    }

    /**
     * Whether a screen showing its list for the first time should start its first track.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isAutoplayEnabled() {
        return autoStart;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The title of the loaded track, or its source when it has none; empty without a track.
     */
    public String getNowPlayingText() {
        // currentItem stays set after a stop, so the state check is what makes a stopped service
        // return "".
        if (!hasCurrentTrack()) {
            return "";
        }
        return getTrackName(currentItem);
    }

    private static String getTrackName(AudioItem item) {
        String title = item.getTitle();
        return title != null && title.length() > 0 ? title : item.getSource();
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /** Nothing loaded: stopped, after the end of the list, or after an error. */
    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    /** A track is loaded: preparing, playing or paused. */
    public boolean hasCurrentTrack() {
        return state != PlayerState.Stopped && currentItem != null;
    }

    /** True while the loaded track comes from a URL rather than the app's assets. */
    public boolean isStreaming() {
        return hasCurrentTrack() && !currentItem.isAsset();
    }

    /** Milliseconds into the track, or -1 before it is prepared. */
    public int getCurrentPosition() {
        // prepared is cleared by every release, so after a stop or a new load this returns -1
        // until onPrepared runs.
        return prepared && hasCurrentTrack() ? player.getCurrentPosition() : -1;
    }

    /** The track's length in milliseconds, or -1 while it is unknown. */
    public int getDuration() {
        return prepared && hasCurrentTrack() ? player.getDuration() : -1;
    }

    /**
     * Seeks the prepared track and reports the new position with POSITION_CHANGED.
     */
    public void seekTo(int msec) {
        if (prepared && hasCurrentTrack()) {
            player.seekTo(msec);
            Intent intent = newBroadcast(POSITION_CHANGED);
            // The broadcast carries the requested position, not a position read back from the
            // player.
            intent.putExtra(EXTRA_SEEK_POSITION, msec);
            sendBroadcast(intent);
        }
    }

    public RepeatMode getRepeatMode() {
        // Without a playlist, the defaults OFF and SEQUENTIAL are reported.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /**
     * Plays the track at index (or the playlist's current one for -1). A paused track resumes and
     * a playing one goes on, instead of starting over.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // An index the playlist rejects, such as the default -1, keeps the current track.
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (playlist.getCurrentItem() == null) {
            // Without a current track the playlist starts at the first in its play order.
            playlist.moveToNext(TrackAdvance.MANUAL);
        }
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // For example, play on the loaded track while Paused and prepared resumes it. While Paused
        // and still preparing, it returns to Preparing so that onPrepared starts it. While Playing
        // or Preparing, nothing happens. Any other track, or any track after a stop, is loaded
        // afresh.
        if (hasCurrentTrack() && AudioItem.isSameItem(item, currentItem)) {
            if (state == PlayerState.Paused) {
                if (prepared) {
                    player.start();
                    setState(PlayerState.Playing);
                } else {
                    setState(PlayerState.Preparing);
                }
            }
        } else {
            load(item);
        }
    }

    private void pause() {
        // Pausing when already Paused or Stopped does nothing.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        } else if (state == PlayerState.Preparing) {
            // onPrepared then leaves it paused.
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        // The player is released first, so the Stopped broadcast is sent only once nothing is left
        // playing.
        releasePlayer();
        if (state != PlayerState.Stopped) {
            setState(PlayerState.Stopped);
            sendNowPlayingText();
        }
        // stopSelf runs on every stop. The service ends once no screen is bound.
        stopSelf();
    }

    /**
     * Opens the item in a fresh player and prepares it; playback starts in onPrepared. An asset
     * is read from the playlist's folder, anything else from its URL. A track that cannot be
     * opened stops the player and is reported with ERROR.
     */
    private void load(AudioItem item) {
        // The old player is released before the new one exists, so there is never more than one
        // player and prepared starts false.
        releasePlayer();
        // currentItem is set before the try so that fail can name the track that failed to open.
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String filename = item.getSource();
                String folder = playlist.getFolder();
                if (folder != null && folder.length() > 0) {
                    // For example, the folder "sounds" and the source "a.mp3" open the asset
                    // "sounds/a.mp3".
                    filename = folder + "/" + filename;
                }
                AssetFileDescriptor afd = getAssets().openFd(filename);
                try {
                    // The AssetFileDescriptor overload exists only from API 24. Older versions
                    // need the offset and length, because the asset is a slice of a larger file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        player.setDataSource(afd);
                    } else {
                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    }
                } finally {
                    // The descriptor is closed whether setDataSource succeeds or throws.
                    afd.close();
                }
            } else {
                player.setDataSource(item.getSource());
            }
            // Preparing must be set before prepareAsync, because onPrepared starts the player only
            // in that state. A pause in between leaves the state Paused, and then the player does
            // not start.
            setState(PlayerState.Preparing);
            sendBroadcast(newBroadcast(TRACK_CHANGED));
            // The state is no longer Stopped at this point, so the text sent is the new track's
            // name.
            sendNowPlayingText();
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException ex) {
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared is set even when the track was paused meanwhile, so a later play can resume it
        // with start.
        prepared = true;
        if (state == PlayerState.Preparing) {
            mp.start();
            setState(PlayerState.Playing);
        }
    }

    /**
     * Moves on by the playlist's rules; when it has nothing next, the player stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // ON_COMPLETION, unlike MANUAL, lets the playlist apply its repeat rules. A false result
        // ends playback.
        if (playlist != null && playlist.moveToNext(TrackAdvance.ON_COMPLETION)) {
            load(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    private void fail() {
        // The name is read before the release. currentItem itself stays set after the failure.
        String name = currentItem != null ? getTrackName(currentItem) : "";
        releasePlayer();
        // The Stopped state is broadcast even when the service was already stopped.
        setState(PlayerState.Stopped);
        Intent intent = newBroadcast(ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track, name));
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared is cleared even when no player existed.
        prepared = false;
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            // Every state change reaches the playlist before the broadcast, so a receiver that
            // reads the playlist sees the new state.
            playlist.setPlayerState(newState);
        }
        Intent intent = newBroadcast(STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
    }

    private void sendNowPlayingText() {
        Intent intent = newBroadcast(NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Setting the package keeps these broadcasts inside this app's receivers.
        intent.setPackage(getPackageName());
        return intent;
    }
}
