/*
 * Connects the activity held in audio to its audio service. On connection it stores the service
 * and marks it bound, then updates the seek bar, and starts the progress blink if the player is
 * Paused. If the activity has a playlist, an empty service playlist is filled from it, while a
 * matching one replaces the activity's copy and the adapter's. Disconnection only clears isBound
 * and leaves audioService set.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio128249 audio;

    AudioServiceConnection(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.isBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startProgressBlink();
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reloadPlaylist();
                this.audio.audioService.setAutoStart(false);
            } else if (this.audio.playlist.isSamePlaylist(serviceList)) {
                this.audio.playlist = serviceList;
                this.audio.audioService.reloadPlaylist();
                this.audio.audioService.setAutoStart(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // The list is built once, on the first connection that finds a playlist; clearing
            // initialLoad stops later reconnects from rebuilding it.
            if (this.audio.initialLoad) {
                this.audio.populateList(this.audio.getListView());
                this.audio.initialLoad = false;
            }
        }
        this.audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.isBound = false;
    }
}
