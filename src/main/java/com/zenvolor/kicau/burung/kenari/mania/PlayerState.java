package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The state of the playback service's player, kept with the playlist it plays.
 */
enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
