package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio128233 player;

    PlayerServiceConnection(Audio128233 audio128233) {
        this.player = audio128233;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.player.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.player.serviceConnected = true;
        this.player.updateSeekBar();
        Audio128233.updateProgressUi();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            Audio128233.resumePlayback(this.player);
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // An empty service playlist is filled with ours. A matching one replaces ours, so the
            // activity, service and adapter share one instance.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.update(Audio128233.updatePlaylistUi());
            } else if (this.player.playlist.matches(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.refresh();
                this.player.audioService.update(Audio128233.updatePlaylistUi());
                Audio128233.updatePlaylistUi();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio128233.updatePlaylistUi();
            // Restores the saved playlist and repeat mode only on the initial load.
            if (this.player.initialLoad) {
                Audio128233.restorePlaylist(this.player);
                Audio128233.restoreRepeatMode(this.player);
            }
        }
        Audio128233.updateUi(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.player.serviceConnected = false;
    }
}
