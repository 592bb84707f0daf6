/*
 * Shows a list of image paths or URLs in a swipeable full-screen pager that starts at a given
 * index and shows a one-based "n/total" counter. Intent extras choose the page adapter, whether a
 * single-pick confirm button appears, and whether the title bar gets a delete action. In delete
 * mode, if any image was removed, the shortened list is returned under "image_list". In single
 * mode, the confirm button returns a one-item list holding the image on the current page.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.views.TitleBar;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapterReview;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * 大图预览
 */
public class BigImagePreviewActivity extends BaseActivity {
    private ArrayList<String> imageList;
    private int position;
    private BasePagerAdapter pagerAdapter;
    private TextView positionText;
    private GalleryViewPager galleryViewPager;
    private boolean showDelBtn;
    private boolean showDelBtnReview;
    private boolean isSingle;
    private boolean isUrlImage;
    /**
     * Set by the delete action. Together with showDelBtn it decides whether the edited list is
     * returned, so plain viewing sets no result.
     */
    private boolean imageListChanged = false;
    private Button singleConfirmButton;

    @Override
    public void onBackPressed() {
        if (showDelBtn && imageListChanged) {
            // setResult has to run before super.onBackPressed finishes the activity, or the caller
            // would not get the edited list.
            setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", imageList));
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image_preview);
        imageList = getIntent().getStringArrayListExtra("image_list");
        showDelBtn = getIntent().getBooleanExtra("show_del_btn", false);
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        isUrlImage = getIntent().getBooleanExtra("url_img", false);
        showDelBtnReview = getIntent().getBooleanExtra("show_del_btn_review", false);
        position = getIntent().getIntExtra("position", 0);

        // A null or empty list finishes at once, because the code below reads entries by index and
        // writes the counter from the list size.
        if (imageList == null || imageList.isEmpty()) {
            finish();
            return;
        }

        galleryViewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager);
        positionText = (TextView) findViewById(R.id.tvPosition);
        singleConfirmButton = (Button) findViewById(R.id.btnSingleConfirm);
        if (isSingle) {
            singleConfirmButton.setVisibility(View.VISIBLE);

            singleConfirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<String>();
                    // Only the entry for the visible page goes into the new list, so the caller
                    // always gets exactly one path.
                    list.add(imageList.get(galleryViewPager.getCurrentItem()));
                    setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", list));
                    finish();
                }
            });
        } else {
            singleConfirmButton.setVisibility(View.GONE);

        }
        // The review-file adapter is used only for local files when the review flag is set. Any
        // URL list uses UrlPagerAdapter whatever the review flag says. All other cases get the
        // plain file adapter. Every adapter is given the same imageList that the delete handler
        // edits.
        if (!isUrlImage && showDelBtnReview)
            pagerAdapter = new FilePagerAdapterReview(BigImagePreviewActivity.this, imageList);
        else if (isUrlImage) {
            pagerAdapter = new UrlPagerAdapter(BigImagePreviewActivity.this, imageList);
        } else
            pagerAdapter = new FilePagerAdapter(BigImagePreviewActivity.this, imageList);
        galleryViewPager.setOffscreenPageLimit(3);
        galleryViewPager.setAdapter(pagerAdapter);
        galleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The pager index is zero-based and the counter is one-based. For example, index 2
                // of 5 images shows "3/5".
                positionText.setText(String.valueOf((i + 1) + "/" + imageList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The title bar is set up only in delete mode. Its left button goes through onBackPressed,
        // so the edited list is returned the same way as with the back key.
        if (showDelBtn) {
            initTitleBar();
            titleBar.hideLine();
            titleBar.setRightText(getString(R.string.delete));
            titleBar.setRightBackgroundAndTextColor(Color.TRANSPARENT, Color.WHITE);
            titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {
                @Override
                public void onClick() {
                    imageListChanged = true;

                    if (imageList.size() > 0) {
                        // Removes the entry for the current page from the list the adapter holds,
                        // then notifyDataSetChanged refreshes the pages. Deleting page 2 of 3
                        // leaves 2 images, and the counter is rebuilt from the new current item
                        // and size.
                        imageList.remove(galleryViewPager.getCurrentItem());
                        pagerAdapter.notifyDataSetChanged();
                        // Once the last image is removed, the counter reads "0/0" instead of an
                        // index.
                        if (imageList.size() > 0)
                            positionText.setText(String.valueOf(galleryViewPager.getCurrentItem() + 1 + "/" + imageList.size()));
                        else
                            positionText.setText(String.valueOf("0/" + imageList.size()));
                    } else {
                        positionText.setText(String.valueOf("0/" + imageList.size()));
                    }
                }
            });
            titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
                @Override
                public void onClick() {
                    onBackPressed();
                }
            });
        }
        // The counter is written here from the requested position rather than left to the
        // page-change listener.
        galleryViewPager.setCurrentItem(position);
        positionText.setText(String.valueOf((position + 1) + "/" + imageList.size()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same condition and payload as onBackPressed.
        if (showDelBtn && imageListChanged) {
            setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_list", imageList));
        }
    }
}
