/*
 * On connect, stores the service and sets the bound flag on the screen before asking for the load,
 * so the screen sees a live service once loading starts. On disconnect, clears both.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio128250's connection to AudioCacheService: keeps the service while bound and has it load
 * this screen's saved cache.
 */
final class CacheConnection implements ServiceConnection {

    final Audio128250 audio;

    CacheConnection(Audio128250 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // Throws ClassCastException if the binder is not a ServiceBinder wrapping an
        // AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio128250_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
}
