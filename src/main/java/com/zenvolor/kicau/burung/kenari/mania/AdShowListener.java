package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Told about an ad that a network shows. The app shows no ads (every network is a stand-in whose
 * showIn returns false), so nothing calls it and it has no members.
 */
interface AdShowListener {
}
