/*
 * Robolectric tests for the Audio128250 screen, whose playlist is expanded from a small HTTP
 * server. setUp serves the playlist-server directory on loopback and points PlaylistExpander at it
 * through a system property. It gives ShadowMediaPlayer a 60 s duration for every bundled asset
 * and for one remote track, then binds a live AudioService and AudioCacheService that all tests
 * share. Each test calls open() first, then drives clicks, long presses and menu items, calling
 * runServices after each so the intents the screen starts reach the bound service. tearDown stops
 * the server, clears the property and resets the manager's static current playlist so no state
 * carries into the next test.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.optionsMenu;
import static com.zenvolor.kicau.burung.kenari.mania.ScreenTestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Audio128250, the expandable screen, with its playlist manager, AudioService and SetRingtoneService. */
@RunWith(RobolectricTestRunner.class)
public class Audio128250Test {
    /**
     * Asset folder whose files setUp lists and registers with the player shadow.
     */
    private static final String FOLDER = "Audio128250/playlist_587432_568430_128250";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh for each test; a test that stops it early makes the playlist expansion fail.
     */
    private HttpServer server;
    /**
     * Server root URL ending in a slash, so track sources are built as base plus file name.
     */
    private String base;
    private AudioService service;
    private AudioCacheService cache;
    /**
     * Kept so tests can drive pause, stop, restart and recreate on the same screen.
     */
    private ActivityController<Audio128250> controller;
    private Audio128250 screen;

    /** Serves playlist-server/ on loopback and gives the player media info for the tracks. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back after start into
        // base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path, leading slash included, is joined under playlist-server relative
            // to the working directory.
            File file = new File("playlist-server", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file answers 404 with length -1, which tells HttpServer no body follows,
            // so the empty write adds nothing.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // PlaylistExpander reads the server address from this property; tearDown clears it.
        System.setProperty(PlaylistExpander.PLAYLIST_SERVER_PROPERTY, base);
        for (String file : app.getAssets().list(FOLDER)) {
            try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/" + file)) {
                // Duration 60000 ms with no preparation delay, which is why the total time reads
                // "1:00" and a drag to 30000 reads "0:30".
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
        // Registered by URL because remote tracks are played from the server, not from an asset
        // descriptor.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "kenari_remote_1.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = ScreenTestHost.bindAudioService(app);
        cache = ScreenTestHost.bindCacheService(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(PlaylistExpander.PLAYLIST_SERVER_PROPERTY);
        // The current playlist is static, so without this reset the next test's screen would find
        // it already loaded.
        Audio128250_PlaylistManager.setCurrentPlaylist(null);
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume; runServices then delivers
        // the intents started on the way.
        controller = Robolectric.buildActivity(Audio128250.class).setup();
        screen = controller.get();
        runServices();
    }

    /** Hands each started service its intent, as Android would, until none is left (a bind only binds). */
    private void runServices() throws Exception {
        ScreenTestHost.runStartedServices(app, service);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        runServices();
    }

    /** Long-presses the row and picks the entry of that label from the context menu. */
    private void longPress(int row, String label) throws Exception {
        ListView list = screen.getListView();
        // getChildAt counts laid-out rows, which matches the list position here because the list
        // is scrolled to the top.
        list.getChildAt(row).performLongClick();
        // Lets the main looper show the context menu dialog before it is read.
        ShadowLooper.idleMainLooper();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every entry whose label matches is clicked; if none matches nothing happens and the
        // test's later assertion fails instead.
        for (int i = 0; i < menu.getCount(); i++) {
            if (label.equals(String.valueOf(menu.getItemAtPosition(i)))) {
                menu.performItemClick(null, i, i);
            }
        }
        runServices();
    }

    /** Whether the cache service's broadcasts reach the screen's AudioCacheServiceReceiver. */
    private boolean hearsCacheBroadcasts() {
        Intent status = new Intent("com.zenvolor.kicau.burung.kenari.mania.AudioCache.broadcast.STATUS_CHANGE");
        // True only while a receiver of that class is registered for the status action, which
        // tracks whether the screen is bound to the cache service.
        return shadowOf(app).getReceiversForIntent(status).stream()
                .anyMatch(receiver -> receiver instanceof Audio128250$AudioCacheServiceReceiver);
    }

