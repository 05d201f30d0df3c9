/*
 * Turns playback broadcasts from the audio service into updates of the player screen. State
 * changes drive the play/pause buttons, seek bar, time indicator and title, while position,
 * now-playing text and error broadcasts each update one widget. Everything is skipped unless the
 * service is playing the activity's own playlist. onStart creates and registers the receiver and
 * onStop unregisters it.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio128231$AudioServiceReceiver extends BroadcastReceiver {

	final Audio128231 activity;

	public Audio128231$AudioServiceReceiver(Audio128231 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive( 
			Context context, 
			Intent intent ) {

		String action = intent.getAction();
		
		// Gate for every action: false when there is no service or no playlist, or when
		// isSamePlaylist reports that the service holds a different one.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra(
						"com.zenvolor.kicau.burung.kenari.mania.extra.STATE");
				// stateName must be the exact name of a PlayerState constant; valueOf throws for
				// anything else, including null.
				PlayerState playerState = PlayerState.valueOf(stateName);

				switch (playerState) {
					// A new track is starting: show its title, the pause button and a steady time,
					// and rewind the bar to zero.
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.startProgressIndicator();

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					}

					case Playing: {
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.startProgressIndicator();
						break;
					}

					case Paused: {
						activity.updatePlayPauseButtons(false);
						activity.stopProgressIndicator();
						break;
					}

					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.startProgressIndicator();
						// A null title or the no-track placeholder is left alone; any other title
						// is cleared.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
						} else {
							activity.setTrackTitle("");
						}
						break;
					}

					default:
						break;
				}
				// The rows are redrawn after each state change so the list reflects the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is on the same scale as the bar's maximum, which updateSeekBar
					// sets from the service's duration; a missing extra gives 0.
					int newPosition = intent.getIntExtra( 
							"com.zenvolor.kicau.burung.kenari.mania.extra.SEEK_POSITION", 
							0 );
					activity.seekBar.setProgress( newPosition );
					activity.setTimeCurrent( TimeFormatter.formatTime( newPosition ) );
				}
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track placeholder. A real title that
				// arrives while the service is stopped blanks the label instead, unless the label
				// shows nothing or the placeholder.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
