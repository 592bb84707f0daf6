/*
 * Turns review tags into fixed-width TextViews for a FlowLayout, taking the text from a Tag, a
 * ServiceReviewInfo.TagTexts or a plain string. A new view is inflated on each call, and when the
 * adapter is not interactive each tag is disabled and given the read-only text and background
 * colors.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.ServiceReviewInfo;
import com.brabera.zaishengzhan.data.json.Tag;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.views.flowlayout.FlowLayout;
import com.brabera.zaishengzhan.views.flowlayout.TagAdapter;

import java.util.List;

public class ReviewTagAdapter3 extends TagAdapter {

    private Context context;
    /**
     * False makes every tag view disabled and recolored for display only; true leaves the layout's
     * own styling and enabled state.
     */
    private boolean interactive;

    public ReviewTagAdapter3(List<?> data, Context context, boolean interactive) {
        super(data);
        this.context = context;
        this.interactive = interactive;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object item) {
        // Picks the label by the item's runtime type; any other type is cast to String, so a
        // non-String item throws ClassCastException.
        String text = null;
        if (item instanceof Tag) {
            text = ((Tag) item).tag_name;
        } else if (item instanceof ServiceReviewInfo.TagTexts) {
            text = ((ServiceReviewInfo.TagTexts) item).text;
        } else {
            text = (String) item;
        }

        TextView tagView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_review_tag, parent, false);
        ViewGroup.LayoutParams layoutParams = tagView.getLayoutParams();
        // Sets each tag to the screen width divided by 3.3, truncated, e.g. 1080 px gives 327 px,
        // so about three tags fit on a line.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() / 3.3);
        tagView.setLayoutParams(layoutParams);
        tagView.setText(text);
        if (!interactive) {
            tagView.setEnabled(false);
            tagView.setTextColor(context.getResources().getColor(R.color.review_tag_text));
            tagView.setBackgroundColor(context.getResources().getColor(R.color.review_tag_bg));
        }
        return tagView;
    }
}
