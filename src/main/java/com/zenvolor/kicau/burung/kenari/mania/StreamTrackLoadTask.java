/*
 * Opens a URL with MediaMetadataRetriever on a background thread and reads its tags through
 * MetadataLoadTask's shared readDetails. It always releases the retriever and hands the
 * TrackDetails to the listener on the UI thread. Cancelling clears the listener, so a cancelled
 * lookup reports nothing.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a remote audio file through its URL for the Track info dialog, as
 * MetadataLoadTask does for an asset.
 */
public final class StreamTrackLoadTask extends AsyncTask<String, Void, TrackDetails> implements TrackInfoTask {
    private TrackInfoListener listener;

    public StreamTrackLoadTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Reads only urls[0]. A null URL or a file that cannot be read gives TrackDetails.empty().
     */
    @Override
    protected final TrackDetails doInBackground(final String... urls) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (urls[0] != null) {
                // The empty map adds no request headers. A RuntimeException from setDataSource or
                // from the tag reads is caught below and ends in TrackDetails.empty().
                mediaMetadataRetriever.setDataSource(urls[0], new HashMap<String, String>());
                return MetadataLoadTask.readDetails(mediaMetadataRetriever);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, the return with the details included, so the retriever is never
            // kept after the lookup.
            MetadataLoadTask.release(mediaMetadataRetriever);
        }
        return TrackDetails.empty();
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(final TrackDetails details) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(details);
        }
    }
}
