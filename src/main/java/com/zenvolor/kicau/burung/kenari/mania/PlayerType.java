package com.zenvolor.kicau.burung.kenari.mania;

/**
 * How the screens play remote tracks. STREAM plays them straight from their address.
 */
enum PlayerType {
    STREAM
}
