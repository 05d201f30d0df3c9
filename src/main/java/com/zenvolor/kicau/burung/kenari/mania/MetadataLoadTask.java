/*
 * Reads the tags of an asset file on a background thread and hands the resulting TrackDetails to a
 * listener on the UI thread. doInBackground passes the first argument to loadMetadata, which
 * points a MediaMetadataRetriever at the descriptor, reads the tags through readDetails and
 * releases the retriever on every path. A null descriptor or a failure yields TrackDetails.empty()
 * rather than null. Cancelling drops the listener, and onPostExecute delivers only when the task
 * is not cancelled and a listener remains.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements TrackInfoTask {
    private TrackInfoListener listener;

    public MetadataLoadTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Only files[0] is read; any further descriptors are ignored.
     */
    private static TrackDetails loadMetadata(final AssetFileDescriptor... files) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (files[0] != null) {
            try {
                AssetFileDescriptor fileDescriptor = files[0];
                // Offset and length are passed because an asset descriptor can point into the
                // packed app file, so reading the whole descriptor from its start would read the
                // wrong bytes.
                mediaMetadataRetriever.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // The finally block still runs after this return, so the retriever is released
                // before the details reach the caller.
                return readDetails(mediaMetadataRetriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                release(mediaMetadataRetriever);
            }
        } else {
            // A null descriptor still releases the retriever it created.
            release(mediaMetadataRetriever);
        }
        return TrackDetails.empty();
    }

    /** The tags of the retriever's data source; StreamTrackLoadTask reads a remote file with it too. */
    static TrackDetails readDetails(final MediaMetadataRetriever mediaMetadataRetriever) {
        // Artist falls back to album artist when no artist tag exists.
        return new TrackDetailsBuilder().title(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .artist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .album(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .duration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }

    /**
     * A failed release is printed and swallowed, so it never replaces the result loadMetadata
     * returns.
     */
    static void release(final MediaMetadataRetriever mediaMetadataRetriever) {
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final Object doInBackground(final Object[] dataSources) {
        // A raw execute(afd) hands over an Object[], so the entry is cast rather than the array.
        return loadMetadata((AssetFileDescriptor) dataSources[0]);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener means a cancelled task keeps no reference to it and can deliver
        // nothing.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final TrackDetails details = (TrackDetails) result;
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(details);
        }
    }
}
