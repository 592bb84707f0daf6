/*
 * Shows service reviews, one NewReviewItem per ServiceReviewItem, or a single placeholder row when
 * empty state is set. Each bind fills avatar, name, phone, text, date, member-level badge and
 * grade label, plus an optional styled reply and an image grid. Tapping a grid image opens a
 * preview at that image.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.item.NewReviewItem;
import com.brabera.zaishengzhan.data.json.ServiceReviewItem;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServiceReviewAdapter extends BaseListAdapter {

    public ServiceReviewAdapter(Context context, ArrayList<?> dataList) {
        super(context, dataList);
    }

    /**
     * When true, the list shows one tip row whatever dataList holds: getCount returns 1 and
     * getView never reads the data.
     */
    private boolean emptyState;

    public void setEmptyState(boolean emptyState) {
        this.emptyState = emptyState;
    }

    public int getCount() {
        if (emptyState) {
            return 1;
        } else {
            return dataList == null ? 0 : dataList.size();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NewReviewItem item;
        if (convertView == null)
            item = new NewReviewItem(context);
        else
            item = (NewReviewItem) convertView;
        if (emptyState) {
            item.emptyTipText.setVisibility(View.VISIBLE);
            item.reviewContainer.setVisibility(View.GONE);
        } else {
            item.emptyTipText.setVisibility(View.GONE);
            item.reviewContainer.setVisibility(View.VISIBLE);
            // The first row hides its divider line, so separators appear only between reviews.
            if(position == 0){
                item.lineView.setVisibility(View.GONE);
            }else{
                item.lineView.setVisibility(View.VISIBLE);
            }
            final ServiceReviewItem review = (ServiceReviewItem) dataList.get(position);
            ImageLoader.getInstance().displayImage(
                    ApiConfig.resolveImageUrl(review.photo, true),
                    item.userIconImage, ImageOptions.getInstance().userIconLargeOptions);
            item.userNameText.setText(review.nickname);
            // A nickname equal to the phone number is hidden, since the phone has its own view.
            // nickname must be non-null here.
            if(review.nickname.equals(review.phone)){
                item.userNameText.setVisibility(View.GONE);
            }else{
                item.userNameText.setVisibility(View.VISIBLE);
            }
            item.userPhoneText.setText(review.phone);
            if (!TextUtils.isEmpty(review.content_byte)) {
                item.userCommentsText.setVisibility(View.VISIBLE);
                item.userCommentsText.setText(review.content_byte);
            } else
                item.userCommentsText.setVisibility(View.GONE);
            item.userCommentsDateText.setText(review.createDateTime);
            // Level badge: 0 or below and above 8 use icon_vip, 1 to 5 use icon_vip2, 6 and 8 use
            // icon_vip3, and 7 uses icon_vip4. For example, level 8 gives icon_vip3 and level 9
            // gives icon_vip.
            if (review.level <= 0) {
                item.userLevelImage.setImageResource(R.drawable.icon_vip);
            } else if (review.level < 6) {
                item.userLevelImage.setImageResource(R.drawable.icon_vip2);
            } else if (review.level == 6 || review.level == 8) {
                item.userLevelImage.setImageResource(R.drawable.icon_vip3);
            } else if (review.level == 7) {
                item.userLevelImage.setImageResource(R.drawable.icon_vip4);
            } else {
                item.userLevelImage.setImageResource(R.drawable.icon_vip);
            }

            // Grades 1, 2 and 3 each set a matching text, text colour and gesture icon (good,
            // normal, bad).
            if (review.grade == 1) {
                item.reviewLevelText.setText(getString(R.string.review_like_good));
                item.reviewLevelText.setTextColor(getColor(R.color.review_like_good));
                item.reviewLevelIcon.setImageResource(R.drawable.icon_review_good_gesture);
            } else if (review.grade == 2) {
                item.reviewLevelText.setText(getString(R.string.review_like_normal));
                item.reviewLevelText.setTextColor(getColor(R.color.review_like_normal));
                item.reviewLevelIcon.setImageResource(R.drawable.icon_review_normal_gesture);
            } else if (review.grade == 3) {
                item.reviewLevelText.setText(getString(R.string.review_like_bad));
                item.reviewLevelText.setTextColor(getColor(R.color.review_like_bad));
                item.reviewLevelIcon.setImageResource(R.drawable.icon_review_bad_gesture);
            }
            if (!TextUtils.isEmpty(review.reply)) {
                item.replyText.setVisibility(View.VISIBLE);
                // The reply is prefixed with the review_reply_content string. The span styles
                // characters 0 to 4 of the combined text with zaishengxia_text4, so those first
                // five characters are meant to come from that prefix.
                SpannableString spanText = new SpannableString(getString(R.string.review_reply_content)
                        + review.reply);
                spanText.setSpan(
                        new TextAppearanceSpan(context, R.style.zaishengxia_text4),
                        0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.replyText.setText(spanText);
            } else {
                item.replyText.setVisibility(View.GONE);
            }
            if (review.images != null && review.images.size() > 0) {
                item.reviewImageGrid.setVisibility(View.VISIBLE);
                // A new ReviewImageAdapter is built on every bind, because the row may be recycled
                // for a different review.
                ReviewImageAdapter adapter = new ReviewImageAdapter(context,
                        review.images);
                item.reviewImageGrid.setAdapter(adapter);
                item.reviewImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position here is the tapped grid cell, not the list row, so the preview
                        // opens at the tapped image.
                        AppNavigator.previewImagesAtPosition(context, review.images, position);
                    }
                });
            } else {
                item.reviewImageGrid.setVisibility(View.GONE);
            }
        }
        return item;
    }
}