    /** Waits (5 s at most) for the background lookup to hand the Track info dialog to the screen. */
    private AlertDialog trackInfoDialog() throws InterruptedException {
        // 100 polls of 50 ms give the 5 s limit; title_text exists only once the Track info
        // content is in place, and on timeout the latest dialog is returned anyway.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void select(int id) throws Exception {
        screen.onOptionsItemSelected(optionsMenu(screen).findItem(id));
        runServices();
    }

    @Test
    public void opensWithTheExpandedPlaylistListedAndSaved() throws Exception {
        open();
        ListView list = screen.getListView();
        // Four rows: the expanded playlist mixes asset tracks with tracks whose sources are on the
        // loopback server.
        assertEquals(4, list.getCount());
        assertEquals("Kenari song 2", ((AudioItem) list.getItemAtPosition(1)).getTitle());
        assertEquals(base + "kenari_remote_2.wav", ((AudioItem) list.getItemAtPosition(3)).getSource());
        assertEquals(PlaylistStatus.SAVED, Audio128250_PlaylistManager.readStatus(screen));
    }

    @Test
    public void tappingARowPlaysItThroughTheServiceAndTheControlsFollow() throws Exception {
        open();
        ListView list = screen.getListView();
        // Position and id are both the row index; the view is the laid-out child for that row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        runServices();
        assertTrue(service.isPlaying());
        assertEquals("Kenari song 2", service.getCurrentItem().getTitle());
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
        assertEquals("1:00", text(screen, R.id.time_total));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        // Dragging the seek bar seeks the player and moves the current time.
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // fromUser is true, so the listener treats it as a drag and seeks the service rather than
        // ignoring it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, service.getCurrentPosition());
        assertEquals("0:30", text(screen, R.id.time_current));
        // While it plays, the bar and the time move on every second.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(seekBar.getProgress() >= 31000);
        assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), text(screen, R.id.time_current));
    }

    @Test
    public void pausePlayNextPreviousAndStopDriveTheService() throws Exception {
        open();
        // Play with nothing chosen starts the first track, "Kenari song 1".
        click(R.id.play);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(service.isPlaying());
        click(R.id.next);
        assertEquals("Kenari song 2", text(screen, R.id.track_title));
        click(R.id.prev);
        assertEquals("Kenari song 1", service.getCurrentItem().getTitle());
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        assertEquals("No track", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsShowInTheMenuAndPersist() throws Exception {
        open();
        // Shuffle is a single toggle, while the repeat box cycles current song, all songs, then
        // off over three clicks.
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        // The submenu sets repeat on the service directly, independent of the indicator cycle.
        select(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());

        // A new screen reads the stored modes back and checks them in the submenus.
        controller.pause().stop().destroy();
        open();
        Menu menu = optionsMenu(screen);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoOpensTheDialogFilledFromTheTrack() throws Exception {
        open();
        longPress(1, "Track info");
        AlertDialog dialog = trackInfoDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kenari song 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A generated 880 Hz tone, one second long.",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void turnedWhileTheLookupRunsTheScreenComesBackBeforeItsPlaylistAndShowsTheTrack() throws Exception {
        open();
        // From here on AsyncTasks handed to the paused executor are dropped, so work started
        // through it does not complete on its own.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        longPress(1, "Track info");
        controller.recreate();
        screen = controller.get();
        // The recreated screen has no playlist yet; the lookup result still has to reach it.
        assertNull(screen.playlist);
        // Android restores and prepares the showing progress dialog; Robolectric's shadow does not.
        screen.showDialog(3);
        AlertDialog dialog = trackInfoDialog();
        assertEquals("Kenari song 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // Only after the started service intents run does the recreated screen get its playlist
        // and fill the list.
        runServices();
        assertEquals(4, screen.getListView().getCount());
    }

    @Test
    public void aFailedLookupStillShowsTheTitleWithoutTags() throws Exception {
        String url = base + "kenari_remote_1.wav";
        // Makes the metadata lookup for remote track 1 (empty headers) throw, so the dialog is
        // built without tags.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        open();
        longPress(2, "Track info");
        AlertDialog dialog = trackInfoDialog();
        // The title comes from the playlist entry, not the failed lookup, and the artist row is
        // hidden.
        assertEquals("Kenari remote 1 (tone 1175 Hz)", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void ringtoneNotificationAndAlarmAreSetThroughTheServiceAndTheResultIsShown() throws Exception {
        open();
        String[] labels = { "Set as ringtone", "Set as notification sound", "Set as alarm sound" };
        // Expected RINGTONE_TYPE extra for each label, in the same order.
        int[] types = { 1, 2, 4 };
        for (int i = 0; i < labels.length; i++) {
            // Clears earlier toasts so each round's assertion sees only its own result.
            ShadowToast.reset();
            screen.getListView().getChildAt(0).performLongClick();
            ShadowLooper.idleMainLooper();
            ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The three set-as entries sit at positions 1 to 3 of the context menu; the label
            // check confirms the position.
            menu.performItemClick(null, i + 1, i + 1);
            // Peek leaves the intent queued, so runServices still delivers it to
            // SetRingtoneService.
            Intent intent = shadowOf(app).peekNextStartedService();
            assertEquals(labels[i], String.valueOf(menu.getItemAtPosition(i + 1)));
            assertEquals(types[i], intent.getIntExtra(
                    "com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_TYPE", 0));
            runServices();
            assertEquals("The sound is set.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRemoteTrackNotInTheCacheCannotBeSetAndTheReceiverSaysSo() throws Exception {
        open();
        // Row 2 is a remote track not in the cache, so the service reports failure and the
        // receiver shows it.
        longPress(2, "Set as alarm sound");
        assertEquals("Unable to set the sound.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheListeningToText() throws Exception {
        open();
        longPress(0, "Share");
        // Share starts an ACTION_SEND activity carrying the listening-to text for row 0.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Kenari song 1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuSharesStopsGoesToTheTrackShowsAboutRefreshesAndGoesUp() throws Exception {
        open();
        click(R.id.play);
        Menu menu = optionsMenu(screen);
        // Share is backed by ShareActionProvider, yet selecting it still starts the send intent.
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        select(R.id.share);
        assertEquals("Listening to Kenari song 1",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        screen.getListView().performItemClick(screen.getListView().getChildAt(1), 1, 1);
        runServices();
        select(R.id.goto_current_track);
        // With a track playing, going to it selects its row and shows no toast.
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        select(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getPlayerState());
        select(R.id.goto_current_track);
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
        select(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Playlist before = screen.playlist;
        select(R.id.refresh);
        // Refresh replaces the Playlist object, then expands and saves it again.
        assertTrue(before != screen.playlist);
        assertEquals(4, screen.getListView().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio128250_PlaylistManager.readStatus(screen));

        // The up button arrives as an item with android.R.id.home and leads to Main.
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "Home"));
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopAndRestartKeepTheListPositionAndThePlayerState() throws Exception {
        open();
        // A remote track the cache service (with the screen's map loaded) has on disk counts as
        // cached only while the screen is bound to it.
        String remote = base + "kenari_remote_2.wav";
        File file = new File(app.getCacheDir(), "kenari_remote_2.wav");
        // A one-byte file is enough for the cache service to count the track as stored on disk.
        Files.write(file.toPath(), new byte[] { 1 });
        cache.setFilePath(remote, file.getPath());
        assertTrue(Audio128250.isCached(screen, remote));
        assertTrue(hearsCacheBroadcasts());
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        runServices();
        click(R.id.pause);
        list.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Stopping unbinds the cache service and unregisters the receiver, so the track no longer
        // counts as cached.
        controller.pause().stop();
        runServices();
        assertFalse(Audio128250.isCached(screen, remote));
        assertFalse(hearsCacheBroadcasts());
        // Restarting rebinds, and the list position, current index and paused state come back.
        controller.restart().start().resume();
        runServices();
        assertTrue(Audio128250.isCached(screen, remote));
        assertEquals(1, screen.getListView().getFirstVisiblePosition());
        assertEquals(1, screen.playlist.getCurrentIndex());
        assertEquals(PlayerState.Paused, screen.playlist.getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void withoutAPlaylistTheControlsSaySoAndTheSpinnerStops() throws Exception {
        // With the server down the expansion fails, leaving no playlist, an empty list and the
        // spinner stopped.
        server.stop(0);
        open();
        assertNull(screen.playlist);
        assertEquals(0, screen.getListView().getCount());
        click(R.id.next);
        assertEquals("The playlist is not available.", ShadowToast.getTextOfLatestToast());
        click(R.id.prev);
        assertEquals("The playlist is not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(Audio128250_PlaylistManager.isExpanding(screen));
    }
}
