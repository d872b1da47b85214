/*
 * Drains the IconLoader's pending requests one at a time and holds this task's lock for the whole
 * pass. When a request's icon is cached, a CachedDelivery is posted to the loader's handler.
 * Otherwise the drawable at index iconId of the typed array is read, stored in the cache and
 * posted in a DrawableDelivery. If the typed array has been collected, it is obtained again from
 * the context.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
    final IconLoader owner;
    IconLoaderTask(IconLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (this) {
            while (this.owner.pendingRequests.size() > 0) {
                // Requests are removed from the front, so they are served in the order they were
                // queued.
                IconRequest request = (IconRequest) this.owner.pendingRequests.remove(0);
                if (request != null) {
                    if (this.owner.iconCache.hasIcon(request.iconId)) {
                        // A cache that reports the id but returns no drawable falls through to
                        // loading from the array again.
                        if (this.owner.iconCache.getIcon(request.iconId) != null) {
                            this.owner.handler.post(new CachedDelivery(this, request));
                            continue;
                        }
                    }
                    Context context = null;
                    if (this.owner.contextRef != null) {
                        context = (Context) this.owner.contextRef.get();
                    }

                    TypedArray iconArray = null;
                    if (this.owner.iconArrayRef != null) {
                        iconArray = (TypedArray) this.owner.iconArrayRef.get();
                    }

                    // The typed array is only weakly held; if it has been collected and a context
                    // is still alive, a new one is obtained from the context's resources.
                    if ((iconArray == null) && (context != null)) {
                        this.owner.reloadIconArray(context.getResources());
                        if (this.owner.iconArrayRef != null) {
                            iconArray = (TypedArray) this.owner.iconArrayRef.get();
                        }
                    }

                    // The id must be a valid index into the typed array and below 16777215; if a
                    // check fails or the context is gone, the request is dropped with no callback.
                    if ((context != null) && (iconArray != null) && (request != null) && (request.iconId >= 0) && (request.iconId < 16777215) && (request.iconId < iconArray.length())) {
                        try {
                            Drawable icon = iconArray.getDrawable(request.iconId);
                            // A NotFoundException or a null drawable also drops the request
                            // without a callback.
                            if (icon != null) {
                                this.owner.iconCache.putIcon(request.iconId, icon);
                                this.owner.handler.post(new DrawableDelivery(this, request, icon));
                            }
                        } catch (Resources.NotFoundException ignored) {
                        }
                    }
                }
            }
        }
    }
}
