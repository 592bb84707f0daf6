/*
 * Rounds the corners of a Glide-loaded bitmap by painting the source through a clamped
 * BitmapShader into a rounded rectangle of its own size, so pixels outside the corners stay
 * transparent.
 */
package com.brabera.zaishengzhan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角图片: rounds the corners of a loaded bitmap by radiusPx. It is a Glide
 * transformation, applied after the bitmap is sized.
 */
public class RoundedCornerTransform extends BitmapTransformation {
    private final float radius;

    public RoundedCornerTransform(Context context, int radiusPx) {
        super(context);
        radius = radiusPx;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle spans the whole source, so the result keeps the source's size and both
        // corner radii equal radius.
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the id Glide puts in its cache key, so one image rounded with
        // different radii is cached separately.
        return "RoundedCornerTransform" + radius;
    }
}
