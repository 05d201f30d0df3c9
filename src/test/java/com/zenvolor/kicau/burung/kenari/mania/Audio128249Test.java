/*
 * Drives the Audio128249 screen under Robolectric against a live AudioService, covering its list,
 * playback buttons, shuffle and repeat modes, track info dialog, sound setting, sharing, options,
 * lifecycle restore and manager broadcasts. setUp binds the services for FOLDER with a faked
 * artist tag and opens the screen. Every helper ends in runService, which drains the main looper
 * and then hands the screen's queued service intents to the service, so assertions see the result
 * of each action. Lookups run on an AsyncTask that finishLookup waits for, and a local HTTP server
 * counts requests to show that a bad stream is asked only once.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.dialogText;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.image;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.optionsMenu;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.runRingtoneService;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.shown;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.startedService;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Audio128249 as Android runs it: its binds get a live AudioService, its service intents reach it. */
@RunWith(RobolectricTestRunner.class)
public class Audio128249Test {
    /**
     * Asset folder whose two tracks setUp binds; replacement playlists in the tests reuse it as
     * their folder.
     */
    private static final String FOLDER = "Audio128249/playlist_587432_568430_128249";
    /**
     * Prefix for the manager's action and broadcast names; tests append
     * "broadcast.PLAYLIST_LOADED" and "action.SAVE".
     */
    private static final String PM = "com.zenvolor.kicau.burung.kenari.mania.Audio128249.PlaylistManager.";

    private Application app;
    private AudioService service;
    private ActivityController<Audio128249> controller;
    private Audio128249 screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The artist value set here is the text trackInfoDialogShowsTheTrackAndItsTags expects in
        // the artist field.
        service = ScreenTestHost.bindServicesFor(app, FOLDER, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Kenari Club");
        open();
    }

    @After
    public void tearDown() {
        // Only DataSource is reset here; this class leaves the manager's static playlist as
        // aPlaylistFromTheManagerIsShownAndSaved set it.
        DataSource.reset();
    }

    private void open() {
        controller = Robolectric.buildActivity(Audio128249.class).setup();
        screen = controller.get();
        runService();
    }

    /**
     * Hands the screen's AudioService intents to the service and lets the player prepare. The cache
     * service's bind (Robolectric lists it with the started services) and map load are dropped.
     */
    private void runService() {
        // Posted main-thread work runs first, so intents the screen starts from that work are
        // queued before the service is run.
        shadowOf(Looper.getMainLooper()).idle();
        ScreenTestHost.runAudioService(app, service);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        runService();
    }

    private void tapRow(int position) {
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        runService();
    }

    private boolean option(int id) {
        // clickMenuItem reports whether the screen handled the item; the shuffle and repeat test
        // asserts this for the repeat submenu entry.
        boolean handled = shadowOf(screen).clickMenuItem(id);
        runService();
        return handled;
    }

