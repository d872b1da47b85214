/*
 * Holds the shared state for loading icons from the typed array activity_000_icons. That state is
 * a queue of pending IconRequests, the icon cache, a handler for deliveries, and weak references
 * to the context and the typed array. IconLoaderTask drains the queue, and loaderThread is built
 * around it. recycleIconArray and reloadIconArray release the typed array and obtain it again.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    /**
     * Created on the thread that builds the loader, so that thread needs a Looper; CachedDelivery
     * and DrawableDelivery run there.
     */
    final Handler handler = new Handler();
    final IconLoaderTask loaderTask = new IconLoaderTask(this);
    final IconCache iconCache;
    final ArrayList pendingRequests;
    WeakReference contextRef = null;
    /**
     * Held weakly, so the array may be collected; IconLoaderTask then obtains it again through
     * reloadIconArray.
     */
    WeakReference iconArrayRef = null;
    private int iconArrayId = 0;
    Thread loaderThread = new Thread(loaderTask);

    IconLoader(IconCache cache, Context context) {
        iconCache = cache;
        pendingRequests = new ArrayList();
        iconArrayId = R.array.activity_000_icons;
        contextRef = new WeakReference<>(context);
        Resources res = context.getResources();
        if (res != null) {
            iconArrayRef = new WeakReference<>(res.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    public final void recycleIconArray() {
        if (iconArrayRef != null) {
            TypedArray iconArray = (TypedArray) iconArrayRef.get();
            if (iconArray != null) {
                iconArray.recycle();
            }
        }
    }

    /**
     * The current array is recycled before a new one is obtained for the same resource id.
     */
    public final void reloadIconArray(Resources resources) {
        recycleIconArray();
        if (resources != null) {
            iconArrayRef = new WeakReference<>(resources.obtainTypedArray(iconArrayId));
        }
    }
}
