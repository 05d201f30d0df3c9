/*
 * Passes each status change unchanged to the service behind the receiver, so every change in the
 * freshly loaded map becomes a broadcast.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Set by the loader receiver on a freshly loaded map: each state change goes out as a
 * STATUS_CHANGE broadcast of the receiver's service.
 */
final class LoaderCacheListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChange(String url, CacheState status) {
        receiver.service.broadcastStatusChange(url, status);
    }
}
