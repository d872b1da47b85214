/*
 * Passes a cached icon to a request's callback when the IconLoader's handler runs it; the drawable
 * is read from the cache again at that moment, so an entry that is gone by then means no callback.
 */
package com.mivorio.dev315366.app301216;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
    final IconLoaderTask loaderTask;
    final IconRequest request;

    CachedDelivery(IconLoaderTask loaderTask, IconRequest request) {
        this.loaderTask = loaderTask;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            Drawable drawable = this.loaderTask.owner.iconCache.getIcon(this.request.iconId);
            if (drawable != null) {
                this.request.callback.onDrawable(drawable);
            }
        }
    }
}
