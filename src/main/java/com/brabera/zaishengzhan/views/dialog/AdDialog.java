/*
 * Shows a centered, untitled ad dialog that pages through banners, with a row of radio dots
 * marking the current page. The constructor sets up the window, blocks outside touches and the
 * back key, and binds the views. setBanners() must then be called once to fill the pager and build
 * the dots before the dialog is useful. show() raises an app-wide ad-showing flag that the close
 * button lowers. A page-change listener keeps the checked dot in step with the pager and reports
 * the first banner through AppNavigator when the pager passes the last dot.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.BannerAdapter;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.views.CustomViewPager;

import java.util.ArrayList;

public class AdDialog extends Dialog {
  private ImageView closeButton;
  private BannerAdapter adapter;
  private RequestQueue requestQueue;
  private ArrayList<Banner> banners;
  private RadioGroup pointGroup;
  private CustomViewPager adPager;

  public AdDialog(Context context, int theme) {
    super(context, theme);

    // The title feature has to be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.popup_window_huge_ad);
    getWindow().getAttributes().gravity = Gravity.CENTER;
    getWindow().getAttributes().width = DeviceUtils.scaleWidth(600);
    getWindow().setBackgroundDrawableResource(R.color.button_bg_disable22);
    getWindow().setWindowAnimations(R.style.dialogWindowAnim);

    setCanceledOnTouchOutside(false);
    setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key down and key up for a plain back press both have repeat count 0 and are consumed, so
        // back does not close the ad; the close button is the exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          return true;
        } else {
          return false;
        }
      }
    });

    initViews();
  }

  private void initViews() {
    adPager = (CustomViewPager)findViewById(R.id.cvpAdPager);
    pointGroup = (RadioGroup)findViewById(R.id.radioGroup);
    closeButton = (ImageView) findViewById(R.id.iBtnClose);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        // Clears the flag that show() sets; in this class only this button path resets it.
        ZaishenghuoApplication.setAdShowing(false);
      }
    });
  }

  /**
   * Precondition: banners must be non-empty, since get(0) runs first. The caller's own list is
   * rotated in place, so [A, B, C] becomes [B, C, A] and page 0 shows B. Each call appends another
   * full set of dots to the group.
   */
  public void setBanners(ArrayList<Banner> banners, RequestQueue requestQueue) {
    this.banners = banners;
    Banner topBanner = banners.get(0);
    banners.remove(0);
    banners.add(topBanner);
    this.requestQueue = requestQueue;
    adapter = new BannerAdapter(banners, getContext(), requestQueue);
    adapter.setDialog(this);
    adapter.setOrderMode(true);
    adapter.setImageResId(R.drawable.img_def_ad);

    adPager.setAdapter(adapter);

    // A single banner needs no indicator; the dot below is still created, just hidden.
    if (banners.size() == 1) {
      pointGroup.setVisibility(View.GONE);
    }

    for (int i = 0; i < banners.size(); i++) {
      RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_point, null);
      // Each dot's id equals its page index, which lets check(position) in the listener select the
      // matching dot.
      radioButton.setId(i);
      pointGroup.addView(radioButton);
    }

    adPager.setCurrentItem(0);
    pointGroup.check(0);
    adPager.setOnPageChangeListener(new PageChangeListener());
  }

  @Override
  public void show() {
    super.show();

    ZaishenghuoApplication.setAdShowing(true);
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // With three dots, index 3 checks dot 0 and reports banners.get(0), the head of the rotated
      // list; its id must hold an integer string or parseInt throws.
      if (position > pointGroup.getChildCount() - 1) { // past the last point: wrap to the first
        pointGroup.check(0);
        AppNavigator.sendIntRequest(Integer.parseInt(banners.get(0).getId()), 2, banners.get(0).getPosition_type(), requestQueue);
      } else if (position < 0) { // before the first point: wrap to the last
        pointGroup.check(pointGroup.getChildCount() - 1);
      } else {
        pointGroup.check(position);
      }
    }
  }

}
