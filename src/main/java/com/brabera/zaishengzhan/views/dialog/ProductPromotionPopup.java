/*
 * Shows a bottom-anchored popup offering up to three promotion products, and dims the host
 * Activity window while it is open. Each slot has an image, a sale-out mark, a name, a price and a
 * check box. show binds the slots from a product list and wires slot clicks to applySelection.
 * applySelection reports selection changes to an OnProductClickListener as signed indexes and
 * closes the popup. Every close, whether by the close button, an outside touch or applySelection,
 * goes through dismiss, which restores full opacity. The context must be an Activity because the
 * dimming casts it.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.BaseListAdapter.OnProductClickListener;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品促销活动弹出框
 */
public class ProductPromotionPopup {

	private PopupWindow popup;
	private Context context;

	/* view */
	private TextView titleView;
	private ImageButton closeButton;

	private LinearLayout productsBox;

	/* productLayouts */
	private View product1Layout, product2Layout, product3Layout;
	/* productIcon */
	private ImageView productIcon1, productIcon2, productIcon3;
	/* ivSaleOut */
	private ImageView saleOutIcon1, saleOutIcon2, saleOutIcon3;
	/* tvProductName */
	private TextView productName1, productName2, productName3;
	/* tvProductPrice */
	private TextView productPrice1, productPrice2, productPrice3;
	/* checkBox */
	private CheckBox checkBox1, checkBox2, checkBox3;

	public ProductPromotionPopup(Context context) {
		super();
		this.context = context;
		initViews();
	}

	/**
	 * Shows one product slot. A low-stock product gets the sale-out icon and a disabled slot; any
	 * other product hides the icon and enables the slot.
	 */
	private void bindProduct(ShoppingCarProduct product, final View layout,
			CheckBox checkBox, ImageView productIcon, ImageView saleOutIcon,
			TextView productName, TextView productPrice) {
		layout.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(product.image, productIcon,
				ImageOptions.getInstance().marketProductOptions);

		if (product.is_low_stock) {
			saleOutIcon.setVisibility(View.VISIBLE);
			layout.setEnabled(false);
		} else {
			saleOutIcon.setVisibility(View.GONE);
			layout.setEnabled(true);
		}
		// The check box only mirrors product.selected. Clicking a slot does not change it here;
		// the listener is told about the change instead.
		checkBox.setChecked(product.selected);
		productName.setText(product.product_label);
		productPrice.setText(product.price);

	}
	
	// Negative values (-999 for index 0) report deselected products, a non-negative value the newly selected one
	private void applySelection(ArrayList<ShoppingCarProduct> products, int pos, OnProductClickListener productClickListener){
		// Every selected product other than pos is reported negated. pos itself is reported
		// negated when it is already selected, so clicking a selected slot only deselects it.
		// Index 0 uses -999 because -0 equals 0. Example: three products, product 0 selected, slot
		// 1 clicked. i=0 sends -999, i=1 sets selIndex to 1, i=2 sends nothing, and then 1 is
		// sent.
		int selIndex = -1;
		for (int i = 0; i < products.size(); i++) {
			if (i != pos && products.get(i).selected) {
				if(i==0){
					productClickListener.onProductClick(-999);
				}else{
					productClickListener.onProductClick(-i);						
				}
			} else if (i == pos && products.get(i).selected) {
				if(i==0){
					productClickListener.onProductClick(-999);
				}else{
					productClickListener.onProductClick(-i);						
				}
			} else if (i == pos && !products.get(i).selected) {
				selIndex = i;
			}
		}
		// The new selection is sent only after all the deselection calls.
		if (selIndex != -1) {
			productClickListener.onProductClick(selIndex);
		}
		// Any slot click closes the popup, which also restores the window alpha.
		dismiss();
	}

