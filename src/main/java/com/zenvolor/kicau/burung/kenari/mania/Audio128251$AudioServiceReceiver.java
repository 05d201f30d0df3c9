/*
 * Keeps the activity's playback controls in step with the audio service's broadcasts. A state
 * change switches the play and pause buttons, the time display, the seek bar and the track title.
 * A position change moves the seek bar, a now-playing text change sets the title, and an error
 * puts its message in the title. Every broadcast is dropped unless hasPlayingPlaylist says the
 * service is playing the activity's own playlist. onStart registers this receiver and onStop
 * unregisters it, so it acts only while the activity is started, and it reads and writes the
 * activity's shared fields directly.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio128251$AudioServiceReceiver extends BroadcastReceiver
{

    public Audio128251$AudioServiceReceiver(Audio128251 audio128251)
    {
        super();
        activity = audio128251;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The service is shared by every playlist, so without this check playback of any other
        // playlist would overwrite this screen's controls.
        if (!activity.hasPlayingPlaylist())
            return;
        if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.STATE_CHANGED".equals(action))
        {
            String s1 = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.STATE");
            intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException when the STATE extra is not a PlayerState
            // name, and NullPointerException when the extra is missing.
            switch (PlayerState.valueOf(s1))
            {
            default:
                break;

            // A track being prepared starts from the beginning, so the pause button shows and the
            // time reads a steady 0:00 with the seek bar at 0.
            case Preparing:
                if (activity.audioService != null)
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                Audio128251.showPlayPause(activity, true);
                Audio128251.resumeTimeDisplay(activity);
                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
                break;

            // Stopped resets the seek bar and blanks the title, unless the title is null or
            // already shows the no-track text.
            case Stopped:
                Audio128251.resetSeekBar(activity);
                Audio128251.showPlayPause(activity, false);
                Audio128251.resumeTimeDisplay(activity);
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    activity.setTrackTitle("");
                break;

            // updateSeekBar reads the duration and position from the service, and it schedules the
            // one-second progress updater while playing.
            case Playing:
                activity.updateSeekBar();
                Audio128251.showPlayPause(activity, true);
                Audio128251.resumeTimeDisplay(activity);
                break;

            // Paused leaves the time label blinking through the loading indicator, where the other
            // states stop the blink.
            case Paused:
                Audio128251.showPlayPause(activity, false);
                Audio128251.startTimeBlink(activity);
                break;
            }
            // Runs after every STATE_CHANGED, whichever state arrived, so the list rows redraw.
            BaseAdapter baseadapter1 = (BaseAdapter)activity.getListAdapter();
            if (baseadapter1 != null)
                baseadapter1.notifyDataSetChanged();
        } else
        if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.POSITION_CHANGED".equals(action))
        {
            if (activity.seekBar != null)
            {
                // The position uses the same unit as the seek bar maximum that updateSeekBar takes
                // from getDuration, and formatTime turns it into the label text.
                int j = intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(j);
                activity.setCurrentTime(Audio128251.formatTime(j));
            }
        } else
        if ("com.zenvolor.kicau.burung.kenari.mania.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String s2 = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.NOW_PLAYING_TEXT");
            String s3;
            // An empty or missing text falls back to the no-track string. A real text is still
            // replaced by an empty title while the service is stopped and the title is neither
            // null nor the no-track string, which matches the Stopped case above.
            if (s2 == null || s2.length() == 0)
            {
                s3 = activity.getString(R.string.no_track);
            } else
            {
                s3 = s2;
                if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    s3 = "";
            }
            activity.setTrackTitle(s3);
        } else
        if (!"com.zenvolor.kicau.burung.kenari.mania.broadcast.TRACK_CHANGED".equals(action) && "com.zenvolor.kicau.burung.kenari.mania.broadcast.ERROR".equals(action))
        {
            String s1 = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra.ERROR_MESSAGE");
            if (s1 != null)
                activity.setTrackTitle(s1);
        }
    }

    /**
     * The activity this receiver updates, fixed at construction.
     */
    final Audio128251 activity;
}
