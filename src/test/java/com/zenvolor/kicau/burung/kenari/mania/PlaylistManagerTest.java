/*
 * Tests the per-screen playlist manager services by creating each IntentService with Robolectric
 * and calling its protected onHandleIntent by reflection on the test thread, so every action has
 * finished before the assertions. A loopback HttpServer serves an M3U playlist whose text a test
 * can swap, and its base URL reaches PlaylistExpander through a system property set before each
 * test and cleared after it, together with the static current playlist. Results are checked
 * through the broadcasts drained by broadcasts(), the status each manager stores in
 * SharedPreferences, the static current playlist and the JSON file in the app's files directory.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist managers' actions, run through the services as the screens start them, with the
 * broadcasts the screens' PlaylistManagerReceivers read and the status kept in preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String PACKAGE = "com.zenvolor.kicau.burung.kenari.mania.";
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    /**
     * Playlist file of screen Audio128250 in the app's files directory.
     */
    private static final String FILENAME = "Audio128250_playlist.json";
    /**
     * Asset folder of the screen's playlists, which also becomes the expanded playlist's id.
     */
    private static final String PATH = "Audio128250/playlist_587432_568430_128250";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Served by the fake server, and set to empty by a test to make it answer 404; it holds an
     * album line, a one-second entry with a relative path and a live entry with duration -1 and an
     * absolute URL.
     */
    private String m3u = "#EXTM3U\n#EXTALB:Remote tones\n#EXTINF:1,Remote one\nr1.wav\n#EXTINF:-1,Live\nhttp://localhost/live\n";

    @Before
    public void startPlaylistServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/kenari_remote.m3u", exchange -> {
            byte[] body = m3u.getBytes("UTF-8");
            // A length of -1 sends the headers with no body, as used for the 404.
            exchange.sendResponseHeaders(m3u.isEmpty() ? 404 : 200, m3u.isEmpty() ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(m3u.isEmpty() ? new byte[0] : body);
            }
        });
        server.start();
        // PlaylistExpander reads the server base from this property; relative M3U entries are
        // resolved against it, as r1.wav is below.
        System.setProperty(PlaylistExpander.PLAYLIST_SERVER_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopPlaylistServer() {
        server.stop(0);
        System.clearProperty(PlaylistExpander.PLAYLIST_SERVER_PROPERTY);
        // The current playlist is static, so it is reset to keep one test from seeing another's.
        Audio128250_PlaylistManager.setCurrentPlaylist(null);
    }

    private static Intent intent(String screen, String action) {
        // The file name uses the screen name after its first five characters: "Audio128250" gives
        // "Audio128250_playlist.json".
        return new Intent(PACKAGE + screen + ".PlaylistManager.action." + action)
                .putExtra(EXTRA + "FILENAME", "Audio" + screen.substring(5) + "_playlist.json");
    }

    /** Creates the manager and hands it the intent on this thread, as its worker thread would. */
    private static <T extends IntentService> T run(Class<T> manager, Intent intent) throws Exception {
        // Runs onCreate with the intent, then the action itself.
        return handle(Robolectric.buildService(manager, intent).create().get(), intent);
    }

    private static <T extends IntentService> T handle(T service, Intent intent) throws Exception {
        // onHandleIntent is protected, so it is looked up on IntentService and opened by
        // reflection; invoke still dispatches to the manager's override.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        return service;
    }

    /** The broadcasts sent since the last call, as "action STATUS-extra". */
    private List<String> broadcasts() {
        List<String> result = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            String action = sent.getAction();
            // Keeps the text after the last dot of the action, plus the STATUS extra if present,
            // so an action ending in .PLAYLIST_NOT_LOADED with STATUS STALE becomes
            // "PLAYLIST_NOT_LOADED STALE".
            result.add(action.substring(action.lastIndexOf('.') + 1)
                    + (sent.hasExtra(EXTRA + "STATUS") ? " " + sent.getStringExtra(EXTRA + "STATUS") : ""));
        }
        shadowOf(app).clearBroadcastIntents();
        return result;
    }

    private static List<String> list(String... items) {
        // A mutable ArrayList, compared by equals against the result of broadcasts().
        return new ArrayList<String>(java.util.Arrays.asList(items));
    }

    private Playlist screenPlaylist() {
        // Tracks come from the Audio128231 arrays while the owner is Audio128250; the tests rely
        // on this playlist holding two tracks after a save and load.
        return new PlaylistExpander(app).setAssetPath(PATH)
                .setTrackSources(app, R.array.Audio128231_track_files, R.array.Audio128231_track_titles,
                        R.array.Audio128231_track_descriptions, R.array.Audio128231_track_types)
                .setExpandPolicy(ExpandPolicy.AUTOMATIC).setOwnerClass(PACKAGE + "Audio128250").build();
    }

    private static Intent expandIntent() {
        // SAVE_AFTER_EXPANDING is why a successful expand reports PLAYLIST_SAVED right after
        // PLAYLIST_EXPANDED.
        return intent("Audio128250", "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio128250_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio128250_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio128250_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio128250_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    @Test
    public void expandFetchesTheRemotePlaylistThenSavesIt() throws Exception {
        // The starting playlist has an asset path but no track arrays, so every track of the
        // result comes from the expansion.
        Audio128250_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setAssetPath(PATH)
                .setExpandPolicy(ExpandPolicy.AUTOMATIC).setOwnerClass(PACKAGE + "Audio128250").build());
        run(Audio128250_PlaylistManager.class, expandIntent());

        assertEquals(list("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertEquals(PlaylistStatus.SAVED, Audio128250_PlaylistManager.readStatus(app));
        Playlist expanded = Audio128250_PlaylistManager.getCurrentPlaylist();
        assertEquals(PATH, expanded.getId());
        // Four tracks in all: the two M3U entries follow the screen's tracks, the relative one
        // resolved against the server base and carrying the M3U album, the -1 one a live stream.
        assertEquals(4, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        AudioItem remote = expanded.getItem(2);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/r1.wav", remote.getSource());
        assertEquals("Remote one", remote.getTitle());
        assertEquals("Remote tones", remote.getAlbum());
        assertTrue(remote.isDownloadable());
        assertTrue(expanded.getItem(3).getTrackType().isLiveStream());
        assertTrue(new File(app.getFilesDir(), FILENAME).isFile());

        // A remote playlist that cannot be fetched fails the expansion rather than dropping it.
        m3u = "";
        run(Audio128250_PlaylistManager.class, expandIntent());
        assertEquals(list("ERROR ERROR_EXPANDING"), broadcasts());
        // The failed expansion leaves the current playlist as it was.
        assertEquals(expanded, Audio128250_PlaylistManager.getCurrentPlaylist());

        Audio128250_PlaylistManager.setCurrentPlaylist(null);
        // With no current playlist, and the server still answering 404, expansion again ends in
        // ERROR_EXPANDING.
        run(Audio128250_PlaylistManager.class, expandIntent());
        assertEquals(list("ERROR ERROR_EXPANDING"), broadcasts());
    }

    @Test
    public void loadTellsFreshStaleAndMissingApart() throws Exception {
        Playlist saved = screenPlaylist();
        Audio128250_PlaylistManager.setCurrentPlaylist(saved);
        run(Audio128250_PlaylistManager.class, intent("Audio128250", "SAVE"));
        assertEquals(list("PLAYLIST_SAVED"), broadcasts());
        Audio128250_PlaylistManager.setCurrentPlaylist(null);

        // A max age of 86400000 ms, which is 24 hours.
        Intent load = intent("Audio128250", "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
        run(Audio128250_PlaylistManager.class, load);
        assertEquals(list("PLAYLIST_LOADED"), broadcasts());
        assertEquals(PlaylistStatus.FRESH, Audio128250_PlaylistManager.readStatus(app));
        Playlist loaded = Audio128250_PlaylistManager.getCurrentPlaylist();
        // The loaded playlist matches the saved one in tracks, order, descriptions and folder.
        assertTrue(loaded.isSamePlaylist(saved));
        assertTrue(loaded.hasSameOrder(saved));
        assertEquals(saved.getItem(1).getDescription(), loaded.getItem(1).getDescription());
        assertEquals(PATH, loaded.getFolder());

        File file = new File(app.getFilesDir(), FILENAME);
        // Backdating the file by 25 hours, past the 24-hour limit, makes the same load report
        // STALE.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        run(Audio128250_PlaylistManager.class, load);
        assertEquals(list("PLAYLIST_NOT_LOADED STALE"), broadcasts());
        run(Audio128250_PlaylistManager.class, new Intent(load).putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
        assertEquals("a max age of 0 accepts any age", list("PLAYLIST_LOADED"), broadcasts());
        loaded = Audio128250_PlaylistManager.getCurrentPlaylist();

        assertTrue(file.delete());
        // With the file gone the load reports NOT_FOUND, stores that status and keeps the current
        // playlist.
        run(Audio128250_PlaylistManager.class, load);
        assertEquals(list("PLAYLIST_NOT_LOADED NOT_FOUND"), broadcasts());
        assertEquals(PlaylistStatus.NOT_FOUND, Audio128250_PlaylistManager.readStatus(app));
        assertEquals(loaded, Audio128250_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void saveWithoutPlaylistAndCancelledWorkReportErrors() throws Exception {
        // SAVE with no current playlist is an error.
        run(Audio128250_PlaylistManager.class, intent("Audio128250", "SAVE"));
        assertEquals(list("ERROR ERROR_SAVING"), broadcasts());

        // CANCEL acts in onStartCommand, before the worker thread takes the next intent.
        Intent load = intent("Audio128250", "LOAD");
        Audio128250_PlaylistManager manager =
                Robolectric.buildService(Audio128250_PlaylistManager.class, load).create().get();
        manager.onStartCommand(intent("Audio128250", "CANCEL"), 0, 1);
        // The LOAD handled after the cancel reports CANCELLED_LOADING, stores it as the status,
        // and the manager stops itself.
        handle(manager, load);
        assertEquals(list("ERROR CANCELLED_LOADING"), broadcasts());
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio128250_PlaylistManager.readStatus(app));
        assertTrue(shadowOf(manager).isStoppedBySelf());
    }

    @Test
    public void everyScreensManagerSavesAndLoadsUnderItsOwnNames() throws Exception {
        String[] screens = {"Audio128231", "Audio128235", "Audio128249", "Audio128250", "Audio128251"};
        for (String screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> manager =
                    (Class<? extends IntentService>) Class.forName(PACKAGE + screen + "_PlaylistManager");
            // Each screen's manager is found by class name, and its static current-playlist
            // methods are called by reflection with a null receiver.
            manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, screenPlaylist());
            run(manager, intent(screen, "SAVE"));
            manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, (Playlist) null);
            run(manager, intent(screen, "LOAD"));
            assertEquals(screen, list("PLAYLIST_SAVED", "PLAYLIST_LOADED"), broadcasts());
            // Each screen keeps its status in preferences named after it, under the key STATUS, as
            // the status name.
            SharedPreferences status = app.getSharedPreferences(PACKAGE + screen + ".PlaylistManager", Context.MODE_PRIVATE);
            assertEquals(screen, "FRESH", status.getString("STATUS", null));
            Playlist loaded = (Playlist) manager.getDeclaredMethod("getCurrentPlaylist").invoke(null);
            assertEquals(screen, 2, loaded.size());

            // A file that holds no saved playlist ends the load with ERROR_LOADING.
            Files.write(new File(app.getFilesDir(), screen + "_playlist.json").toPath(), "{".getBytes("UTF-8"));
            run(manager, intent(screen, "LOAD"));
            assertEquals(screen, list("PLAYLIST_NOT_LOADED ERROR_LOADING"), broadcasts());
            // A cancel that comes before an expand is reported once, as a cancel.
            Intent expand = intent(screen, "EXPAND");
            IntentService cancelled = Robolectric.buildService(manager, expand).create().get();
            cancelled.onStartCommand(intent(screen, "CANCEL"), 0, 1);
            handle(cancelled, expand);
            assertEquals(screen, list("ERROR CANCELLED_EXPANDING"), broadcasts());
            assertEquals(screen, "CANCELLED_EXPANDING", status.getString("STATUS", null));
        }
        // The save leaves no file with the .tmp suffix beside the first screen's playlist file.
        assertFalse(new File(app.getFilesDir(), "Audio128231_playlist.json.tmp").exists());
    }
}
