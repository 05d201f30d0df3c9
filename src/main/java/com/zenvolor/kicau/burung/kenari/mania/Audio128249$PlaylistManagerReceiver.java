/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist and replaces the activity's list, keeping the repeat
 * and shuffle modes the user already had. It is then pushed to the service, the list view and the
 * indicators. A failed load starts an expansion instead, and an expansion error only removes the
 * refresh spinner.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles PlaylistManager broadcasts */
public class Audio128249$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio128249 activity;

	public Audio128249$PlaylistManagerReceiver(Audio128249 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before playlist is replaced: true when the service has no playlist or holds
			// the activity's old one, and only then is the service switched to the new list.
			boolean replaceCurrentPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes are read before the swap and forced onto the new list, so a load never changes
			// the user's shuffle or repeat choice.
			RepeatMode currentRepeat = activity.getRepeatMode();
			PlaylistMode currentShuffle = activity.getPlaylistMode();
			Playlist newPlaylist = Audio128249_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(currentRepeat);
				activity.playlist.setPlaylistMode(currentShuffle);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateIndicators();
				// Only this load path saves; expansion already saves through the
				// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
				activity.savePlaylist();
				if (replaceCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}
				activity.updateSeekBar();
				// A paused service gets its blinking time back once the seek bar has been rebuilt.
				if (activity.audioService != null && activity.isPlaylistPlaying()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startProgressBlink();
				}
			}
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist could be used, so the track arrays are expanded from scratch.
			activity.expandPlaylist();
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean replaceCurrentPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentShuffleMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio128249_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentShuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateIndicators();
				if (replaceCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}
			}
			// The spinner is hidden even when the manager produced no playlist.
			activity.hideProgressAction();
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a name that isn't a PlaylistStatus; only ERROR_EXPANDING has
				// an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
