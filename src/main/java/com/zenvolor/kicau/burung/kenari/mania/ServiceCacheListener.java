/*
 * Connects the map's callback to the service: it forwards each url and CacheState to
 * broadcastStatusChange on whatever thread the map calls from.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Set by AudioCacheService on the map it creates: each state change goes out as a STATUS_CHANGE
 * broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChange(String url, CacheState status) {
        service.broadcastStatusChange(url, status);
    }
}
