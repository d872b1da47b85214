/*
 * Implements IconCache on top of a bitmap LRU cache keyed by the icon id written as a decimal
 * string. Icons are stored as bitmaps, and each read wraps the bitmap in a new BitmapDrawable
 * built with the context's resources. Once the weakly held context is gone, getIcon returns null
 * even for cached ids, while hasIcon still reports them.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final Drawable getIcon(int iconId) {
        Drawable drawable = null;
        // Keys are decimal strings, so icon id 42 is looked up as "42", the same key putIcon and
        // hasIcon use.
        Bitmap bitmap = lruCache.get(Integer.toString(iconId));
        Resources resources = null;
        Context context;
        if (contextRef != null) {
            context = (Context) contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        if (!(bitmap == null || resources == null)) {
            drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    @Override
    public final void putIcon(int iconId, Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable that is not a BitmapDrawable is drawn onto a new ARGB_8888 bitmap at its
            // intrinsic size; a width or height of zero or less becomes 1, so the bitmap is at
            // least 1x1.
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(iconId), bitmap);
        }
    }

    @Override
    public final boolean hasIcon(int iconId) {
        return lruCache.get(Integer.toString(iconId)) != null;
    }


}
