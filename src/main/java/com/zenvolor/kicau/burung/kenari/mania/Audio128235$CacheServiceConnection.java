/*
 * Connects the player to AudioCacheService: on connect it stores the service, marks it bound and
 * asks it to load the player's cache file; on disconnect it clears both again.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio128235$CacheServiceConnection implements ServiceConnection {
    final Audio128235 player;

    Audio128235$CacheServiceConnection(Audio128235 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // binder makes these casts throw ClassCastException.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.player.cacheServiceBound = true;
        // The service is stored and marked bound before requestLoad, so anything that load
        // triggers already finds cacheService set.
        this.player.cacheService.requestLoad("Audio128235_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.player.cacheServiceBound = false;
        // Clears cache markers on disconnect so the list does not show stale states.
        this.player.cacheService = null;
    }
}
