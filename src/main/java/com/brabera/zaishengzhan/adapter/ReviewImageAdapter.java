/*
 * Shows review images: each position holds a path string, which is resolved to a URL and loaded by
 * Picasso into a freshly inflated ImageView, center-cropped to a 150dp square.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReviewImageAdapter extends BaseListAdapter {

    public ReviewImageAdapter(Context context, ArrayList<?> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String imagePath = (String) dataList.get(position);
        // A new view is inflated on every call and convertView is never reused; passing the parent
        // with false gives the view its layout params without attaching it.
        ImageView imageView = (ImageView) LayoutInflater.from(context)
                .inflate(R.layout.item_review_uploading_image, parent, false);
        // The tag groups these requests, so Picasso can pause, resume or cancel them together by
        // that tag; the placeholder shows until the image arrives.
        Picasso.with(context).load(ApiConfig.resolveImageUrl(imagePath, true))
                .placeholder(R.drawable.default_img_knife)
                .tag("me.nereo.multi_image_selector.MultiImageSelectorFragment")
               .resize(UiUtils.dpToPx(150),UiUtils.dpToPx(150))
                .centerCrop().into(imageView);
        return imageView;
    }
}
