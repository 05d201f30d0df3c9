package com.zenvolor.kicau.burung.kenari.mania;

import android.graphics.Color;

/**
 * Parses the colour strings the screens give their views.
 */
final class ColorParser {

    private ColorParser() {
    }

    /**
     * "#RRGGBB" or "#AARRGGBB" (or a colour name Android knows) as a colour int.
     * @throws IllegalArgumentException for a string that names no colour
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
