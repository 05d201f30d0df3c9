/*
 * Each loader runs as a real AsyncTask. finish() waits for its background work and then idles the
 * main looper so the posted callbacks run. Both listeners append to one shared results list, so
 * the tests assert on call order by index. serve() stands up a local HttpServer on a free port for
 * the SHOUTcast cases, and stopServer() shuts down whichever one is current after each test.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The Track info loaders: what each reads reaches its listener on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoaderTest {
    private HttpServer server;
    /**
     * Filled in callback order: an error and then the empty track land at consecutive indices.
     */
    private final List<Object> results = new ArrayList<Object>();

    private final TrackInfoListener detailsListener = new TrackInfoListener() {
        @Override
        public void onTrackInfo(TrackDetails details) {
            results.add(details);
        }
    };

    private final LoadResultListener streamListener = new LoadResultListener() {
        @Override
        public void onTrackLoaded(LoadedTrack track) {
            results.add(track);
        }

        @Override
        public void onError(String html, int errorType) {
            // Errors are stored as "<type> <html>" so one assertEquals checks both parts; in these
            // tests the second part equals the requested URL.
            results.add(errorType + " " + html);
        }
    };

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * get() waits at most 20 s and rethrows a failure from the background work; onPostExecute is
     * posted to the main looper, and idling that looper is what delivers results to the listeners.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Serves body under /7.html with the given HTTP status; returns the server's base URL. */
    private String serve(final int status, final String body) throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL uses the one actually
        // bound; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // A SHOUTcast server gives the page only to a browser.
            boolean browser = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).contains("Mozilla");
            byte[] bytes = (browser ? body : "ICY stream").getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void assetTagsReachTheListenerWithAlbumArtistForMissingArtist() throws Exception {
        // The screen opens the asset under its playlist's folder.
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio128231/playlist_587432_568430_128231/kenari_1.wav");
        // The shadow retriever looks up metadata by this DataSource, so it is keyed by the asset's
        // descriptor, offset and length.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Kenari Club");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Kicau");
        MetadataLoadTask task = new MetadataLoadTask(detailsListener);
        task.execute(afd);
        finish(task);
        // Only the album artist is registered, so the expected artist comes from the album artist.
        TrackDetails details = (TrackDetails) results.get(0);
        assertEquals("Kenari Club", details.getArtist());
        assertEquals("Kicau", details.getAlbum());
        // A tag the file lacks is "", never null.
        assertEquals("", details.getYear());
    }

    @Test
    public void remoteFileTagsReachTheListenerAndAnUnreadableOneGivesEmpty() throws Exception {
        // No server listens on port 1; the shadow retriever answers from what is registered for
        // the URL.
        String url = "http://127.0.0.1:1/kenari.mp3";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Kenari");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
        String bad = "http://127.0.0.1:1/broken.mp3";
        // setDataSource on this URL throws, and the task must then report the shared
        // TrackDetails.empty() instance, as assertSame checks.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException("bad file"));
        StreamTrackLoadTask task = new StreamTrackLoadTask(detailsListener);
        task.execute(url);
        finish(task);
        StreamTrackLoadTask badTask = new StreamTrackLoadTask(detailsListener);
        badTask.execute(bad);
        finish(badTask);
        assertEquals("Kenari", ((TrackDetails) results.get(0)).getArtist());
        assertEquals("2013", ((TrackDetails) results.get(0)).getYear());
        assertSame(TrackDetails.empty(), results.get(1));
    }

    @Test
    public void liveStreamStatusPageFieldsReachTheListener() throws Exception {
        // The body's fields map in order to current 12, status 1, peak 30, max 100, unique 9 and
        // bitrate 128, and the rest is the title, with its comma kept and &amp; unescaped; the
        // server answers only at /7.html, so the task must fetch that page from the stream URL's
        // host while sending a Mozilla agent.
        String url = serve(200, "<html><body>12,1,30,100,9,128,Kenari &amp; Murai, live</body></html>") + "/;stream.mp3";
        ShoutcastInfoTask task = new ShoutcastInfoTask(streamListener);
        task.execute(url);
        finish(task);
        // A success gives exactly one callback, with no error and no trailing empty track.
        assertEquals(1, results.size());
        LoadedTrack track = (LoadedTrack) results.get(0);
        assertEquals(1, track.getStreamStatus());
        assertEquals(12, track.getCurrentListeners());
        assertEquals(9, track.getUniqueListeners());
        assertEquals(30, track.getPeakListeners());
        assertEquals(100, track.getMaxListeners());
        assertEquals(128, track.getBitrate());
        assertEquals("Kenari & Murai, live", track.getSongTitle());
    }

    @Test
    public void unreachableSourceIsReportedBadThenGivesTheEmptyTrack() throws Exception {
        // The server is stopped right after starting, so connecting to its port fails; the stop
        // here also means @After has nothing left to stop.
        String url = serve(200, "") + "/";
        server.stop(0);
        server = null;
        ShoutcastInfoTask task = new ShoutcastInfoTask(streamListener);
        task.execute(url);
        finish(task);
        assertEquals(ShoutcastInfoTask.ERROR_UNREACHABLE + " " + url, results.get(0));
        assertSame(LoadedTrack.empty(), results.get(1));
    }

    @Test
    public void pageWithoutStatusIsBadButAnHttpErrorIsNot() throws Exception {
        // A 200 page without the comma-separated fields counts as a bad page.
        String url = serve(200, "<html><body>Welcome</body></html>");
        ShoutcastInfoTask task = new ShoutcastInfoTask(streamListener);
        task.execute(url);
        finish(task);
        server.stop(0);
        // A 503 is reported as an HTTP status error even though its body holds parseable fields;
        // each failure is followed by the empty track, giving four entries.
        String busy = serve(503, "<html><body>1,1,1,1,1,1,x</body></html>");
        ShoutcastInfoTask busyTask = new ShoutcastInfoTask(streamListener);
        busyTask.execute(busy);
        finish(busyTask);
        assertEquals(ShoutcastInfoTask.ERROR_BAD_PAGE + " " + url, results.get(0));
        assertSame(LoadedTrack.empty(), results.get(1));
        assertEquals(ShoutcastInfoTask.ERROR_HTTP_STATUS + " " + busy, results.get(2));
        assertSame(LoadedTrack.empty(), results.get(3));
    }
}
