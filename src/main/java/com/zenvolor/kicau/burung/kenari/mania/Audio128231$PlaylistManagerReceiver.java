/*
 * Applies the playlist manager's replies to the player screen. A loaded or expanded playlist is
 * fetched from Audio128231_PlaylistManager.getCurrentPlaylist and given the user's current shuffle
 * and repeat modes. It is then synced into the service and rebound to the list. A missing saved
 * file triggers an expansion, and an expansion error hides the refresh progress.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128231$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio128231 activity;

	public Audio128231$PlaylistManagerReceiver(Audio128231 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the swap below, against the old playlist. A service with no playlist
			// counts as playing it and a null service as not, so when this is true audioService is
			// non-null at the reload below.
			boolean isPlayingCurrentPlaylist = activity.audioService == null ?
					false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes come from preferences first and are reapplied, so settings stored in the
			// new playlist give way to the user's current choice.
			RepeatMode previousRepeatMode = activity.getRepeatMode();
			PlaylistMode previousPlaylistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio128231_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(previousRepeatMode);
				activity.playlist.setPlaylistMode(previousPlaylistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded path saves here; expandPlaylist already asks the manager to save
				// after expanding.
				activity.savePlaylist();
				if (isPlayingCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}
				
				activity.updateSeekBar();
				// A paused service keeps the time blinking after the rebind.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()) {
					if (activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.stopProgressIndicator();
					}
				}
			}
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Need to expand playlist.
			activity.expandPlaylist();

		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingCurrentPlaylist = activity.audioService == null ?
					false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode previousRepeatMode = activity.getRepeatMode();
			PlaylistMode previousPlaylistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio128231_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(previousRepeatMode);
				activity.playlist.setPlaylistMode(previousPlaylistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (isPlayingCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}
			}
			// Runs even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS");
			if (message != null) {
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}

}
