/*
 * Shows a long toast on the activity for the ringtone service's result: a success message for the
 * set broadcast and a failure message for its error broadcast. Any other action is ignored.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** Handles SetRingtoneService broadcasts */
public class Audio128249$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio128249 activity;

	public Audio128249$SetRingtoneReceiver(Audio128249 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET".equals(action)) {
			Toast.makeText(activity, R.string.sound_set, Toast.LENGTH_LONG).show();
		} else if ("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR".equals(action)) {
			Toast.makeText(activity, R.string.unable_to_set_sound, Toast.LENGTH_LONG).show();
		}
	}
}
