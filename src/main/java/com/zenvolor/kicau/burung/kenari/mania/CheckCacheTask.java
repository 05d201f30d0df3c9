/*
 * A background pass over the activity's playlist that brings each audioCacheService entry in line
 * with the settings and with playback. With a bound audioService it does four things: it clears
 * completion flags, downloads queued entries when auto-download is on, stops entries still marked
 * playing that are not the active item, and sets the active item's state from the player. Without
 * the service it only clears completion flags. The result says whether anything changed, and the
 * adapter is refreshed only then. The activity field must be assigned before execute, since the
 * constructor leaves it null.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CheckCacheTask extends AsyncTask<Object, Void, Object> {
    Audio128231 activity;

    CheckCacheTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean dataChanged = false;
        boolean keepComplete = false;
        // If the playlist or the cache service is missing, the task ends at once with false, so no
        // refresh follows.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            return new Boolean(false);
        }
        boolean autoDelete = AudioSettings.isAutoDeleteEnabled();
        boolean autoDownload = AudioSettings.isAutoDownloadEnabled();
        if (this.activity.audioService != null) {
            // When the service is playing another playlist, activeItem is AudioItem.empty(). The
            // later checks also test isPlaylistActive, so no entry of this list counts as active.
            boolean isPlaylistActive = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem activeItem = isPlaylistActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int max = this.activity.playlist.size();
            int i = 0;
            // isCancelled is checked before each item, so a cancelled task stops partway through
            // the list.
            while (i < max && !isCancelled()) {
                AudioItem currentItem = this.activity.playlist.getItem(i);
                if (currentItem != null) {
                    String url = currentItem.getSource();
                    boolean isActive = currentItem.isSameItem(activeItem);
                    if (this.activity.audioCacheService.hasItem(url)) {
                        CacheItem item = this.activity.audioCacheService.getItem(url);
                        // A complete entry is marked incomplete unless auto-delete is on and
                        // isCached returns true.
                        if (item.isComplete()) {
                            if (autoDelete) {
                                keepComplete = this.activity.isCached(url);
                            }
                            if (!keepComplete) {
                                this.activity.audioCacheService.setComplete(url, false);
                                dataChanged = true;
                            }
                        }
                        CacheState currentState = item.getState();
                        if (autoDownload && currentState == CacheState.QUEUED) {
                            if (currentItem.isDownloadable() && !currentItem.getTrackType().isLocal()) {
                                this.activity.audioCacheService.download(currentItem.getSource(), false, false);
                            }
                        } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && (!isPlaylistActive || !isActive)) {
                            // A PLAYING or STREAMING entry that is not the active item is reset to
                            // STOPPED. A QUEUED entry never reaches this branch when auto-download
                            // is on.
                            this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                            dataChanged = true;
                        }
                    }
                    // The active entry's state is then set from the player: STREAMING or PLAYING
                    // while playing, PAUSED when paused, and left as it is otherwise. This runs
                    // even when the url has no cache entry.
                    if (isPlaylistActive && isActive) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                dataChanged = true;
                            } else {
                                this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                dataChanged = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                            dataChanged = true;
                        }
                    }
                }
                // keepComplete is only assigned when auto-delete is on, so resetting it here keeps
                // one item's isCached result from carrying over to the next.
                keepComplete = false;
                i++;
            }
            return new Boolean(dataChanged);
        }
        int max = this.activity.playlist.size();
        int i = 0;
        while (i < max && !isCancelled()) {
            AudioItem currentItem = this.activity.playlist.getItem(i);
            if (currentItem != null) {
                String url = currentItem.getSource();
                if (this.activity.audioCacheService.hasItem(url) && this.activity.audioCacheService.getItem(url).isComplete()) {
                    if (autoDelete) {
                        keepComplete = this.activity.isCached(url);
                    }
                    if (!keepComplete) {
                        this.activity.audioCacheService.setComplete(url, false);
                        dataChanged = true;
                    }
                }
            }
            i++;
            keepComplete = false;
        }
        return new Boolean(dataChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        if (!isCancelled() && success.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
