/*
 * Holds the owning activity for cache service broadcasts, but ignores every broadcast it receives.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio128235$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio128235 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no update here.
	}

}
