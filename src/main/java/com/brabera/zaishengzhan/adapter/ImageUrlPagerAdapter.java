/*
 * Shows the inherited dataList, whose entries must be URL strings, as image pages that span the
 * full width and wrap their content height. A tap opens a preview of all the URLs when
 * previewEnabled is set. Otherwise it reports the page position to itemClickListener if one is
 * present.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageUrlPagerAdapter extends BannerCallbacks {

	public ImageUrlPagerAdapter(Context context, ArrayList<?> datas) {
		super(context, datas);
	}

	private ImageView createImageView(String url, final int position) {
		ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setTag(url);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview takes precedence, so the listener is not called while previewEnabled is
				// true.
				if(previewEnabled){
					AppNavigator.previewImagesAtPosition(context,(ArrayList<String>)dataList, position);
					return;
				}
				if(null!=itemClickListener) itemClickListener.onBannerClick(position);
			}
		});
		ImageLoader.getInstance().displayImage(url, view, 
				ImageOptions.getInstance().marketOptions);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { 
		// The cast expects the object returned by instantiateItem, which is always an ImageView
		// here.
		container.removeView((ImageView) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// An entry that is not a String throws ClassCastException here.
		ImageView imageView = createImageView((String)dataList.get(position), position);
		container.addView(imageView);
		return imageView;
	}

}
