package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabera.zaishengzhan.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of picked photo files. While editable and below maxCount it ends with an add cell, which
 * sits at position size().
 */
public class ImageGridAdapter extends BaseListAdapter {
	private boolean editable = false;
	/**
	 * Starts at 0, so until it is set there is no add cell.
	 */
	private int maxCount;

	public ImageGridAdapter(Context context, ArrayList<?> paths) {
		super(context, paths);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public int getCount() {
		// With maxCount 9: three photos give 4 cells, nine give 9 and no add cell.
		return dataList.size() + (editable && dataList.size() < maxCount ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell each call, so a pending image load never lands on a recycled add cell.
		ImageView view = (ImageView) inflater.inflate(R.layout.item_review_uploading_image, parent, false);
		// Only the extra cell from getCount reaches this index.
		if (position == dataList.size()) {
			view.setImageResource(R.drawable.img_select_review_image);
		} else {
			// Every item other than the add cell is a file path string.
			Picasso.with(context).load(new File((String) dataList.get(position)))
					.placeholder(R.drawable.default_img_knife).fit().centerCrop().into(view);
		}
		return view;
	}
}
