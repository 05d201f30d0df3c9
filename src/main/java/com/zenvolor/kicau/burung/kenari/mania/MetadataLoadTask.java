package com.zenvolor.kicau.burung.kenari.mania;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask implements LoadTask {
    private TrackInfoListener listener;

    public MetadataLoadTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Reads only files[0]. A null first entry or any extraction failure gives TrackDetails.empty()
     * instead of null.
     */
    private static TrackDetails loadMetadata(final AssetFileDescriptor... files) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (files[0] != null) {
            try {
                AssetFileDescriptor fileDescriptor = files[0];
                mediaMetadataRetriever.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // The keys are MediaMetadataRetriever constants. Artist (2) falls back to album
                // artist (13) when no artist tag exists.
                return new TrackDetailsBuilder().title(mediaMetadataRetriever.extractMetadata(7)).artist(mediaMetadataRetriever.extractMetadata(2) != null ? mediaMetadataRetriever.extractMetadata(2) : mediaMetadataRetriever.extractMetadata(13)).album(mediaMetadataRetriever.extractMetadata(1)).year(mediaMetadataRetriever.extractMetadata(8)).duration(mediaMetadataRetriever.extractMetadata(9)).genre(mediaMetadataRetriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                // Runs on success and on failure, so the retriever is released once a source was
                // tried.
                mediaMetadataRetriever.release();
            }
        }
        return TrackDetails.empty();
    }

    @Override
    protected final Object doInBackground(final Object[] dataSources) {
        return loadMetadata((AssetFileDescriptor[]) dataSources);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means a late result has nowhere to go.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final TrackDetails details = (TrackDetails) result;
        // Both checks are needed. A cancelled task or a cleared listener delivers nothing.
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackDetails(details);
        }
    }
}
