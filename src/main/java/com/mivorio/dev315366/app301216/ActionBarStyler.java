/*
 * Maps a screen kind to a style key by returning the kind unchanged; the context is not read.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;

/**
 * Gives the action bar style key of a kind of screen ("list"); the key is the kind's name.
 */
public final class ActionBarStyler {
    public String getStyle(Context context, String screenType) {
        return screenType;
    }
}
