/*
 * Lets the user pick promotions for one shopping cart product from a check list in a
 * bottom-anchored, full-width popup. The host Activity window is dimmed while the popup is open.
 * initViews builds the popup, a list for the product's item promotions and a PromotionCheckAdapter
 * over that list. show refills the list from the product, hands the adapter the caller's
 * OnProductClickListener, and shows the popup. Closing by the close button or an outside touch
 * goes through dismiss, which restores full window opacity.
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
import com.brabera.zaishengzhan.adapter.BaseListAdapter.OnProductClickListener;
import com.brabera.zaishengzhan.adapter.PromotionCheckAdapter;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.display.DeviceUtils;

import java.util.ArrayList;

/**
 * 选择购物车促销活动弹出框
 */
public class PromotionSelectPopup {

	private PopupWindow popup;
	private Context context;

	/* views */
	private TextView titleView;
	private ImageButton closeButton;

	private ListView listView;
	private PromotionCheckAdapter promotionAdapter;

	/**
	 * show fills this list in place, and the adapter created over it in initViews displays it.
	 */
	private ArrayList<ShoppingCarProduct.ItemPromotions> selectedPromotions;

	public PromotionSelectPopup(Context context) {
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

		titleView.setText(context.getString(R.string.select_promotions));

		// Uses the first list in the shared promotions layout; the description popup uses lvPopup2
		// and the product popup uses the product box.
		listView = (ListView) layout.findViewById(R.id.lvPopup);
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

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismiss();
			}
		});

		selectedPromotions = new ArrayList<ShoppingCarProduct.ItemPromotions>();
		promotionAdapter = new PromotionCheckAdapter(context,
				selectedPromotions);
		promotionAdapter.setSelectionListener(this);
		listView.setAdapter(promotionAdapter);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void dismiss() {
		popup.dismiss();
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 1f;
		((Activity) context).getWindow().setAttributes(lp);
	}

	public void show(View rootView, ShoppingCarProduct product,
			OnProductClickListener productClickListener) {
		// The listener is replaced on each show, so only the latest caller's listener is set on
		// the adapter.
		promotionAdapter.setOnProductClickListener(productClickListener);
		
		selectedPromotions.clear();
		// product.item_promotions must not be null, because addAll throws NullPointerException on
		// a null collection. An empty list shows an empty popup.
		selectedPromotions.addAll(product.item_promotions);
		promotionAdapter.notifyDataSetChanged();

		popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(lp);
	}

}
