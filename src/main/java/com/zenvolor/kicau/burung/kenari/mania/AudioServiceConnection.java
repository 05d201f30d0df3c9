package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles this screen's playlist with the one the service
 * holds.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Audio128232 audio;

    AudioServiceConnection(Audio128232 audio128232) {
        this.audio = audio128232;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.bindRequested = true;
        this.audio.updateSeekBar();
        Audio128232.updatePlaybackViews();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio128232.showPausedState(this.audio);
        }
        // audioService was set just above, so in practice only a null playlist skips the sync.
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // If the service has no list or an empty one, it gets this screen's list and the saved
            // position is selected.
            if (serviceList == null || serviceList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reloadPlaylist();
                this.audio.audioService.selectTrack(Audio128232.getSavedPosition());
            } else if (this.audio.playlist.matches(serviceList)) {
                this.audio.playlist = serviceList;
                this.audio.audioService.reloadPlaylist();
                this.audio.audioService.selectTrack(Audio128232.getSavedPosition());
                Audio128232.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio128232.getSavedPosition();
            // The list position and track are restored only on the initial load.
            if (this.audio.initialLoad) {
                Audio128232.restoreListPosition(this.audio);
                Audio128232.showRestoredTrack(this.audio);
            }
        }
        // This runs whether or not the playlist sync happened.
        Audio128232.finishServiceBinding(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.bindRequested = false;
    }
}
