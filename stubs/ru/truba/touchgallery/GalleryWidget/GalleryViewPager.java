// Stand-in for TouchGallery's GalleryViewPager (not served by any registry): a plain ViewPager,
// without the pinch zoom.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Only the layout-inflation constructor exists here, unlike TouchGallery's, which also takes a
 * Context alone.
 */
public class GalleryViewPager extends ViewPager {
    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
