/*
 * Turns the audio service's broadcasts into updates of the activity's controls. Player state
 * changes drive the play and pause buttons, the seek bar, the blinking time and the track title.
 * Position broadcasts move the seek bar and its time label, and now-playing text and error
 * broadcasts set the title. Nothing happens unless the activity's playlist is the one the service
 * holds, so a service busy with another list leaves this screen alone.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Handles AudioService broadcasts */
public class Audio128249$AudioServiceReceiver extends BroadcastReceiver {
	final Audio128249 activity;

	public Audio128249$AudioServiceReceiver(Audio128249 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlaylistPlaying()) {
			if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.STATE");
				// Enum.valueOf throws NullPointerException when the state extra is missing and
				// IllegalArgumentException when it names no PlayerState.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// A track is starting, so the pause button shows, any blink stops, and the seek
				// bar and time go back to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startProgressBlink();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressBlink();
					// On stop the title is blanked only when it isn't already the no-track
					// placeholder, so that placeholder stays visible.
					if ((activity.statusText != null)
							&& (!activity.statusText.equals(activity
									.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Rows are redrawn after every state broadcast, whichever case ran.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra reads as 0, and the same value sets both the bar and the
					// formatted label.
					int position = intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.formatTime(position));
				}
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent
						.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string. Real text is still
				// blanked while the service is stopped and the title isn't the placeholder, which
				// matches the Stopped case above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService.getPlayerState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText
							.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
