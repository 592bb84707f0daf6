/*
 * Pages a list of Banner objects in a ViewPager as full-width ImageViews of fixed height, each
 * with its own click handler. The orderMode and webMode flags pick the tap behaviour, and webMode
 * also picks which image field is loaded. In order mode a tap can create an order by code, open
 * order confirmation or hand the banner to AppNavigator. A successful order response goes through
 * orderListener to launchPayResult. Images start as a placeholder, then show a bitmap returned at
 * once or later delivered to a Handler.
 */
package com.brabera.zaishengzhan.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.OrderConfirmActivity;
import com.brabera.zaishengzhan.activity.OrderPayResultActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.Order;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {
	private Context context;
	private RequestQueue requestQueue;
	private ArrayList<Banner> banners;
	private int imageResId;
	private Dialog dialog;
	/**
	 * Both flags are read inside onClick when the tap happens, but webMode is also read once when
	 * a page is built. Set them before pages are instantiated so a page's image and its tap action
	 * agree.
	 */
	private boolean orderMode = false;
	private boolean webMode = false;
	/**
	 * A blank response shows the network error toast. A response that parses to null is dropped
	 * without any message.
	 */
	private Response.Listener<String> orderListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if(FormatUtils.isBlank(response)){
				ToastUtils.showToastById(context, R.string.net_error);
				return;
			}
			Order order=JsonParser.parseOrder(response);
			if(null==order){
				return;
			}
			// The error message shows only when both tests hold; for example errorCode 3 with
			// success true still goes on to the pay result screen.
			if(order.errorCode!=0 &&!order.success){
				ToastUtils.showToast(context, order.msg);
				return;
			}
			launchPayResult(order, true);
		}
	};
	/**
	 * 处理请求出错
	 */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtils.showToastById(context, R.string.error_operating);
		}
	};

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setWebMode(boolean webMode) {
		this.webMode = webMode;
	}

	/**
	 * The list is stored as passed, so getCount and instantiateItem read whatever it holds at that
	 * moment.
	 */
	public BannerAdapter(ArrayList<Banner> banners, Context context,
			RequestQueue requestQueue) {
		this.banners = banners;
		this.context = context;
		this.requestQueue = requestQueue;
	}

	public void setOrderMode(boolean orderMode) {
		this.orderMode = orderMode;
	}

	/**
	 * Builds one page view and binds a click handler that captures this banner and its zero-based
	 * position.
	 */
	@SuppressLint("HandlerLeak")
	private ImageView createBannerView(final Banner banner, final int position) {
		ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(225)));
		view.setClickable(true);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderMode) {
					if (dialog != null) {
						// The dialog is dismissed only if one was set, and the ad-showing flag is
						// cleared together with it.
						dialog.dismiss();
						ZaishenghuoApplication.setAdShowing(false);
					}
					// The banner id must be a numeric string, otherwise Integer.parseInt throws
					// before any navigation happens.
					AppNavigator.sendIntRequest(Integer.parseInt(banner.getId()),1,
							banner.getPosition_type(), requestQueue);
					if(banner.getItem_type()==6){
						// With no token the user is sent to login and the tap ends there, so no
						// order request is queued.
						if(FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken())){
							Intent intent = new Intent(context,
									LoginAcitivty.class);
							context.startActivity(intent);
							return;
						}
						// The result comes back asynchronously to orderListener or errorListener,
						// not to this click handler.
						requestQueue.add(OrderApi.createOrderByCode(orderListener,ZaishenghuoApplication.instance.getToken(),
								banner.getItem_param(), errorListener));
					}else if(banner.getItem_type()==5){
						if(FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken())){
							Intent intent = new Intent(context,
									LoginAcitivty.class);
							context.startActivity(intent);
							return;
						}
						// Unlike type 6, type 5 creates no order here; it passes item_param as the
						// "code" extra to the confirmation screen.
						Intent intent = new Intent(context,
								OrderConfirmActivity.class);
						intent.putExtra("code", banner.getItem_param());
						context.startActivity(intent);
					}else{
						AppNavigator.openBanner(context, banner);
					}
				} else {
					if (webMode) {
						Intent intent = new Intent(context,
								WebViewActivity.class);
						intent.putExtra("code", banner.bannerUrl);
						context.startActivity(intent);
					} else {
						// The reported index is one-based, so the first page is sent as 1.
						AppNavigator.requestWithTypeAndText(
								"SHFW_BANNER", position + 1,
								banner.getCode(), requestQueue);
						AppNavigator.openBannerService(context, banner);
					}
				}
			}
		});
		String url = "";
		if (webMode) {
			url = ApiConfig.resolveImageUrl(banner.bannerImage, true);
		} else {
			url = ApiConfig.resolveImageUrl(banner.getImage(), true);
		}
		// When imageResId is 0 (never set), the default recycling image is used as the
		// placeholder.
		if (imageResId == 0)
			view.setImageResource(R.drawable.default_img_main_recycling);
		else
			view.setImageResource(imageResId);
		Bitmap bitmap = ImageUtils.loadImage(context, "banner_url", url,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (null != msg && null != msg.obj)
							view.setImageBitmap((Bitmap) msg.obj);
					}
				});
		// A non-null return is shown at once; a bitmap that reaches the Handler later in msg.obj
		// replaces whatever is showing.
		if (bitmap != null)
			view.setImageBitmap(bitmap);
		return view;
	}

	/**
	 * Copies the order's delivery, price, payment and parameter fields into extras. The only
	 * caller passes success as true, and "method" is always 1.
	 */
	private void launchPayResult(Order order, boolean success) {
		Intent intent = new Intent(context, OrderPayResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(
				"delivery",
				context.getString(R.string.delivery_time)
						+ order.formatted_delivery_text);
		bundle.putString("delivery_method", order.formatted_delivery_name);
		bundle.putString("orderId", order.order_id);
		bundle.putString("pay_price", order.order_payable);
		bundle.putInt("method", 1);
		bundle.putBoolean("is_luckydraw", order.is_luckydraw);
		bundle.putString("method_type", order.pay_method);
		bundle.putBoolean("pay_status", success);
		bundle.putSerializable("parameters", order.parameters);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of an exception.
		return banners != null ? banners.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call builds a fresh view; destroyItem removes it, and isViewFromObject matches by
		// identity because that same view is returned as the key.
		ImageView view = createBannerView(banners.get(position), position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
