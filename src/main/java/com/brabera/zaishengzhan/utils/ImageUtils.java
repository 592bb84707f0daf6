package com.brabera.zaishengzhan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /** Longest side, in pixels, of a bitmap decoded for upload. */
    private static final int MAX_DECODE_SIZE = 1280;
    /**
     * Bounded by entry count, not bytes, since sizeOf is not overridden: at most 20 bitmaps of any
     * size.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(20);

    /**
     * Returns the bitmap for url at once when it is in memory. Otherwise returns null and, on the
     * shared background thread, reads it from the disk cache folder cacheName or downloads and
     * stores it there; the handler then gets a message whose obj is the bitmap (null on failure).
     */
    public static Bitmap loadImage(Context context, String cacheName, final String url, final Handler handler) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            return cached;
        }
        // The disk file is named by url.hashCode(), under getDiskCacheDir and then cacheName.
        final File file = new File(new File(FileUtils.getDiskCacheDir(context), cacheName), String.valueOf(url.hashCode()));
        ThreadPools.getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // decodeFile gives null when the file is missing or unreadable, which falls
                // through to the download.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                // Downloads only on a disk miss, and writes to disk only a bitmap that was
                // downloaded.
                if (bitmap == null && (bitmap = HttpUtils.downloadBitmap(url)) != null) {
                    try {
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        // PNG is lossless, so the quality of 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (IOException e) {
                        DebugLog.logError("ImageUtils", "cache " + url + ": " + e);
                    }
                }
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
                // Sent on every path, with what 0; obj is null when both disk and network failed.
                handler.obtainMessage(0, bitmap).sendToTarget();
            }
        });
        // Null here means the answer comes later through the handler, not that loading failed.
        return null;
    }

    /** Decodes the image file at path, halved as often as needed to fit MAX_DECODE_SIZE. */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size into outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Integer division. For 4000x3000: 4000/1 and 4000/2 exceed 1280, 4000/4 = 1000 does not,
        // so inSampleSize is 4 and about 1000x750 is decoded.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A copy of bitmap in which every pixel of colour from (alpha ignored) takes colour to, keeping its alpha. */
    public static Bitmap replaceColor(Bitmap bitmap, int from, int to) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Only the low 24 bits (RGB) are compared, so the same colour matches at any alpha.
            if ((pixels[i] & 0xFFFFFF) == (from & 0xFFFFFF)) {
                pixels[i] = (pixels[i] & 0xFF000000) | (to & 0xFFFFFF);
            }
        }
        // The result is always ARGB_8888, whatever the source's config.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
