/*
 * Keeps its own list of tracks and a separate order array that maps play positions to list
 * indices. currentIndex holds a list index, positionOf converts it to a play position, and
 * moveToNext and moveToPrevious step through the array. shuffle and resetOrder rewrite the array,
 * and setPlaylistMode decides which of them runs.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's tracks with the play position and modes. Indices are list positions; the play order
 * is a permutation of them, the identity while SEQUENTIAL and a random one after shuffle. The id
 * is the screen's asset path, so every playlist built for one screen is the same playlist.
 * PlaylistExpander builds it.
 */
final class Playlist {

    /**
     * Shared by every instance, so shuffles of different playlists draw from one sequence.
     */
    private static final Random random = new Random();

    final String id;
    final String title;
    final String folder;
    String description = "";
    long creationTime;
    long modificationTime;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    private int[] order = new int[0];
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String title, String folder, List<AudioItem> tracks) {
        // A null id, title or folder becomes "", so the getters and isSamePlaylist never see null.
        this.id = id != null ? id : "";
        this.title = title != null ? title : "";
        this.folder = folder != null ? folder : "";
        if (tracks != null) {
            // The tracks are copied into this list, so later changes to the caller's list do not
            // show here.
            this.tracks.addAll(tracks);
        }
        // Starts in list order with no current track, which matches SEQUENTIAL.
        resetOrder();
    }

    /**
     * True when a screen's arrays hold a track of type "playlist" with a file, which only the
     * playlist manager can expand.
     */
    static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesResId);
        String[] files = resources.getStringArray(trackFilesResId);
        // Stops at the end of the shorter array, so a type with no matching file entry is ignored.
        // A file that is only spaces does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromWord(types[i]) == TrackType.PLAYLIST && files[i].trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    /** The asset folder the sources of asset tracks are relative to. */
    String getFolder() {
        return folder;
    }

    String getDescription() {
        return description;
    }

    long getCreationTime() {
        return creationTime;
    }

    long getModificationTime() {
        return modificationTime;
    }

    /** A copy of the tracks in list order. */
    List<AudioItem> getTracks() {
        return new ArrayList<AudioItem>(tracks);
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The track at index, or null for an index outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** The key of the track at index in the audio cache: its source, or null. */
    String getTrackId(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getSource() : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /** An index outside the list clears the current track (-1). */
    void setCurrentIndex(int index) {
        // For example, with 3 tracks both 5 and -2 become -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        // isCurrentIndex(-1) is false even when no track is current.
        return currentIndex != -1 && currentIndex == index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The index of the first track that is the same item, or -1. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first track with this source, or -1. */
    int indexOf(String source) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getSource().equals(source)) {
                return i;
            }
        }
        return -1;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /**
     * SEQUENTIAL puts the play order back to list order; switching to SHUFFLE draws a random one.
     */
    void setPlaylistMode(PlaylistMode mode) {
        PlaylistMode oldMode = playlistMode;
        playlistMode = mode != null ? mode : PlaylistMode.SEQUENTIAL;
        // Null counts as SEQUENTIAL. Setting SHUFFLE while already shuffled keeps the current
        // order, because shuffle runs only when coming from another mode.
        if (playlistMode == PlaylistMode.SEQUENTIAL) {
            resetOrder();
        } else if (oldMode != PlaylistMode.SHUFFLE) {
            shuffle();
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState state) {
        playerState = state != null ? state : PlayerState.Stopped;
    }

    /**
     * Draws a new random play order. The current track, if any, comes first, so the rest of the
     * list plays after it.
     */
    void shuffle() {
        List<Integer> indices = new ArrayList<Integer>();
        // Collects every index except the current one; for example, tracks 0 to 3 with current 2
        // give [0, 1, 3].
        for (int i = 0; i < tracks.size(); i++) {
            if (i != currentIndex) {
                indices.add(i);
            }
        }
        Collections.shuffle(indices, random);
        if (currentIndex != -1) {
            // Putting the current track first, as in [2, 3, 0, 1], makes moveToNext go on through
            // the shuffled rest.
            indices.add(0, currentIndex);
        }
        // Copies the new sequence into the existing order array, position by position.
        for (int i = 0; i < order.length; i++) {
            order[i] = indices.get(i);
        }
    }

    /**
     * Moves to the track after the current one in play order and returns whether there is one to
     * play. With no current track it starts at the first in play order. ONE_TRACK keeps the
     * current track when it finished playing; at the end of the order only ALL_TRACKS starts over,
     * otherwise the current track stays and false is returned.
     */
    boolean moveToNext(TrackAdvance advance) {
        if (tracks.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            // A fresh start takes the first track in play order, which after a shuffle need not be
            // track 0.
            currentIndex = order[0];
            return true;
        }
        // Any advance other than ON_COMPLETION moves on, even under ONE_TRACK.
        if (advance == TrackAdvance.ON_COMPLETION && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // Example: with order [2, 0, 1] and current track 0, the position is 1, so the next is
        // position 2, which is track 1.
        int position = positionOf(currentIndex) + 1;
        if (position >= order.length) {
            // Example: with order [2, 0, 1] and current track 1, the position becomes 3;
            // ALL_TRACKS wraps to position 0 and plays track 2.
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = order[position];
        return true;
    }

    /**
     * Moves to the track before the current one in play order. Before the first, ALL_TRACKS goes
     * to the last and any other mode stays on the first.
     */
    void moveToPrevious() {
        if (tracks.isEmpty()) {
            return;
        }
        // With no current track, position 0 picks the first track in play order instead of
        // stepping back.
        int position = currentIndex == -1 ? 0 : positionOf(currentIndex) - 1;
        if (position < 0) {
            // Example: with order [2, 0, 1] and current track 2 at position 0, the position
            // becomes -1; ALL_TRACKS moves to track 1, and any other mode stays on track 2.
            position = repeatMode == RepeatMode.ALL_TRACKS ? order.length - 1 : 0;
        }
        currentIndex = order[position];
    }

    /**
     * The same playlist: equal ids, which every playlist built for one screen shares, whatever
     * its tracks.
     */
    boolean isSamePlaylist(Playlist other) {
        // Compares ids only, so PlayerConnection treats the service's copy as this screen's
        // playlist even when its tracks or order differ.
        return other != null && id.equals(other.id);
    }

    /** This very object. */
    boolean isIdentical(Playlist other) {
        return this == other;
    }

    /** The same sources in the same play order. */
    boolean hasSameOrder(Playlist other) {
        // Lists of different sizes differ at once. Otherwise both are walked in their own play
        // orders, so two shuffles of the same tracks match only when they came out alike.
        if (other == null || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < order.length; i++) {
            // Compares sources only; other fields of the items are ignored.
            if (!tracks.get(order[i]).getSource().equals(other.tracks.get(other.order[i]).getSource())) {
                return false;
            }
        }
        return true;
    }

    private int positionOf(int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        // An index missing from order gives position 0, not -1.
        return 0;
    }

    private void resetOrder() {
        // Gives one slot per track in list order; for example, 3 tracks give [0, 1, 2].
        order = new int[tracks.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }
}
