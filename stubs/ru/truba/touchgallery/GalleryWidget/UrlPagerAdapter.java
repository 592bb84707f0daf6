// Stand-in for TouchGallery's UrlPagerAdapter (not served by any registry): pages of images loaded
// from urls through universal-image-loader.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    protected void show(ImageView view, String url) {
        ImageLoader.getInstance().displayImage(url, view);
    }
}
