/*
 * Shows a list of image URL strings as ViewPager pages, each loaded through Universal Image Loader
 * with the detail options. Tapping any page opens a preview of the whole list, starting at that
 * page's position.
 */
package com.brabera.zaishengzhan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> imageUrls;

	public ImagePagerAdapter(ArrayList<String> imageUrls, Context context) {
		this.imageUrls = imageUrls;
		this.context = context;
	}

	@SuppressLint("HandlerLeak")
	private ImageView createImageView(String iamgeURL, final int position) {
		final ImageView view = new ImageView(context);
		// Height is screen width divided by 1.2; for example 1080 gives 900.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceUtils.getScreenWidth() / 1.2)));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The URL is stored as the view's tag.
		view.setTag(iamgeURL);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.previewImagesAtPosition(context, imageUrls, position);
			}
		});
		ImageLoader.getInstance().displayImage(iamgeURL, view,
				ImageOptions.getInstance().detailSampleOptions);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return imageUrls != null ? imageUrls.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = null;
		// Any exception while building or adding the page is swallowed, and null is returned as
		// the page object; for example, an out-of-range position gives a null page instead of a
		// crash.
		try {
			view = createImageView(imageUrls.get(position), position);
			container.addView(view);
		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
