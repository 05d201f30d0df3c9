/*
 * Tests AudioService playback against Robolectric's ShadowMediaPlayer: setUp registers three fake
 * remote tracks, each 3000 ms long with 10 ms of preparation, puts them in a playlist and binds to
 * the service. Every command goes through onStartCommand with an action from the service's own
 * getters, and send then advances the paused main looper so preparation ends and playback starts
 * before the assertions. Looper time is the only clock, so finishTrack advances past a track's
 * length to fire completion; results are read from the service, the playlist and the recorded
 * broadcasts.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Track length in milliseconds for every fake source; finishTrack advances just past it.
     */
    private static final int LENGTH = 3000;
    private static final String ASSET_FOLDER = "Audio128231/playlist_587432_568430_128231";
    private static final String ASSET_FILE = "kenari_1.wav";

    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) {
            String url = "http://localhost/track" + i + ".ogg";
            // ShadowMediaPlayer needs media info for a source before a player can prepare it; each
            // track lasts 3000 ms and takes 10 ms to prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(LENGTH, 10));
            items.add(new AudioItem(url, "Track " + i, "", TrackType.REMOTE));
        }
        playlist = new Playlist("test", "Test", "", items);
        // Bound the way the screens bind: the START intent, then the binder's service.
        Intent start = new Intent("com.zenvolor.kicau.burung.kenari.mania.audio.action.START", null, app, AudioService.class);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        // The tests drive the instance the binder hands back, the one a bound client talks to.
        service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
        service.setPlaylist(playlist);
        service.reloadPlaylist();
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative index sends no TRACK_INDEX extra, leaving the choice of track to the service.
        if (index >= 0) {
            intent.putExtra("com.zenvolor.kicau.burung.kenari.mania.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        // Past the 10 ms preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void finishTrack() {
        // 3100 ms of looper time carries playback past the end of a 3000 ms track, so the
        // completion handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 100));
    }

    private List<Intent> broadcasts(String name) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (("com.zenvolor.kicau.burung.kenari.mania.broadcast." + name).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private String extra(Intent intent, String name) {
        return intent.getStringExtra("com.zenvolor.kicau.burung.kenari.mania.extra." + name);
    }

    @Test
    public void playsFromIndexAndBroadcastsEachStep() {
        send(service.getPlayAction(), 1);

        assertEquals(PlayerState.Playing, service.getPlayerState());
        assertSame(playlist.getItem(1), service.getCurrentItem());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        assertEquals(LENGTH, service.getDuration());
        List<Intent> states = broadcasts("STATE_CHANGED");
        // Preparing is announced before Playing, one state broadcast per step.
        assertEquals("Preparing", extra(states.get(0), "STATE"));
        assertEquals("Playing", extra(states.get(1), "STATE"));
        assertEquals(0, states.get(1).getIntExtra("com.zenvolor.kicau.burung.kenari.mania.extra.PLAYER_TYPE", -1));
        // Exactly one TRACK_CHANGED, and the chosen track's title as the now-playing text.
        assertEquals(1, broadcasts("TRACK_CHANGED").size());
        assertEquals("Track 1", extra(broadcasts("NOW_PLAYING_TEXT_CHANGED").get(0), "NOW_PLAYING_TEXT"));

        // A seek broadcasts its position at once, without any looper time.
        service.seekTo(1200);
        Intent position = broadcasts("POSITION_CHANGED").get(0);
        assertEquals(1200, position.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.extra.SEEK_POSITION", -1));
    }

    @Test
    public void pauseResumesWhereItWasAndStopClearsTheTrack() {
        send(service.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        int paused = service.getCurrentPosition();

        // Same index while paused: no second TRACK_CHANGED is sent.
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        // Resumed, not started over.
        assertTrue(service.getCurrentPosition() >= paused);
        assertEquals(1, broadcasts("TRACK_CHANGED").size());

        send(service.getStopAction(), -1);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertFalse(service.hasCurrentTrack());
        // After stop there is no current track, the position reads -1 and the last now-playing
        // text is empty.
        assertEquals(-1, service.getCurrentPosition());
        List<Intent> texts = broadcasts("NOW_PLAYING_TEXT_CHANGED");
        assertEquals("", extra(texts.get(texts.size() - 1), "NOW_PLAYING_TEXT"));
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        send(service.getPlayAction(), 2);
        // With no repeat mode set yet, next on the last track stays on index 2.
        send(service.getNextAction(), -1);
        assertEquals(2, playlist.getCurrentIndex());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: next goes from 2 to 0, previous from 0 back to 2.
        send(service.getNextAction(), -1);
        assertSame(playlist.getItem(0), service.getCurrentItem());
        send(service.getPreviousAction(), -1);
        assertSame(playlist.getItem(2), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK does not hold an explicit previous: it steps from 2 to 1.
        send(service.getPreviousAction(), -1);
        assertSame(playlist.getItem(1), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPreviousAction(), -1);
        // With OFF, previous goes from 1 to 0 and then stays at 0, and playback continues.
        send(service.getPreviousAction(), -1);
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shuffledNextPlaysEveryTrackOnce() {
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // No index is given, so the shuffle order picks the first track; three plays over three
        // tracks must all differ.
        send(service.getPlayAction(), -1);
        Set<String> played = new HashSet<String>();
        played.add(service.getCurrentItem().getSource());
        send(service.getNextAction(), -1);
        played.add(service.getCurrentItem().getSource());
        send(service.getNextAction(), -1);
        played.add(service.getCurrentItem().getSource());
        assertEquals(3, played.size());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
    }

    @Test
    public void completionAdvancesByThePlaylistsRules() {
        send(service.getPlayAction(), 1);
        // Completing track 1 starts track 2 on its own.
        finishTrack();
        assertSame(playlist.getItem(2), service.getCurrentItem());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        finishTrack();
        assertSame(playlist.getItem(2), service.getCurrentItem());
        // ONE_TRACK replays track 2 on completion; the replay counts as a track change, so track
        // 1, track 2 and the replay make three.
        assertEquals(3, broadcasts("TRACK_CHANGED").size());

        service.setRepeatMode(RepeatMode.OFF);
        finishTrack();
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        // With OFF, completing the last track stops playback and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void assetTrackPlaysFromThePlaylistsFolderAndAMissingOneIsAnError() throws Exception {
        AssetFileDescriptor afd = app.getAssets().openFd(ASSET_FOLDER + "/" + ASSET_FILE);
        // The shadow keys media info by the asset's data source, so it is registered from the same
        // descriptor before that descriptor is closed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd), new ShadowMediaPlayer.MediaInfo(LENGTH, 10));
        afd.close();
        List<AudioItem> items = new ArrayList<AudioItem>();
        items.add(new AudioItem(ASSET_FILE, "Kenari", "", TrackType.ASSET));
        items.add(new AudioItem("missing.ogg", "Missing", "", TrackType.ASSET));
        // The playlist's folder is the asset folder, and each ASSET item names a file in it.
        playlist = new Playlist("assets", "Assets", ASSET_FOLDER, items);
        service.setPlaylist(playlist);

        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());

        send(service.getPlayAction(), 1);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        List<Intent> errors = broadcasts("ERROR");
        assertEquals(1, errors.size());
        // The missing asset stops playback with one ERROR whose message names the track's title.
        assertTrue(extra(errors.get(0), "ERROR_MESSAGE").contains("Missing"));
    }
}
