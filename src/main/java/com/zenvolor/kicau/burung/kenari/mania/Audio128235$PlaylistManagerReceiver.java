/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current-playlist slot, given the repeat and shuffle modes read
 * from preferences, synced to the player service and shown in the list; a loaded one is also saved
 * back. A not-loaded result starts an expansion from the bundled resources. A finished expansion,
 * or an expansion error, removes the refresh progress wheel.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128235$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio128235 activity;

	public Audio128235$PlaylistManagerReceiver(Audio128235 activity)
	{
		super();
		// The activity whose playlist, list and service reference this receiver replaces and
		// refreshes.
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {

			// True if the service has no playlist or plays the same playlist as we do.
			boolean updateService = true;
			// Evaluated against the old activity playlist, before the swap below. A null service
			// also yields false, which keeps the later service calls from running.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null 
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			// Modes are read before the swap, so the preference values override whatever modes the
			// manager's playlist carried.
			RepeatMode tempRepeatMode = activity.getRepeatMode();
			PlaylistMode tempPlaylistMode = activity.getPlaylistMode();
			Playlist tempPlaylist = Audio128235_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(tempRepeatMode);
				activity.playlist.setPlaylistMode(tempPlaylistMode);

				// When the service plays the same playlist, this carries the service's current
				// track index and player state into the new playlist before handing it over.
				Audio128235.syncServicePlaylist(activity, activity.playlist);

				// The first call creates the adapter; later calls only swap its playlist.
				activity.setupListAdapter(activity.getListView());

				Audio128235.updateIndicators(activity);

				// Only the loaded path saves here; the expand request sent by expandPlaylist
				// already asks the manager to save after expanding.
				activity.savePlaylist();

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}

				activity.updateSeekBar();

				// A paused playlist gets the blinking time indicator again after the list and seek
				// bar are rebuilt.
				if (activity.audioService != null && activity.isPlayingPlaylist() 
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					Audio128235.hideProgress(activity);
				}
			}
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was loaded, so the playlist is rebuilt from the bundled resources;
			// its result comes back as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean updateService = true;
			// Same check as for a loaded playlist, again made before activity.playlist is
			// replaced.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null 
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode tempRepeatMode = activity.getRepeatMode();
			PlaylistMode tempPlaylistMode = activity.getPlaylistMode();
			Playlist tempPlaylist = Audio128235_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(tempRepeatMode);
				activity.playlist.setPlaylistMode(tempPlaylistMode);

				Audio128235.syncServicePlaylist(activity, activity.playlist);

				activity.setupListAdapter(activity.getListView());

				Audio128235.updateIndicators(activity);

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reloadPlaylist();
				}
			}

			// Runs even when the manager's slot is empty, so the refresh wheel does not stay up
			// after an expansion finishes.
			activity.hideExpandingProgress();
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must be an exact PlaylistStatus name for valueOf. Only an
				// expansion error clears the wheel; other statuses are ignored.
				switch (PlaylistStatus.valueOf(statusString)) {
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