    /** Long-presses the row and picks the context menu entry with this title. */
    private void contextItem(int position, int title) {
        ScreenTestHost.contextItem(screen, position, title);
        // Draining the looper runs whatever the menu pick posted, such as showing the track info
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the track info lookup the screen started, then delivers its result. */
    private void finishLookup() throws Exception {
        // Null means the screen started no lookup, so there is nothing to wait for.
        if (screen.trackInfoLoader != null) {
            ((AsyncTask<?, ?, ?>) screen.trackInfoLoader).get(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithItsTracksHandedToTheServiceAndNoRefresh() {
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kenari song 2", ((TextView) row.findViewById(R.id.track_row_title)).getText().toString());
        // The screen has handed its playlist to the service even though nothing is playing yet.
        assertTrue(screen.isPlaylistPlaying());
        assertTrue(service.isIdle());
        assertTrue(shown(screen, R.id.play));
        Menu menu = optionsMenu(screen);
        assertNull(menu.findItem(R.id.refresh));
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
    }

    @Test
    public void tappedRowPlaysWithTitleTimesAndSeekBar() {
        tapRow(1);
        assertTrue(service.isPlaying());
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
        assertEquals("0:05", text(screen, R.id.time_total));
        assertTrue(shown(screen, R.id.pause));
        assertFalse(shown(screen, R.id.play));
        // Advancing 2.1 s lets the periodic position update run, which shows "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(screen, R.id.time_current));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(5000, seekBar.getMax());
        // fromUser is true, so the screen seeks the service to 4000 ms; >= allows for playback
        // that keeps going after the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getCurrentPosition() >= 4000);
        assertEquals("0:04", text(screen, R.id.time_current));
    }

    @Test
    public void playPauseNextPreviousAndStopButtons() {
        click(R.id.play);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shown(screen, R.id.play));
        click(R.id.next);
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        click(R.id.stop);
        assertTrue(service.isIdle());
        assertTrue(shown(screen, R.id.play));
        // After stop the title field shows the no-track text and the time goes back to "0:00".
        assertEquals(screen.getString(R.string.no_track), text(screen, R.id.track_title));
        assertEquals("0:00", text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatIndicatorsAndSubmenusPersistAcrossARestart() {
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, image(screen, R.id.indicator_shuffle));
        // The shuffle tap changes the service's playlist mode as well as its indicator.
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        option(R.id.shuffle_mode_off);
        // After the restart, the indicators and the checked menu items come from these two submenu
        // choices, not from the earlier taps.
        assertTrue(option(R.id.repeat_mode_single));

        controller.pause().stop().destroy();
        open();
        assertEquals(R.drawable.ic_indicator_repeat_one, image(screen, R.id.indicator_repeat));
        assertEquals(R.drawable.ic_indicator_shuffle_off, image(screen, R.id.indicator_shuffle));
        Menu menu = optionsMenu(screen);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    @Test
    public void trackInfoDialogShowsTheTrackAndItsTags() throws Exception {
        contextItem(0, R.string.audio_context_menu_track_info);
        finishLookup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Kenari song 1", dialogText(R.id.title_text));
        assertEquals("Kenari Club", dialogText(R.id.artist_text));
        assertEquals(screen.getResources().getStringArray(R.array.Audio128249_track_descriptions)[0],
                dialogText(R.id.description_text));
        // Finishing the lookup clears the screen's record of the item being looked up.
        assertNull(screen.gettingTrackItem);
    }

    @Test
    public void ringtoneNotificationAndAlarmGoThroughSetRingtoneService() {
        int[] titles = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound };
        int[] types = new int[3];
        for (int i = 0; i < 3; i++) {
            contextItem(1, titles[i]);
            // Peeking reads the next started service intent without taking it off the queue, so
            // the following line can still fetch and run it.
            Intent intent = shadowOf(app).peekNextStartedService();
            types[i] = intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", 0);
            runRingtoneService(startedService(app, SetRingtoneService.class));
        }
        assertEquals("[1, 2, 4]", Arrays.toString(types));
        // Every iteration ran the service, and the last one set the alarm sound, giving this
        // toast.
        assertEquals(screen.getString(R.string.sound_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveStreamOrAMissingFileIsNotSetAsASound() {
        screen.playlist = new Playlist("x", "X", FOLDER, Arrays.asList(
                new AudioItem("http://127.0.0.1:1/live", "Live", "", TrackType.STREAM),
                new AudioItem("missing.wav", "Missing", "", TrackType.ASSET)));
        // A stream row is refused with a toast that names the sound type, and no service is
        // started for it.
        contextItem(0, R.string.audio_context_menu_ringtone);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
        contextItem(1, R.string.audio_context_menu_notification_sound);
        // The missing asset gets as far as the service, which reports that the sound could not be
        // set.
        runRingtoneService(startedService(app, SetRingtoneService.class));
        assertEquals(screen.getString(R.string.unable_to_set_sound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTheRowAndFromTheOptionsMenu() {
        contextItem(1, R.string.audio_context_menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Kenari song 2"), send.getStringExtra(Intent.EXTRA_TEXT));
        // After row 0 is played, the options share item names the current track.
        tapRow(0);
        option(R.id.share);
        send = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, "Kenari song 1"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopGoToCurrentAboutAndUp() {
        tapRow(1);
        option(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        // Selecting the playing row shows no toast; after stop, going to the current track toasts
        // that there is none.
        assertEquals(0, ShadowToast.shownToastCount());
        option(R.id.stop);
        assertTrue(service.isIdle());
        option(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        option(R.id.about);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
        option(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopAndRestartKeepThePlayerStateAndTrack() {
        tapRow(1);
        click(R.id.pause);
        controller.pause().stop();
        assertEquals("Paused", screen.getPreferences(0).getString("playerState", ""));
        assertEquals(1, screen.getPreferences(0).getInt("currentTrack", -1));
        // The same instance is restarted; after a full recreation the service is still paused and
        // the new screen shows track index 1 again.
        controller.restart().start().resume();
        runService();
        assertTrue(shown(screen, R.id.play));
        assertEquals("Kenari song 2", text(screen, R.id.track_title));

        controller.pause().stop().destroy();
        open();
        assertTrue(service.isPaused());
        assertTrue(screen.playlist.isCurrentIndex(1));
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
    }

    @Test
    public void aPlaylistFromTheManagerIsShownAndSaved() {
        Audio128249_PlaylistManager.setCurrentPlaylist(new Playlist(FOLDER, "Y", FOLDER,
                Arrays.asList(new AudioItem("kenari_2.wav", "Only", "", TrackType.ASSET))));
        // The loaded broadcast makes the screen show the manager's one-item playlist, hand it to
        // the service and ask the manager to save it.
        app.sendBroadcast(new Intent(PM + "broadcast.PLAYLIST_LOADED").addCategory(Intent.CATEGORY_DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getListView().getCount());
        assertEquals(screen.playlist, service.getPlaylist());
        assertEquals(PM + "action.SAVE", startedService(app, Audio128249_PlaylistManager.class).getAction());
    }

    @Test
    public void withoutAPlaylistPrevAndNextSaySo() {
        screen.playlist = null;
        click(R.id.next);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next check can only pass on a toast shown by prev.
        ShadowToast.reset();
        click(R.id.prev);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackWhoseFileCannotBeOpenedShowsItsTitleOnly() {
        screen.playlist = new Playlist("x", "X", FOLDER,
                Arrays.asList(new AudioItem("missing.wav", "Missing", "Gone", TrackType.ASSET)));
        // This check has no finishLookup: the title and the item's own description are read right
        // after the menu pick, and the artist line is hidden.
        contextItem(0, R.string.audio_context_menu_track_info);
        assertEquals("Missing", dialogText(R.id.title_text));
        assertEquals("Gone", dialogText(R.id.description_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void aStreamWhoseStatusPageIsBadIsNotAskedAgain() throws Exception {
        // The server answers every path with a short HTML page and status 200, and counts how many
        // requests reach it.
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] page = "<html>busy</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String live = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            screen.playlist = new Playlist("x", "X", FOLDER, Arrays.asList(new AudioItem(live, "Live", "", TrackType.STREAM)));
            contextItem(0, R.string.audio_context_menu_track_info);
            finishLookup();
            assertEquals("Live", dialogText(R.id.title_text));
            // The page is not what the lookup wants, so the screen records the stream's URL as
            // bad.
            assertEquals(live, screen.lastBadHtml);
            ShadowDialog.getLatestDialog().dismiss();
            // Asking again after dismissing still shows the title, and the count of one shows that
            // no second request was made.
            contextItem(0, R.string.audio_context_menu_track_info);
            assertEquals("Live", dialogText(R.id.title_text));
            assertEquals(1, requests.get());
        } finally {
            // The server is stopped even when an assertion fails, so its port and thread do not
            // outlive the test.
            server.stop(0);
        }
    }
}
