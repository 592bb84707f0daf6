package com.brabera.zaishengzhan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class BitmapLoader {

    /** The bitmap FileUtils.saveBitmap stored as fileName in dir, or null when there is none. */
    public static Bitmap load(String dir, String fileName) {
        // The ".img" suffix is added here, so callers pass the bare name; an unreadable file also
        // gives null.
        return BitmapFactory.decodeFile(new File(dir, fileName + ".img").getPath());
    }

    /**
     * Drops the view's image so its bitmap can be collected. The bitmap is not recycled, since
     * the image loader's cache may still hand it out.
     */
    public static void releaseImage(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
