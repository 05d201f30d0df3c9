/*
 * Broadcast receiver that onStart registers with the audio cache service's filter and links to the
 * activity through its field; onStop unregisters it.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128251$AudioCacheServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
    }

    Audio128251 activity;
}
