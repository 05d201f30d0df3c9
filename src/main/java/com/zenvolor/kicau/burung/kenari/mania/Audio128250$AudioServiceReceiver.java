/*
 * Turns the audio service's broadcasts into updates of the player controls on Audio128250, but
 * only while the service holds the activity's own playlist, as isServicePlaylist reports.
 * STATE_CHANGED sets the play or pause button, the blinking of the current time, the seek bar and
 * the status text for each player state and then redraws the list. POSITION_CHANGED moves the seek
 * bar and time label, while NOW_PLAYING_TEXT_CHANGED and ERROR set the status text. The activity
 * registers the receiver in onStart and unregisters it in onStop.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio128250$AudioServiceReceiver extends BroadcastReceiver {
    final Audio128250 activity;

    public Audio128250$AudioServiceReceiver(Audio128250 audio128250) {
        this.activity = audio128250;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist's playback are dropped whole, so this screen never
        // shows progress or status for a playlist it does not hold.
        if (this.activity.isServicePlaylist()) {
            if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.STATE");
                // The STATE extra must hold a PlayerState constant name; Enum.valueOf throws for
                // an unknown name and for null, and nothing here catches it.
                switch (PlayerState.valueOf(stringExtra)) {
                    case Preparing:
                        // The service may not be bound yet, so the now-playing text is copied only
                        // when audioService is set.
                        if (this.activity.audioService != null) {
                            this.activity.setStatusText(this.activity.audioService.getNowPlayingText());
                        }
                        Audio128250.updatePlayPause(this.activity, true);
                        Audio128250.stopTimeBlink(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        // Progress and time restart at zero while the next track prepares, so the
                        // previous track's position is not left on screen.
                        this.activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        Audio128250.resetProgress(this.activity);
                        Audio128250.updatePlayPause(this.activity, false);
                        Audio128250.stopTimeBlink(this.activity);
                        // Stopping clears the status text, except when it already equals the
                        // no_track string, which is kept; the NOW_PLAYING_TEXT_CHANGED branch
                        // below applies the same rule.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setStatusText("");
                        }
                        break;
                    case Playing:
                        Audio128250.debugPlayback();
                        this.activity.updateSeekBar();
                        Audio128250.updatePlayPause(this.activity, true);
                        Audio128250.stopTimeBlink(this.activity);
                        break;
                    // Paused is the only state that starts the time blink; Preparing, Stopped and
                    // Playing each stop it.
                    case Paused:
                        Audio128250.updatePlayPause(this.activity, false);
                        Audio128250.startTimeBlink(this.activity);
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change, including states the switch
                // ignores, so rows are drawn again against the new state.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is dropped, not kept for later.
                if (this.activity.seekBar != null) {
                    int intExtra = intent.getIntExtra(
                            "com.zenvolor.kicau.burung.kenari.mania.extra.SEEK_POSITION", 0);
                    // One SEEK_POSITION value sets both the bar and the time label, so it must
                    // share the unit of the bar's max, which updateSeekBar takes from getDuration;
                    // a missing extra counts as 0.
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.setTimeCurrent(Audio128250.formatTime(intExtra));
                } else {
                    Audio128250.debugPosition();
                }
            } else if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio128250.debugNowPlaying();
                String nowPlayingText = intent.getStringExtra(
                        "com.zenvolor.kicau.burung.kenari.mania.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown, except that it is blanked when the service is stopped
                // and the status does not already read no_track, matching the Stopped case; null
                // or empty text shows no_track instead.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getPlayerState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setStatusText(nowPlayingText);
            } else if (!"com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED".equals(action)
                    && "com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here: an action equal to ERROR can never equal TRACK_CHANGED,
                // so the negated test adds nothing and TRACK_CHANGED takes no branch.
                String errorMessage = intent.getStringExtra(
                        "com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE");
                // A missing ERROR_MESSAGE extra leaves the current status text as it was.
                if (errorMessage != null) {
                    this.activity.setStatusText(errorMessage);
                }
            }
        }
    }
}
