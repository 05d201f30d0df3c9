/*
 * Stored by name, so renaming a constant changes what stored values read back as.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The order a playlist plays in. The screens store it by name under "PLAYLIST_MODE".
 */
enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
