/*
 * Fetches a SHOUTcast server's status page on a background thread and turns it into a LoadedTrack.
 * doInBackground resolves the page against the stream URL and checks the HTTP status. It then
 * reads a bounded amount of text and hands it to parse, which cuts out the body and splits its
 * fields; each failure records an error code in a field. onPostExecute runs on the UI thread and
 * reports that code through onError before onTrackLoaded. It stays silent once the task is
 * cancelled, and onCancelled also drops the listener.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's status for the Track info dialog from its SHOUTcast server's status page,
 * /7.html on the stream's host and port. The page's body holds seven comma-separated fields:
 * current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and
 * the song title. A failed lookup tells the listener's onError, then hands it LoadedTrack.empty().
 */
public final class ShoutcastInfoTask extends AsyncTask<String, Void, LoadedTrack> implements TrackInfoTask {
    /** The status page could not be read: a bad URL, no connection or a read failure. */
    static final int ERROR_UNREACHABLE = -1;
    /** The server answered with an HTTP error, which may pass (a full or busy server). */
    static final int ERROR_HTTP_STATUS = -2;
    /** The page was read but holds no status fields. */
    static final int ERROR_BAD_PAGE = -3;

    /**
     * Used for both connecting and reading, so a silent server ends the lookup as
     * ERROR_UNREACHABLE after at most 15 seconds per phase instead of holding the task; a timeout
     * arrives as an IOException.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    /** The page is one short line; more than this is not a status page. */
    private static final int MAX_PAGE_CHARS = 8192;

    private LoadResultListener listener;
    private String url;
    /**
     * Zero means success. doInBackground sets one of the ERROR_ codes on the worker thread, and
     * onPostExecute reads it on the UI thread, which AsyncTask runs after the background work.
     */
    private int error;

    public ShoutcastInfoTask(final LoadResultListener listener) {
        this.listener = listener;
    }

    /** Reads the status page of urls[0], the stream's own URL. */
    @Override
    protected final LoadedTrack doInBackground(final String... urls) {
        this.url = urls[0];
        HttpURLConnection connection = null;
        try {
            // Resolving the absolute path against the stream URL keeps its scheme, host and port
            // but drops its path: a stream on port 8000 with path /;stream.mp3 gives the same host
            // and port with path /7.html. A malformed URL throws MalformedURLException, an
            // IOException, and so counts as unreachable.
            connection = (HttpURLConnection) new URL(new URL(this.url), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A SHOUTcast server sends its pages, not the stream, only to a browser's user agent.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // getResponseCode sends the request, so a connection failure surfaces here as an
            // IOException. Any status other than 200 ends the lookup without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.error = ERROR_HTTP_STATUS;
                return LoadedTrack.empty();
            }
            // A page without a body or without seven numeric-led fields gives null from parse,
            // which is reported as a bad page rather than an unreachable server.
            LoadedTrack track = parse(read(connection.getInputStream()));
            if (track == null) {
                this.error = ERROR_BAD_PAGE;
                return LoadedTrack.empty();
            }
            return track;
        } catch (IOException e) {
            e.printStackTrace();
            this.error = ERROR_UNREACHABLE;
            return LoadedTrack.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(final InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            StringBuilder page = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            // The length check comes before each read, so the page can pass MAX_PAGE_CHARS by at
            // most one buffer: with 8191 characters read, one more read of up to 1024 is still
            // allowed.
            while (page.length() < MAX_PAGE_CHARS && (count = reader.read(buffer)) != -1) {
                page.append(buffer, 0, count);
            }
            return page.toString();
        } finally {
            reader.close();
        }
    }

    /** The status in the page's body, or null when the body is not the seven fields. */
    private static LoadedTrack parse(final String page) {
        // Only the tag search is case-insensitive; the fields are cut from the original page, so
        // the title keeps its case. Locale.US keeps the lowering independent of the device's
        // language.
        String lowerCase = page.toLowerCase(Locale.US);
        int start = lowerCase.indexOf("<body>");
        int end = lowerCase.indexOf("</body>");
        // end < start also covers a missing </body>, since indexOf then gives -1.
        if (start < 0 || end < start) {
            return null;
        }
        // The song title is last and may hold commas itself.
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        // With the limit 7, a body of 3,1,10,100,5,128,A, B gives seven fields with "A, B" last. A
        // body with fewer than six commas gives fewer fields and is rejected.
        if (fields.length < 7) {
            return null;
        }
        try {
            // The fields are passed out of page order: status, current, unique, peak, max, then
            // bitrate. One blank or non-numeric number rejects the whole page. Html.fromHtml turns
            // entities in the title, such as &amp;, into characters.
            return new LoadedTrack(number(fields[1]), number(fields[0]), number(fields[4]),
                    number(fields[2]), number(fields[3]), number(fields[5]),
                    Html.fromHtml(fields[6]).toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int number(final String field) {
        return Integer.parseInt(field.trim());
    }

    @Override
    protected final void onCancelled() {
        // onPostExecute already checks isCancelled. Clearing the field also releases the
        // listener's reference.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(final LoadedTrack track) {
        if (!isCancelled() && this.listener != null) {
            // A failure still ends in onTrackLoaded with LoadedTrack.empty(). An uncancelled
            // lookup therefore always gives exactly one track, preceded by onError when it failed.
            if (this.error != 0) {
                this.listener.onError(this.url, this.error);
            }
            this.listener.onTrackLoaded(track);
        }
    }
}
