/*
 * Shows up to four banner images in a fixed grid inflated from item_fourgrids, and makes each
 * image open its banner when tapped. The constructor inflates the layout and looks up the four
 * ImageViews once. bindGrids then maps list positions 0 to 3 onto those views. For each one it
 * loads the image through the shared ImageLoader and attaches a click listener that first calls
 * AppNavigator.requestByCode and then AppNavigator.openBanner.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FourGridView extends LinearLayout {
    /**
     * Cells in list order: grid1 takes the banner at index 0 and grid4 the one at index 3.
     */
    private ImageView grid1, grid2, grid3, grid4;

    public FourGridView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's views to this LinearLayout, which
        // is why findViewById below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_fourgrids, this);
        grid1 = (ImageView) findViewById(R.id.ivGrid1);
        grid2 = (ImageView) findViewById(R.id.ivGrid2);
        grid3 = (ImageView) findViewById(R.id.ivGrid3);
        grid4 = (ImageView) findViewById(R.id.ivGrid4);
    }

    /**
     * banners must be non-null, since size() is called on it directly. Entries past index 3 match
     * no branch and are skipped. A null entry leaves its cell as it was, so a later call with a
     * shorter list keeps the earlier images and listeners in those cells.
     */
    public void bindGrids(ArrayList<Banner> banners, final RequestQueue requestQueue) {
        for (int i = 0; i < banners.size(); i++) {
            // Declared final inside the loop so each listener keeps its own banner; for a list of
            // three, grid3's listener opens banners.get(2).
            final Banner banner = banners.get(i);
            if (i == 0 && banners.get(i) != null) {
                ImageLoader.getInstance().displayImage(banners.get(i).getImage(), grid1, ImageOptions.getInstance().marketGridOptions);
                grid1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.requestByCode("", requestQueue);
                        AppNavigator.openBanner(getContext(), banner);

                    }
                });
            } else if (i == 1 && banners.get(i) != null) {
                ImageLoader.getInstance().displayImage(banners.get(i).getImage(), grid2, ImageOptions.getInstance().marketGridOptions);
                grid2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.requestByCode("", requestQueue);
                        AppNavigator.openBanner(getContext(), banner);

                    }
                });
            } else if (i == 2 && banners.get(i) != null) {
                ImageLoader.getInstance().displayImage(banners.get(i).getImage(), grid3, ImageOptions.getInstance().marketGridOptions);
                grid3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.requestByCode("", requestQueue);
                        AppNavigator.openBanner(getContext(), banner);

                    }
                });
            } else if (i == 3 && banners.get(i) != null) {
                ImageLoader.getInstance().displayImage(banners.get(i).getImage(), grid4, ImageOptions.getInstance().marketGridOptions);
                grid4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.requestByCode("", requestQueue);
                        AppNavigator.openBanner(getContext(), banner);

                    }
                });
            }
        }
    }

}
