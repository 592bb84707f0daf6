// Stand-in for TouchGallery's BasePagerAdapter (not served by any registry): one ImageView a page
// for a list of images; pages are rebuilt on notifyDataSetChanged, as images can be removed.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context context;
    protected final List<String> resources;

    public BasePagerAdapter(Context context, List<String> resources) {
        this.context = context;
        this.resources = resources;
    }

    /** Shows the image at the given url or path. */
    protected abstract void show(ImageView view, String resource);

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        // added first: the image loader sizes the view by the layout params the pager gives it
        container.addView(view);
        show(view, resources.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
