/*
 * Reads one value from the app's default shared preferences and maps it to a PlayerType by
 * constant name. Whatever writes "player_type" must store a PlayerType name for it to take effect.
 */
package com.zenvolor.kicau.burung.kenari.mania;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player settings the screens read when they start.
 */
public final class PodcastPreferences {
    private static final String PLAYER_TYPE = "player_type";

    private PodcastPreferences() {
    }

    /**
     * The stored player type, or STREAM when none or an unknown name is stored.
     */
    public static PlayerType getPlayerType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is STREAM's name, so a missing key goes through valueOf just as a stored one
        // does.
        String name = preferences.getString(PLAYER_TYPE, PlayerType.STREAM.name());
        try {
            return PlayerType.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return PlayerType.STREAM;
        }
    }
}
