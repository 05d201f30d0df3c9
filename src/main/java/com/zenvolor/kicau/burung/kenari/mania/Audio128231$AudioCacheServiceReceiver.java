/*
 * Broadcast receiver for cache service events; onStart sets activity after constructing it, and
 * onReceive takes no action.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128231$AudioCacheServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	Audio128231 activity;
}
