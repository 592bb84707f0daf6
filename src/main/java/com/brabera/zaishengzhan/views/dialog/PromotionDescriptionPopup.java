/*
 * Shows the description of a single promotion in a bottom-anchored, full-width popup built from
 * the shared promotions layout, using its second list view. The host Activity window is dimmed
 * while the popup is open. initViews creates one list for the adapter; show refills that list and
 * refreshes the adapter before showing. Every close goes through dismiss, which restores full
 * window opacity.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.PromotionAdapter;
import com.brabera.zaishengzhan.data.json.Promotions;
import com.brabera.zaishengzhan.display.DeviceUtils;

import java.util.ArrayList;

public class PromotionDescriptionPopup {

	private PopupWindow popup;
	private Context context;

	/* view */
	private TextView titleView;
	private ImageButton closeButton;
	
	private ListView listView;
	private PromotionAdapter adapter;
	
	private ArrayList<Promotions> promotions;

	public PromotionDescriptionPopup(Context context) {
		super();
		this.context = context;
		initViews();
	}

	private void initViews() {
		if (popup == null) {
			popup = new PopupWindow(context);
		}
		View layout = LayoutInflater.from(context).inflate(
				R.layout.popup_window_promotions, null);
		titleView = (TextView) layout.findViewById(R.id.tvPopupTitle);
		
		titleView.setText(context.getString(R.string.promotion_description));
		
		listView = (ListView) layout.findViewById(R.id.lvPopup2);
		// Of the views in the shared layout, only this list is made visible here.
		listView.setVisibility(View.VISIBLE);
		
		closeButton = (ImageButton) layout.findViewById(R.id.iBtnClose);

		popup.setContentView(layout);
		popup.setWidth(DeviceUtils.getScreenWidth());
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popup.setBackgroundDrawable(dw);
		popup.update();
		popup.setAnimationStyle(R.anim.activity_bottom_in);
		// This runs on every close, including an outside touch, so the window alpha is restored
		// even when the popup closes itself.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismiss();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// show refills this list in place and notifies the adapter, instead of creating a new
		// adapter.
		promotions = new ArrayList<Promotions>();
		adapter = new PromotionAdapter(context, promotions);
		listView.setAdapter(adapter);
	}

	public void dismiss() {
		popup.dismiss();
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 1f;
		((Activity) context).getWindow().setAttributes(lp);
	}

	public void show(View rootView, Promotions promotion) {
		// This replaces whatever was shown before, so the list holds exactly this one promotion.
		promotions.clear();
		promotions.add(promotion);
		adapter.notifyDataSetChanged();		
		popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(lp);
	}	

}
