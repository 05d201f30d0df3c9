/*
 * On binding, it stores the AudioService, marks it connected, refreshes the seek bar and stops the
 * progress indicator if playback is paused. It then reconciles playlists: an empty service
 * playlist receives the activity's, while a matching one replaces the activity's copy so both
 * share one instance. A different non-empty service playlist is left alone. Mode indicators are
 * refreshed last, whether or not a playlist was present.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the playback service.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio128231 audio;

    PlaybackServiceConnection(final Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.stopProgressIndicator();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist currentPlaylist = audio.audioService.getPlaylist();
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
                audio.audioService.setAutoStart(Audio128231.sAutoStartOnConnect);
            } else if (audio.playlist.isSamePlaylist(currentPlaylist)) {
                // The activity adopts the service's instance, so later changes are seen by both
                // sides, and the adapter is pointed at the same object.
                audio.playlist = currentPlaylist;
                audio.audioService.reloadPlaylist();
                audio.audioService.setAutoStart(Audio128231.sAutoStartOnConnect);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            // A pending list restore runs only here, after the playlist is settled, and the flag
            // is cleared so it happens once.
            if (audio.restoreScrollPending) {
                audio.bindListAdapter(audio.getListView());
                audio.restoreScrollPending = false;
            }
        }

        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared; audio.audioService keeps its last reference.
        audio.serviceConnected = false;
    }
}
