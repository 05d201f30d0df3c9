/*
 * Drives the Audio128231 playlist screen through Robolectric with a real AudioService bound, then
 * checks what the user would see and what the service does. setUp registers one-minute media info
 * for the two assets, binds the services and opens the screen. Every action is followed by run,
 * which idles the main looper and hands each started service intent to its service by hand,
 * because Robolectric only records started services. Views are read through ScreenTestHost
 * helpers, toasts through ShadowToast and started activities through the application's shadow.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.image;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.optionsMenu;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.shown;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The Audio128231 screen, driven as a user drives it, with AudioService bound for real. */
@RunWith(RobolectricTestRunner.class)
public class Audio128231Test {
    /**
     * The asset folder of the screen's playlist. setUp and the tag test open their files here, and
     * usePlaylist reuses it for the playlist's folder arguments.
     */
    private static final String FOLDER = "Audio128231/playlist_587432_568430_128231";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service instance from bindAudioService. run feeds it the screen's start intents
     * directly, so its state is what the assertions read.
     */
    private AudioService service;
    private ActivityController<Audio128231> controller;
    private Audio128231 screen;

    @Before
    public void setUp() throws Exception {
        // Each asset is keyed by the data source of its own descriptor and given a 60000 ms
        // duration. That is why the seek bar's max is 60000 and the total time reads 1:00.
        for (String file : new String[] { "kenari_1.wav", "kenari_2.wav" }) {
            try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/" + file)) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
        service = ScreenTestHost.bindAudioService(app);
        ScreenTestHost.bindCacheService(app);
        screen = open();
    }

    private Audio128231 open() {
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown;
        // run then delivers the intents it started.
        controller = Robolectric.buildActivity(Audio128231.class).setup();
        run();
        return controller.get();
    }

    /** Hands the services the intents the screen started, as Android would, and lets the UI catch up. */
    private void run() {
        // Idles first so posted work produces its intents. It then drains the started services one
        // at a time and idles after each, because handling one can post UI work or start another
        // service, which the loop also picks up. Intents for any other service are taken off the
        // queue and ignored.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // onStartCommand is called directly with start id 1, without the framework's
                // service lifecycle.
                service.onStartCommand(intent, 0, 1);
            } else if (name.equals(SetRingtoneService.class.getName())) {
                // A fresh IntentService is built for each intent, and onHandleIntent runs on the
                // test thread, so its work is done before the loop goes on.
                Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
            } else if (name.equals(Audio128231_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio128231_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int id) {
        // performClick calls the click listener at once; run afterwards lets the service and the
        // UI follow.
        screen.findViewById(id).performClick();
        run();
    }

    private void select(int id) {
        // Goes straight to onOptionsItemSelected with the item from the screen's built menu,
        // without opening the menu.
        screen.onOptionsItemSelected(optionsMenu(screen).findItem(id));
        run();
    }

    /** Long-presses the row and picks the entry of the screen's context menu with that title. */
    private void longPress(int position, int titleId) {
        ScreenTestHost.contextItem(screen, position, titleId);
        run();
    }

    /** Waits for the running track info lookup and returns the text of the dialog's view. */
    private String trackInfo(int id) throws Exception {
        // The loader is read as an Object and cast to AsyncTask. get waits up to 20 seconds for
        // the background lookup, and a null loader means no lookup was started.
        Object lookup = screen.trackInfoLoader;
        if (lookup != null) {
            ((AsyncTask<?, ?, ?>) lookup).get(20, TimeUnit.SECONDS);
        }
        // onPostExecute is posted to the main looper, so run must idle it before the dialog holds
        // the result.
        run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = (TextView) dialog.findViewById(id);
        // A view that is not VISIBLE, whether hidden or gone, yields null rather than its text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Android prepares a managed dialog on every showDialog, Robolectric only when it creates it:
     * the next Track info gets a new dialog.
     */
    private void closeTrackInfo() {
        // Dropping managed dialog 2 makes Robolectric create and prepare it again on the next
        // showDialog.
        screen.removeDialog(2);
    }

    private void usePlaylist(AudioItem... items) {
        // Only the screen's field is replaced; the service keeps whatever playlist it had.
        screen.playlist = new Playlist(FOLDER, "Test", FOLDER, Arrays.asList(items));
    }

    private Intent nextStartedActivity() {
        // Each call takes the next activity off the shadow's queue, so it returns null once all
        // have been read.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listShowsTheTracksAndATappedRowPlaysThroughTheService() {
        ListView list = screen.getListView();
        // The two assets give two rows; row 1 is the second asset's track.
        assertEquals(2, list.getCount());
        assertEquals("Kenari song 2", ((TextView) list.getChildAt(1).findViewById(R.id.track_row_title)).getText());
        // Position 1 and id 1 play that row through the service, which run then lets start.
        list.performItemClick(list.getChildAt(1), 1, 1);
        run();
        assertTrue(service.isPlaying());
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
        assertTrue(shown(screen, R.id.pause));
        assertFalse(shown(screen, R.id.play));
        // A new screen on the same playlist leaves the track that plays alone.
        controller.pause().stop().destroy();
        // Reopening must leave the service on the same track it was already playing.
        screen = open();
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
    }

    @Test
    public void pausePlayNextPreviousAndStopDriveTheService() {
        click(R.id.pause);
        assertEquals(PlayerState.Paused, service.getPlayerState());
        assertTrue(shown(screen, R.id.play));
        // The time blinks while paused and stays on while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(shown(screen, R.id.time_current));
        click(R.id.play);
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shown(screen, R.id.time_current));
        click(R.id.next);
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
        click(R.id.prev);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        // Stopping resets the shown position to 0:00 and brings the play button back.
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals("0:00", text(screen, R.id.time_current));
        assertTrue(shown(screen, R.id.play));
    }

    @Test
    public void seekBarAndTimesFollowTheServiceAndADragSeeks() {
        // The max equals the 60000 ms duration registered in setUp, so progress is in
        // milliseconds.
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(60000, seekBar.getMax());
        assertEquals("1:00", text(screen, R.id.time_total));
        // Calling the listener with fromUser true stands in for a drag. The service seeks to 30000
        // ms, and after run the bar holds 30000 and the label reads 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        run();
        assertEquals(30000, service.getCurrentPosition());
        assertEquals(30000, seekBar.getProgress());
        assertEquals("0:30", text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatIndicatorsToggleWithToastsAndKeepTheirModes() {
        // Traces the repeat cycle: off, then one track, then all tracks, each click with its own
        // toast. After reopening, a further click wraps back to off.
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());

        // The new screen's indicator images and menu checks must come from the kept modes, not
        // from the destroyed screen.
        controller.pause().stop().destroy();
        screen = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, image(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, image(screen, R.id.indicator_repeat));
        MenuBuilder menu = optionsMenu(screen);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_off, image(screen, R.id.indicator_repeat));
    }

    @Test
    public void optionsSubmenusSetTheModesTheIndicatorsShow() {
        // Picking the submenu items sets the service's modes, and the indicator images and menu
        // checks follow the same modes.
        select(R.id.repeat_mode_single);
        select(R.id.shuffle_mode_on);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, image(screen, R.id.indicator_repeat));
        assertEquals(R.drawable.ic_indicator_shuffle_on, image(screen, R.id.indicator_shuffle));
        MenuBuilder menu = optionsMenu(screen);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        select(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
    }

    @Test
    public void trackInfoDialogIsFilledFromTheTrackAndTheTagsOfItsAudio() throws Exception {
        // The screen opens its own descriptor of the asset: tags are keyed by the asset's offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/kenari_2.wav")) {
            DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Kenari Club");
            longPress(1, R.string.audio_context_menu_track_info);
            assertEquals("Kenari song 2", trackInfo(R.id.title_text));
            assertEquals("Kenari Club", trackInfo(R.id.artist_text));
            assertEquals("A generated 494 Hz tone, one second long.", trackInfo(R.id.description_text));
            // Only the artist tag is registered, so the album view is not shown.
            assertNull(trackInfo(R.id.album_text));
        } finally {
            // Resetting in finally undoes the transform, so later tests key data sources normally.
            DataSource.reset();
        }
    }

    @Test
    public void ringtoneNotificationAndAlarmAreSetThroughTheServiceAndTheReceiverSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] titles = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        for (int i = 0; i < types.length; i++) {
            // The service's work runs through SetRingtoneService.onHandleIntent inside run, so the
            // default URI is already set when the loop checks it.
            longPress(0, titles[i]);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            assertEquals(screen.getString(R.string.sound_set), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareFromARowSendsTheListeningToText() {
        // Share from row 1's context menu sends ACTION_SEND with the text built from that row's
        // title.
        longPress(1, R.string.audio_context_menu_share);
        Intent sent = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Kenari song 2", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuSharesWhatPlaysStopsGoesToTheTrackAndShowsAbout() {
        MenuBuilder menu = optionsMenu(screen);
        // The history file name is read by reflection from the provider's private field.
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        assertEquals("share_history.xml", ReflectionHelpers.getField(provider, "mShareHistoryFileName"));
        assertNull(menu.findItem(R.id.refresh));
        select(R.id.share);
        assertEquals("Listening to Kenari song 1", nextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        screen.getListView().performItemClick(screen.getListView().getChildAt(1), 1, 1);
        run();
        // With a track playing, Go to current track selects its row and shows no toast. After
        // stop, it shows no_current_track instead.
        select(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        select(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        select(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        select(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upReturnsToTheStartScreen() {
        // ActionMenuItem builds the home item by hand, standing in for the action bar's up button.
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "Up"));
        assertEquals(Main.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopAndRestartKeepTheListPositionAndThePlayerState() {
        screen.getListView().performItemClick(screen.getListView().getChildAt(1), 1, 1);
        run();
        Playlist playlist = screen.playlist;
        // Pausing and stopping write the current row and the player state into the screen's
        // preferences, which the next two lines read back.
        controller.pause().stop();
        assertEquals(1, screen.getPreferences(0).getInt("currentTrack", -1));
        assertEquals("Playing", screen.getPreferences(0).getString("playerState", ""));
        // The screen is restarted rather than rebuilt, so the same Playlist object must survive
        // and playback must go on.
        controller.restart().start().resume();
        run();
        assertSame(playlist, screen.playlist);
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertTrue(shown(screen, R.id.pause));
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
    }

    @Test
    public void playlistManagerSavesAndLoadsThePlaylistAndTheListTakesIt() {
        // One click moves repeat from off to one track, the mode the reloaded playlist must carry.
        // savePlaylist starts the manager service, which run then executes.
        screen.onClick(screen.findViewById(R.id.indicator_repeat_box));
        screen.savePlaylist();
        run();
        // The LOAD intent is built by hand with the file name savePlaylist wrote. Loading it must
        // make the manager's current playlist the screen's own.
        Intent load = new Intent("com.zenvolor.kicau.burung.kenari.mania.Audio128231.PlaylistManager.action.LOAD", null, app,
                Audio128231_PlaylistManager.class);
        load.putExtra("com.zenvolor.kicau.burung.kenari.mania.PlaylistManager.extra.FILENAME", "Audio128231_playlist.json");
        app.startService(load);
        run();
        assertSame(Audio128231_PlaylistManager.getCurrentPlaylist(), screen.playlist);
        assertEquals(2, screen.getListView().getCount());
        assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
    }

    @Test
    public void withoutAPlaylistTheControlsAndShareSayThereIsNone() {
        // Both the screen's and the service's playlists are cleared, so neither can stand in for
        // the other.
        screen.playlist = null;
        service.setPlaylist(null);
        click(R.id.next);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A bare item with group 4 and id 0 reaches onContextItemSelected with no long-pressed
        // row. It must still answer with error_no_playlist and start no activity.
        screen.onContextItemSelected(menuItem(4, 0));
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    /**
     * Builds a menu item with only an id and a group, as these tests hand it to
     * onContextItemSelected.
     */
    private static MenuItem menuItem(int group, int id) {
        org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(id);
        item.setGroupId(group);
        return item;
    }

    @Test
    public void aLiveStreamIsRefusedAndAnUnreadableTrackIsReportedByTheReceiver() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        usePlaylist(new AudioItem("http://127.0.0.1:1/;stream.mp3", "Live", "", TrackType.STREAM),
                new AudioItem("missing.wav", "Missing", "", TrackType.ASSET));
        // Setting a live stream as a sound is refused at once, with a toast naming the kind of
        // sound.
        longPress(0, R.string.audio_context_menu_alarm_sound);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        // The missing asset goes to the service, whose failure comes back through the receiver's
        // toast, and no ringtone is set.
        longPress(1, R.string.audio_context_menu_ringtone);
        assertEquals(screen.getString(R.string.unable_to_set_sound), ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void failedLookupsStillShowTheTrackAndABadStreamIsNotAskedAgain() throws Exception {
        String live = "http://127.0.0.1:1/;stream.mp3";
        usePlaylist(new AudioItem("missing.wav", "Missing", "About it", TrackType.ASSET),
                new AudioItem(live, "Live", "", TrackType.STREAM));
        // The missing asset's tag lookup fails, yet the dialog still shows the item's title and
        // description and hides the artist.
        longPress(0, R.string.audio_context_menu_track_info);
        assertEquals("Missing", trackInfo(R.id.title_text));
        assertEquals("About it", trackInfo(R.id.description_text));
        assertNull(trackInfo(R.id.artist_text));

        closeTrackInfo();
        longPress(1, R.string.audio_context_menu_track_info);
        assertEquals("Live", trackInfo(R.id.title_text));
        // A failed stream lookup records its URL in lastBadHtml.
        assertEquals(live, screen.lastBadHtml);
        closeTrackInfo();
        longPress(1, R.string.audio_context_menu_track_info);
        // Asking again for the same URL starts no lookup, and the dialog is filled from the item
        // alone.
        assertNull(screen.trackInfoLoader);
        assertEquals("Live", trackInfo(R.id.title_text));
    }
}
