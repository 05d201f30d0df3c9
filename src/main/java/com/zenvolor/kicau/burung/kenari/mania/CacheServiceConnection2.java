package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the cache service and asks it to load this screen's own cache file.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio128232 audio;

    CacheServiceConnection2(Audio128232 audio128232) {
        this.audio = audio128232;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.audioCacheService.requestLoad("Audio128232_cache.dat");
        Audio128232.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // serviceBound is already false when resetCacheState runs.
        this.audio.serviceBound = false;
        Audio128232.resetCacheState(this.audio);
        Audio128232.getSavedPosition();
    }
}
