package com.zenvolor.kicau.burung.kenari.mania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and linked
 * back to the activity. Each result is shown as a toast.
 */
public class Audio128251$SetRingtoneReceiver extends BroadcastReceiver
{

    public Audio128251$SetRingtoneReceiver(Audio128251 audio128251)
    {
        super();
        activity = audio128251;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.RINGTONE_SET".equals(action))
            Toast.makeText(activity, R.string.sound_set, Toast.LENGTH_LONG).show();
        else if ("com.zenvolor.kicau.burung.kenari.mania.SetRingtoneService.ERROR".equals(action))
            Toast.makeText(activity, R.string.unable_to_set_sound, Toast.LENGTH_LONG).show();
    }

    final Audio128251 activity;
}
