package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Neither RINGTONE_SET nor ERROR changes the activity.
 */
public class Audio128235$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio128235 activity;

	public Audio128235$SetRingtoneReceiver(Audio128235 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR".equals(action);
		}
	}
}
