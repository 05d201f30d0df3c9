package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio128235 player;

    PlayerServiceConnection(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.player.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.player.serviceConnected = true;
        this.player.updateSeekBar();
        if (this.player.audioService.getPlayerState() == PlayerState.Paused) {
            Audio128235.hideProgress(this.player);
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // An empty service playlist is filled with ours. A matching one replaces ours, so the
            // activity, service and adapter share one instance. Either way the service starts no
            // track by itself.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.reloadPlaylist();
                this.player.audioService.setAutoStart(false);
            } else if (this.player.playlist.isSamePlaylist(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.reloadPlaylist();
                this.player.audioService.setAutoStart(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // On the initial load, setupListAdapter runs its one-time check of the service.
            if (this.player.initialLoad) {
                this.player.setupListAdapter(this.player.getListView());
            }
        }
        Audio128235.updateIndicators(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.player.serviceConnected = false;
    }
}
