/*
 * Runs AudioCacheService on Robolectric against a loopback HttpServer that serves a small audio
 * body, an HTML page and a response held back halfway, and checks the result through the status
 * the service reports, the files on disk and the broadcasts recorded on the application.
 * Robolectric only queues the services the cache service starts, so waitFor polls: it hands them
 * their intents, idles the main looper, then tests a condition until it holds or ten seconds pass.
 * setUp builds the server and a fresh service before each test, and tearDown frees the held-back
 * handler before stopping the server.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * AudioCacheService with FileDownloader against a loopback HTTP server, and the map through
 * AudioCacheSaver and AudioCacheLoader. The services the cache service starts are run here as
 * the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action the tests build or match; it ends in a dot, so PKG +
     * "AudioCache.action.DOWNLOAD" is the full action string.
     */
    private static final String PKG = "com.zenvolor.kicau.burung.kenari.mania.";
    private static final String EXTRA = PKG + "extra.";
    /**
     * The 23-byte body served on both audio paths; the slow handler splits it after byte 10, so it
     * must stay longer than that.
     */
    private static final byte[] SONG = "ID3 pretend audio bytes".getBytes();

    /**
     * Keeps the slow handler between its two writes until a test counts it down; tearDown counts
     * it down as well, so no handler thread stays blocked after a test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Started services by class name, reused for later intents, so state a service keeps between
     * commands survives as in one running service.
     */
    private final Map<String, Service> started = new HashMap<>();
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String acceptSeen;
    private Application app;
    private HttpServer server;
    private String base;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Storage is mounted for every test because download refuses to start otherwise; one test
        // switches it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/song.mp3", ex -> {
            acceptSeen = ex.getRequestHeaders().getFirst("Accept");
            respond(ex, "audio/mpeg", SONG);
        });
        server.createContext("/page", ex -> respond(ex, "text/html; charset=utf-8", "<html/>".getBytes()));
        // Sends half, then waits for the test before the rest.
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A length of 0 makes the response chunked, so the client can read the first bytes
            // while the rest is still held back.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(SONG, 0, 10);
                // The flush lets the downloader receive the first 10 bytes and reach DOWNLOADING
                // while this thread waits.
                out.flush();
                release.await();
                out.write(SONG, 10, SONG.length - 10);
            } catch (InterruptedException | IOException e) {
                // the downloader hung up
            }
        });
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Opened first so a handler still waiting is freed, since stop(0) does not wait for open
        // exchanges.
        release.countDown();
        server.stop(0);
    }

    private static void respond(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Hands each started service its intent, one instance per service class. */
    private void runStartedServices() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop drains the queue,
        // including starts queued by a service handled earlier in the same pass, and ends on null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service s = started.get(name);
            if (s == null) {
                s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                started.put(name, s);
            }
            s.onStartCommand(intent, 0, started.size());
        }
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Starts are delivered before the looper is idled, so work a started service posts to
            // the main thread runs in the same pass, and the condition sees both.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(5);
        }
    }

    private List<Intent> sent(String action) {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ((PKG + action).equals(i.getAction()))
                list.add(i);
        return list;
    }

    private Intent lastSent(String action) {
        List<Intent> list = sent(action);
        assertFalse(action + " not sent", list.isEmpty());
        return list.get(list.size() - 1);
    }

    private String download(String path) throws Exception {
        String url = base + path;
        // The download must be accepted; the helper then polls until the status is DOWNLOADED and
        // returns the full URL.
        assertTrue(service.download(url, false, false));
        waitFor(() -> service.getStatus(url) == CacheState.DOWNLOADED);
        return url;
    }

    @Test
    public void downloadIntentFetchesTrackIntoCacheThroughEachState() throws Exception {
        String url = base + "/song.mp3";
        Intent intent = new Intent(PKG + "AudioCache.action.DOWNLOAD");
        intent.putExtra(EXTRA + "FROM_URI", url);
        intent.putExtra(EXTRA + "AUTOPLAY", true);
        // Sent as a start intent rather than a method call; the status is QUEUED at once, before
        // any started service has run.
        service.onStartCommand(intent, 0, 1);
        assertEquals(CacheState.QUEUED, service.getStatus(url));

        waitFor(() -> service.getStatus(url) == CacheState.DOWNLOADED);
        // The /song.mp3 handler recorded the downloader's Accept header.
        assertEquals("audio/*", acceptSeen);
        assertTrue(service.isCached(url));
        String path = service.getCacheFilePath(url);
        assertTrue(path.startsWith(service.getCacheDirectory()));
        assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
        List<String> states = new ArrayList<>();
        for (Intent i : sent("AudioCache.broadcast.STATUS_CHANGE"))
            states.add(i.getStringExtra(EXTRA + "STATUS"));
        // Exactly these three status broadcasts, in this order, with no repeats.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), states);
        Intent done = lastSent("AudioCache.broadcast.DOWNLOADED");
        assertEquals(url, done.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, done.getStringExtra(EXTRA + "TO_PATH"));
        // The request's AUTOPLAY extra is carried through to the DOWNLOADED broadcast.
        assertTrue(done.getBooleanExtra(EXTRA + "AUTOPLAY", false));
    }

    @Test
    public void refusedMimeTypeAndHttpErrorEndInErrorWithNoFile() throws Exception {
        String page = base + "/page";
        String missing = base + "/missing.mp3";
        service.download(page, false, false);
        service.download(missing, false, false);
        // Both downloads are queued before the wait; /missing.mp3 has no handler, so the server
        // answers 404.
        waitFor(() -> service.getStatus(page) == CacheState.ERROR && service.getStatus(missing) == CacheState.ERROR);

        List<String> messages = new ArrayList<>();
        for (Intent i : sent("FileDownloader.broadcast.ERROR"))
            messages.add(i.getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(2, messages.size());
        // The page's error is expected first, in queue order; one message names the refused type,
        // the other the status code.
        assertTrue(messages.get(0), messages.get(0).contains("text/html"));
        assertTrue(messages.get(1), messages.get(1).contains("404"));
        for (String url : Arrays.asList(page, missing)) {
            assertFalse(service.isCached(url));
            assertFalse(new File(service.getFilePath(url)).exists());
            assertFalse(new File(service.getFilePath(url) + ".part").exists());
        }
    }

    @Test
    public void cancelStopsRunningDownloadAndLeavesNoFile() throws Exception {
        String url = base + "/slow.mp3";
        service.download(url, false, false);
        // DOWNLOADING is reached only after the first 10 bytes arrive, so the cancel meets a
        // transfer in progress.
        waitFor(() -> service.getStatus(url) == CacheState.DOWNLOADING);
        service.cancelDownload(url);
        // Delivers any start intents the cancel queued while the server still holds back the rest
        // of the body.
        runStartedServices();
        // Lets the handler write the rest and close, or fail if the client has already hung up.
        release.countDown();

        waitFor(() -> service.getStatus(url) == CacheState.CANCELLED);
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getFilePath(url)).exists());
        assertFalse(new File(service.getFilePath(url) + ".part").exists());
    }

    @Test
    public void cachedTrackIsNotFetchedAgainUnlessItsFileIsGone() throws Exception {
        String url = download("/song.mp3");
        String path = service.getFilePath(url);
        // Clearing the queue lets the null check below show that a cache hit starts no service.
        shadowOf(app).clearStartedServices();

        // The third argument reappears as the AUTOPLAY extra of the ALREADY_IN_CACHE broadcast
        // checked below.
        assertTrue(service.download(url, false, true));
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(CacheState.READY, service.getStatus(url));
        Intent hit = lastSent("AudioCache.broadcast.ALREADY_IN_CACHE");
        assertEquals(path, hit.getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(hit.getBooleanExtra(EXTRA + "AUTOPLAY", false));

        // With the file deleted outside the service, the next request is queued and fetched again
        // to the same path.
        assertTrue(new File(path).delete());
        service.download(url, false, false);
        assertEquals(CacheState.QUEUED, service.getStatus(url));
        waitFor(() -> service.getStatus(url) == CacheState.DOWNLOADED);
        assertTrue(new File(path).exists());
    }

    @Test
    public void deleteRemovesCachedFileAndIsRefusedForUncachedTrack() throws Exception {
        String url = download("/song.mp3");
        String path = service.getFilePath(url);
        // Deleting a URL that was never cached is refused with false.
        assertFalse(service.deleteItem(base + "/other.mp3"));

        Intent intent = new Intent(PKG + "AudioCache.action.DELETE");
        intent.putExtra(EXTRA + "FROM_URI", url);
        service.onStartCommand(intent, 0, 1);
        // Once the DELETE intent has run, the status is back at READY and both the file and the
        // cached flag are gone.
        waitFor(() -> service.getStatus(url) == CacheState.READY);
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
        Intent deleted = lastSent("AudioCache.broadcast.DELETED");
        assertEquals(url, deleted.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, deleted.getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void downloadIsRefusedWhileStorageIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(service.download(base + "/song.mp3", false, false));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void switchingMapsSavesTheCurrentOneAndLoadsItBack() throws Exception {
        String url = "http://example.invalid/1.mp3";
        // requestLoad works in the background; cachedFileName taking the new name marks the load
        // as finished.
        service.requestLoad("a.dat");
        waitFor(() -> "a.dat".equals(service.cachedFileName));
        service.setFilePath(url, "/cache/1.mp3");
        service.setStatusAndProgress(url, 4200, CacheState.STOPPED);
        service.setComplete(url, true);

        // Switching to b.dat first saves a.dat, as the SAVED broadcast's FILENAME shows, and
        // leaves a map without this URL.
        service.requestLoad("b.dat");
        waitFor(() -> "b.dat".equals(service.cachedFileName));
        assertEquals("a.dat", lastSent("AudioCache.broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertFalse(service.hasItem(url));

        // Loading a.dat again brings back the path, status, progress 4200 and complete flag set
        // before the switch.
        service.requestLoad("a.dat");
        waitFor(() -> "a.dat".equals(service.cachedFileName));
        assertTrue(service.isCached(url));
        assertEquals("/cache/1.mp3", service.getFilePath(url));
        assertEquals(CacheState.STOPPED, service.getStatus(url));
        assertEquals(4200, service.getItem(url).progress);
        // The loaded map reports its changes too.
        service.setStatus(url, CacheState.PLAYING);
        assertEquals("PLAYING", lastSent("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void unreadableMapFileIsAnErrorAndKeepsTheCurrentMap() throws Exception {
        try (FileOutputStream out = app.openFileOutput("bad.dat", 0)) {
            // Bytes the map loader cannot read; openFileOutput mode 0 is MODE_PRIVATE.
            out.write(new byte[] {0, 0, 0, 3, 0});
        }
        // An entry in the current map, whose file name is empty, so the test can see that map
        // survive the failed load.
        service.setComplete("http://example.invalid/1.mp3", true);
        service.requestLoad("bad.dat");
        // Waits on the loading flag because a failed load never changes cachedFileName.
        waitFor(() -> !service.loading);
        assertEquals(1, sent("AudioCache.broadcast.ERROR").size());
        assertEquals("", service.cachedFileName);
        assertTrue(service.isCached("http://example.invalid/1.mp3"));
    }

    @Test
    public void mapCrossesParcelWhole() {
        AudioCacheMap map = new AudioCacheMap();
        map.setFilePath("u", "/cache/u.mp3");
        map.setStatusAndProgress("u", 7, CacheState.DOWNLOADED);
        map.setComplete("u", true);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isCached("u"));
        assertEquals("/cache/u.mp3", copy.getFilePath("u"));
        assertEquals(CacheState.DOWNLOADED, copy.getStatus("u"));
        assertEquals(7, copy.getItem("u").progress);
    }
}
