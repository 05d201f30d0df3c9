/*
 * Receives the cache service's broadcasts once onStart registers it; onReceive only calls
 * Audio128250.debugCache and reads no activity state.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128250$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio128250 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio128250.debugCache();
    }
}
