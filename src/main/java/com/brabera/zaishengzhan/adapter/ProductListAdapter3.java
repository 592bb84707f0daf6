/*
 * Shows a product list as a grid of two products per row: getCount halves the list size and
 * getView maps row p to products 2p and 2p+1, filling a ProductItemBox through bindProduct.
 * bindProduct fills one ProductItem with image, titles, prices, VIP price, sold-out overlay and a
 * promotion badge, and wires a tap to a detail or web page. The clean flag switches getView from
 * binding to hiding the row and releasing its images. The row views are recycled, so every branch
 * in bindProduct sets the visibility it needs rather than relying on the view's previous state.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.ProductItem;
import com.brabera.zaishengzhan.adapter.item.ProductItemBox;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.BitmapLoader;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductListAdapter3 extends BaseListAdapter {
    /**
     * When true, getView hides each row and releases both images through BitmapLoader instead of
     * binding products; it starts false.
     */
    private boolean clean = false;

    public ProductListAdapter3(Context context, ArrayList<?> data) {
        super(context, data);
    }

    /**
     * Fills one half of a row from one product; the position argument is not read in the body.
     */
    private void bindProduct(final ProductItem item, final Product product, int position) {
        ImageLoader.getInstance().displayImage(product.image, item.productImage, ImageOptions.getInstance().categoryOptions);
        // A blank short title falls back to the full title, so the title view is always
        // overwritten on reuse.
        if(FormatUtils.isBlank(product.short_title)) {
            item.title.setText(product.title);
        } else {
            item.title.setText(product.short_title);
        }
        if(FormatUtils.isBlank(product.single_promotion_title)) {
            item.promotionTitle.setVisibility(View.GONE);
        } else {
            item.promotionTitle.setText(product.single_promotion_title);
            item.promotionTitle.setVisibility(View.VISIBLE);
        }
        // The VIP block is hidden when there is no VIP price or the product is sold out, so a
        // sold-out item never shows a VIP price.
        if(FormatUtils.isBlank(product.vip_price) || product.sold_out) {
            item.vipContainer.setVisibility(View.GONE);
        } else {
            item.vipContainer.setVisibility(View.VISIBLE);
            // The icon's height is only known after layout, so the VIP price margin is set from a
            // global layout callback rather than here.
            item.vipIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so it runs once per bind even
                    // though a new listener is added each time the row is rebound.
                    item.vipIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					final int height = item.vipIcon.getHeight();
					// Places the VIP price half the icon's height below its container top, e.g. a
					// 40 px icon gives a top margin of 20 px; the int cast drops any fraction, so
					// 41 px gives 20.
					UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.vipPrice.getLayoutParams();
							int margin = (int) (height * 0.5f);
							params.topMargin = margin;
							item.vipPrice.setLayoutParams(params);
                        }
                    });
                }
            });
            item.vipPrice.setText(product.vip_price);
        }
        // The price string is the currency symbol resource followed by the parsed price.
        item.price.setText(context.getString(R.string.rmb) +  FormatUtils.parsePrice(product.price));
        item.marketPrice.setText(product.market_price);
        if(product.sold_out) {
            item.soldOutLayout.setVisibility(View.VISIBLE);
        } else {
            item.soldOutLayout.setVisibility(View.GONE);
        }
        if(product.promotions != null
                && !product.promotions.isEmpty()) {
            // Only the first promotion's label length picks the font size: more than two
            // characters gives 10sp, otherwise 12sp.
            if(product.promotions.get(0).type_text.toString().length() > 2) {
                item.promotionStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                item.promotionStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            // With several promotions, only the first two labels are compared; equal labels are
            // shown as-is, different ones show the generic activity string.
            if(product.promotions.size() > 1) {
                if(product.promotions.get(0).type_text.equals(product.promotions.get(1).type_text)) {
                    item.promotionStatus.setText(product.promotions.get(0).type_text);
                } else {
                    item.promotionStatus.setText(context.getString(R.string.activity));
                }
            } else {
                item.promotionStatus.setText(product.promotions.get(0).type_text);
            }
            item.promotionStatus.setVisibility(View.VISIBLE);
        } else {
            item.promotionStatus.setVisibility(View.GONE);
        }
        // Runs after the promotion block, so any tag of type 0 replaces the badge text with the
        // sale string and makes it visible even when there are no promotions.
        if(product.tags != null) {
            for (Product.ProductTag tag : product.tags) {
                if(tag.type == 0) {
                    item.promotionStatus.setText(context.getString(R.string.sale));
                    item.promotionStatus.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only the image is clickable; the listener captures this product, so a recycled view
        // always opens the product it was last bound to.
        item.productImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no path the product opens the native detail screen by code; otherwise the
                // path is passed to the web view under the same "code" key.
                if(TextUtils.isEmpty(product.path)) {
                    Intent intent = new Intent(context, ProductDetailActivityNew.class);
                    intent.putExtra("code", product.code);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("code", product.path);
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getCount() {
        // Rounds half the list size up so an odd count gets a last row with one product, e.g. 5
        // items give round(2.5) = 3 rows and 4 items give 2; a null list gives 0.
        return dataList == null ? 0 : Math.round(dataList.size() / 2.0f);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DebugLog.logDebug("ProductListAdapter2", "getView position = " + (position * 2));
        // Index of the left product in this row; row 2 shows items 4 and 5.
        final int nowIndex = position * 2;
        final ProductItemBox pair;
        if (view == null) {
            pair = new ProductItemBox(context);
        } else {
            pair = (ProductItemBox) view;
        }
        // The left product is read before the clean check, so the list must hold an item at
        // nowIndex even when the row is only being hidden.
        final Product product = (Product) dataList.get(nowIndex);
        if(clean) {
            pair.setVisibility(View.GONE);
            BitmapLoader.releaseImage(pair.leftItem.productImage);
            BitmapLoader.releaseImage(pair.rightItem.productImage);
            DebugLog.logDebug("ProductListAdapter2", " isClean");
        } else {
            pair.setVisibility(View.VISIBLE);
            bindProduct(pair.leftItem, product, nowIndex);
            // The right slot is filled only when a partner item exists, which is false only for
            // the last row of an odd-sized list.
            if (nowIndex + 1 < dataList.size()) {
                Product product_r = (Product) dataList.get(nowIndex + 1);
                bindProduct(pair.rightItem, product_r, nowIndex);
                pair.rightItem.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the right slot's space in the layout, unlike GONE, and also
                // hides stale content from a recycled row.
                pair.rightItem.setVisibility(View.INVISIBLE);
            }
        }
        return pair;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
