/*
 * Drives the Audio128235 screen under Robolectric against a live AudioService, checking its track
 * list, playback buttons, shuffle and repeat modes, track info dialog, sound setting, sharing,
 * options menu, lifecycle restore and playlist manager broadcasts. setUp binds the services for
 * FOLDER with a faked album tag and opens the screen. Every action helper then calls runService,
 * so the service has handled the screen's intents before a test asserts on its state. Lookups run
 * on an AsyncTask, so tests that open track info call finishLookup to wait for it and deliver its
 * result. tearDown resets DataSource and clears the manager's static playlist so one test's setup
 * does not reach the next.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.contextItem;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.dialogText;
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
import android.app.IntentService;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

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

/** Audio128235 as Android runs it; the service intents it starts go to a live AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio128235Test {
    /**
     * Asset folder whose two tracks setUp binds; tests that swap in their own playlist reuse it as
     * that playlist's folder.
     */
    private static final String FOLDER = "Audio128235/playlist_587432_568430_128235";
    /**
     * Prefix for the playlist manager's action and broadcast names; tests append
     * "broadcast.PLAYLIST_LOADED", "action.SAVE" or "action.EXPAND" to it.
     */
    private static final String PM = "com.zenvolor.kicau.burung.kenari.mania.Audio128235.PlaylistManager.";

    private Application app;
    private AudioService service;
    private ActivityController<Audio128235> controller;
    private Audio128235 screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The album value passed here is what trackInfoShowsTheTrackAndItsTags expects in the
        // dialog's album field, so the two must change together.
        service = ScreenTestHost.bindServicesFor(app, FOLDER, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Kenari Album");
        open();
    }

    @After
    public void tearDown() {
        DataSource.reset();
        // The manager's current playlist is static, so the one-item playlist set in
        // theManagersPlaylistsAreShownSavedAndExpanded would otherwise still be there when the
        // next test opens the screen.
        Audio128235_PlaylistManager.setCurrentPlaylist(null);
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so any service intents
        // started on the way are queued before runService hands them over.
        controller = Robolectric.buildActivity(Audio128235.class).setup();
        screen = controller.get();
        runService();
    }

    /**
     * Hands the intents the screen started for AudioService to it, as Android would. The cache
     * service's bind (Robolectric lists it with the started services) and map load are dropped.
     */
    private void runService() {
        ScreenTestHost.runAudioService(app, service);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        runService();
    }

    private void tapRow(int position) {
        ListView list = screen.getListView();
        // ListView hands the same position to both the position and id arguments, so row 1 stands
        // for the second track.
        list.performItemClick(list.getChildAt(position), position, position);
        runService();
    }

    private void option(int id) {
        // The shadow invokes the menu item as a user selection would; the following runService
        // lets the service act on whatever the item started.
        shadowOf(screen).clickMenuItem(id);
        runService();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the please-wait dialog's lookup and the result it posts. */
    private void finishLookup() throws Exception {
        // The field stays null when no lookup was started, so the wait is skipped; get blocks for
        // at most ten seconds on the background work.
        if (screen.trackInfoTask != null) {
            ((AsyncTask<?, ?, ?>) screen.trackInfoTask).get(10, TimeUnit.SECONDS);
        }
        // Draining the main looper runs the result the task posted there, which fills the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithItsTracksIdleAndWithoutRefresh() {
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kenari song 2", ((TextView) row.findViewById(R.id.track_row_title)).getText().toString());
        assertTrue(service.isIdle());
        assertTrue(shown(screen, R.id.play));
        Menu menu = optionsMenu(screen);
        // The screen's menu has no refresh item until a playlist manager result is involved.
        assertNull(menu.findItem(R.id.refresh));
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
    }

    @Test
    public void aTappedRowPlaysWithTitleTimesAndSeekBar() {
        tapRow(1);
        assertTrue(service.isPlaying());
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
        // The test track is five seconds long, so the total shows "0:05" and the seek bar's
        // maximum is 5000 milliseconds.
        assertEquals("0:05", text(screen, R.id.time_total));
        assertTrue(shown(screen, R.id.pause));
        assertFalse(shown(screen, R.id.play));
        // Moving the looper clock 2.1 s lets the screen's periodic position update run; 2100 ms is
        // shown as "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(screen, R.id.time_current));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(5000, seekBar.getMax());
        // fromUser is true, so the screen treats this as a drag and seeks the service to 4000 ms;
        // the check uses >= because playback keeps going after the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getCurrentPosition() >= 4000);
        assertEquals("0:04", text(screen, R.id.time_current));
    }

    @Test
    public void playPauseStopPreviousAndNext() {
        click(R.id.play);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shown(screen, R.id.play));
        // The time blinks while paused and stays shown while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(shown(screen, R.id.time_current));
        click(R.id.play);
        assertTrue(shown(screen, R.id.time_current));
        click(R.id.next);
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        click(R.id.stop);
        assertTrue(service.isIdle());
        assertTrue(shown(screen, R.id.play));
        assertEquals("0:00", text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatWithToastsAndSubmenusPersistAcrossARestart() {
        // Each tap on the repeat box moves one step through current song, all songs and off, and
        // each step shows its own toast.
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), toast());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), toast());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), toast());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeat_is_off), toast());
        option(R.id.shuffle_mode_off);
        option(R.id.repeat_mode_single);

        // A full destroy and a fresh open show that the repeat and shuffle choices made from the
        // submenus are read back into the indicator and the checked menu items.
        controller.pause().stop().destroy();
        open();
        assertEquals(R.drawable.ic_indicator_repeat_one,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        Menu menu = optionsMenu(screen);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    @Test
    public void trackInfoShowsTheTrackAndItsTags() throws Exception {
        // Long-presses row 0 and picks the entry with this title.
        contextItem(screen, 0, R.string.audio_context_menu_track_info);
        finishLookup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Kenari song 1", dialogText(R.id.title_text));
        assertEquals("Kenari Album", dialogText(R.id.album_text));
        assertEquals(screen.getResources().getStringArray(R.array.Audio128235_track_descriptions)[0],
                dialogText(R.id.description_text));
        // The bound metadata has only an album tag, so the artist line is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void ringtoneNotificationAndAlarmGoThroughSetRingtoneService() {
        int[] titles = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound };
        int[] types = new int[3];
        Intent intent = null;
        // Every pick starts SetRingtoneService for row 1 with its sound type; only the last intent
        // is run afterwards.
        for (int i = 0; i < 3; i++) {
            contextItem(screen, 1, titles[i]);
            intent = startedService(app, SetRingtoneService.class);
            types[i] = intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", 0);
        }
        // 1, 2 and 4 are the Android RingtoneManager types for ringtone, notification and alarm.
        assertEquals("[1, 2, 4]", Arrays.toString(types));
        runRingtoneService(intent);
        assertEquals(screen.getString(R.string.sound_set), toast());
    }

    @Test
    public void shareFromTheRowAndFromTheOptionsMenu() {
        contextItem(screen, 1, R.string.audio_context_menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text names the long-pressed row's title, not the playing track.
        assertEquals(screen.getString(R.string.listening_to, "Kenari song 2"), send.getStringExtra(Intent.EXTRA_TEXT));
        tapRow(0);
        // After row 0 is played, the options menu share uses the current track's title.
        option(R.id.share);
        send = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, "Kenari song 1"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopGoToCurrentTrackAboutAndUp() {
        tapRow(1);
        option(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        // Going to the current track selects its row without a toast; once stopped there is no
        // current track and a toast says so.
        assertEquals(0, ShadowToast.shownToastCount());
        option(R.id.stop);
        assertTrue(service.isIdle());
        option(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), toast());
        option(R.id.about);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_version));
        option(android.R.id.home);
        // Home goes up to Main.
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopAndRestartKeepThePlayerStateAndTrack() {
        tapRow(1);
        click(R.id.pause);
        // Pausing and stopping without destroying writes the player state and the track index to
        // the activity's preferences.
        controller.pause().stop();
        assertEquals("Paused", screen.getPreferences(0).getString("playerState", ""));
        assertEquals(1, screen.getPreferences(0).getInt("currentTrack", -1));
        // The same instance is restarted, and runService delivers the intents it sends while
        // resuming.
        controller.restart().start().resume();
        runService();
        assertTrue(shown(screen, R.id.play));
        assertEquals("Kenari song 2", text(screen, R.id.track_title));

        // After a full recreation the service stays paused, and the new screen takes its current
        // index 1 and total time from it.
        controller.pause().stop().destroy();
        open();
        assertTrue(service.isPaused());
        assertTrue(screen.playlist.isCurrentIndex(1));
        assertEquals("0:05", text(screen, R.id.time_total));
    }

    @Test
    public void theManagersPlaylistsAreShownSavedAndExpanded() throws Exception {
        // A one-item playlist is put in the manager, then the loaded broadcast makes the screen
        // replace its list with it and ask the manager to save it.
        Audio128235_PlaylistManager.setCurrentPlaylist(new Playlist(FOLDER, "", FOLDER,
                Arrays.asList(new AudioItem("kenari_2.wav", "Only", "", TrackType.ASSET))));
        app.sendBroadcast(new Intent(PM + "broadcast.PLAYLIST_LOADED").addCategory(Intent.CATEGORY_DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getListView().getCount());
        assertEquals(PM + "action.SAVE", startedService(app, Audio128235_PlaylistManager.class).getAction());

        // Refresh asks the manager to expand the screen's arrays; its result rebinds the list.
        option(R.id.refresh);
        Intent expand = startedService(app, Audio128235_PlaylistManager.class);
        assertEquals(PM + "action.EXPAND", expand.getAction());
        // onHandleIntent is protected, so it is called by reflection on a built manager; this runs
        // the expand request on the test thread instead of the service's worker.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(Audio128235_PlaylistManager.class, expand).create().get(), expand);
        // Draining the looper delivers the manager's result, which puts the screen's own two
        // tracks back and leaves the stored status SAVED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.getListView().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio128235_PlaylistManager.getStoredStatus(screen));
    }

    @Test
    public void withoutAPlaylistPrevNextAndShareSaySo() {
        // With no playlist, next and prev only toast; share falls back to the screen title.
        screen.playlist = null;
        click(R.id.next);
        assertEquals(screen.getString(R.string.error_no_playlist), toast());
        click(R.id.prev);
        assertEquals(screen.getString(R.string.error_no_playlist), toast());
        option(R.id.share);
        assertEquals(screen.getString(R.string.listening_to, screen.getTitle()),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLiveStreamOrAMissingFileIsNotSetAsASound() {
        // Row 0 is a stream, so the screen refuses it with a toast and starts no service; row 1 is
        // an asset that does not exist, so the service runs and reports that the sound could not
        // be set.
        screen.playlist = new Playlist("x", "X", FOLDER, Arrays.asList(
                new AudioItem("http://127.0.0.1:1/live", "Live", "", TrackType.STREAM),
                new AudioItem("missing.wav", "Missing", "", TrackType.ASSET)));
        contextItem(screen, 0, R.string.audio_context_menu_notification_sound);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
                toast());
        contextItem(screen, 1, R.string.audio_context_menu_alarm_sound);
        Intent intent = startedService(app, SetRingtoneService.class);
        runRingtoneService(intent);
        assertEquals(screen.getString(R.string.unable_to_set_sound), toast());
    }

    @Test
    public void aFailedLookupShowsTheTitleOnlyAndABadStreamIsNotAskedAgain() throws Exception {
        int port;
        // Opening a socket on port 0 gets a free port, and closing it right away leaves nothing
        // from the test listening there, so the stream lookup fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String live = "http://127.0.0.1:" + port + "/live";
        screen.playlist = new Playlist("x", "X", FOLDER, Arrays.asList(
                new AudioItem("missing.wav", "Missing", "Gone", TrackType.ASSET),
                new AudioItem(live, "Live", "", TrackType.STREAM)));
        contextItem(screen, 0, R.string.audio_context_menu_track_info);
        finishLookup();
        assertEquals("Missing", dialogText(R.id.title_text));
        // The missing asset yields no tags, so only the title is shown and the album line is
        // hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());

        // Robolectric's showDialog prepares a dialog only when it creates it; Android does on each show.
        screen.removeDialog(2);
        contextItem(screen, 1, R.string.audio_context_menu_track_info);
        finishLookup();
        // The failed stream lookup records the stream's URL.
        assertEquals(live, screen.lastBadHtml);
        assertEquals("Live", dialogText(R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
        contextItem(screen, 1, R.string.audio_context_menu_track_info);
        // A second request for the same stream starts no lookup, so the task field stays null.
        assertNull(screen.trackInfoTask);
    }
}
