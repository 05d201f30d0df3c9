/*
 * Handles the activity's binding to AudioService. On connect it stores the service and marks it
 * bound, then refreshes the seek bar and the paused blink. It then settles which Playlist object
 * the activity and the service both use. On the first resume it also runs the initial playlist
 * display. The indicators are refreshed at the end of every connect. The playlist hand-over needs
 * the service reference, so the reference is stored first and everything else follows it.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Inner class for audio service connection handling.
 */
final class Audio128251$AudioServiceConnection implements ServiceConnection {

    final Audio128251 audio;

    Audio128251$AudioServiceConnection(Audio128251 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
            IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
        audio.audioService = (AudioService)
                ((ServiceBinder) ibinder).getService();
        // serviceBound is set before updateSeekBar and the later helpers run, so they all see the
        // new service as bound.
        audio.serviceBound = true;
        audio.updateSeekBar();

        // On reconnection, a paused service restores the paused state in the activity.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio128251.startTimeBlink(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            // This is whatever the service was last given with setPlaylist, possibly by an earlier
            // connection.
            Playlist playlist1 = audio.audioService.getPlaylist();

            // An absent or empty service playlist takes ours. A matching one replaces ours so both
            // share one object, and the adapter switches to it. Otherwise nothing is handed over.
            if (playlist1 == null || playlist1.size() == 0) {
                // The service has no playlist yet: hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                // reloadPlaylist copies the service's current player state into the handed
                // playlist, so the rows match what is already playing.
                audio.audioService.reloadPlaylist();
                // The service only stores this flag and returns it from isAutoplayEnabled.
                audio.audioService.setAutoStart(
                        Audio128251.isAutoStartOnConnect());
            } else if (audio.playlist.isSamePlaylist(playlist1)) {
                // From here on the activity and the service share one Playlist object, so the
                // current track and player state the service writes into it show up in the
                // activity directly.
                audio.playlist = playlist1;
                audio.audioService.reloadPlaylist();
                audio.audioService.setAutoStart(
                        Audio128251.isAutoStartOnConnect());

                PlaylistAdapter playlistadapter =
                        (PlaylistAdapter) audio.getListAdapter();
                if (playlistadapter != null) {
                    // Without this the adapter would still draw the activity's old playlist
                    // object, which the service no longer updates.
                    playlistadapter.setPlaylist(playlist1);
                }
            }

            // The initial load and playback run only on first resume and only when a playlist
            // exists.
            if (audio.firstResume) {
                // This runs after the hand-over, so it works on the playlist the service now
                // holds.
                Audio128251.showPlaylist(audio, audio.getListView());
                Audio128251.clearFirstResume(audio);
            }
        }

        // Runs whether or not a playlist exists.
        Audio128251.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }

}