	private void initViews() {
		if (popup == null) {
			popup = new PopupWindow(context);
		}
		View layout = LayoutInflater.from(context).inflate(
				R.layout.popup_window_promotions, null);
		titleView = (TextView) layout.findViewById(R.id.tvPopupTitle);
		titleView.setText(context
				.getString(R.string.increase_purchase2));

		closeButton = (ImageButton) layout.findViewById(R.id.iBtnClose);

		/* promotions */

		productsBox = (LinearLayout) layout.findViewById(R.id.llProductsBox);
		// Other popups use lists in this same layout; only the product box is made visible here.
		productsBox.setVisibility(View.VISIBLE);

		/* productLayouts */
		product1Layout = layout.findViewById(R.id.productLayout1);
		product2Layout = layout.findViewById(R.id.productLayout2);
		product3Layout = layout.findViewById(R.id.productLayout3);

		/* productIcon */
		productIcon1 = (ImageView) product1Layout
				.findViewById(R.id.ivProductIcon);
		productIcon2 = (ImageView) product2Layout
				.findViewById(R.id.ivProductIcon);
		productIcon3 = (ImageView) product3Layout
				.findViewById(R.id.ivProductIcon);

		/* ivSaleOut */
		saleOutIcon1 = (ImageView) product1Layout.findViewById(R.id.ivSaleOut);
		saleOutIcon2 = (ImageView) product2Layout.findViewById(R.id.ivSaleOut);
		saleOutIcon3 = (ImageView) product3Layout.findViewById(R.id.ivSaleOut);

		/* tvProductName */
		productName1 = (TextView) product1Layout
				.findViewById(R.id.tvProductName);
		productName2 = (TextView) product2Layout
				.findViewById(R.id.tvProductName);
		productName3 = (TextView) product3Layout
				.findViewById(R.id.tvProductName);

		/* tvProductPrice */
		productPrice1 = (TextView) product1Layout
				.findViewById(R.id.tvProductPrice);
		productPrice2 = (TextView) product2Layout
				.findViewById(R.id.tvProductPrice);
		productPrice3 = (TextView) product3Layout
				.findViewById(R.id.tvProductPrice);

		/* checkBox */
		checkBox1 = (CheckBox) product1Layout.findViewById(R.id.checkBox);
		checkBox2 = (CheckBox) product2Layout.findViewById(R.id.checkBox);
		checkBox3 = (CheckBox) product3Layout.findViewById(R.id.checkBox);

		popup.setContentView(layout);
		popup.setWidth(DeviceUtils.getScreenWidth());
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setTouchable(true);
		popup.setFocusable(true);
		// This runs on every close, including an outside touch, so the window alpha is restored
		// even when the popup closes itself.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismiss();
			}
		});
		popup.setOutsideTouchable(true);
		// A background is set so outside touches can dismiss the popup on older platform versions.
		// Because it is transparent, the look does not change.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popup.setBackgroundDrawable(dw);
		popup.update();
		popup.setAnimationStyle(R.anim.activity_bottom_in);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Undoes the 0.7 dim applied by show. It is reached from the close button, from applySelection
	 * and from the dismiss listener.
	 */
	public void dismiss() {
		popup.dismiss();
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 1f;
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Only the first three products are bound; extra entries are ignored. Slots for missing
	 * products are hidden.
	 */
	public void show(View rootView,
			final ArrayList<ShoppingCarProduct> products,
			final OnProductClickListener productClickListener) {
		// Dims the host window to 70% opacity until dismiss sets it back to 1.
		popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(lp);

		// All slots are hidden again on each call, so slots filled by an earlier, longer list do
		// not stay visible. bindProduct shows each slot it fills.
		product1Layout.setVisibility(View.GONE);
		product2Layout.setVisibility(View.GONE);
		product3Layout.setVisibility(View.GONE);
		// The click handlers capture the list itself, so applySelection reads each product's
		// selected flag at click time, not at show time.
		for (int i = 0; i < products.size(); i++) {
			final ShoppingCarProduct product = products.get(i);
			if (i == 0) {
				product1Layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						applySelection(products, 0, productClickListener);
					}
				});
				bindProduct(product, product1Layout, checkBox1, productIcon1,
						saleOutIcon1, productName1, productPrice1);
			} else if (i == 1) {
				product2Layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						applySelection(products, 1, productClickListener);
					}
				});
				bindProduct(product, product2Layout, checkBox2, productIcon2,
						saleOutIcon2, productName2, productPrice2);
			} else if (i == 2) {
				product3Layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						applySelection(products, 2, productClickListener);
					}
				});
				bindProduct(product, product3Layout, checkBox3, productIcon3,
						saleOutIcon3, productName3, productPrice3);
			}
		}
	}

}
