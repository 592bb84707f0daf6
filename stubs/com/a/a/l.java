// Stand-in for the app's obfuscated image loader (Glide 3.x shipped as com.a.a.*; the obfuscated names
// exist in no package). l.a/l.c(context).a(url)[.d(placeholder)][.e(w, h)][.a(transform)].a(imageView)
// hands the load on to universal-image-loader; size and transform (a UIL BitmapProcessor) are applied
// as its post-processor.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class l {
    private static final Requests REQUESTS = new Requests();

    public static Requests a(Context context) {
        return REQUESTS;
    }

    public static Requests c(Context context) {
        return REQUESTS;
    }

    public static class Requests {
        public Request a(String url) {
            return new Request(url);
        }
    }

    public static class Request implements BitmapProcessor {
        private final String url;
        private int placeholder;
        private int width;
        private int height;
        private BitmapProcessor transform;

        Request(String url) {
            this.url = url;
        }

        /** Placeholder while loading and on failure. */
        public Request d(int placeholderRes) {
            placeholder = placeholderRes;
            return this;
        }

        /** Size of the shown bitmap (centre-cropped). */
        public Request e(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Request a(BitmapProcessor transform) {
            this.transform = transform;
            return this;
        }

        public void a(ImageView view) {
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .showStubImage(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
            if (width > 0 || transform != null) {
                options.postProcessor(this);
            }
            ImageLoader.getInstance().displayImage(url, view, options.build());
        }

        @Override
        public Bitmap process(Bitmap bitmap) {
            if (width > 0 && height > 0) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            }
            return transform != null ? transform.process(bitmap) : bitmap;
        }
    }
}
