package com.mivorio.dev315366.app301216;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

@SuppressWarnings("unused") public final class BitmapLoader
{
    // Maximum texture size; 0 falls back to 1024.
    static int maxTextureWidth= 0;
    static int maxTextureHeight= 0;

    /**
     * Returns the smallest power of two that fits the image within the requested size, capped by
     * the texture limit. A 3000x2000 image with a 1024 limit gives 4 (750x500), because 2 still
     * leaves 1500 too wide.
     */
    private static int calculateSampleSize(final BitmapFactory.Options options, final int width,
            final int height)
    {
        // Raw dimensions
        final int imgHeight= options.outHeight;
        final int imgWidth= options.outWidth;
        int radio= BitmapLoader.maxTextureWidth > 0? BitmapLoader.maxTextureWidth : 1024;
        int maxWidth= width > radio? radio : width;
        radio= BitmapLoader.maxTextureHeight > 0? BitmapLoader.maxTextureHeight : 1024;
        int maxHeight= height > radio? radio : height;

        // Halve the image until it fits the maximum size
        int sampleSize= 1;

        if (imgHeight > maxHeight || imgWidth > maxWidth)
        {
            // Integer division, so 1025 / 2 = 512 counts as fitting.
            while ((imgHeight / sampleSize) > maxHeight || (imgWidth / sampleSize) > maxWidth)
            {
                    sampleSize*= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Load safe bitmap into given ImageView: loadScaledBitmap
     *
     * Query the bitmap size and calculate a simple sample based scale ideal for a given maximum
     * display size.
     */
    public static void loadScaledBitmap(final ImageView imageView, final Resources res, final int resId)
    {
        if (imageView != null)
        {
            final BitmapFactory.Options options= new BitmapFactory.Options();
            // The first pass reads only the dimensions, with no pixel allocation.
            options.inJustDecodeBounds= true;
            BitmapFactory.decodeResource(res, resId, options);

            // Calculate inSampleSize
            options.inSampleSize= BitmapLoader.calculateSampleSize(options, 1024, 1024);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds= false;
            final Bitmap bitmap= BitmapFactory.decodeResource(res, resId, options);
            // If decoding fails, the view keeps its previous image.
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        }
    }
}
