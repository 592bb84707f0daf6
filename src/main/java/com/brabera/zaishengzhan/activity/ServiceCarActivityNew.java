/*
 * Shows the service shopping cart. loadData requests the cart and cartResponseListener hands the
 * body to showCart, which parses it. showCartData then flattens unmet promotions, promotions and
 * normal items into one list behind a ServiceCarAdapter inside a pull-to-refresh scroll view. A
 * title-bar toggle switches between pay mode and edit mode. editMode is shared with
 * updateSelectAllState, which checks a different selection flag in each mode, and with the bottom
 * button, which either opens order confirmation or deletes the selected rows. A RESULT_OK from the
 * confirmation screen reloads the cart.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.ServiceCarAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.data.json.ServiceShoppingCartJson;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.TitleBar;

import java.util.ArrayList;

public class ServiceCarActivityNew extends BaseActivity implements View.OnClickListener, DragRefreshScrollView.RefreshListener {
	private ListView cartListView;
	private LinearLayout settleLayout, totalMoneyLayout, bottomBar;
	private Button settleButton;
	private TextView selectAllText, effectivePriceText, sumText,discountPrice;
	private CheckBox selectAllBox;

	/**
	 * Last parsed cart response; it is replaced on each parse and read by showCartData.
	 */
	private ServiceShoppingCartJson cartData;

	/**
	 * Flattened rows shown by cartAdapter. It stays null until the first response with a cart
	 * body, then is cleared and refilled in place so the adapter keeps the same list object.
	 */
	private ArrayList<ShoppingCarProduct> cartProducts;
	private ServiceCarAdapter cartAdapter;

	/**
	 * Set true at startup and on every refresh. The layout listener in showCartData therefore
	 * calls submitInput only after it has first seen a height difference above 400 and then one at
	 * or below it.
	 */
	private boolean keyboardVisible = false;
	private String lifeId;

	private AddShoppingReceiver shoppingReceiver;

	/**
	 * True while rows are being picked for deletion; it decides which flag updateSelectAllState
	 * checks and whether the bottom button deletes.
	 */
	private boolean editMode = false;

	/**
	 * Only changes the title bar, the button label and the total-price visibility, then recomputes
	 * select all; callers set editMode and update the adapter themselves.
	 */
	private void setEditMode(boolean enabled) {
		if (enabled) {
			titleBar.setRightText(getString(R.string.finish_is));
			settleButton.setText(getString(R.string.delete));
			totalMoneyLayout.setVisibility(View.INVISIBLE);
		} else {
			titleBar.setRightText(getString(R.string.edit));
			settleButton.setText(getString(R.string.pay));
			totalMoneyLayout.setVisibility(View.VISIBLE);
		}

		updateSelectAllState();
	}

	/**
	 * Registers for the add-to-cart broadcast action; the listener ignores the count, and
	 * onDestroy unregisters the receiver.
	 */
	private void initReceiver() {
		shoppingReceiver = new AddShoppingReceiver();
		shoppingReceiver.setOnAddShoppingListener(new AddShoppingReceiver.OnAddShoppingListener() {

			@Override
			public void onAddShopping(int num) {

			}
		});
		IntentFilter filterB = new IntentFilter("com.brabera.zaishengzhan.add_receiver");
		registerReceiver(shoppingReceiver, filterB);
	}

	private void showCartData() {
		// Each layout pass compares the root view height with the scroll view height. Example:
		// root 1920 and scroll view 1000 give 920, so the flag is cleared; a later pass giving 300
		// calls submitInput once and sets the flag, and further small differences do nothing until
		// a large one clears it again.
		refreshScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View localView = refreshScrollView.getRootView();
				int heightDiff = localView.getHeight() - refreshScrollView.getHeight();
				DebugLog.logDebug("ServiceCarActivityNew", "heightDiff = " + heightDiff);
				if (heightDiff > 400) {
					keyboardVisible = false;
				} else if (!keyboardVisible && cartAdapter != null) {
					cartAdapter.submitInput();
					keyboardVisible = true;
				}
			}
		});

		if (null != cartData.obj) {
			// These three lines read cartData.obj, so they run only after the null check.
			effectivePriceText.setText(cartData.obj.effective_price);
			sumText.setText(getString(R.string.sum2)+cartData.obj.total_price);
			discountPrice.setText(getString(R.string.cut_back2)+cartData.obj.discount_price);
			// The adapter is created only on the first filled response; later responses reuse the
			// list and rely on notifyDataSetChanged below.
			if (cartProducts == null) {
				cartProducts = new ArrayList<ShoppingCarProduct>();
				setupAdapter();
			} else {
				cartProducts.clear();
			}
			
			/**unmet_promotions*/
			if (!FormatUtils.isListEmpty(cartData.obj.unmet_promotions)) {
				// Each unmet promotion becomes a header row followed directly by its cart items.
				for (ShoppingCarProduct productJson : cartData.obj.unmet_promotions) {
					cartProducts.add(productJson);
					if (!FormatUtils.isListEmpty(productJson.cart_items)) {
						cartProducts.addAll(productJson.cart_items);
					}
				}
			}
			/**promotions*/
			if (!FormatUtils.isListEmpty(cartData.obj.promotions)) {
				// A promotion without cart items adds no rows at all, even if it has gift or
				// increase items.
				for (int i = 0; i < cartData.obj.promotions.size(); i++) {
					ShoppingCarProduct productJson = cartData.obj.promotions.get(i);
					if (!FormatUtils.isListEmpty(productJson.cart_items)) {
						ShoppingCarProduct moveProduct = null;
						// Gift and increase items are moved off the header into a separate row
						// placed after the promotion's cart items. Example: one promotion with two
						// cart items and one gift gives four rows (header, two items, gift row),
						// and the header's gift_items becomes null.
						if (!FormatUtils.isListEmpty(productJson.gift_items) || !FormatUtils.isListEmpty(productJson.increase_items)) {
							moveProduct = new ShoppingCarProduct();
							if (!FormatUtils.isListEmpty(productJson.gift_items)) {
								moveProduct.gift_items = productJson.gift_items;
								productJson.gift_items = null;
							}
							if (!FormatUtils.isListEmpty(productJson.increase_items)) {
								moveProduct.increase_items = productJson.increase_items;
								productJson.increase_items = null;
							}
						}
						cartProducts.add(productJson);
						cartProducts.addAll(productJson.cart_items);
						if (null != moveProduct 
								&& (!FormatUtils.isListEmpty(moveProduct.gift_items)
								|| !FormatUtils.isListEmpty(moveProduct.increase_items))) {
							cartProducts.add(moveProduct);
						}
					}

				}
				
			}
			/**normal_items*/
			if (!FormatUtils.isListEmpty(cartData.obj.normal_items)) {
				// Normal items come last, with no header row.
				cartProducts.addAll(cartData.obj.normal_items);
			}
			// The height is fixed after the adapter sees the new rows, because fixListViewHeight
			// measures every row through the adapter.
			cartAdapter.notifyDataSetChanged();
			fixListViewHeight();
		}

	}

	private void initViews() {
		initTitleBar();
		
		// Starts true, so no input is submitted before a large height difference has been seen.
		keyboardVisible = true;
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(R.layout.listview, null));
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);

		titleBar.setCenterTitle(getString(R.string.service_shopping_cart));
		titleBar.setRightText(getString(R.string.edit));
		titleBar.setRightBackgroundResourceAndTextColor(R.drawable.btn_frame_green_new_selector, getResources().getColor(R.color.green_text));
		

		cartListView = (ListView) findViewById(R.id.slvServiceCar);
		
		bottomBar = (LinearLayout) findViewById(R.id.rlShopcartBottom);

		settleLayout = (LinearLayout) findViewById(R.id.llSettleAccounts);
		selectAllBox = (CheckBox) findViewById(R.id.cbSettleAccounts);
		selectAllText = (TextView) findViewById(R.id.tvAllSelect);
		settleButton = (Button) findViewById(R.id.btnSettlement);

		totalMoneyLayout = (LinearLayout) findViewById(R.id.llTotalMoney);
		effectivePriceText = (TextView) findViewById(R.id.tvTotalMoney);
		sumText = (TextView) findViewById(R.id.tvEffectivePrice);
		discountPrice = (TextView) findViewById(R.id.tvDiscountPrice);

		settleButton.setOnClickListener(this);
		settleLayout.setOnClickListener(this);
		
		titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {

			@Override
			public void onClick() {
				// Compares the right text with a fixed literal: a match turns edit mode on and
				// clears select all, and any other text turns it off. The adapter may still be
				// null before the first cart loads.
				if ("编辑".equals(titleBar.getRightText())) {
					editMode = true;
					setEditMode(editMode);
					setSelectAllChecked(false);
				} else {
					editMode = false;
					setEditMode(editMode);
				}
				if (cartAdapter != null) {
					cartAdapter.setEditMode(editMode);
					cartAdapter.notifyDataSetChanged();
				}

			}
		});

		initReceiver();
	}

	private void setupAdapter() {
		// The user code given to the adapter is lifeId as it stands at the first filled response.
		cartAdapter = new ServiceCarAdapter(this, cartProducts);
		cartAdapter.setRequestQueue(requestQueue);
		cartAdapter.setUserCode(lifeId);
		cartListView.setAdapter(cartAdapter);

		// Runs right after the list is created, while it is still empty, so the loop finds no
		// unselected row and select all ends up checked.
		boolean allSelected = true;
		for (ShoppingCarProduct productEntity : cartProducts) {
			if (!productEntity.selected) {
				allSelected = false;
				break;
			}
		}
		setSelectAllChecked(allSelected);
	}

	@Override
	protected void loadData() {
		progressDialog.show(this);
		// lifeId is read from the intent again on each load; showCart then replaces it with the
		// cart's own life_id when the response succeeds and carries a cart body.
		lifeId = getIntent().getStringExtra("lifeId");
		requestQueue.add(LifeOrderRequests.getCartListPartial(cartResponseListener, getToken(), lifeId, errorListener));
	}

	private Response.Listener<String> cartResponseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismissDialog();
			// An empty body leaves the current cart on screen unchanged.
			if (!TextUtils.isEmpty(response)) {
				showCart(response);
			}
		}
	};

	public void showCart(String data) {
		refreshScrollView.finishRefresh();
		progressDialog.dismissDialog();
		// A body that does not parse leaves cartData null and changes nothing on screen. A failed
		// response shows the server message as a toast in either error branch.
		if (!TextUtils.isEmpty(data)) {
			cartData = JsonParser.parseAs(data, ServiceShoppingCartJson.class);
			if (cartData != null) {
				if (cartData.success) {
					if (cartData.obj != null) {
						lifeId = cartData.obj.life_id;
					}
					showCartData();
				} else {
					if(cartData.errorCode == 2001){
						ToastUtils.showToast(ServiceCarActivityNew.this, cartData.msg);
					}else{
						ToastUtils.showToast(this, cartData.msg);
					}
					
				}
			}
		}
	}

	public void setSelectAllChecked(boolean checked) {
		selectAllBox.setChecked(checked);
	}

	@Override
	public void onRefresh() {
		keyboardVisible = true;
		loadData();
	}
	public void fixListViewHeight() {  
		// 如果没有设置数据适配器，则ListView没有子项，返回。  
		ListAdapter listAdapter = cartListView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Sums the measured height of every row plus one divider between each pair, and sets that
		// as the list's height so all rows fit. Example: three rows of 100 px with 2 px dividers
		// give 300 + 2 × 2 = 304.
		int totalHeight = 0;
		// Each row view is built fresh with no convertView and measured against the list's current
		// width.
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			// listAdapter.getCount()返回数据项的数目  
			View listItem = listAdapter.getView(index, null, cartListView);
			// 计算子项View 的宽高  
			listItem.measure(View.MeasureSpec.makeMeasureSpec(cartListView.getWidth(),View.MeasureSpec.AT_MOST), 0);
			// 计算所有子项的高度和  
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = cartListView.getLayoutParams();
		params.height = totalHeight + cartListView.getDividerHeight() * (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度  
		// params.height最后得到整个ListView完整显示需要的高度  
		cartListView.setLayoutParams(params);
		cartListView.requestLayout();
	}

	/**
	 * Uses the pay-mode selected flag, not isSelectEdit, so the edit-mode selection does not count
	 * here.
	 */
	public boolean hasSelectedProduct() {
		if (cartProducts == null) {
			return false;
		}
		for (ShoppingCarProduct productEntity : cartProducts) {
			if (productEntity.selected) {
				return true;
			}
		}
		return false;
	}

	public void updateSelectAllState() {
		if (cartProducts == null) {
			return;
		}
		// With an empty list the loop never runs, and select all is checked.
		boolean allSelected = true;
		for (ShoppingCarProduct productEntity : cartProducts) {
			if (editMode) {
				if (!productEntity.isSelectEdit) {
					allSelected = false;
					break;
				}
			} else {
				if (!productEntity.selected) {
					allSelected = false;
					break;
				}
			}
		}
		setSelectAllChecked(allSelected);
	}

	/**
	 * Also hides the right text. cartAdapter must already exist, since it is used without a null
	 * check.
	 */
	public void resetEditMode() {
		titleBar.setRightText(getString(R.string.edit));
		titleBar.hideRightText();
		settleButton.setText(getString(R.string.pay));
		totalMoneyLayout.setVisibility(View.VISIBLE);
		editMode = false;
		cartAdapter.setEditMode(editMode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checkbox is flipped first and its new state is then passed to the adapter, so the
		// box and the rows agree.
		case R.id.llSettleAccounts:
			// 全选
			selectAllBox.setChecked(!selectAllBox.isChecked());
			if (cartAdapter != null) {
				cartAdapter.selectAll(selectAllBox.isChecked());
			}
			break;
		// The button label decides the action. The pay label opens order confirmation only when at
		// least one row is selected and does nothing otherwise; any other label deletes the
		// edit-mode selection.
		case R.id.btnSettlement:
			// 结算
			if (getString(R.string.pay).equals(settleButton.getText().toString().trim())) {
				if (hasSelectedProduct()) {
					Intent intent = new Intent(this, ServiceOrderConfirmActivity.class);
					intent.putExtra("is_repair_phone", true);
					intent.putExtra("allow_partial", true);
					// Request code 0; a RESULT_OK from this screen reloads the cart through
					// onRefresh.
					startActivityForResult(intent, 0);
				}
			} else if (editMode && cartAdapter != null) {
				cartAdapter.deleteSelected();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_cart_supper);
		initViews();
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shoppingReceiver != null) {
			// Exceptions from unregistering are caught and ignored.
			try {
				unregisterReceiver(shoppingReceiver);
			} catch (Exception e) {

			}
		}
	}
}
