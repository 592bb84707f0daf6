/*
 * Supplies square thumbnails for a review's images and loads them with Picasso under one shared
 * request tag. The images are either local file paths or server paths resolved through ApiConfig.
 * With showAddItem set, one extra trailing cell shows the image-picker button until five images
 * are present; after that the cell is hidden. Each getView inflates a new ImageView instead of
 * reusing convertView, then sizes it to 21% of the DeviceUtils screen width.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ReviewUploadAdapter extends BaseListAdapter {
	/**
	 * showAddItem switches between a layout with a trailing add cell and one without.
	 * useLocalFiles is consulted only when showAddItem is off, to choose between file paths and
	 * server paths.
	 */
	private boolean useLocalFiles = false, showAddItem;
	final int itemSize;

	public ReviewUploadAdapter(Context context, ArrayList<?> list) {
		super(context, list);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = wm.getDefaultDisplay().getWidth();
		}
		// One third of the window width; a 1080 px wide screen gives 360.
		this.itemSize = screenWidth / 3;
	}

	public void setShowAddItem(boolean showAddItem) {
		this.showAddItem = showAddItem;
	}

	public void setUseLocalFiles(boolean useLocalFiles) {
		this.useLocalFiles = useLocalFiles;
	}

	@Override
	public int getCount() {
		int count = 0;
		// The add cell adds one to the count, and a null list yields zero either way. Example:
		// three paths with showAddItem on give four cells.
		if (showAddItem) {
			if (list != null) {
				count = list.size() + 1;
			}
		} else {
			if (list != null) {
				count = list.size();
			}
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.item_review_uploading_image, parent, false);
		// Example: a screen width of 1080 gives 1080 × 0.21 = 226.8, truncated to 226.
		int widthPixels = (int) (DeviceUtils.getScreenWidth() * 0.21f);
		// 设置正方形
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = widthPixels;
		layoutParams.height = widthPixels;
		view.setLayoutParams(layoutParams);
		if (showAddItem) {
			// Checked first so the trailing cell is hidden once five or more images exist.
			// Otherwise that cell, or any position when the list is empty, shows the picker image.
			// Example: with 5 paths position 5 is hidden; with 2 paths position 2 shows the
			// picker.
			if (position == list.size() && list.size() >= 5) {
				view.setVisibility(View.GONE);
			} else if (position == list.size() || list.size() == 0) {
				view.setImageResource(R.drawable.img_select_review_image);
			} else {
				String filePath = (String) list.get(position);
				File file = new File(filePath);
				if (file.exists()) {
					// The shared tag lets all of these thumbnail requests be paused, resumed or
					// cancelled together through Picasso.
					Picasso.with(context).load(file)
							.placeholder(R.drawable.default_img_knife)
							.tag("me.nereo.multi_image_selector.MultiImageSelectorFragment")
							.resize(widthPixels, widthPixels).centerCrop()
							.into(view);
				} else {
					// A path whose file does not exist shows the error image instead of starting a
					// load.
					view.setImageResource(R.drawable.img_default_error);
				}
			}

		} else {
			if (useLocalFiles) {
				String filePath = (String) list.get(position);
				File file = new File(filePath);
				if (file.exists()) {
					Picasso.with(context).load(file)
							.placeholder(R.drawable.default_img_knife)
							.tag("me.nereo.multi_image_selector.MultiImageSelectorFragment")
							.resize(widthPixels, widthPixels).centerCrop()
							.into(view);
				} else {
					view.setImageResource(R.drawable.img_default_error);
				}
			} else {
				// Remote images are resized to 150 dp square rather than the cell's width; an
				// empty resolved URL shows the error image without a request.
				String url = ApiConfig.resolveImageUrl(
						(String) list.get(position), true);
				if (TextUtils.isEmpty(url)) {
					view.setImageResource(R.drawable.img_default_error);
				} else {
					Picasso.with(context).load(url)
							.placeholder(R.drawable.default_img_knife)
							.tag("me.nereo.multi_image_selector.MultiImageSelectorFragment")
							.resize(UiUtils.dpToPx(150), UiUtils.dpToPx(150))
							.centerCrop().into(view);
				}
			}
		}

		return view;
	}

}
