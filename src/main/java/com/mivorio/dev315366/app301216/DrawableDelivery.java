/*
 * Passes a freshly loaded drawable to a request's callback when the IconLoader's handler runs it;
 * it carries the drawable itself, so the cache is not consulted, and a null callback is skipped.
 */
package com.mivorio.dev315366.app301216;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final Drawable drawable;
    final IconLoaderTask loaderTask;
    final IconRequest request;

    DrawableDelivery(IconLoaderTask loaderTask, IconRequest request, Drawable drawable) {
        this.loaderTask = loaderTask;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawable(this.drawable);
        }
    }
}
