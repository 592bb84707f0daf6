/*
 * Fills a recycled PopupPromotionItem row for each Promotions entry in the list with its type
 * label, a combined name and title line, and plain text.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.adapter.item.PopupPromotionItem;
import com.brabera.zaishengzhan.data.json.Promotions;

import java.util.ArrayList;

public class PromotionAdapter extends BaseListAdapter {

    public PromotionAdapter(Context context, ArrayList<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupPromotionItem item;
        if (null == convertView) {
            item = new PopupPromotionItem(context);
        } else {
            item = (PopupPromotionItem) convertView;
        }
        Promotions promotions = (Promotions) list.get(position);
        item.promotionTypeText.setText(promotions.type_text);
        // Shows name, then a space, then title. If name is empty, the line is blank even when
        // title is set. Name "A" with an empty title gives "A ".
        item.promotionTitleText
                .setText(TextUtils.isEmpty(promotions.name) ? "" : promotions.name + " "
                        + (TextUtils.isEmpty(promotions.title) ? "" : promotions.title));
        item.plainText.setText(promotions.plain_text);

        return item;
    }
}
