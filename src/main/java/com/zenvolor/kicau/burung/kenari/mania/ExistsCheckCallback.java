/*
 * Holds the service, URL and path captured at delete time. Run on the UI thread after the delete,
 * it settles the entry by whether the file still exists.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import java.io.File;

/**
 * Runs after deleteItem's background delete and checks that the file is gone. A gone file leaves
 * the entry incomplete and READY and is broadcast as DELETED; a file still there is broadcast as
 * ERROR with a message.
 */
final class ExistsCheckCallback implements Runnable {
    final AudioCacheService service;
    final String url;
    final String path;

    ExistsCheckCallback(AudioCacheService service, String url, String path) {
        this.service = service;
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        if (!new File(path).exists()) {
            // Complete is cleared before the status change, so the entry is already incomplete
            // when READY is set.
            service.setComplete(url, false);
            service.setStatus(url, CacheState.READY);
            service.broadcastDeleted(url, path);
        } else {
            service.broadcastErrorMessage(url, "Could not delete " + path);
        }
    }
}
