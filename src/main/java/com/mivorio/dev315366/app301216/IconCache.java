/*
 * Stores icon drawables by integer icon id; IconLoaderTask checks it, reads from it and fills it.
 */
package com.mivorio.dev315366.app301216;

import android.graphics.drawable.Drawable;

public interface IconCache {

    Drawable getIcon(int iconId);

    void putIcon(int iconId, Drawable icon);

    boolean hasIcon(int iconId);
}
