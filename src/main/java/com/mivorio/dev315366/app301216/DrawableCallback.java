/*
 * Receives the drawable that IconLoaderTask produces for an IconRequest.
 */
package com.mivorio.dev315366.app301216;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawable(Drawable drawable);
}
