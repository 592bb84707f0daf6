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

/**
 * Builds non-wrapping tag chips for a flow layout from Tag, TagTexts or plain String items.
 */
public class ReviewTagAdapter3 extends TagAdapter {

    private Context context;
    private boolean interactive;

    public ReviewTagAdapter3(List<?> data, Context context, boolean interactive) {
        super(data);
        this.context = context;
        this.interactive = interactive;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object trueObject) {
        String text = null;
        if (trueObject instanceof Tag) {
            text = ((Tag) trueObject).tag_name;
        } else if (trueObject instanceof ServiceReviewInfo.TagTexts) {
            text = ((ServiceReviewInfo.TagTexts) trueObject).text;
        } else {
            // Any other item type must be a String, or this cast throws ClassCastException.
            text = (String) trueObject;
        }

        TextView ll = (TextView) LayoutInflater.from(context).inflate(R.layout.item_review_tag, parent, false);
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        // Fixed at screen width / 3.3 so about three chips fit per line with room for spacing,
        // e.g. 1080px gives 327px.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() / 3.3);
        ll.setLayoutParams(layoutParams);
        ll.setText(text);
        // Read-only chips are disabled and restyled; interactive chips keep the layout's own
        // colors.
        if (!interactive) {
            ll.setEnabled(false);
            ll.setTextColor(context.getResources().getColor(R.color.review_tag_text));
            ll.setBackgroundColor(context.getResources().getColor(R.color.review_tag_bg));
        }
        return ll;
    }
}
