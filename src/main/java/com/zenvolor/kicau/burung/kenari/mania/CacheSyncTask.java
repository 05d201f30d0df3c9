/*
 * A background pass that reconciles the audio cache's records with a player's playlist and its
 * playback state, then refreshes the list if anything changed. doInBackground walks every playlist
 * item that has a cache entry. It clears the complete flag when keep-cache is off or the player
 * reports the source as not cached, starts downloads for queued entries, and resets stale playing
 * or streaming states. For the current item of the active playlist it then writes STREAMING,
 * PLAYING or PAUSED. The Boolean it returns tells onPostExecute whether to call
 * notifyDataSetChanged on the player's list adapter.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * This must be assigned before execute(), because doInBackground and onPostExecute dereference
     * it without a null check.
     */
    Audio128249 player;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // doInBackground always returns a non-null Boolean, so unboxing it here cannot fail.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to reconcile, so false is
        // returned and no refresh follows.
        if (!(player.playlist == null || player.audioCacheService == null)) {
            // Both settings are read once per pass, so a change made during a pass only takes
            // effect on the next run.
            boolean pinningEnabled = AudioSettings.isKeepCacheEnabled();
            boolean autoCacheEnabled = AudioSettings.isAutoDownloadEnabled();
            int count;
            int i;
            AudioItem audioItem;
            String url;
            boolean isCurrent;
            CacheItem cacheItem;
            if (player.audioService != null) {
                boolean isActivePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                // For a playlist the service is not playing, AudioItem.empty() is used as the
                // current item; isCurrent is acted on only together with isActivePlaylist anyway.
                AudioItem currentItem = isActivePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                count = player.playlist.size();
                changed = false;

                // isCancelled is checked on every iteration, so a cancel stops the walk early, but
                // changes already made stay in place.
                for (i = 0; i < count && !isCancelled(); i++) {
                    audioItem = player.playlist.getItem(i);
                    if (audioItem != null) {
                        url = audioItem.getSource();
                        isCurrent = audioItem.isSameItem(currentItem);
                        if (player.audioCacheService.hasItem(url)) {
                            cacheItem = player.audioCacheService.getItem(url);
                            // Example: with keep-cache on and player.isCached(url) true, the flag
                            // is kept; with keep-cache off, it is cleared whatever isCached says.
                            if (cacheItem.isComplete() && (!pinningEnabled || !player.isCached(url))) {
                                player.audioCacheService.setComplete(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Only QUEUED entries start a download, and only for downloadable,
                            // non-local tracks; starting a download does not set changed.
                            if (autoCacheEnabled && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getTrackType().isLocal()) {
                                    player.audioCacheService.download(audioItem.getSource(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActivePlaylist || !isCurrent)) {
                                player.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs after the reset above and even when the cache has no entry for
                        // the url: while playing, the current item becomes STREAMING or PLAYING;
                        // when paused it becomes PAUSED; otherwise its earlier state stays.
                        if (isActivePlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound service only the complete flags are reconciled, and playback
                // states are left unchanged.
                count = player.playlist.size();
                for (i = 0; i < count && !isCancelled(); i++) {
                    audioItem = player.playlist.getItem(i);
                    if (audioItem != null) {
                        url = audioItem.getSource();
                        if (player.audioCacheService.hasItem(url)) {
                            cacheItem = player.audioCacheService.getItem(url);
                            if (cacheItem.isComplete() && (!pinningEnabled || !player.isCached(url))) {
                                player.audioCacheService.setComplete(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }
}
