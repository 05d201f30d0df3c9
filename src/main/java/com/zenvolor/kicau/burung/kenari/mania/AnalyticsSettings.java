/*
 * Always reports false, so any analytics step gated on isEnabled is skipped.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Whether usage analytics are on. The app ships no analytics library, so they are off.
 */
final class AnalyticsSettings {
    static boolean isEnabled() {
        return false;
    }
}
