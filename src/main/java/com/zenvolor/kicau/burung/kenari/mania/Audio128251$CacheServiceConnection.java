/*
 * Handles the activity's binding to AudioCacheService. Connecting stores the service, marks it
 * bound and starts loading the saved cache under a fixed file name. Disconnecting clears the bound
 * flag and the activity's playlist task.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Inner class for audio cache service connection handling.
 */
final class Audio128251$CacheServiceConnection implements ServiceConnection {

    final Audio128251 audio;

    Audio128251$CacheServiceConnection(Audio128251 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname,
            IBinder ibinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws
        // ClassCastException.
        audio.audioCacheService = (AudioCacheService)
                ((ServiceBinder) ibinder).getService();
        // Set true on connect and false on disconnect.
        audio.cacheServiceBound = true;
        // Asks the service to load its saved cache from this fixed file name.
        audio.audioCacheService.requestLoad("Audio128251_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // audioCacheService keeps its last reference here, so code should test cacheServiceBound
        // rather than null.
        audio.cacheServiceBound = false;
        // On disconnect the activity's cache state is cleared as well.
        Audio128251.clearPlaylistTask(audio);
    }
}
