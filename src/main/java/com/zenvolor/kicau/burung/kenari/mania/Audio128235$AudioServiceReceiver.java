/*
 * Turns player service broadcasts into updates of the activity's controls: play and pause buttons,
 * seek bar, elapsed time, track title and list rows. Every broadcast is dropped unless
 * isPlayingPlaylist says the service holds this activity's playlist, so playback started from
 * another playlist leaves this screen untouched. State changes are decoded by PlayerState name.
 * After any state change the list adapter is told to redraw, so row indicators follow the new
 * state.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio128235$AudioServiceReceiver extends BroadcastReceiver {

	final Audio128235 activity;

	public Audio128235$AudioServiceReceiver(Audio128235 activity)
	{
		super();
		// Kept final: the receiver reads and writes the activity's fields directly and has no
		// other state.
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Only react while the service plays our playlist.
		if (!activity.isPlayingPlaylist()) {
			return;
		}

		if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = 
				intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.STATE");
			// The STATE extra must carry the exact name of a PlayerState constant; Enum.valueOf
			// rejects anything else, including null, with an exception.
			switch (PlayerState.valueOf(stateString)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// showProgress stops the blinking time indicator and leaves the time visible;
					// only the Paused branch below starts the blinking.
					Audio128235.showProgress(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					Audio128235.resetSeekBar(activity);
					activity.updatePlayPauseButtons(false);
					Audio128235.showProgress(activity);
					// The title is cleared unless it already shows the no-track placeholder, so
					// that placeholder survives a stop.
					if (activity.statusText != null && 
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					Audio128235.showProgress(activity);
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					Audio128235.hideProgress(activity);
					break;
				default:
					break;
			}

			BaseAdapter audioAdapter = 
				(BaseAdapter)activity.getListAdapter();
			if (audioAdapter != null) {
				audioAdapter.notifyDataSetChanged();
			}
		} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The position is put straight into the seek bar, whose max updateSeekBar sets
				// from the service's duration; a missing extra reads as 0.
				int seekPosition = intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(TimeFormatter.formatTime(seekPosition));
			}
		} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra(
					"com.zenvolor.kicau.burung.kenari.mania.extra.NOW_PLAYING_TEXT");
			// Non-empty text is blanked while the service is stopped, unless the title shows the
			// no-track placeholder, matching the Stopped branch above. Missing or empty text
			// becomes that placeholder.
			if (nowPlayingText != null && nowPlayingText.length() != 0) {
				if (activity.audioService != null 
						&& activity.audioService.getPlayerState() == PlayerState.Stopped 
						&& activity.statusText != null 
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
			} else {
				nowPlayingText = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do for a track change.
		} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR".equals(action)) {
			String errorText = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE");
			// Without a message the previous title stays.
			if (errorText != null) {
				activity.setTrackTitle(errorText);
			}
		}
	}

}
