/*
 * Renders the service cart list. A row whose entry has a code and no gift or add-on items is a
 * plain product with quantity controls, a selection checkbox, swipe-to-delete and a promotion
 * chooser. Any other entry becomes a promotion group row listing gifts, chosen add-ons or a
 * promotion header. Each change shows the loading indicator and queues a request, and every
 * success response goes to `showCart` on the context, which must be a `ServiceCarActivityNew`.
 * `editMode` picks which selection flag the checkboxes use, the focus watcher feeds `submitInput`,
 * and `increaseMode` holds add-on additions back until it is true.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.ServiceCarActivityNew;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.ServiceCarItemView;
import com.brabera.zaishengzhan.data.json.LifeItemInfos;
import com.brabera.zaishengzhan.data.json.Promotions;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.views.SwipeLayout;
import com.brabera.zaishengzhan.views.dialog.ProductPromotionPopup;
import com.brabera.zaishengzhan.views.dialog.PromotionDescriptionPopup;
import com.brabera.zaishengzhan.views.dialog.PromotionSelectPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceCarAdapter extends BaseListAdapter {
	private PromotionSelectPopup promotionPopup;
	private ProductPromotionPopup increasePopup;
	private PromotionDescriptionPopup promotionInfoPopup;
	/**
	 * When true, checkboxes read and write `isSelectEdit` and stay local; when false they use
	 * `selected` and every change is sent to the server.
	 */
	private boolean editMode = false;
	/**
	 * Set by the add-on button to true only when no add-on is selected yet. A removal response
	 * also sets it true, and a successful add resets it to false; `addIncreaseItem` waits while it
	 * is false.
	 */
	private boolean increaseMode = false;
	private String userCode;
	/**
	 * `newInput` and `dataId` hold the latest typed quantity and its cart id; `oldInput` and
	 * `oldDataId` hold the last pair sent, so the same pair is not sent twice.
	 */
	private String oldInput, newInput, oldDataId, dataId;
	/**
	 * The watcher attached now and its field, kept so the next focus change can detach it.
	 */
	private TextWatcher focusedWatcher;
	private EditText focusedText;

	/**
	 * Swipe rows reported open; all of them are closed and the list emptied when any row starts to
	 * open.
	 */
	private ArrayList<SwipeLayout> openSwipeLayouts = new ArrayList<SwipeLayout>();

	/**
	 * The three popups are created once and shared by every row.
	 */
	public ServiceCarAdapter(Context context, ArrayList<?> items) {
		super(context, items);
		promotionPopup = new PromotionSelectPopup(context);
		increasePopup = new ProductPromotionPopup(context);
		promotionInfoPopup = new PromotionDescriptionPopup(context);
	}

	/**
	 * A new watcher is attached each time the field gains focus, and the one attached before it is
	 * removed on any focus change, so a field carries at most one watcher. It records the last typed
	 * text and the id it was bound with, for submitInput to send later.
	 */
	private void bindInputWatcher(final EditText editText, final String dataId) {
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final EditText text = ((EditText) v);
				TextWatcher watcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Uses the id this binding was made with, so the value sent matches the
						// row the field belonged to when it gained focus.
						ServiceCarAdapter.this.dataId = dataId;
						newInput = s.toString();
						DebugLog.logDebug("ServiceCarNewAdapter", "newInput = " + newInput);
						DebugLog.logDebug("ServiceCarNewAdapter", "dataId = " + ServiceCarAdapter.this.dataId);
						text.removeTextChangedListener(this);
						text.addTextChangedListener(this);
					}
				};
				// Runs on both gain and loss of focus, so leaving a field always detaches its
				// watcher.
				if (focusedWatcher != null && focusedText != null) {
					focusedText.removeTextChangedListener(focusedWatcher);
					focusedWatcher = null;
					focusedText = null;
				}
				if (hasFocus) {
					text.addTextChangedListener(watcher);
					focusedWatcher = watcher;
					focusedText = text;
				}
			}
		});
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Sends the typed quantity for the recorded id. It skips empty input, "0", a missing id, or
	 * the same id and text as the last send. Example: typing "3" for id 12 sends once, and a
	 * second call with no new typing returns early. After any success the cart is redrawn from the
	 * response.
	 */
	public void submitInput() {
		if (!"0".equals(newInput) && !TextUtils.isEmpty(newInput) && !TextUtils.isEmpty(dataId)) {
			if (!TextUtils.isEmpty(oldInput) && !TextUtils.isEmpty(oldDataId)) {
				// Only reached when an earlier pair exists; both branches then record the new
				// pair, which the request below sends.
				if (newInput.equals(oldInput) && dataId.equals(oldDataId))
					return;
				oldInput = newInput;
				oldDataId = dataId;
			} else {
				oldInput = newInput;
				oldDataId = dataId;
			}
			DebugLog.logDebug("ServiceCarNewAdapter", "oldInput = " + oldInput);
			DebugLog.logDebug("ServiceCarNewAdapter", "oldDataId = " + oldDataId);
			loading.show(context);
			requestQueue.add(LifeOrderRequests.changeCartItemQuantity(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					loading.dismiss();
					((ServiceCarActivityNew) context).showCart(response);
				}
			}, ZaishenghuoApplication.instance.getToken(), userCode, oldDataId, oldInput, true, errorListener));
		}
	}

	/**
	 * Builds the coloured promotion header for a group row. Tapping it copies the product's type
	 * text, label and plain text into a `Promotions` object and shows the description popup,
	 * anchored on the list's parent view.
	 */
	public View getPromotionHeaderView(final ShoppingCarProduct product, final ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_service_car_new_list_head, null);
		TextView tvPromotion = (TextView) view.findViewById(R.id.tvPromotion);
		tvPromotion.setBackgroundColor(FormatUtils.parseColorOrDefault(product.color));
		TextView tvPromotionTitile = (TextView) view.findViewById(R.id.tvPromotionTitile);
		tvPromotion.setText(product.type_text);
		tvPromotionTitile.setText(product.promotion_lable);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Promotions promotions = new Promotions();
				promotions.type_text = product.type_text;
				promotions.title = product.promotion_lable;
				promotions.plain_text = product.plain_text;
				promotionInfoPopup.show((View) parent.getParent(), promotions);
			}
		});
		return view;
	}

	/**
	 * Builds a row for a gift or add-on item with quantity and price; the price view is hidden
	 * when `price` is empty.
	 */
	public View getProductRowView(final ShoppingCarProduct product, boolean showFree) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_textview_rightarrow, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		View tvType = view.findViewById(R.id.tvType);
		View ivImage = view.findViewById(R.id.ivImage);
		tvType.setVisibility(View.GONE);
		ivImage.setVisibility(View.GONE);
		if (showFree) {
			tvTitle.setText(product.product_label);
		} else {
			tvTitle.setText(product.product_label);
		}
		tvCount.setText(getString(R.string.multiplied) + product.quantity);
		if (TextUtils.isEmpty(product.price)) {
			tvPrice.setVisibility(View.GONE);
		} else {
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setText(product.price);
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no path the row opens the product page by code with `cantBuy` false.
				// Otherwise it opens the web view, passing the path under the "code" extra.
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
		return view;
	}

	/**
	 * Sends the id and `selected` flag of every entry in `dataList`, group rows included, as one
	 * JSON list, and redraws the cart from the reply.
	 */
	private void syncSelection() {
		loading.show(context);
		ArrayList<LifeItemInfos> lifeItemInfos = new ArrayList<LifeItemInfos>();
		for (final ShoppingCarProduct carProduct : (ArrayList<ShoppingCarProduct>) dataList) {
			LifeItemInfos infos = new LifeItemInfos();
			infos.id = carProduct.id;
			infos.selected = carProduct.selected;
			lifeItemInfos.add(infos);
		}
		requestQueue.add(LifeOrderRequests.selectCartItems(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loading.dismiss();
				((ServiceCarActivityNew) context).showCart(response);
			}
		}, ZaishenghuoApplication.instance.getToken(), userCode, JsonParser.getGson().toJson(lifeItemInfos), true, errorListener));
	}

	/**
	 * In edit mode only the local edit flags change. Otherwise the new state is also synced, and
	 * the redraw shows the checkboxes at once.
	 */
	public void selectAll(boolean selected) {
		for (final ShoppingCarProduct carProduct : (ArrayList<ShoppingCarProduct>) dataList) {
			if (editMode)
				carProduct.isSelectEdit = selected;
			else
				carProduct.selected = selected;
		}
		if (!editMode)
			syncSelection();
		notifyDataSetChanged();
	}

	/**
	 * True only when every entry has the current mode's flag set. Any single unset flag makes it
	 * false for good, and an empty list gives true.
	 */
	private boolean isAllSelected() {
		boolean selected = true;
		for (final ShoppingCarProduct carProduct : (ArrayList<ShoppingCarProduct>) dataList) {
			if (editMode)
				selected = carProduct.isSelectEdit ? selected : false;
			else
				selected = carProduct.selected ? selected : false;
		}
		return selected;
	}

	/**
	 * Collects the ids of entries that have a code and are ticked in edit mode, sends them as a
	 * JSON array, and on success notifies listeners of the cart change and redraws.
	 */
	public void deleteSelected() {
		loading.show(context);
		ArrayList<String> ids = new ArrayList<String>();
		for (final ShoppingCarProduct carProduct : (ArrayList<ShoppingCarProduct>) dataList) {
			if (!TextUtils.isEmpty(carProduct.code))
				if (carProduct.isSelectEdit)
					ids.add(String.valueOf(carProduct.id));
		}
		requestQueue.add(LifeOrderRequests.batchDeleteCartItems(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loading.dismiss();
				AppNavigator.broadcastAddToCar(context);
				((ServiceCarActivityNew) context).showCart(response);
			}
		}, ZaishenghuoApplication.instance.getToken(), userCode, JsonParser.getGson().toJson(ids), true, errorListener));
		// Checked right after queueing, before the response arrives, so it sees the list as it was
		// when the request was made.
		if (dataList.isEmpty())
			((ServiceCarActivityNew) context).resetEditMode();
	}

	// Retries every 500 ms until increaseMode allows the item to be added.
	private void addIncreaseItem(final ShoppingCarProduct carProduct, final int position) {
		// The add sends the add-on's code and its own quantity. A pending add queued after a
		// removal goes through once that removal's response sets `increaseMode` true.
		if (increaseMode)
			requestQueue.add(LifeOrderRequests.addToCart(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					loading.dismiss();
					((ServiceCarActivityNew) context).showCart(response);
					// Cleared after each add, so a later add waits again until a removal or a
					// fresh button press sets it.
					increaseMode = false;
				}
			}, ZaishenghuoApplication.instance.getToken(), carProduct.increase_items.get(position).code, String.valueOf(carProduct.increase_items.get(position).quantity), "1", userCode, true, errorListener));
		else
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					addIncreaseItem(carProduct, position);
				}
			}, 500);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ShoppingCarProduct carProduct = (ShoppingCarProduct) dataList.get(position);
		ServiceCarItemView itemView;
		// Recycled views are cast straight to `ServiceCarItemView`, so this adapter must only
		// receive views it created.
		if (convertView == null)
			itemView = new ServiceCarItemView(context);
		else
			itemView = (ServiceCarItemView) convertView;

		// Plain product row: it has a code and neither gift nor add-on items.
		if (!TextUtils.isEmpty(carProduct.code) && FormatUtils.isListEmpty(carProduct.gift_items) && FormatUtils.isListEmpty(carProduct.increase_items)) {
			itemView.chooseProductButton.setVisibility(View.GONE);
			itemView.giftLayout.setVisibility(View.GONE);
			itemView.promotionLayout.setVisibility(View.GONE);
			// Clears leftovers from a recycled view that last showed a group row.
			itemView.promotionFootLayout.removeAllViews();
			itemView.promotionFootLayout.setVisibility(View.GONE);

			itemView.choosePromotionsLayout.setVisibility(View.VISIBLE);
			itemView.swipeContainer.setVisibility(View.VISIBLE);
			itemView.productLayout.setVisibility(View.VISIBLE);
			itemView.deleteLayout.setVisibility(View.VISIBLE);

			itemView.serviceTitle.setText(carProduct.label);
			itemView.countEdit.setText(String.valueOf(carProduct.quantity));
			// Called again on each bind, which replaces the field's focus listener, so a recycled
			// field reports the id of the product it now shows.
			bindInputWatcher(itemView.countEdit, String.valueOf(carProduct.id));
			// At quantity 1 the minus button is disabled and greyed, and its click handler also
			// ignores that case.
			if (carProduct.quantity == 1) {
				itemView.minusButton.setEnabled(false);
				itemView.minusButton.setTextColor(getColor(R.color.text_grey));
			} else {
				itemView.minusButton.setTextColor(getColor(R.color.black));
				itemView.minusButton.setEnabled(true);
			}

			itemView.servicePrice.setText(carProduct.price);
			ImageLoader.getInstance().displayImage(carProduct.image, itemView.serviceImage);
			// The checkbox shows the flag of the current mode.
			if (editMode)
				itemView.settleAccountsCheckBox.setChecked(carProduct.isSelectEdit);
			else
				itemView.settleAccountsCheckBox.setChecked(carProduct.selected);

			itemView.deleteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppNavigator.disableTemporarily(v);
					AppNavigator.broadcastAddToCar(context);
					loading.show(context);
					// In edit mode the select-all box is updated before the entry is removed
					// below, so the removed entry's flag still counts.
					if (editMode)
						((ServiceCarActivityNew) context).setSelectAllChecked(isAllSelected());

					// Uses the position captured at bind time and removes the entry locally before
					// the server answers, so the row disappears at once.
					dataList.remove(position);
					requestQueue.add(LifeOrderRequests.deleteCartItem(new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							loading.dismiss();
							((ServiceCarActivityNew) context).showCart(response);
						}
					}, ZaishenghuoApplication.instance.getToken(), userCode, String.valueOf(carProduct.id), true, errorListener));
					notifyDataSetChanged();
				}
			});
			// The promotion chooser is shown only when the product has item promotions.
			if (!FormatUtils.isListEmpty(carProduct.item_promotions)) {
				itemView.choosePromotionsLayout.setVisibility(View.VISIBLE);
				itemView.chooseButton.setVisibility(View.VISIBLE);
				itemView.chooseButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppNavigator.disableTemporarily(v);
						promotionPopup.show((View) parent.getParent(), carProduct, new OnProductClickListener() {
							@Override
							public void onProductClick(int position) {
								loading.show(context);
								// The popup's position indexes `item_promotions`; that promotion's
								// id is sent with the cart id.
								requestQueue.add(LifeOrderRequests.changeCartPromotion(new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										loading.dismiss();
										((ServiceCarActivityNew) context).showCart(response);
									}
								}, ZaishenghuoApplication.instance.getToken(), userCode, String.valueOf(carProduct.id), String.valueOf(carProduct.item_promotions.get(position).id), errorListener));
							}

							@Override
							public void onProductImageClick(int position, ImageView imageView) {
							}
						});
					}
				});
			} else {
				itemView.choosePromotionsLayout.setVisibility(View.GONE);
				itemView.chooseButton.setVisibility(View.GONE);
			}

			itemView.plusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppNavigator.disableTemporarily(v);
					AppNavigator.broadcastAddToCar(context);
					loading.show(context);
					// Adds by product code, not cart id, with "1" as the quantity argument.
					requestQueue.add(LifeOrderRequests.addToCart(new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							loading.dismiss();
							((ServiceCarActivityNew) context).showCart(response);
						}
					}, ZaishenghuoApplication.instance.getToken(), carProduct.code, "1", "4", userCode, true, errorListener));
				}
			});

			itemView.minusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends only the cart id, with no amount, and the reply redraws the cart with
					// the new quantity.
					if (carProduct.quantity != 1) {
						AppNavigator.disableTemporarily(v);
						AppNavigator.broadcastAddToCar(context);
						loading.show(context);
						requestQueue.add(LifeOrderRequests.changeCartQuantity(new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								loading.dismiss();
								((ServiceCarActivityNew) context).showCart(response);
							}
						}, ZaishenghuoApplication.instance.getToken(), String.valueOf(carProduct.id), userCode, true, errorListener));
					}
				}
			});

			// Final copy so the click handler reads the checkbox of the view it was bound to.
			final ServiceCarItemView currentHolder = itemView;
			itemView.settleAccountsCheckBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppNavigator.disableTemporarily(v);
					// In edit mode only the local flag changes; otherwise the new flag is synced.
					// Either way the select-all box is recomputed.
					if (editMode)
						carProduct.isSelectEdit = currentHolder.settleAccountsCheckBox.isChecked();
					else {
						carProduct.selected = currentHolder.settleAccountsCheckBox.isChecked();
						syncSelection();
					}
					((ServiceCarActivityNew) context).setSelectAllChecked(isAllSelected());
				}
			});

			itemView.swipeContainer.setSwipeLayoutListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout layout) {
					// Closes every recorded open row before this one opens, so opening one row
					// closes the others.
					Iterator<SwipeLayout> it = openSwipeLayouts.iterator();
					while (it.hasNext()) {
						SwipeLayout layout2 = it.next();
						layout2.close();
					}
					openSwipeLayouts.clear();
				}

				@Override
				public void onOpen(SwipeLayout layout) {
					openSwipeLayouts.add(layout);
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
					openSwipeLayouts.remove(layout);
				}
			});
		} else {
			// Group row: the product parts are hidden and the gift, add-on or header parts are
			// filled in instead.
			itemView.productLayout.setVisibility(View.GONE);
			itemView.swipeContainer.setVisibility(View.GONE);
			itemView.deleteLayout.setVisibility(View.GONE);
			itemView.choosePromotionsLayout.setVisibility(View.GONE);
			if (!FormatUtils.isListEmpty(carProduct.gift_items)) {
				itemView.giftLayout.setVisibility(View.VISIBLE);
				itemView.giftLayout.removeAllViews();
				for (ShoppingCarProduct gift : carProduct.gift_items) {
					itemView.giftLayout.addView(getProductRowView(gift, true));
				}
			} else {
				itemView.giftLayout.setVisibility(View.GONE);
			}
			if (!FormatUtils.isListEmpty(carProduct.increase_items)) {
				// Add-ons take over the same container, clearing any gift rows, and only selected
				// add-ons are listed.
				itemView.giftLayout.removeAllViews();
				itemView.giftLayout.setVisibility(View.GONE);
				for (ShoppingCarProduct increaseItem : carProduct.increase_items) {
					if (increaseItem.selected) {
						itemView.giftLayout.setVisibility(View.VISIBLE);
						itemView.giftLayout.addView(getProductRowView(increaseItem, false));
					}
				}
				itemView.chooseProductLayout.setVisibility(View.VISIBLE);
				itemView.chooseProductButton.setVisibility(View.VISIBLE);
				// The button label depends on whether any add-on is already selected.
				if (itemView.giftLayout.getChildCount() > 0)
					itemView.chooseProductButton.setText(getString(R.string.increase_purchase3));
				else
					itemView.chooseProductButton.setText(getString(R.string.increase_purchase2));
				itemView.chooseProductButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppNavigator.disableTemporarily(v);
						// Leaves `increaseMode` true only when no add-on is selected. Example:
						// with three add-ons and the second selected, it ends false, so a chosen
						// add-on waits for a removal response first.
						for (ShoppingCarProduct increaseItem : carProduct.increase_items) {
							increaseMode = true;
							if (increaseItem.selected) {
								increaseMode = false;
								break;
							}
						}
						increasePopup.show((View) parent.getParent(), carProduct.increase_items, new OnProductClickListener() {
							@Override
							public void onProductClick(int position) {
								loading.show(context);
								if (position < 0) {
									// A negative position removes that item; -999 stands for position 0.
									int index = position == -999 ? 0 : Math.abs(position);
									// Removes by the add-on's `item_id`, not its `id`; the
									// response then sets `increaseMode` true to release any
									// waiting add.
									requestQueue.add(LifeOrderRequests.deleteCartItem(new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											loading.dismiss();
											increaseMode = true;
											((ServiceCarActivityNew) context).showCart(response);
										}
									}, ZaishenghuoApplication.instance.getToken(), userCode, String.valueOf(carProduct.increase_items.get(index).item_id), true, errorListener));
								} else {
									addIncreaseItem(carProduct, position);
								}
							}

							@Override
							public void onProductImageClick(int position, ImageView imageView) {
							}
						});
					}
				});
			} else {
				itemView.chooseProductLayout.setVisibility(View.GONE);
				itemView.chooseProductButton.setVisibility(View.GONE);
			}
			// The promotion header appears only when the group row has neither gifts nor add-ons.
			if (FormatUtils.isListEmpty(carProduct.gift_items) && FormatUtils.isListEmpty(carProduct.increase_items)) {
				itemView.promotionLayout.setVisibility(View.VISIBLE);
				itemView.promotionLayout.removeAllViews();
				itemView.promotionLayout.addView(getPromotionHeaderView(carProduct, parent));
				itemView.findViewById(R.id.ll22).setVisibility(View.VISIBLE);
			} else {
				itemView.findViewById(R.id.ll22).setVisibility(View.GONE);
				itemView.promotionLayout.setVisibility(View.GONE);
			}
		}
		return itemView;
	}

}
