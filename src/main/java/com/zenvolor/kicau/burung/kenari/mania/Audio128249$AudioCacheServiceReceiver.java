/*
 * Receives the cache service's broadcasts after the activity registers it in onStart and sets its
 * activity field.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles AudioCacheService broadcasts */
public class Audio128249$AudioCacheServiceReceiver extends BroadcastReceiver
    {
    Audio128249 activity;

    @Override
    public void onReceive(Context context, Intent intent)
        {

        }
    }
