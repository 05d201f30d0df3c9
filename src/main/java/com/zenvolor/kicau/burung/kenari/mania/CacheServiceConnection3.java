package com.zenvolor.kicau.burung.kenari.mania;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio128233 player;

    CacheServiceConnection3(Audio128233 audio128233) {
        this.player = audio128233;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.player.serviceBound = true;
        this.player.cacheService.requestLoad("Audio128233_cache.dat");
        Audio128233.updatePlaylistUi();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.player.serviceBound = false;
        // Clears cache markers on disconnect so the list does not show stale states.
        Audio128233.clearCacheState(this.player);
        Audio128233.updatePlaylistUi();
    }
}
