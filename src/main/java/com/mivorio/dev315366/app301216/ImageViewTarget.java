/*
 * Sets a delivered drawable on an ImageView only if the view's tag is still the Integer given at
 * construction, so a view reused for another icon ignores stale results. The tag is cleared on
 * success, so a later delivery for the same view is ignored; the view is held through a soft
 * reference.
 */
package com.mivorio.dev315366.app301216;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {
    private final SoftReference viewRef;
    private final int expectedTag;

    public ImageViewTarget(ImageView imageView, int tag) {
        viewRef = new SoftReference(imageView);
        expectedTag = tag;
    }

    @Override
    public final void onDrawable(Drawable drawable) {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            Object imageTag = imageView.getTag();
            if (imageTag != null && (imageTag instanceof Integer) && ((Integer) imageTag).intValue() == expectedTag) {
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
