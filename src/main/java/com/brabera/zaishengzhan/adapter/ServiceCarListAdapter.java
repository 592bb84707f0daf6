/*
 * Binds each ServiceProduct in the list to a ServiceCarItem row in a service cart screen, showing
 * its image, title, price and sales count, then either quantity controls or a buy-now button
 * depending on hasBuyQuantity. The row buttons queue Volley requests through LifeOrderRequests and
 * pass the response to ServiceCarActivity.handleCartResponse. When the quantity field loses focus,
 * only a pending value is recorded; submitQuantity later sends it and asks the activity to
 * refresh. setRequestQueue and setAccountId must be called before any request, and the context
 * must be a ServiceCarActivity for the casts to hold.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.ServiceCarActivity;
import com.brabera.zaishengzhan.adapter.item.ServiceCarItem;
import com.brabera.zaishengzhan.data.json.ServiceProduct;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServiceCarListAdapter extends BaseListAdapter {

	/**
	 * Null until setRequestQueue is called; every request in this adapter is queued here.
	 */
	private RequestQueue requestQueue;
	private String accountId;
	/**
	 * Carries state from one getView call to the next: a row with a quantity sets it, and the next
	 * zero-quantity row clears it and shows line22, so the result depends on the order rows are
	 * bound.
	 */
	private boolean lastHadQuantity = false;
	/**
	 * The last quantity and item id actually sent, kept so that an identical submit can be
	 * skipped.
	 */
	private String lastQuantity;
	private String lastItemId;

	/**
	 * Written by the quantity field's focus listener and never cleared, so calling submitQuantity
	 * again with an unchanged pair sends nothing.
	 */
	private String pendingQuantity;
	private String pendingItemId;

	public ServiceCarListAdapter(Context context, ArrayList<?> dataList) {
		super(context, dataList);
	}

	@Override
	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	// 提交输入框失去焦点时记录的数量更改（与上次提交相同则跳过）
	public void submitQuantity() {
		// A quantity of "0", an empty quantity or a missing item id sends no request and leaves
		// the last pair untouched.
		if ("0".equals(pendingQuantity) || TextUtils.isEmpty(pendingQuantity)
				|| TextUtils.isEmpty(pendingItemId)) {
			return;
		}
		// Both branches end with the last pair equal to the pending one; only the second can
		// return early. For example, after sending ("3", "12"), pending ("3", "12") is skipped
		// while ("4", "12") is sent.
		if (TextUtils.isEmpty(lastQuantity) || TextUtils.isEmpty(lastItemId)) {
			lastQuantity = pendingQuantity;
			lastItemId = pendingItemId;
		} else {
			if (pendingQuantity.equals(lastQuantity)
					&& pendingItemId.equals(lastItemId)) {
				return;
			}
			lastQuantity = pendingQuantity;
			lastItemId = pendingItemId;
		}
		// The success listener hides the loading indicator and has the activity reload via
		// onRefresh instead of reading the response; failures go to the inherited errorListener.
		loadingHelper.show(context);
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingHelper.hide();
				((ServiceCarActivity) context).onRefresh();
			}
		};
		requestQueue.add(LifeOrderRequests.changeCartItemQuantity(listener,
				ZaishenghuoApplication.instance.getToken(), accountId,
				lastItemId, lastQuantity, true, errorListener));
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ServiceCarItem holder;
		// A recycled row is the ServiceCarItem itself, so the view doubles as its holder.
		if (convertView == null) {
			holder = new ServiceCarItem(context);
			convertView = holder;
		} else {
			// While the parent list reports getOnMesause, a recycled row is returned as it is,
			// with no rebinding or new listeners.
			if (parent instanceof CustomListView4ScrollView) {
				if (((CustomListView4ScrollView) parent).getOnMesause()) {
					return convertView;
				}
			}
			holder = (ServiceCarItem) convertView;
		}
		if (position == dataList.size() - 1) {
			holder.findViewById(R.id.line).setVisibility(View.GONE);
		}
		final EditText numEdit = holder.numEditText;
		final ServiceProduct product = (ServiceProduct) dataList.get(position);

		ImageLoader.getInstance().displayImage(product.image,
				holder.serviceImage, ImageOptions.getInstance().shoppingOptions);
		holder.serviceTitleText.setText(product.title);
		holder.numEditText.setText(String.valueOf(product.hasBuyQuantity));
		holder.servicePriceText.setText(product.price);
		holder.reserveCountText.setText(String.format(
				getString(R.string.has_call_two), product.sales));

		// A quantity of zero or less shows only the buy-now button.
		if (product.hasBuyQuantity <= 0) {
			holder.numEditText.setVisibility(View.GONE);
			holder.minusButton.setVisibility(View.GONE);
			holder.plusButton.setVisibility(View.GONE);
			holder.buyNowButton.setVisibility(View.VISIBLE);
			if (lastHadQuantity) {
				lastHadQuantity = false;
				holder.findViewById(R.id.line22).setVisibility(View.VISIBLE);
			} else {
				holder.findViewById(R.id.line22).setVisibility(View.GONE);
			}
		} else {
			lastHadQuantity = true;
			holder.findViewById(R.id.line22).setVisibility(View.GONE);
			holder.numEditText.setVisibility(View.VISIBLE);
			holder.minusButton.setVisibility(View.VISIBLE);
			holder.plusButton.setVisibility(View.VISIBLE);
			holder.buyNowButton.setVisibility(View.GONE);
		}

		// Listeners are set again on every bind so they capture this position's product; losing
		// focus only records values and sends nothing.
		holder.numEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					pendingItemId = String.valueOf(product.lifeItemId);
					pendingQuantity = holder.numEditText.getText().toString();
				}
			}
		});
		holder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ProductDetailActivityNew.class);
				intent.putExtra("is_service", true);
				intent.putExtra("is_from_servicecar", true);
				intent.putExtra("code", product.code);
				context.startActivity(intent);
			}
		});

		// saveScrollPosition runs before the request is queued; the request targets the item by
		// lifeItemId rather than by product code.
		holder.minusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ServiceCarActivity) context).saveScrollPosition();
				loadingHelper.show(context);
				Listener<String> listener = new Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingHelper.hide();
						((ServiceCarActivity) context)
								.handleCartResponse(response);
					}
				};
				ErrorListener errorListener = new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingHelper.hide();
						ToastUtils.showToast(context,
								getString(R.string.error_operating));
					}
				};
				requestQueue.add(LifeOrderRequests.changeCartQuantity(listener,
						ZaishenghuoApplication.instance.getToken(),
						String.valueOf(product.lifeItemId), accountId, false,
						errorListener));
			}
		});

		holder.plusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field or a number too large for an int falls back to the bound
				// quantity.
				int num;
				try {
					num = Integer.parseInt(numEdit.getText().toString());
				} catch (NumberFormatException e) {
					num = product.hasBuyQuantity;
				}
				// A quotaAmount of -1 means no limit; otherwise a unit is added only while the
				// current count is below it. With a quota of 5, a count of 4 sends the request and
				// a count of 5 shows the off_buy_count toast.
				if (product.quotaAmount == -1 || num < product.quotaAmount) {
					((ServiceCarActivity) context).saveScrollPosition();
					loadingHelper.show(context);
					Listener<String> listener = new Listener<String>() {

						@Override
						public void onResponse(String response) {
							loadingHelper.hide();
							((ServiceCarActivity) context)
									.handleCartResponse(response);
						}
					};
					ErrorListener errorListener = new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							loadingHelper.hide();
							ToastUtils.showToast(context,
									getString(R.string.error_operating));
						}
					};
					// Adds a single unit, identified by product code, regardless of the number
					// typed in the field.
					requestQueue.add(LifeOrderRequests.addToCart(listener,
							ZaishenghuoApplication.instance.getToken(),
							product.code, "1", "", accountId, false,
							errorListener));
				} else {
					ToastUtils.showToast(context,
							getString(R.string.off_buy_count));
				}
			}
		});

		holder.buyNowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field was filled from hasBuyQuantity, which is zero or less for rows showing
				// this button, so with a quota of 1 a count of 0 passes the check.
				int num = Integer.parseInt(numEdit.getText().toString());
				if (product.quotaAmount == -1 || num < product.quotaAmount) {
					((ServiceCarActivity) context).saveScrollPosition();
					loadingHelper.show(context);
					Listener<String> listener = new Listener<String>() {

						@Override
						public void onResponse(String response) {
							loadingHelper.hide();
							((ServiceCarActivity) context)
									.handleCartResponse(response);
						}
					};
					ErrorListener errorListener = new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							loadingHelper.hide();
							ToastUtils.showToast(context,
									getString(R.string.error_operating));
						}
					};
					requestQueue.add(LifeOrderRequests.addToCart(listener,
							ZaishenghuoApplication.instance.getToken(),
							product.code, "1", "", accountId, false,
							errorListener));
				} else {
					ToastUtils.showToast(context,
							getString(R.string.off_buy_count));
				}
			}
		});

		return convertView;
	}
}
