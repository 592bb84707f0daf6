/*
 * Binds Review entries into NewReviewItem rows, or shows a single placeholder row when
 * showPlaceholder is set. A real row shows avatar, name, phone, comment, date, a level badge, and
 * a review grade with matching text colour and icon. It also shows an optional reply with a styled
 * prefix and a grid of review images. Each image grid gets its own ReviewImageAdapter. Tapping an
 * image opens a preview of that review's images at the tapped index through AppNavigator.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.NewReviewItem;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReviewListAdapter extends BaseListAdapter {
	/**
	 * When true, getCount reports exactly one row and getView shows only the empty tip, never
	 * indexing the list.
	 */
	private boolean showPlaceholder;

	public ReviewListAdapter(Context context, ArrayList<?> list) {
		super(context, list);
	}

	public void setShowPlaceholder(boolean showPlaceholder) {
		this.showPlaceholder = showPlaceholder;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows unless the placeholder is on. Example: with the
		// placeholder off and 4 reviews the count is 4; with it on the count is 1 whatever the
		// list holds.
		return showPlaceholder ? 1 : (list == null ? 0 : list.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewReviewItem view = null;
		if (convertView == null) {
			view = new NewReviewItem(context);
		} else {
			view = (NewReviewItem) convertView;
		}

		if (showPlaceholder) {
			view.emptyTipText.setVisibility(View.VISIBLE);
			view.reviewContainer.setVisibility(View.GONE);
		} else {
			view.emptyTipText.setVisibility(View.GONE);
			view.reviewContainer.setVisibility(View.VISIBLE);

			// The divider is hidden on the first row only, so lines separate reviews without one
			// above the first.
			if (position == 0) {
				view.lineView.setVisibility(View.GONE);
			} else {
				view.lineView.setVisibility(View.VISIBLE);
			}
			final Review review = (Review) list.get(position);

			ImageLoader.getInstance().displayImage(
					ApiConfig.resolveImageUrl(review.photo, true), view.userIconImage,
					ImageOptions.getInstance().userIconLargeOptions);
			view.userNameText.setText(review.username);
			// When the username equals the phone, the name is hidden so the same text is not shown
			// twice. This comparison requires a non-null username.
			if (review.username.equals(review.phone)) {
				view.userNameText.setVisibility(View.GONE);
			} else {
				view.userNameText.setVisibility(View.VISIBLE);
			}

			view.userPhoneText.setText(review.phone);
			if (!TextUtils.isEmpty(review.comments)) {
				view.userCommentsText.setVisibility(View.VISIBLE);
				view.userCommentsText.setText(review.comments);
			} else {
				view.userCommentsText.setVisibility(View.GONE);
			}
			view.userCommentsDateText.setText(review.date);

			// Levels map to badges: 0 or below and any value above 8 get icon_vip, 1 to 5 get
			// icon_vip2, 6 and 8 get icon_vip3, 7 gets icon_vip4. Example: level 8 shows
			// icon_vip3.
			if (review.level <= 0) {
				view.userLevelImage.setImageResource(R.drawable.icon_vip);
			} else if (review.level < 6) {
				view.userLevelImage.setImageResource(R.drawable.icon_vip2);
			} else if (review.level == 6 || review.level == 8) {
				view.userLevelImage.setImageResource(R.drawable.icon_vip3);
			} else if (review.level == 7) {
				view.userLevelImage.setImageResource(R.drawable.icon_vip4);
			} else {
				view.userLevelImage.setImageResource(R.drawable.icon_vip);
			}

			// Only types 0, 1 and 2 are handled. Any other value leaves the grade text, colour and
			// icon as the recycled row last had them.
			if (review.review_type == 0) {
				view.reviewLevelText.setText(getString(R.string.review_like_good));
				view.reviewLevelText.setTextColor(getColor(R.color.review_like_good));
				view.reviewLevelIcon.setImageResource(R.drawable.icon_review_good_gesture);
			} else if (review.review_type == 1) {
				view.reviewLevelText.setText(getString(R.string.review_like_normal));
				view.reviewLevelText.setTextColor(getColor(R.color.review_like_normal));
				view.reviewLevelIcon.setImageResource(R.drawable.icon_review_normal_gesture);
			} else if (review.review_type == 2) {
				view.reviewLevelText.setText(getString(R.string.review_like_bad));
				view.reviewLevelText.setTextColor(getColor(R.color.review_like_bad));
				view.reviewLevelIcon.setImageResource(R.drawable.icon_review_bad_gesture);
			}

			if (!TextUtils.isEmpty(review.reply_content)) {
				view.replyText.setVisibility(View.VISIBLE);
				SpannableString ssb = new SpannableString(
						getString(R.string.review_reply_content)
								+ review.reply_content);
				// The style covers the first five characters of the combined text, where the
				// review_reply_content prefix sits. Characters after those five keep the view's
				// default style.
				ssb.setSpan(
						new TextAppearanceSpan(context,
								R.style.zaishengxia_text4), 0, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				view.replyText.setText(ssb);
			} else {
				view.replyText.setVisibility(View.GONE);
			}

			if (review.images != null && review.images.size() > 0) {
				view.reviewImageGrid.setVisibility(View.VISIBLE);
				// A new ReviewImageAdapter is created on each bind because the grid is recycled
				// with the row and must show this review's images.
				ReviewImageAdapter reviewImageAdapter = new ReviewImageAdapter(
						context, review.images);
				view.reviewImageGrid.setAdapter(reviewImageAdapter);

				view.reviewImageGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// This position is the tapped image's index in review.images and
								// hides the row position, so the preview starts at that image.
								AppNavigator.previewImagesAtPosition(context,
										review.images, position);
							}
						});
			} else {
				view.reviewImageGrid.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
