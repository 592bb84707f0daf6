/*
 * Renders each message group as one card. The group's first message becomes a big image with a
 * title, and each later message becomes a clickable text row with a thumbnail on its right. Thin
 * dividers separate those text rows. Each bind clears the text list and creates fresh TextViews,
 * so a recycled card keeps no rows from an earlier group. Taps on the image or on a text row go to
 * AppNavigator.handleNativeAction with that message's actionType and target.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.WeeklyPublicationMsgItem;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.json.ItemMessage;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class MessageListAdapter extends BaseListAdapter {

	public MessageListAdapter(Context context, ArrayList<?> list) {
		super(context, list);
	}

	private View createDividerView() {
		View view = new View(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(getColor(R.color.text_grey5));
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeeklyPublicationMsgItem itemView;
		if (convertView == null) {
			itemView = new WeeklyPublicationMsgItem(context);
		} else {
			itemView = (WeeklyPublicationMsgItem) convertView;
		}

		final ItemMessage.GroupMsg group = (ItemMessage.GroupMsg) list.get(position);
		itemView.timeText.setText(group.date);
		// The text list is rebuilt on every bind, but the title and big image are overwritten only
		// when the group has at least one message.
		itemView.textListLayout.removeAllViews();

		for (int i = 0; i < group.msgs.size(); i++) {
			if (i == 0) {
				itemView.titleText.setText(group.msgs.get(i).title);
				ImageLoader.getInstance().displayImage(
						ApiConfig.resolveImageUrl(group.msgs.get(i).image,
								true), itemView.itemImage,
						ImageOptions.getInstance().msgBigOptions);
				itemView.itemImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any exception from the action is caught, so the tap then does nothing.
						try {
							AppNavigator.handleNativeAction(context,
									group.msgs.get(0).actionType,
									group.msgs.get(0).target, requestQueue);
						} catch (Exception e) {
						}
					}
				});
			} else {
				final TextView textView = new TextView(context);
				// Row height is screen width / 5.54: on a 1080-pixel-wide screen that is 194
				// pixels.
				LayoutParams textParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, (int) (DeviceUtils
								.getScreenWidth() / 5.54));
				textView.setLayoutParams(textParams);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView.setTextColor(getColor(android.R.color.black));
				textView.setMaxLines(2);
				textView.setEllipsize(TruncateAt.MARQUEE);
				textView.setText(group.msgs.get(i).desc);
				textView.setGravity(Gravity.CENTER_VERTICAL);

				// Copied into a final local so each listener acts on its own message.
				final int index = i;
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppNavigator.handleNativeAction(context,
								group.msgs.get(index).actionType,
								group.msgs.get(index).target, requestQueue);
					}
				});

				// The placeholder is set first, with bounds of screen width / 7.2 (150 pixels at
				// width 1080). It stays if loading fails or is cancelled.
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.img_def_msg_small);
				drawable.setBounds(
						0,
						0,
						(int) (DeviceUtils.getScreenWidth() / 7.2),
						(int) (DeviceUtils.getScreenWidth() / 7.2));
				textView.setCompoundDrawables(null, null, drawable, null);

				// Once loading completes, the loaded bitmap replaces the placeholder on the same
				// TextView with the same bounds.
				ImageLoader.getInstance().loadImage(
						ApiConfig.resolveImageUrl(group.msgs.get(i).image,
								true), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Drawable drawable = new BitmapDrawable(
										loadedImage);
								drawable.setBounds(
										0,
										0,
										(int) (DeviceUtils.getScreenWidth() / 7.2),
										(int) (DeviceUtils.getScreenWidth() / 7.2));
								textView.setCompoundDrawables(null, null,
										drawable, null);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

				itemView.textListLayout.addView(textView);
				// No divider follows the last message, so 3 messages give 2 text rows and 1
				// divider.
				if (i < group.msgs.size() - 1) {
					itemView.textListLayout.addView(createDividerView());
				}
			}
		}

		return itemView;
	}

}
