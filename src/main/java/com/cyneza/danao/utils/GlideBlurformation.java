/*
 * Plugs a fixed blur into Glide's loading pipeline. transform hands each bitmap and its target
 * size to BlurBitmapUtil. equals, hashCode and updateDiskCacheKey all derive from the one ID
 * string, so the memory and disk cache keys match for any instance.
 */
package com.cyneza.danao.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs the loaded image with BlurBitmapUtil (radius 25, the maximum).
 * All instances are equal, so Glide caches one blurred result per image.
 */
public class GlideBlurformation extends BitmapTransformation {
    private static final String ID = "com.cyneza.danao.utils.GlideBlurformation";
    private final Context context;

    public GlideBlurformation(Context context) {
        // Keeps the application context rather than the one passed, so an Activity given here is
        // not held by the transformation.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return BlurBitmapUtil.instance().blurBitmap(context, toTransform, 25, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk cache key is only the ID's bytes in Glide's CHARSET; changing ID makes earlier
        // blurred files on disk unreachable.
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
