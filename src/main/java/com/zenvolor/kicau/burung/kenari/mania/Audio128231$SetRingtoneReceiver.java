/*
 * Shows a long toast with the outcome of a SetRingtoneService request started by setAsRingtone,
 * either success or error. The activity registers it in onStart and unregisters it in onStop;
 * other actions are ignored.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio128231$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio128231 activity;

	public Audio128231$SetRingtoneReceiver(Audio128231 activity) {
		super();
		this.activity = activity;
	}

	@Override public void onReceive( 
			Context context, 
			Intent intent ) {

		String action = intent.getAction();

		if ("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET".equals(action)) {
			Toast.makeText(activity, R.string.sound_set, Toast.LENGTH_LONG).show();
		} else if ( "com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR".equals(action)) {
			Toast.makeText(activity, R.string.unable_to_set_sound, Toast.LENGTH_LONG).show();
		}
	}
}
