/*
 * Brings the cache service's records for Audio128250's playlist in line with the settings and with
 * the audio service's state on a background thread, then refreshes the list. doInBackground walks
 * the playlist once. It resets completion flags, starts queued downloads, stops stale playing
 * entries and copies the service's play state onto its current item. It returns whether any record
 * changed, and onPostExecute redraws the adapter only in that case.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to synchronize cache item states with queue states.
 * Handles state transitions between cache and queue statuses.
 */
final class Audio128250$CacheSyncTask extends AsyncTask {

    /**
     * Must be set before execute(); doInBackground uses it without a null check.
     */
    Audio128250 audio;

    @Override
    protected final Object doInBackground(Object[] aobj) {
        // Set to true by any completion reset or status write.
        boolean changed = false;

        // Without a playlist or cache service there is nothing to sync, and no change is reported.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService service = audio.audioCacheService;
            }
            return new Boolean(changed);
        }

        // Both settings are read once per run, so a change made mid-sync applies on the next run.
        boolean keepCacheEnabled = AudioSettings.isKeepCacheEnabled();
        boolean autoDownload = AudioSettings.isAutoDownloadEnabled();

        if (audio.audioService != null) {
            // isActivePlaylist: our playlist holds the service's one; only then is the service's
            // current item compared against, otherwise an empty item.
            boolean isActivePlaylist = audio.playlist.isSamePlaylist(
                    audio.audioService.getPlaylist());
            AudioItem audioitem;
            if (isActivePlaylist) {
                audioitem = audio.audioService.getCurrentItem();
            } else {
                audioitem = AudioItem.empty();
            }
            // The size is read once before the loop, and a null item simply skips its slot.
            int i = audio.playlist.size();
            int j = 0;
            while (j < i) {
                // Checked between items: an item already started finishes, and changes made so far
                // stay applied.
                if (isCancelled()) {
                    break;
                }
                AudioItem audioitem1 = audio.playlist.getItem(j);
                if (audioitem1 != null) {
                    String s = audioitem1.getSource();
                    // isCurrent only counts together with isActivePlaylist, which is why the
                    // checks below test both.
                    boolean isCurrent = audioitem1.isSameItem(audioitem);
                    if (audio.audioCacheService.hasItem(s)) {
                        // getItem is reached only after hasItem succeeds, so cacheitem is used
                        // without a null check.
                        CacheItem cacheitem = audio.audioCacheService.getItem(s);
                        // A completed entry is reset to incomplete unless keep-cache is on and the
                        // item is protected.
                        if (cacheitem.isComplete()
                                && !(keepCacheEnabled && Audio128250.isCached(audio, s))) {
                            audio.audioCacheService.setComplete(s, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // With auto-download on, a queued entry starts downloading when the item
                        // is cacheable and its cache info is not enabled. This does not set
                        // changed.
                        if (autoDownload && cachestate == CacheState.QUEUED) {
                            if (audioitem1.isDownloadable()
                                    && !audioitem1.getTrackType().isLocal()) {
                                audio.audioCacheService.download(
                                        audioitem1.getSource(), false, false);
                            }
                        } else if ((cachestate == CacheState.PLAYING
                                || cachestate == CacheState.STREAMING)
                                && (!isActivePlaylist || !isCurrent)) {
                            // A playing or streaming entry that is not the service's current item
                            // is stopped.
                            audio.audioCacheService.setStatus(
                                    s, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's status follows the service, even without a cache entry.
                    // When it is neither playing nor paused, the status stays as it is.
                    if (isActivePlaylist && isCurrent) {
                        if (audio.audioService.isPlaying()) {
                            // Streaming is tested first, so a playing stream is marked STREAMING,
                            // never PLAYING.
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(
                                        s, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheService.setStatus(
                                        s, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(
                                    s, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                j++;
            }
        } else {
            // Without the audio service only the completion reset runs; statuses stay untouched.
            int k = audio.playlist.size();
            // Cancellation is part of the loop condition here. Both loops stop before the next
            // item, not in the middle of one.
            for (int l = 0; l < k && !isCancelled(); l++) {
                AudioItem audioitem2 = audio.playlist.getItem(l);
                if (audioitem2 != null) {
                    String s1 = audioitem2.getSource();
                    if (audio.audioCacheService.hasItem(s1)) {
                        CacheItem cacheitem1 =
                                audio.audioCacheService.getItem(s1);
                        // This uses the same completion rule as the branch with the service, so
                        // both paths reset the same entries.
                        if (cacheitem1.isComplete()
                                && !(keepCacheEnabled && Audio128250.isCached(audio, s1))) {
                            audio.audioCacheService.setComplete(s1, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // The result is never null on either return path, so onPostExecute can unbox it directly.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // The list is redrawn only when something changed and the task was not cancelled; a
        // missing adapter is skipped.
        if (!isCancelled() && changed.booleanValue()) {
            // The cast to BaseAdapter is needed because notifyDataSetChanged is declared there.
            BaseAdapter listAdapter =
                    (BaseAdapter) audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

}
