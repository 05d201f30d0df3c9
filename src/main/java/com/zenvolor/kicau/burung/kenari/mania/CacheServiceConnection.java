/*
 * Binds the activity to its cache service: on connect it stores the service, marks it bound and
 * asks it to load the cache file; on disconnect it clears both.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio128231 audio;

    CacheServiceConnection(final Audio128231 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, otherwise this
        // cast throws.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.audioCacheBound = true;
        audio.audioCacheService.requestLoad("Audio128231_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        audio.audioCacheBound = false;
        audio.audioCacheService = null;
    }
}
