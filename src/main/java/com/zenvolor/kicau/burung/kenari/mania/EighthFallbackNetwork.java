package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Stand-in for an ad network (slot 8 of AdFallbackManager's chain): no ad SDK is built in and it
 * never shows an ad; StandInNetwork answers every query with no.
 */
public final class EighthFallbackNetwork extends StandInNetwork {
}
