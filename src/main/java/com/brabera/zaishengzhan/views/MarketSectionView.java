/*
 * Builds one market section: a block of five recommendation images and a row of category cells,
 * all inflated from item_market_category into this LinearLayout. The constructor looks up the
 * views once. bindSpecial fills the left, top and up to three bottom images from a MainSpecial,
 * and bindCategories rebuilds the category row from a list of banners. Every tap first calls
 * AppNavigator.requestByCode and then AppNavigator.openBanner with the tapped banner. Category
 * taps pass their position as the code, and recommendation taps pass an empty string.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.MainMarketJson;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MarketSectionView extends LinearLayout {
    /**
     * The three bottom images share marketRecommend3Options, while the left and top images each
     * use their own options.
     */
    private ImageView leftImage, topImage, bottomImage1, bottomImage2, bottomImage3;
    private LinearLayout categoryLayout, recommendedLayout;

    public MarketSectionView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.item_market_category, this);
        categoryLayout = (LinearLayout) findViewById(R.id.llCategory);
        recommendedLayout = (LinearLayout) findViewById(R.id.llRecommended);
        leftImage = (ImageView) findViewById(R.id.ivRecommend1);
        topImage = (ImageView) findViewById(R.id.ivRecommend2);
        bottomImage1 = (ImageView) findViewById(R.id.ivRecommend3);
        bottomImage2 = (ImageView) findViewById(R.id.ivRecommend4);
        bottomImage3 = (ImageView) findViewById(R.id.ivRecommend5);

    }



    /**
     * special must be non-null. A null left, top or bottoms leaves that part of the view
     * untouched, including any listener set by an earlier call.
     */
    public void bindSpecial(final MainMarketJson.MainSpecial special, final RequestQueue requestQueue) {
        if (special.left != null) {
            ImageLoader.getInstance().displayImage(special.left.getImage(), leftImage, ImageOptions.getInstance().marketRecommend1Options);
            leftImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.requestByCode("", requestQueue);
                    // special.left is read when the tap happens, not when the listener is made, so
                    // the tap opens whatever the field holds at that moment.
                    AppNavigator.openBanner(getContext(), special.left);
                }
            });
        }
        if (special.top != null) {
            ImageLoader.getInstance().displayImage(special.top.getImage(), topImage, ImageOptions.getInstance().marketRecommend2Options);
            topImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.requestByCode("", requestQueue);
                    AppNavigator.openBanner(getContext(), special.top);
                }
            });
        }
        if (special.bottoms != null) {
            // Only indexes 0 to 2 map to bottomImage1 to bottomImage3; further entries and null
            // entries are skipped.
            for (int i = 0; i < special.bottoms.size(); i++) {
                final Banner banner = special.bottoms.get(i);
                if (i == 0 && special.bottoms.get(i) != null) {
                    ImageLoader.getInstance().displayImage(special.bottoms.get(i).getImage(), bottomImage1, ImageOptions.getInstance().marketRecommend3Options);
                    bottomImage1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppNavigator.requestByCode("", requestQueue);
                            AppNavigator.openBanner(getContext(), banner);
                        }
                    });
                } else if (i == 1 && special.bottoms.get(i) != null) {
                    ImageLoader.getInstance().displayImage(special.bottoms.get(i).getImage(), bottomImage2, ImageOptions.getInstance().marketRecommend3Options);
                    bottomImage2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppNavigator.requestByCode("", requestQueue);
                            AppNavigator.openBanner(getContext(), banner);
                        }
                    });
                } else if (i == 2 && special.bottoms.get(i) != null) {
                    ImageLoader.getInstance().displayImage(special.bottoms.get(i).getImage(), bottomImage3, ImageOptions.getInstance().marketRecommend3Options);
                    bottomImage3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppNavigator.requestByCode("", requestQueue);
                            AppNavigator.openBanner(getContext(), banner);
                        }
                    });
                }
            }
        }
    }

    public void bindCategories(ArrayList<Banner> categories, final RequestQueue requestQueue) {
        // Clearing first keeps repeated calls from appending a second set of cells. categories
        // must be non-null, and an empty list leaves the row empty.
        categoryLayout.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            final Banner category = categories.get(i);
            // The cell is inflated without a parent, so its size comes only from the LayoutParams
            // set on the next line.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_category, null);
            // Each cell gets a quarter of the screen width. On a 1080-pixel-wide screen that is
            // 270 pixels, so four categories fill the width and a fifth reaches past it.
            view.setLayoutParams(new LayoutParams(DeviceUtils.getScreenWidth() / 4, LayoutParams.MATCH_PARENT));
            ImageView topLeftIcon = (ImageView) view.findViewById(R.id.ivCategoryIcon);
            topLeftIcon.setLayoutParams(new LayoutParams(DeviceUtils.scaleWidth(110), DeviceUtils.scaleWidth(90)));
            TextView titleTextView = (TextView) view.findViewById(R.id.tvCategoryTitle);
            // Category cells use the banner's new_image, not getImage() as the recommendation
            // images do.
            ImageLoader.getInstance().displayImage(category.getNew_image(), topLeftIcon, ImageOptions.getInstance().marketCategoryOptions);
            titleTextView.setText(category.getTitle());
            // Copied into a final variable so each listener keeps its own position; the third cell
            // sends the code "2".
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.requestByCode(index + "", requestQueue);
                    AppNavigator.openBanner(getContext(), category);

                }
            });
            categoryLayout.addView(view);
        }
    }
}
