/*
 * Connects Audio128249 to the cache service. On connect it unwraps the binder, publishes the
 * service and sets the bound flag on the activity before asking for the load, so both are in place
 * by the time requestLoad runs. On disconnect, both fields are cleared.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service and asks it to load this screen's own cache file.
 */
final class Audio128249$CacheServiceConnection implements ServiceConnection {
    final Audio128249 audio;

    Audio128249$CacheServiceConnection(Audio128249 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires a ServiceBinder whose getService returns an AudioCacheService; any
        // other binder fails here with ClassCastException.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.requestLoad("Audio128249_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheServiceBound is already false when the cache service is dropped.
        this.audio.cacheServiceBound = false;
        this.audio.audioCacheService = null;
    }
}
