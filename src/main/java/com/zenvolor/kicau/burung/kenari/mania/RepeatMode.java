package com.zenvolor.kicau.burung.kenari.mania;

/**
 * What happens at the end of a track or of the list. The screens store it by name under
 * "REPEAT_MODE".
 */
enum RepeatMode {
    /** The list plays once and stops after its last track. */
    OFF,
    /** A finished track starts again; a manual move still goes to the next track. */
    ONE_TRACK,
    /** After the last track the list starts again from its first. */
    ALL_TRACKS
}
