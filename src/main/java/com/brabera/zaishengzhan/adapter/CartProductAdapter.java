/*
 * Drives a shopping cart list in which each row is a ShoppingCartItem: either a normal service row
 * (non-empty code, no gift or add-on items) or a group row that shows gifts, add-on purchases or a
 * promotion header. User actions on a row show loadingDialog and queue a CartApi request on the
 * inherited requestQueue. Most responses go to ShoppingCartActivity.handleCartResponse; changing a
 * promotion calls onRefresh instead. Because of these casts, context must be a
 * ShoppingCartActivity, and setLoadingDialog must be called before any action runs. The shared
 * flag editMode decides whether selection uses isSelectEdit (kept on the device) or selected (sent
 * to the server).
 */
package com.brabera.zaishengzhan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.ShoppingCartActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.ShoppingCartItem;
import com.brabera.zaishengzhan.data.json.LifeItemInfos;
import com.brabera.zaishengzhan.data.json.Product.ProductTag;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct.ItemPromotions;
import com.brabera.zaishengzhan.data.json.ShoppingCartJson;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SwipeLayout;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.ProductPromotionPopup;
import com.brabera.zaishengzhan.views.dialog.PromotionDescriptionPopup;
import com.brabera.zaishengzhan.views.dialog.PromotionSelectPopup;
import com.brabera.zaishengzhan.views.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class CartProductAdapter extends BaseListAdapter {

	/**
	 * When true, checkboxes, selectAll and isAllSelected use each product's isSelectEdit flag and
	 * send nothing. When false they use selected, and every change is sent through
	 * submitSelection.
	 */
	private boolean editMode = false;
	/**
	 * Holds the row id of the count field most recently edited while focused. The watcher
	 * installed by bindInputWatcher writes it together with currentInput, and submitInputChange
	 * reads both.
	 */
	private String dataId;
	private String currentInput;
	/**
	 * Holds the last quantity and row id that submitInputChange actually sent, so that submitting
	 * the same pair twice makes no second request.
	 */
	private String lastInput;
	private String lastDataId;
	private PromotionSelectPopup promotionDialog;
	private ProductPromotionPopup increaseDialog;
	private PromotionDescriptionPopup tagDialog;
	/**
	 * Is true when no add-on item of the group was selected as the add-on dialog opened, or after
	 * an add-on delete has answered. addIncreaseItem waits until it is true before sending an add.
	 */
	private boolean noIncreaseSelected = false;
	/**
	 * Holds the swipe rows currently open. Opening a new row closes every row listed here first,
	 * so swiping one row shuts the others.
	 */
	private ArrayList<SwipeLayout> openedSwipeLayouts = new ArrayList<>();
	/**
	 * Maps each recycled count field to the watcher now attached to it, so rebinding can detach
	 * the old watcher. Weak keys let EditTexts that are no longer used be collected.
	 */
	private final Map<EditText, TextWatcher> inputWatchers = new WeakHashMap<>();

	/**
	 * loadingDialog is inherited and is shown by every network action here, so it must be set
	 * before the list becomes interactive.
	 */
	public void setLoadingDialog(WaitingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	/**
	 * 设置是否编辑状态
	 * @param editMode      true   编辑，  false 非编辑
	 * */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * 提交当前编辑状态输入框的更改
	 * */
	public void submitInputChange() {
		// A quantity of "0" is never sent, and neither is an empty quantity or a missing row id.
		// Example: after typing "3" in row 12, the first call sends (12, "3"); a second call with
		// no new edit finds the same pair stored in lastInput/lastDataId and returns early.
		if(!"0".equals(currentInput)) {
			if(!TextUtils.isEmpty(currentInput) && !TextUtils.isEmpty(dataId)) {
				if(!TextUtils.isEmpty(lastInput) && !TextUtils.isEmpty(lastDataId)) {
					if (currentInput.equals(lastInput) && dataId.equals(lastDataId)) {
						// 如果当前修改和最后一次修改一致, 则不经过网络请求
						return;
					} else {
						lastInput = currentInput;
						lastDataId = dataId;
					}
				} else {
					lastInput = currentInput;
					lastDataId = dataId;
				}
				// The request uses lastDataId and lastInput, which equal dataId and currentInput
				// after the assignments above.
				loadingDialog.show(context);
				requestQueue.add(CartApi.changeCartQuantity(new Response.Listener<String>() {

					@Override
					public void onResponse(String res) {
						((ShoppingCartActivity) context).handleCartResponse(res);
					}
				}, ZaishenghuoApplication.instance.getToken(), lastDataId, lastInput, errorListener));
			}
		}
	}

	/**
	 * 全选或全不选
	 * @param isCheck 是否选中
	 * */
	public void selectAll(boolean isCheck) {
		// Both modes flip the flags of every row. Only outside edit mode is the new selection sent
		// to the server, and notifyDataSetChanged redraws the checkboxes.
		ArrayList<ShoppingCarProduct> tempList = (ArrayList<ShoppingCarProduct>) dataList;
		for (ShoppingCarProduct product : tempList) {
			if (editMode) {
				product.isSelectEdit = isCheck;
			} else {
				product.selected = isCheck;
			}
		}
		if(!editMode) {
			submitSelection();
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除所有选中项
	 * */
	public void deleteSelected() {
		// Rows with an empty code are group rows and are skipped. The ids of the edit-selected
		// service rows are sent as a JSON array, for example [12,15]; with nothing selected, [] is
		// still sent.
		loadingDialog.show(context);
		ArrayList<ShoppingCarProduct> tempList = (ArrayList<ShoppingCarProduct>) dataList;
		ArrayList<Integer> ids = new ArrayList<>();
		for (ShoppingCarProduct product : tempList) {
			if (!TextUtils.isEmpty(product.code) && product.isSelectEdit) {
				ids.add(product.id);
			}
		}
		requestQueue.add(CartApi.batchDeleteCartItems(new Response.Listener<String>() {

			@Override
			public void onResponse(String res) {
				// Sends the cart-changed broadcast before the activity processes the new cart
				// data.
				AppNavigator.broadcastAddToCar(context);
				((ShoppingCartActivity) context).handleCartResponse(res);
			}
		}, ZaishenghuoApplication.instance.getToken(), JsonParser.getGson().toJson(ids), errorListener));
	}

	private static final String TAG = "ShoppingCartAdapter";

	/**
	 * The three popups are created once per adapter and reused for every row that opens them.
	 */
	public CartProductAdapter(Context context, ArrayList<?> listData) {
		super(context, listData);
		promotionDialog = new PromotionSelectPopup(context);
		increaseDialog = new ProductPromotionPopup(context);
		tagDialog = new PromotionDescriptionPopup(context);
	}

	/**
	 * Every visibility, text and listener is set again on each call because convertView may have
	 * last shown a different kind of row. Both branches below must restore whatever the other one
	 * hides.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		String imageUrl;

		DebugLog.logDebug(TAG, "getView position = " + position);

		final ShoppingCarProduct product = (ShoppingCarProduct) dataList.get(position);

		if (convertView == null) {
			convertView = new ShoppingCartItem(context);
		}

		final ShoppingCartItem holder = (ShoppingCartItem) convertView;

		// A row counts as a normal service only when it has a code and neither gift nor add-on
		// items; every other row goes to the group branch at the end.
		if (!TextUtils.isEmpty(product.code) && FormatUtils.isListEmpty(product.gift_items) && FormatUtils.isListEmpty(product.increase_items)) { // 正常服务

			// 当服务是第一项时，第一项的行需要被隐藏
			if (position != 0) {

				// The separator depends on the row above. If that row is a group row, the thin
				// line shows, unless that row holds add-on items, in which case the ll22 gap
				// shows. If it is another service that has a selected promotion with the same id,
				// the thin line shows so the two appear as one group. Otherwise the ll22 gap
				// shows.
				ShoppingCarProduct product2 = (ShoppingCarProduct) dataList.get(position - 1);
				if (TextUtils.isEmpty(product2.code)) { // 专题专区服务
					holder.findViewById(R.id.ll22).setVisibility(View.GONE);
					holder.findViewById(R.id.lineProduct).setVisibility(View.VISIBLE);
					if (!FormatUtils.isListEmpty(product2.increase_items)) {
						holder.findViewById(R.id.ll22).setVisibility(View.VISIBLE);
						holder.findViewById(R.id.lineProduct).setVisibility(View.GONE);
					}
				} else {
					if (sharesSelectedPromotion(product2.item_promotions, product.item_promotions)) {
						holder.findViewById(R.id.ll22).setVisibility(View.GONE);
						holder.findViewById(R.id.lineProduct).setVisibility(View.VISIBLE);
					} else {
						holder.findViewById(R.id.ll22).setVisibility(View.VISIBLE);
						holder.findViewById(R.id.lineProduct).setVisibility(View.GONE);
					}
				}
			} else {
				// On the first row, productLine is hidden only when more rows follow.
				if (position + 1 < getCount()) {
					holder.findViewById(R.id.productLine).setVisibility(View.GONE);
				}
			}

			// The button reads modify_offer when the row has promotions and none of them is a
			// selected placeholder with id -1, and select_offer2 otherwise.
			if (isPlaceholderUnselected(product.item_promotions)) {
				holder.chooseButton.setText(getString(R.string.modify_offer));
			} else {
				holder.chooseButton.setText(getString(R.string.select_offer2));
			}

			// Hides the views that only group rows use, since a recycled view may still show them.
			holder.chooseProductLayout.setVisibility(View.GONE);
			holder.giftLayout.removeAllViews();
			holder.giftLayout.setVisibility(View.GONE);
			holder.findViewById(R.id.giftLine).setVisibility(View.GONE);
			holder.promotionLayout.setVisibility(View.GONE);
			holder.promotionFooter.removeAllViews();
			holder.promotionFooter.setVisibility(View.GONE);
			holder.choosePromotionLayout.setVisibility(View.GONE);
			holder.swipeLayout.setVisibility(View.VISIBLE);
			holder.productLayout.setVisibility(View.VISIBLE);
			holder.deleteLayout.setVisibility(View.VISIBLE);

			holder.serviceTitle.setText(product.label);

			holder.servicePrice.setText(product.price);

			// The watcher is rebound before setText, so the old watcher, which still holds the
			// previous row's id, is detached and cannot record this programmatic text.
			bindInputWatcher(holder.countEdit, String.valueOf(product.id));
			holder.countEdit.setText(String.valueOf(product.quantity));
			/***
			 * 服务展示的图片
			 */
			holder.findViewById(R.id.ivServiceImg).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A product with no url opens the native detail screen by code; otherwise the
					// web view opens, and the url travels under the same "code" extra.
					if (TextUtils.isEmpty(product.url)) {
						Intent intent = new Intent(context, ProductDetailActivityNew.class);
						intent.putExtra("code", product.code);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("code", product.url);
						context.startActivity(intent);
					}
				}
			});

			/***
			 * 单个产品的限购
			 * */
			if (product.quota_amount != -1) {
				holder.restrictionText.setVisibility(View.VISIBLE);
				holder.restrictionText.setText(product.formatted_quota_amount);
			} else {
				holder.restrictionText.setVisibility(View.GONE);
			}

			// The default colors are restored on every bind because the item_type 1 branch greys
			// the title.
			holder.serviceTitle.setTextColor(getColor(R.color.black));
			holder.servicePrice.setTextColor(getColor(R.color.app_red_titlebar_color));

			// Rows with item_type 1 cannot be changed: the quantity controls are hidden, the
			// checkbox is disabled and shows the failure drawable, the tags are grey, and only the
			// delete button is offered.
			if (product.item_type == 1) { // 失效服务
				holder.findViewById(R.id.ll22).setVisibility(View.VISIBLE);
				holder.findViewById(R.id.lineProduct).setVisibility(View.GONE);
				holder.minusButton.setVisibility(View.GONE);
				holder.countEdit.setVisibility(View.GONE);
				holder.plusButton.setVisibility(View.GONE);

				holder.choosePromotionLayout.setVisibility(View.GONE);

				holder.serviceTitle.setTextColor(getColor(R.color.text_grey));

				holder.settleCheckBox.setEnabled(false);
				Drawable drawable = context.getResources().getDrawable(R.drawable.img_check_shopping_fail2);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.settleCheckBox.setCompoundDrawables(drawable, null, null, null);

				holder.servicePrice.setTextColor(getColor(R.color.text_grey));

				holder.saleOutIcon.setVisibility(View.VISIBLE);

				fillTagRows(holder.tagsLayout, product, false);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete is sent by cart row id, and dataList is left as it is until
						// the activity handles the response.
						loadingDialog.show(context);
						requestQueue.add(CartApi.deleteCartItem(new Response.Listener<String>() {
							@Override
							public void onResponse(String res) {
								((ShoppingCartActivity) context).handleCartResponse(res);
							}
						}, ZaishenghuoApplication.instance.getToken(), String.valueOf(product.id), errorListener));
					}
				});
				imageUrl = product.image;
				ImageLoader.getInstance().displayImage(imageUrl, holder.serviceImage);
			} else {
				// Restores everything the item_type 1 branch turned off, because this view may
				// have shown such a row before.
				holder.deleteButton.setVisibility(View.GONE);
				holder.settleCheckBox.setEnabled(true);
				Drawable drawable = context.getResources().getDrawable(R.drawable.cb_check_shopping_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.settleCheckBox.setCompoundDrawables(drawable, null, null, null);
				holder.minusButton.setVisibility(View.VISIBLE);
				holder.countEdit.setVisibility(View.VISIBLE);
				holder.plusButton.setVisibility(View.VISIBLE);
				fillTagRows(holder.tagsLayout, product, true);
				holder.saleOutIcon.setVisibility(View.GONE);
				holder.servicePrice.setTextColor(getColor(R.color.app_red_titlebar_color));

				// The minus button is disabled at quantity 1, and its click handler checks the
				// same condition, so the quantity never goes below 1 from this row.
				if (product.quantity == 1) {
					holder.minusButton.setEnabled(false);
					holder.minusButton.setTextColor(getColor(R.color.text_grey));
				} else {
					holder.minusButton.setTextColor(getColor(R.color.black));
					holder.minusButton.setEnabled(true);
				}
				imageUrl = product.image;
				ImageLoader.getInstance().displayImage(imageUrl, holder.serviceImage);

				// The checkbox was just enabled, so this always runs; it shows the flag that
				// belongs to the current mode.
				if (holder.settleCheckBox.isEnabled()) {
					if (editMode) {
						holder.settleCheckBox.setChecked(product.isSelectEdit);
					} else {
						holder.settleCheckBox.setChecked(product.selected);
					}
				}

				// The swipe delete action removes the row from dataList at once and redraws it
				// before the server answers. position is the one captured when this view was
				// bound.
				holder.deleteText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((ShoppingCartActivity) context).saveScrollPosition();
						AppNavigator.disableTemporarily(v);
						AppNavigator.broadcastAddToCar(context);
						loadingDialog.show(context);
						// In edit mode, the select-all state is updated from the list before this
						// row is removed.
						if (editMode) {
							((ShoppingCartActivity) context).setAllSelected(isAllSelected());
						}
						dataList.remove(position);
						requestQueue.add(CartApi.deleteCartItem(new Response.Listener<String>() {
							@Override
							public void onResponse(String res) {
								((ShoppingCartActivity) context).handleCartResponse(res);
							}
						}, ZaishenghuoApplication.instance.getToken(), String.valueOf(product.id), errorListener));
						notifyDataSetChanged();
					}
				});

				/***
				 * 这里的意思是如果存在优惠活动才出现选择优惠活动，如果不存在则不会出现
				 */
				if (!FormatUtils.isListEmpty(product.item_promotions)) {
					holder.choosePromotionLayout.setVisibility(View.VISIBLE);
					holder.chooseButton.setVisibility(View.VISIBLE);
					holder.chooseButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppNavigator.disableTemporarily(v);
							// The popup is anchored to the list's parent view.
							promotionDialog.show((View) parent.getParent(), product, new OnProductClickListener() {

								@Override
								public void onProductClick(int position) {
									((ShoppingCartActivity) context).saveScrollPosition();
									loadingDialog.show(context);
									requestQueue.add(CartApi.changeCartPromotion(new Response.Listener<String>() {

										@Override
										public void onResponse(String res) {
											((ShoppingCartActivity) context).onRefresh();
										}
									}, ZaishenghuoApplication.instance.getToken(), String.valueOf(product.id), String.valueOf(product.item_promotions.get(position).id), String.valueOf(product.item_promotions.get(position).type), errorListener));
								}

								@Override
								public void onProductImageClick(int position, ImageView view) {
								}
							});
						}
					});
				} else {
					holder.choosePromotionLayout.setVisibility(View.GONE);
					holder.chooseButton.setVisibility(View.GONE);
				}

				// Plus adds one unit by product code and type, not by cart row id. The response is
				// parsed: on success the activity handles it; on failure the dialog is dismissed
				// and the server's msg is shown.
				holder.plusButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((ShoppingCartActivity) context).saveScrollPosition();
						AppNavigator.disableTemporarily(v);
						AppNavigator.broadcastAddToCar(context);
						loadingDialog.show(context);
						requestQueue.add(CartApi.addCartItem(new Response.Listener<String>() {
							@Override
							public void onResponse(String res) {

								ShoppingCartJson result = (ShoppingCartJson) JsonParser.parseAs(res, ShoppingCartJson.class);
								if (null != result) {
									if (result.success) {
										((ShoppingCartActivity) context).handleCartResponse(res);
									} else {
										loadingDialog.dismissDialog();
										ToastUtils.showToast(context, result.msg);
									}
								}
							}
						}, ZaishenghuoApplication.instance.getToken(), product.code, "1", String.valueOf(product.type), errorListener));
					}
				});

				// The same quantity check as the disabled state above: at quantity 1 the click
				// does nothing.
				holder.minusButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (product.quantity != 1) {
							((ShoppingCartActivity) context).saveScrollPosition();
							AppNavigator.disableTemporarily(v);
							AppNavigator.broadcastAddToCar(context);
							loadingDialog.show(context);
							requestQueue.add(CartApi.subtractCartQuantity(new Response.Listener<String>() {
								@Override
								public void onResponse(String res) {

									((ShoppingCartActivity) context).handleCartResponse(res);
								}
							}, ZaishenghuoApplication.instance.getToken(), String.valueOf(product.id), errorListener));
						}
					}
				});

				// The flag is read from the checkbox after the click has toggled it. Only outside
				// edit mode is the whole selection sent. In both modes the activity's select-all
				// box is updated.
				holder.settleCheckBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppNavigator.disableTemporarily(v);
						if (editMode) {
							product.isSelectEdit = holder.settleCheckBox.isChecked();
						} else {
							product.selected = holder.settleCheckBox.isChecked();
							submitSelection();
						}
						((ShoppingCartActivity) context).setAllSelected(isAllSelected());
					}
				});

				// onStartOpen closes and forgets every open row, onOpen records the new one, and
				// onClose removes it. The other callbacks only log.
				holder.swipeLayout.setSwipeLayoutListener(new SwipeLayout.SwipeListener() {

					@Override
					public void onClose(SwipeLayout layout) {

						DebugLog.logDebug(TAG, "onClose");
						openedSwipeLayouts.remove(layout);
					}

					@Override
					public void onStartClose(SwipeLayout layout) {
						DebugLog.logDebug(TAG, "onStartClose");

					}

					@Override
					public void onDragging(SwipeLayout layout) {
						DebugLog.logDebug(TAG, "onDraging");

					}

					@Override
					public void onOpen(SwipeLayout layout) {
						DebugLog.logDebug(TAG, "onOpen");
						openedSwipeLayouts.add(layout);
					}

					@Override
					public void onStartOpen(SwipeLayout layout) {
						DebugLog.logDebug(TAG, "onStartOpen");
						for (SwipeLayout swipeLayout : openedSwipeLayouts) {
							swipeLayout.close();
						}
						openedSwipeLayouts.clear();
					}
				});
			}

		} else { // 组合服务，赠品，加价购
			// Group row: the service views are hidden and giftLayout is rebuilt from scratch.
			holder.swipeLayout.setVisibility(View.GONE);
			holder.deleteLayout.setVisibility(View.GONE);
			holder.productLayout.setVisibility(View.GONE);
			holder.choosePromotionLayout.setVisibility(View.GONE);
			holder.giftLayout.removeAllViews();

			// Each gift is added as a product view with isService true.
			if (!FormatUtils.isListEmpty(product.gift_items)) {
				holder.giftLayout.setVisibility(View.VISIBLE);
				holder.findViewById(R.id.giftLine).setVisibility(View.VISIBLE);
				for (ShoppingCarProduct giftProduct : product.gift_items) {
					holder.giftLayout.addView(createProductView(giftProduct, true));
				}
			} else {
				holder.giftLayout.setVisibility(View.GONE);
				holder.findViewById(R.id.giftLine).setVisibility(View.GONE);
			}

			if (FormatUtils.isListEmpty(product.increase_items)) {
				holder.chooseProductLayout.setVisibility(View.GONE);
				holder.findViewById(R.id.chooseProductLine).setVisibility(View.GONE);
			} else {
				// The gift count is taken before any add-on views are added, so the comparison
				// below counts only add-ons.
				int giftCount = holder.giftLayout.getChildCount();
				holder.giftLayout.setVisibility(giftCount > 0 ? View.VISIBLE : View.GONE);
				// Only add-on items already marked selected are listed in the row.
				for (ShoppingCarProduct increaseProduct : product.increase_items) {

					if (increaseProduct.selected) {

						holder.giftLayout.setVisibility(View.VISIBLE);
						holder.findViewById(R.id.giftLine).setVisibility(View.VISIBLE);
						holder.giftLayout.addView(createProductView(increaseProduct, false));
					}
				}
				// A child count above the gift count means at least one add-on is selected, which
				// changes the button label between the two states.
				if (holder.giftLayout.getChildCount() > giftCount) {
					holder.chooseProductLayout.setVisibility(View.VISIBLE);
					holder.findViewById(R.id.chooseProductLine).setVisibility(View.VISIBLE);
					holder.chooseProductButton.setText(getString(R.string.increase_purchase3));
				} else {
					holder.chooseProductLayout.setVisibility(View.VISIBLE);
					holder.findViewById(R.id.chooseProductLine).setVisibility(View.VISIBLE);
					holder.chooseProductButton.setText(getString(R.string.increase_purchase2));
				}
				holder.findViewById(R.id.giftLine).setVisibility(View.GONE);

				holder.chooseProductButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((ShoppingCartActivity) context).saveScrollPosition();
						AppNavigator.disableTemporarily(v);
						// noIncreaseSelected ends up true only when no add-on in the group is
						// selected; the loop stops at the first selected one.
						for (ShoppingCarProduct shoppingCarProduct : product.increase_items) {
							noIncreaseSelected = true;
							if (shoppingCarProduct.selected) {
								noIncreaseSelected = false;
								break;
							}
						}
						increaseDialog.show((View) parent.getParent(), product.increase_items, new OnProductClickListener() {

							@Override
							public void onProductClick(int position) {
								((ShoppingCartActivity) context).saveScrollPosition();
								loadingDialog.show(context);
								// A negative index from the dialog means delete. -999 stands for
								// index 0, and any other negative number is made positive, so -2
								// deletes increase_items[2] by its item_id. The delete response
								// sets noIncreaseSelected, which lets a waiting addIncreaseItem go
								// ahead.
								if (position < 0) {
									final int realPosition;
									if (position == -999) {
										realPosition = 0;
									} else {
										realPosition = Math.abs(position);
									}
									requestQueue.add(CartApi.deleteCartItem(new Response.Listener<String>() {
										@Override
										public void onResponse(String res) {
											noIncreaseSelected = true;
											((ShoppingCartActivity) context).handleCartResponse(res);
										}
									}, ZaishenghuoApplication.instance.getToken(), String.valueOf(product.increase_items.get(realPosition).item_id), errorListener));
								} else {
									// A non-negative index adds that add-on item.
									addIncreaseItem(product, position);
								}
							}

							@Override
							public void onProductImageClick(int position, ImageView view) {
							}
						});
					}
				});
			}

			// A group row that has gifts or add-ons gets no promotion header. A group row with
			// neither is shown only as the promotion header built by createHeaderView.
			if (!FormatUtils.isListEmpty(product.gift_items) || !FormatUtils.isListEmpty(product.increase_items)) {
				holder.findViewById(R.id.ll22).setVisibility(View.GONE);
				holder.findViewById(R.id.giftLine).setVisibility(View.VISIBLE);
				holder.promotionLayout.setVisibility(View.GONE);
			} else {
				holder.promotionLayout.setVisibility(View.VISIBLE);
				holder.promotionLayout.removeAllViews();
				holder.promotionLayout.addView(createHeaderView(product, parent));
				holder.findViewById(R.id.ll22).setVisibility(View.VISIBLE);
				holder.findViewById(R.id.giftLine).setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * While an add-on is still selected, this method reposts itself every 500 ms until the delete
	 * response sets noIncreaseSelected; then it adds the chosen add-on by code and quantity and
	 * clears the flag. The Handler is bound to the calling thread's Looper, which is the UI thread
	 * here.
	 */
	private void addIncreaseItem(final ShoppingCarProduct product, final int position) {
		// 这里做非正常意义的延时，等待回调执行
		if (noIncreaseSelected) {
			requestQueue.add(CartApi.increaseCartQuantity(new Response.Listener<String>() {
				@Override
				public void onResponse(String res) {
					((ShoppingCartActivity) context).handleCartResponse(res);
					noIncreaseSelected = false;
				}
			}, ZaishenghuoApplication.instance.getToken(), product.increase_items.get(position).code, String.valueOf(product.increase_items.get(position).quantity), errorListener));
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					addIncreaseItem(product, position);
				}
			}, 500);
		}
	}

	/**
	 * 产生服务底部的活动头部
	 */
	@SuppressLint("InflateParams")
	public View createHeaderView(final ShoppingCarProduct product, final ViewGroup parent) {
		// Inflated without a parent, so the layout params are set when the view is added to
		// promotionLayout. The badge color comes from product.color, with the default used when
		// parsing fails.
		View headerView = LayoutInflater.from(context).inflate(R.layout.item_service_car_new_list_head, null);
		TextView promotionTypeText = (TextView) headerView.findViewById(R.id.tvPromotion);
		promotionTypeText.setBackgroundColor(FormatUtils.parseColorOrDefault(product.color));
		TextView promotionTitleText = (TextView) headerView.findViewById(R.id.tvPromotionTitile);
		promotionTypeText.setText(product.type_text);
		promotionTitleText.setText(product.promotion_lable);

		// The arrow shows only when the promotion has a path. The click listener below is set
		// either way and opens type 3 with the resolved path.
		if (TextUtils.isEmpty(product.path)) {
			headerView.findViewById(R.id.iv_right_next).setVisibility(View.GONE);
		} else {
			headerView.findViewById(R.id.iv_right_next).setVisibility(View.VISIBLE);
		}

		headerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				AppNavigator.openByType(context, 3, ApiConfig.resolveShopRootUrl(product.path));
			}
		});

		return headerView;
	}

	/***
	 * 创建产品的view (需要对应的活动)
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({"InflateParams", "SetTextI18n"})
	public View createProductView(final ShoppingCarProduct product, final boolean isService) {
		// Builds one line for a gift or add-on: type text, optional image, label, a quantity after
		// the multiplied string, and price.
		View productView = LayoutInflater.from(context).inflate(R.layout.item_textview_rightarrow, null);
		TextView typeView = (TextView) productView.findViewById(R.id.tvType);
		ImageView imageView = (ImageView) productView.findViewById(R.id.ivImage);
		TextView label = (TextView) productView.findViewById(R.id.tvTitle);
		TextView countTextView = (TextView) productView.findViewById(R.id.tvCount);
		TextView priceTextView = (TextView) productView.findViewById(R.id.tvPrice);

		typeView.setText(product.type_text);

		if (TextUtils.isEmpty(product.image)) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(product.image, imageView);
		}

		if (isService) {
			label.setText(product.product_label);
		} else {
			label.setText(product.product_label);
		}
		countTextView.setText(getString(R.string.multiplied) + product.quantity);

		/**
		 * 这里单个的活动课不显示具体价格  或者加价购的两个部分 分开未加活动不显示价格
		 */
		if (TextUtils.isEmpty(product.price)) {
			priceTextView.setVisibility(View.GONE);
		} else {
			priceTextView.setVisibility(View.VISIBLE);
			priceTextView.setText(product.price);
		}

		productView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no path, the native detail screen opens by code with cantBuy set to false;
				// otherwise the web view opens with the path.
				if (TextUtils.isEmpty(product.path)) {
					Intent intent = new Intent(context, ProductDetailActivityNew.class);
					intent.putExtra("code", product.code);
					intent.putExtra("cantBuy", false);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("code", product.path);
					context.startActivity(intent);
				}
			}
		});

		return productView;
	}

	/**
	 * 是否没有选中占位项
	 **/
	private boolean isPlaceholderUnselected(ArrayList<ItemPromotions> promotions) {
		// A null or empty list gives false. Any promotion with id -1 that is selected gives false.
		// Otherwise true. Example: [{id 5, selected}] gives true; [{id -1, selected}, {id 5}]
		// gives false.
		if (FormatUtils.isListEmpty(promotions)) {
			return false;
		}
		for (ItemPromotions promotion : promotions) {
			if (promotion.id == -1 && promotion.selected) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Returns true when some promotion id is selected in both lists, comparing every pair. An
	 * empty or null list on either side gives false.
	 */
	private boolean sharesSelectedPromotion(ArrayList<ItemPromotions> promotions, ArrayList<ItemPromotions> promotions2) {
		if (FormatUtils.isListEmpty(promotions) || FormatUtils.isListEmpty(promotions2)) {
			return false;
		}
		for (ItemPromotions promotion : promotions) {
			for (ItemPromotions promotion2 : promotions2) {
				if (promotion.id == promotion2.id && promotion.selected && promotion2.selected) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 填充tagView
	 */
	@SuppressLint("InflateParams")
	private void fillTagRows(LinearLayout tagsLayout, final ShoppingCarProduct product, boolean status) {
		// Tags are laid out two per row, so rows = ceil(size / 2). For 5 tags that is 3 rows, and
		// the last row holds only tags[4].
		tagsLayout.removeAllViews();
		if (product.tags != null && !product.tags.isEmpty()) {
			int rows = (int) Math.ceil(product.tags.size() / 2.0f);
			if (rows == 0) {
				rows = product.tags.size();
			}
			for (int row = 0; row < rows; row++) { // 行
				LinearLayout line = new LinearLayout(context);
				// Each row is full width, with a height of 60 scaled by DeviceUtils.
				line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(60)));
				line.setOrientation(LinearLayout.HORIZONTAL);
				final ProductTag tempTag0 = product.tags.get(row * 2);
				line.addView(createTagView(tempTag0, status));
				if (row * 2 + 1 < product.tags.size()) {
					final ProductTag tempTag1 = product.tags.get(row * 2 + 1);
					line.addView(createTagView(tempTag1, status));
				}
				tagsLayout.addView(line);
			}
		}
	}

	/**
	 * 根据标签信息创建相应标签视图
	 *
	 * @param status 是否是正常数据
	 */
	private View createTagView(final ProductTag tag, boolean status) {
		// status true gives the red style and normal icons; false gives the grey style and
		// disabled icons. Tag types 0 to 4 each have their own icon, and any other type reuses the
		// icon of type 4.
		View tagView = LayoutInflater.from(context).inflate(R.layout.item_product_tag, null);
		ImageView imageView = (ImageView) tagView.findViewById(R.id.ivTag);
		TextView labelTextView = (TextView) tagView.findViewById(R.id.tvTag);
		if (status) {
			labelTextView.setTextColor(getColor(R.color.app_red_titlebar_color));
			labelTextView.setBackgroundResource(R.drawable.half_rounded_right_empty_red);
		} else {
			labelTextView.setTextColor(getColor(R.color.text_grey));
			labelTextView.setBackgroundResource(R.drawable.half_rounded_right_grey_empty);
		}
		labelTextView.setText(tag.name);
		switch (tag.type) {
			case 0:
				if (status) {
					imageView.setImageResource(R.drawable.icon_sale_product);
				} else {
					imageView.setImageResource(R.drawable.icon_sale_product_disabled);
				}
				break;
			case 1:
				if (status) {
					imageView.setImageResource(R.drawable.icon_2_sale);
				} else {
					imageView.setImageResource(R.drawable.icon_2_sale_disabled);
				}
				break;
			case 2:
				if (status) {
					imageView.setImageResource(R.drawable.icon_double_buy);
				} else {
					imageView.setImageResource(R.drawable.icon_double_buy_disabled);
				}
				break;
			case 3:
				if (status) {
					imageView.setImageResource(R.drawable.icon_unavailable_coupon);
				} else {
					imageView.setImageResource(R.drawable.icon_unavailable_coupon_disabled);
				}
				break;

			case 4:
				if (status) {
					imageView.setImageResource(R.drawable.icon_send_must);
				} else {
					imageView.setImageResource(R.drawable.icon_send_must_disabled);
				}
				break;
			default:
				if (status) {
					imageView.setImageResource(R.drawable.icon_send_must);
				} else {
					imageView.setImageResource(R.drawable.icon_send_must_disabled);
				}
				break;
		}

		/***
		 * 活动标签提示框的相关逻辑
		 */
		tagView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a tag shows its title and message in a dialog with only an OK button.
				CommonDialog dialog = CommonDialog.create(context);
				dialog.setTitleText(tag.title);
				dialog.setDescriptionOnly(tag.message);
				dialog.showOkOnly();
				dialog.show();
			}
		});

		return tagView;
	}

	/**
	 * Sends the id and selected flag of every row in dataList in one batch, so the server receives
	 * the full selection rather than a change.
	 */
	private void submitSelection() {
		loadingDialog.show(context);
		ArrayList<ShoppingCarProduct> tempList = (ArrayList<ShoppingCarProduct>) dataList;
		ArrayList<LifeItemInfos> items = new ArrayList<>();
		for (ShoppingCarProduct product : tempList) {
			LifeItemInfos item = new LifeItemInfos();
			item.id = product.id;
			item.selected = product.selected;
			items.add(item);
		}
		requestQueue.add(CartApi.updateCartSelection(new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				((ShoppingCartActivity) context).handleCartResponse(res);
			}
		}, ZaishenghuoApplication.instance.getToken(), JsonParser.getGson().toJson(items), true, errorListener));
	}

	/**
	 * Detaches any watcher left from the row this view showed before. The focus listener then
	 * detaches the current watcher on every focus change and attaches a new one only on gaining
	 * focus, so typed text is recorded only while the field is focused, and always with this row's
	 * dataId.
	 */
	private void bindInputWatcher(EditText inputView, final String dataId) {
		TextWatcher oldWatcher = inputWatchers.remove(inputView);
		if (oldWatcher != null) {
			inputView.removeTextChangedListener(oldWatcher);
		}
		inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final EditText editText = (EditText) v;
				TextWatcher previous = inputWatchers.remove(editText);
				if (previous != null) {
					editText.removeTextChangedListener(previous);
				}
				TextWatcher textWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every edit overwrites the shared pending input, so only the most recent
						// field and text are submitted.
						CartProductAdapter.this.dataId = dataId;
						CartProductAdapter.this.currentInput = s.toString();
						DebugLog.logDebug(TAG, "newInput = " + currentInput);
						DebugLog.logDebug(TAG, "dataId = " + CartProductAdapter.this.dataId);
						// Removing and re-adding the watcher keeps it attached, now last in the
						// field's listener list.
						editText.removeTextChangedListener(this);
						editText.addTextChangedListener(this);
					}
				};
				if (hasFocus) {
					editText.addTextChangedListener(textWatcher);
					inputWatchers.put(editText, textWatcher);
				}
			}
		});
	}

	/**
	 * Returns true only when every row has the flag of the current mode set; an empty list gives
	 * true. The loop does not stop early.
	 */
	private boolean isAllSelected() {
		ArrayList<ShoppingCarProduct> tempList = (ArrayList<ShoppingCarProduct>) dataList;
		boolean flag = true;
		for (ShoppingCarProduct product : tempList) {
			if (editMode) {
				if (!product.isSelectEdit) {
					flag = false;
				}

			} else {
				if (!product.selected) {
					flag = false;
				}
			}
		}
		return flag;
	}
}
