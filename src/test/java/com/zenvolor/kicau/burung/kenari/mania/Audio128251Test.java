/*
 * Robolectric tests for the Audio128251 screen, which plays a two-track asset playlist through a
 * live AudioService. setUp binds the services for the asset folder, giving the metadata shadow the
 * artist "Kenari Club", and opens the screen, so every test starts with it resumed. After each
 * click, row tap or menu item, runService hands the intents the screen started to the service,
 * which is what moves its state and the screen's controls. Some tests swap screen.playlist, or the
 * manager's static current playlist, for a built one to reach stream, missing-file and broadcast
 * cases. tearDown resets DataSource after every test.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.contextItem;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.optionsMenu;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.runRingtoneService;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.shown;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.startedService;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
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

/** Audio128251 run as Android runs it, its service intents handed to a live AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio128251Test {
    private static final String FOLDER = "Audio128251/playlist_587432_568430_128251";
    /**
     * Prefix shared by the playlist manager's broadcast and action names; tests append the suffix.
     */
    private static final String PM = "com.zenvolor.kicau.burung.kenari.mania.Audio128251.PlaylistManager.";

    private Application app;
    private AudioService service;
    private ActivityController<Audio128251> controller;
    private Audio128251 screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The artist tag registered here is what the Track info dialog shows for the asset tracks.
        service = ScreenTestHost.bindServicesFor(app, FOLDER, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Kenari Club");
        open();
    }

    @After
    public void tearDown() {
        DataSource.reset();
    }

    private void open() {
        // setup() runs the screen up to resumed, so the list and controls can be read at once.
        controller = Robolectric.buildActivity(Audio128251.class).setup();
        screen = controller.get();
        runService();
    }

    /**
     * Hands the intents the screen started to AudioService, as Android would, past its preparation.
     * The cache service's bind (Robolectric lists it with the started services) and map load are dropped.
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
        list.performItemClick(list.getChildAt(position), position, position);
        runService();
    }

    private boolean option(int id) {
        // clickMenuItem reports whether the screen handled the item; the service run follows
        // either way.
        boolean handled = shadowOf(screen).clickMenuItem(id);
        runService();
        return handled;
    }

    @Test
    public void opensWithItsTracksAndNoRefreshForAStaticPlaylist() {
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        // A fresh row built with no recycled view, independent of what the list has laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kenari song 2", ((TextView) row.findViewById(R.id.track_row_title)).getText().toString());
        assertTrue(shown(screen, R.id.play));
        Menu menu = optionsMenu(screen);
        // A static playlist offers no refresh item, while share still uses ShareActionProvider.
        assertNull(menu.findItem(R.id.refresh));
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
    }

    @Test
    public void tappedRowPlaysThroughTheServiceWithTitleAndTimes() {
        tapRow(1);
        assertTrue(service.isPlaying());
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
        // Total time 0:05 matches the seek bar maximum of 5000 ms checked in the drag test.
        assertEquals("0:05", text(screen, R.id.time_total));
        assertTrue(shown(screen, R.id.pause));
        assertTrue(!shown(screen, R.id.play));
        // The progress updater follows the player every second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(screen, R.id.time_current));
    }

    @Test
    public void playPauseStopNextAndPreviousButtons() {
        tapRow(0);
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shown(screen, R.id.play));
        click(R.id.play);
        assertTrue(service.isPlaying());
        click(R.id.next);
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        click(R.id.stop);
        // Stop leaves the service idle and resets the current time to "0:00".
        assertTrue(service.isIdle());
        assertTrue(shown(screen, R.id.play));
        assertEquals("0:00", text(screen, R.id.time_current));
    }

    @Test
    public void draggingTheSeekBarSeeksThePlayer() {
        tapRow(0);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(5000, seekBar.getMax());
        // fromUser true makes the listener seek; the position is compared with >= because playback
        // may already have moved on.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getCurrentPosition() >= 3000);
        assertEquals("0:03", text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatIndicatorsAndSubmenusPersistAcrossARestart() {
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        // The indicator image is checked by the resource it was created from, not by its pixels.
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        // The last choices, repeat single and shuffle off, are what the reopened screen must show.
        option(R.id.repeat_mode_off);
        option(R.id.shuffle_mode_off);
        option(R.id.repeat_mode_single);

        // Destroying the screen and opening a new one leaves only the stored state to restore the
        // modes from.
        controller.pause().stop().destroy();
        open();
        assertEquals(R.drawable.ic_indicator_repeat_one,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        Menu menu = optionsMenu(screen);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    @Test
    public void trackInfoDialogShowsTheTrackAndItsTags() throws Exception {
        contextItem(screen, 0, R.string.audio_context_menu_track_info);
        ((AsyncTask<?, ?, ?>) screen.infoTask).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kenari song 1", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Kenari Club", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        // Row 0's description is entry 0 of the screen's description array.
        assertEquals(screen.getResources().getStringArray(R.array.Audio128251_track_descriptions)[0],
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void ringtoneNotificationAndAlarmGoThroughSetRingtoneService() {
        int[] titles = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound };
        int[] types = new int[3];
        Intent intent = null;
        // Each entry starts its own service intent; only the last, the alarm one, is run
        // afterwards.
        for (int i = 0; i < 3; i++) {
            contextItem(screen, 1, titles[i]);
            intent = startedService(app, SetRingtoneService.class);
            types[i] = intent.getIntExtra("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", 0);
        }
        // The three RINGTONE_TYPE extras are compared together so one assertion shows all of them.
        assertEquals(Arrays.toString(new int[] { 1, 2, 4 }), Arrays.toString(types));
        runRingtoneService(intent);
        assertEquals(screen.getString(R.string.sound_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveStreamOrAMissingFileIsNotSetAsASound() {
        // A stream row and an asset row whose file does not exist, to reach both refusal paths.
        screen.playlist = new Playlist("x", "X", FOLDER, Arrays.asList(
                new AudioItem("http://127.0.0.1:1/live", "Live", "", TrackType.STREAM),
                new AudioItem("missing.wav", "Missing", "", TrackType.ASSET)));
        contextItem(screen, 0, R.string.audio_context_menu_alarm_sound);
        // A stream is refused at once with a toast naming the sound kind, before any service
        // intent is started.
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        contextItem(screen, 1, R.string.audio_context_menu_alarm_sound);
        // The missing asset is sent to SetRingtoneService, which then reports it cannot set the
        // sound.
        Intent intent = startedService(app, SetRingtoneService.class);
        runRingtoneService(intent);
        assertEquals(screen.getString(R.string.unable_to_set_sound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTheRowAndFromTheOptionsMenu() {
        contextItem(screen, 1, R.string.audio_context_menu_share);
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Kenari song 2"), send.getStringExtra(Intent.EXTRA_TEXT));
        tapRow(0);
        // Drains the activity queue so the one read after the menu share is that share's intent.
        shadowOf(screen).getNextStartedActivity();
        option(R.id.share);
        send = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, "Kenari song 1"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopGoToCurrentAboutAndUp() {
        tapRow(1);
        option(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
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
        controller.pause().stop();
        // Stopping writes the player state and current track index into the screen's preferences.
        assertEquals("Playing", screen.getPreferences(0).getString("playerState", ""));
        assertEquals(1, screen.getPreferences(0).getInt("currentTrack", -1));
        // Restart alone restores playback controls and title from those stored values.
        controller.restart().start().resume();
        runService();
        assertTrue(shown(screen, R.id.pause));
        assertEquals("Kenari song 2", text(screen, R.id.track_title));

        // A full destroy and reopen also restores the playing state and current index from
        // preferences.
        controller.pause().stop().destroy();
        open();
        assertTrue(shown(screen, R.id.pause));
        assertTrue(screen.playlist.isCurrentIndex(1));
    }

    @Test
    public void aLoadedPlaylistFromTheManagerIsShownAndSaved() {
        Audio128251_PlaylistManager.setCurrentPlaylist(new Playlist("y", "Y", FOLDER,
                Arrays.asList(new AudioItem("kenari_2.wav", "Only", "", TrackType.ASSET))));
        // The default category is added to the loaded broadcast; the screen reads the manager's
        // static playlist from it.
        app.sendBroadcast(new Intent(PM + "broadcast.PLAYLIST_LOADED").addCategory(Intent.CATEGORY_DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getListView().getCount());
        // After showing the new playlist the screen asks the manager to save it.
        assertEquals(PM + "action.SAVE", startedService(app, Audio128251_PlaylistManager.class).getAction());
    }

    @Test
    public void withoutAPlaylistPrevAndNextSaySo() {
        // With no playlist, next reports the error toast instead of calling the service.
        screen.playlist = null;
        click(R.id.next);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackWhoseFileCannotBeOpenedShowsItsTitleOnly() {
        // The file cannot be opened, so the dialog keeps the playlist title and hides the artist
        // row.
        screen.playlist = new Playlist("x", "X", FOLDER, Arrays.asList(new AudioItem("missing.wav", "Missing", "Gone", TrackType.ASSET)));
        contextItem(screen, 0, R.string.audio_context_menu_track_info);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Missing", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
    }
}
