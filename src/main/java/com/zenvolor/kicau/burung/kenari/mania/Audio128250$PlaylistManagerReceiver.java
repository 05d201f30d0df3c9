/*
 * Applies the results of Audio128250_PlaylistManager to the activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, stamp it with the repeat and
 * playlist modes from preferences, sync it with the audio service, rebind the list and refresh the
 * mode indicators. LOADED then saves the playlist and refreshes the seek bar, while EXPANDED hides
 * the refresh spinner. PLAYLIST_NOT_LOADED falls back to expanding the playlist from assets, an
 * ERROR broadcast with status ERROR_EXPANDING hides the spinner, and PLAYLIST_SAVED matches no
 * branch.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128250$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio128250 activity;

    public Audio128250$PlaylistManagerReceiver(Audio128250 audio128250) {
        this.activity = audio128250;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // updateService stays true only when a service is bound and holds either no playlist or
        // one that is the same as the activity's; then the new playlist is pushed to it below.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // && binds tighter than ||, so this reads audioService == null || (servicePlaylist !=
            // null && !same). Example: a bound service with a null playlist leaves updateService
            // true. The test uses the activity's old playlist, before it is replaced below.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            // The modes come from shared preferences and overwrite whatever the loaded playlist
            // carries, so the stored choices hold across a reload.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist currentPlaylist = Audio128250_PlaylistManager.getCurrentPlaylist();
            // A null current playlist skips every update, so the list and the service keep the old
            // playlist.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio128250.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio128250.updateListView(this.activity, this.activity.getListView());
                Audio128250.updateModeIndicators(this.activity);
                this.activity.savePlaylist();
                // updateService can only be true when audioService is non-null, because a null
                // service sets it false above, so these calls cannot reach a null service.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }
                Audio128250.debugPlayback();
                this.activity.updateSeekBar();
                Audio128250.debugPosition();
                // A service paused on this playlist gets the blinking time label back right after
                // the reload.
                if (this.activity.audioService != null && this.activity.isServicePlaylist()
                        && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    Audio128250.startTimeBlink(this.activity);
                }
                Audio128250.debugCache();
            }
        } else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // expandPlaylist sends an EXPAND request and shows the refresh spinner, which the
            // EXPANDED and ERROR branches below hide.
            this.activity.expandPlaylist();
        } else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same service test as for PLAYLIST_LOADED; this branch does not save here, since
            // expandPlaylist asked for SAVE_AFTER_EXPANDING, and does not refresh the seek bar.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist currentPlaylist = Audio128250_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio128250.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio128250.updateListView(this.activity, this.activity.getListView());
                Audio128250.updateModeIndicators(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }
                Audio128250.debugCache();
            }
            // The spinner is hidden even when no current playlist was found.
            this.activity.hideRefreshProgress();
        } else if (!"com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.zenvolor.kicau.burung.kenari.mania.Audio128250.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // Only ERROR reaches this branch; the negated PLAYLIST_SAVED test is implied by the
            // ERROR match.
            String stringExtra = intent.getStringExtra(
                    "com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; a missing
                // extra is simply ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                // Only ERROR_EXPANDING has an effect, clearing the spinner shown by
                // expandPlaylist; other error statuses leave the screen as is.
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
