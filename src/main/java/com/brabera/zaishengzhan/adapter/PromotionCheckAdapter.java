/*
 * Shows each item promotion of a cart product as a check box that reflects its selected flag. A
 * click reports the row position through the inherited item click listener and then closes the
 * popup held in selectionListener.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.views.dialog.PromotionSelectPopup;

import java.util.ArrayList;

public class PromotionCheckAdapter extends BaseListAdapter {

    /**
     * The popup that shows this list; it is dismissed after each selection.
     */
    private PromotionSelectPopup selectionListener;

    public PromotionCheckAdapter(Context context, ArrayList<?> list) {
        super(context, list);
    }

    public void setSelectionListener(PromotionSelectPopup selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox item;
        if (null == convertView) {
            // Inflated with no parent, so the root's layout attributes are not applied until the
            // list attaches the row.
            item = (CheckBox) LayoutInflater.from(context).inflate(R.layout.cb_service_car_pro, null);
        } else {
            item = (CheckBox) convertView;
        }
        ShoppingCarProduct.ItemPromotions itemPromotions = (ShoppingCarProduct.ItemPromotions) list.get(position);
        // The checked state is taken from the data on every bind, so a recycled box does not keep
        // the previous row's tick.
        item.setChecked(itemPromotions.selected);
        item.setText(itemPromotions.description);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClickListener comes from the base class and must be set before any click, as
                // must selectionListener, or the click throws.
                itemClickListener.onProductClick(position);
                selectionListener.dismiss();
            }
        });
        return item;
    }

}
