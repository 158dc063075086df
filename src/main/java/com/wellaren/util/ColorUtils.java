/*
 * Picks black or white for text and icons drawn on a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour that reads best on the given one: Color.BLACK on light colours, else Color.WHITE. */
    public static int getContrastColor(int color) {
        // Weighted brightness from 0 to 255. For #FFEB3B: (299·255 + 587·235 + 114·59) / 1000 =
        // 220, which is at least 128, so the result is Color.BLACK.
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
