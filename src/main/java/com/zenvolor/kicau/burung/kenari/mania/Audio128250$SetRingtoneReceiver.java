/*
 * Shows SetRingtoneService's outcome on the activity: a long unable_to_set_sound toast on ERROR
 * and a short sound_set toast on RINGTONE_SET.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Registered for RINGTONE_SET and ERROR from SetRingtoneService between onStart and onStop.
 * onReceive shows the result as a toast.
 */
public class Audio128250$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio128250 activity;

    public Audio128250$SetRingtoneReceiver(Audio128250 audio128250) {
        this.activity = audio128250;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The negated RINGTONE_SET test is implied by the ERROR match, so this branch is simply
        // action equals ERROR; any other action shows nothing.
        if (!"com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET".equals(action)
                && "com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR".equals(action)) {
            Toast.makeText(activity, R.string.unable_to_set_sound, Toast.LENGTH_LONG).show();
        } else if ("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET".equals(action)) {
            Toast.makeText(activity, R.string.sound_set, Toast.LENGTH_SHORT).show();
        }
    }
}
