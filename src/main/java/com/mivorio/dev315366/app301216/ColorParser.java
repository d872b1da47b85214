/*
 * Turns colour strings into packed ARGB ints by deferring wholly to Android's Color.parseColor.
 */
package com.mivorio.dev315366.app301216;

import android.graphics.Color;

public final class ColorParser {
    /**
     * Parses "#rrggbb" or "#aarrggbb" (or a colour name); throws IllegalArgumentException otherwise.
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
