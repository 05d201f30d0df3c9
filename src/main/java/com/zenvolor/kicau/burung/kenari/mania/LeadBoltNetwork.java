package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Stand-in for the LeadBolt network (slot 7 of AdFallbackManager's chain): no ad SDK is built in and it
 * never shows an ad; StandInNetwork answers every query with no.
 */
public final class LeadBoltNetwork extends StandInNetwork {
}
