/*
 * Applies the playlist manager service's results to the activity. On a load or an expansion it
 * takes the manager's static current playlist, copies the stored repeat and shuffle modes onto it,
 * makes it the activity's playlist, syncs it with the audio service and redraws the list and the
 * indicators. A failed load starts an expansion instead, and an expansion error removes the
 * refresh spinner. Only the loaded branch saves the playlist again and restores the seek bar and
 * the paused blink. The other broadcasts change nothing.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128251$PlaylistManagerReceiver extends BroadcastReceiver
{

    public Audio128251$PlaylistManagerReceiver(Audio128251 audio128251)
    {
        super();
        activity = audio128251;
    }

    public void onReceive(Context context, Intent intent)
    {
        // The flag holds when the service has no playlist or already holds one that counts as the
        // same as the activity's old playlist. Only then is the service handed the new object and
        // told to reload it.
        boolean flag = false;
        String s = intent.getAction();
        if ("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            if (activity.audioService != null)
            {
                if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                    flag = true;
            } else
            {
                flag = false;
            }
            // The modes come from the stored preferences and are copied onto the new playlist, so
            // a reload keeps the user's shuffle and repeat choices.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist playlist2 = Audio128251_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null)
            {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                // Copies the service's current index and player state onto the new playlist before
                // the list is drawn, so the list shows the right current track.
                Audio128251.syncServicePlaylist(activity, activity.playlist);
                Audio128251.showPlaylist(activity, activity.getListView());
                Audio128251.updateIndicators(activity);
                // Writes the loaded playlist back to the JSON file through the manager, using the
                // static current playlist that savePlaylist sets.
                activity.savePlaylist();
                // The flag was computed before the replacement. When it is false, a different
                // playlist in the service is left alone here.
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reloadPlaylist();
                }
                activity.updateSeekBar();
                // A paused service playing this playlist gets its time label blinking again, since
                // the list refresh above does not restore it.
                if (activity.audioService != null && activity.hasPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                    Audio128251.startTimeBlink(activity);
            }
        } else
        if ("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            activity.expandPlaylist();
        else
        if ("com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            // Same hand-off as the loaded branch, but nothing is saved here, because
            // expandPlaylist already asks the manager to save after expanding.
            if (activity.audioService != null)
            {
                if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                    flag = true;
            } else
            {
                flag = false;
            }
            RepeatMode repeatmode1 = activity.getRepeatMode();
            PlaylistMode playlistmode1 = activity.getPlaylistMode();
            Playlist playlist = Audio128251_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlaylistMode(playlistmode1);
                Audio128251.syncServicePlaylist(activity, activity.playlist);
                Audio128251.showPlaylist(activity, activity.getListView());
                Audio128251.updateIndicators(activity);
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reloadPlaylist();
                }
            }
            // Runs whether or not a playlist arrived, so the spinner that expandPlaylist started
            // goes away in both cases.
            activity.hideRefreshProgress();
        } else
        if (!"com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.broadcast.ERROR".equals(s))
        {
            // Only an ERROR broadcast reaches here, because PLAYLIST_SAVED is excluded by the
            // first test.
            String s1 = intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.STATUS");
            if (s1 != null)
            {
                // valueOf throws IllegalArgumentException if the STATUS extra is not a
                // PlaylistStatus name.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
                switch (playliststatus)
                {
                // Only an expansion error clears the refresh spinner. Every other status leaves
                // the screen as it is.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The activity this receiver updates, fixed at construction.
     */
    final Audio128251 activity;
}
