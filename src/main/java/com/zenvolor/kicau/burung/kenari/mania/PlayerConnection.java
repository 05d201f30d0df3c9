/*
 * On connect, stores the service and the bound flag on the screen, then brings the seek bar, the
 * paused blink, the playlist and the mode indicators up to date, in that order. On disconnect,
 * only the flag changes.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio128250's connection to AudioService: keeps the service, hands it the screen's playlist or
 * adopts the service's own copy of it, and brings the controls up to date.
 */
final class PlayerConnection implements ServiceConnection {

    final Audio128250 audio;

    PlayerConnection(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw.
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // A paused player starts the blink, so reconnecting to a paused service shows it as
        // paused.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio128250.startTimeBlink(audio);
        }
        // Skipped when the screen has no playlist yet, so nothing is pushed to the service or the
        // list.
        if (audio.playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An absent or empty service playlist takes ours. The same playlist held by the service
            // replaces ours, so both share one object and the list shows it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.reloadPlaylist();
            }
            // Rebinding the list restores its position and runs the autoplay of a fresh start.
            Audio128250.updateListView(audio, audio.getListView());
        }
        Audio128250.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
