package com.brabera.zaishengzhan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.AccountBalanceActivity;
import com.brabera.zaishengzhan.activity.BaseActivity;
import com.brabera.zaishengzhan.activity.BigImagePreviewActivity;
import com.brabera.zaishengzhan.activity.CallRegenerationActivity;
import com.brabera.zaishengzhan.activity.CategoryActivity;
import com.brabera.zaishengzhan.activity.CouponsListActivity;
import com.brabera.zaishengzhan.activity.EvaluationServicesActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.MessageCenterActivity;
import com.brabera.zaishengzhan.activity.MessageListActivity;
import com.brabera.zaishengzhan.activity.OrderDetailActivity;
import com.brabera.zaishengzhan.activity.OrderListActivity;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.RecoveryDataActivity;
import com.brabera.zaishengzhan.activity.RecoveryHistoryActivity;
import com.brabera.zaishengzhan.activity.RecoveryPeriodActivity;
import com.brabera.zaishengzhan.activity.RecoveryPeriodDoneActivity;
import com.brabera.zaishengzhan.activity.RecoveryWasteActivity;
import com.brabera.zaishengzhan.activity.RedPacketsActivity;
import com.brabera.zaishengzhan.activity.RegistAddressActivity;
import com.brabera.zaishengzhan.activity.RegistRecoveryTimeActivity;
import com.brabera.zaishengzhan.activity.ReviewListActivity;
import com.brabera.zaishengzhan.activity.ServiceCarActivity;
import com.brabera.zaishengzhan.activity.ServiceCarActivityNew;
import com.brabera.zaishengzhan.activity.ServiceOrderDetailActivity;
import com.brabera.zaishengzhan.activity.ServiceOrderListActivity;
import com.brabera.zaishengzhan.activity.ServiceReviewListActivity;
import com.brabera.zaishengzhan.activity.ShareActivity;
import com.brabera.zaishengzhan.activity.ShoppingCartActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.activity.UserInfoActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.activity.ZaiShengXiaMainActivity;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.CallStatus;
import com.brabera.zaishengzhan.data.json.CallStatus.CallStatu;
import com.brabera.zaishengzhan.data.json.CoinsInfo;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.data.json.RecoveryPeriod;
import com.brabera.zaishengzhan.data.json.ServerHistory;
import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.data.json.VerificationCode;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.views.anim.BezierAnimation;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static helpers for in-app navigation, URL routing from web views, status-bar layout, cart
 * animations and server status checks. Fields here are static, so their state is shared by every
 * caller and lasts for the life of the process.
 */
public class AppNavigator {

	private static boolean mobileRecycleCancelled;
	private static boolean homeApplianceRecycleCancelled;

	/**
	 * Shared across calls. handleNativeAction clears it on entry and returns it, and the request
	 * callbacks below set it later from the main thread.
	 */
	private static boolean loginRedirected = false;
	/**
	 * Reports through the application context, so this shared listener holds no reference to any
	 * activity.
	 */
	private static ErrorListener netErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			ToastUtils.showToastById(ZaishenghuoApplication.instance, R.string.net_error);
		}
	};

	/**
	 * Inflated with a null root, so layout params on the root of item_product_tag are dropped and
	 * the caller's container decides the size. Tag types 0 to 3 pick an icon; any other type keeps
	 * the image set in the layout.
	 */
	public static View createProductTagView(Context context, final Product.ProductTag tag) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_product_tag, null);
		ImageView ivTag = (ImageView) view.findViewById(R.id.ivTag);
		TextView tvTag = (TextView) view.findViewById(R.id.tvTag);
		tvTag.setText(tag.name);
		switch (tag.type) {

		case 0:
			ivTag.setImageResource(R.drawable.icon_sale_product);
			break;
		case 1:
			ivTag.setImageResource(R.drawable.icon_2_sale);
			break;
		case 2:
			ivTag.setImageResource(R.drawable.icon_double_buy);
			break;
		case 3:
			ivTag.setImageResource(R.drawable.icon_unavailable_coupon);
			break;

		}
		// Tapping the tag opens a dialog with only an OK button, showing the tag's title and
		// message.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonDialog dialog = CommonDialog.create(context);
				dialog.setTitleText(tag.title);
				dialog.setDescriptionOnly(tag.message);
				dialog.showOkOnly();
				dialog.show();
			}
		});
		return view;
	}

	/**
	 * Fire-and-forget request. The response and error listeners are empty, so a failure is never
	 * reported to the user.
	 */
	public static void sendIntRequest(int func, int timesType, int timesLength,
			RequestQueue requestQueue) {
		requestQueue.add(ApiRequestFactory.newGiantCountRequest(new Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, ZaishenghuoApplication.instance.getToken(), func, timesType,
				timesLength, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}));
	}

	/**
	 * Undoes applyStatusBarColor: it removes the status-bar-sized spacer at index 0 and takes the
	 * added top margin back off the content. It does nothing below KitKat, where translucent
	 * status bars are not available.
	 */
	public static void applyTransparentStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
			View rootChild = contentView.getChildAt(0);
			if (rootChild != null) {
				ViewCompat.setFitsSystemWindows(rootChild, false);
			}
			final int statusBarHeight = getStatusBarHeight(activity);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The spacer is recognised only by its height being exactly the status bar height. A
			// real content child of that same height would be removed too.
			if (rootChild != null && rootChild.getLayoutParams() != null
					&& rootChild.getLayoutParams().height == statusBarHeight) {
				contentView.removeView(rootChild);
				rootChild = contentView.getChildAt(0);
			}

			if (rootChild != null) {
				// The cast holds because android.R.id.content is a FrameLayout.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootChild.getLayoutParams();
				// Subtracts only when the margin can absorb it. With a 72 px status bar, a 72 px
				// margin becomes 0, and a margin under 72 is left alone so it never goes negative.
				if (params != null && params.topMargin >= statusBarHeight) {
					params.topMargin -= statusBarHeight;
					rootChild.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * The action string and the extra value 10001 must match what the receiver registered for
	 * "com.brabera.zaishengzhan.add_receiver" checks.
	 */
	public static void broadcastAddToCar(Context context) {
		Intent intent = new Intent("com.brabera.zaishengzhan.add_receiver");
		intent.putExtra("add_to_car", 10001);
		context.sendBroadcast(intent);
	}

	/**
	 * Animates a copy of the image toward the cart and leaves the original in place. The copy goes
	 * into rootContainer at the original's parent left edge and its screen y minus scaleWidth(40),
	 * at a fixed scaleWidth(134) square. It is removed after 500 ms. new Handler() binds to the
	 * calling thread's looper, so call this on the main thread.
	 */
	public static void flyImageToCart(final Context mContext, float offset,
			final RelativeLayout rootContainer, final ImageView view) {

		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		final ImageView viewTo = new ImageView(mContext);
		viewTo.setImageDrawable(view.getDrawable());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.scaleWidth(134),
				DeviceUtils.scaleWidth(134));
		params.  leftMargin = ((View)view.getParent()).getLeft();
		params.topMargin = location[1] - DeviceUtils.scaleWidth(40);
		viewTo.setLayoutParams(params);
		rootContainer.addView(viewTo);

		// Same as the overload below, except the animation's first argument is the scaled offset
		// instead of 0.
		BezierAnimation mBezierAnimation = new BezierAnimation(DeviceUtils.scaleWidth(offset),
				DeviceUtils.getScreenWidth() - 80, 0, -location[1] + DeviceUtils.scaleWidth(60));
		mBezierAnimation.setDuration(1000);
		viewTo.startAnimation(mBezierAnimation);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rootContainer.removeView(viewTo);
			}
		}, 500);
	}

	/**
	 * Types 0 and 2 both open a category, and types 3 and 4 both open the web view with code as
	 * the URL. Any other type does nothing.
	 */
	public static void openByType(Context context, int type, String code) {
		switch (type) {
		case 0:
		case 2:
			Intent intent = new Intent(context, CategoryActivity.class);
			intent.putExtra("code", code);
			context.startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent(context, ProductDetailActivityNew.class);
			intent2.putExtra("code", code);
			context.startActivity(intent2);
			break;
		case 3:
			Intent intent3 = new Intent(context, WebViewActivity.class);
			intent3.putExtra("code", code);
			context.startActivity(intent3);
			break;
		case 4:
			Intent intent4 = new Intent(context, WebViewActivity.class);
			intent4.putExtra("code", code);
			context.startActivity(intent4);
			break;
		}
	}

	/**
	 * Like openByType, but only type 3 passes the title. Type 4 is not handled here and does
	 * nothing.
	 */
	public static void openByTypeWithTitle(Context context, int type, String code, String title) {
		switch (type) {
		case 0:
		case 2:
			Intent intent = new Intent(context, CategoryActivity.class);
			intent.putExtra("code", code);
			context.startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent(context, ProductDetailActivityNew.class);
			intent2.putExtra("code", code);
			context.startActivity(intent2);
			break;
		case 3:
			Intent intent3 = new Intent(context, WebViewActivity.class);
			intent3.putExtra("code", code);
			intent3.putExtra("title", title);
			context.startActivity(intent3);
			break;

		}
	}

	/**
	 * Same as the other flyImageToCart overload, with a start offset of 0.
	 */
	public static void flyImageToCart(final Context mContext,
			final RelativeLayout rootContainer, final ImageView view) {

		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		final ImageView viewTo = new ImageView(mContext);
		viewTo.setImageDrawable(view.getDrawable());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.scaleWidth(134),
				DeviceUtils.scaleWidth(134));
		params.  leftMargin = ((View)view.getParent()).getLeft();
		params.topMargin = location[1] - DeviceUtils.scaleWidth(40);
		viewTo.setLayoutParams(params);
		rootContainer.addView(viewTo);

		BezierAnimation mBezierAnimation = new BezierAnimation(0,
				DeviceUtils.getScreenWidth() - 80, 0, -location[1] + DeviceUtils.scaleWidth(60));
		mBezierAnimation.setDuration(1000);
		viewTo.startAnimation(mBezierAnimation);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rootContainer.removeView(viewTo);
			}
		}, 500);
	}

	/**
	 * Plays tv_to_big and, once it ends, tv_to_small, so the text grows and then shrinks back. The
	 * listener is attached before the first frame runs, so onAnimationEnd still fires for this
	 * run.
	 */
	public static void pulseText(final Context context, final TextView textView) {

		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.tv_to_big);
		textView.startAnimation(animation);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation tv_small_anim = AnimationUtils.loadAnimation(context,
						R.anim.tv_to_small);
				textView.startAnimation(tv_small_anim);
				tv_small_anim.start();
			}

		});
		animation.start();
	}

	/**
	 * Only entries with type 1 are acted on. Status 3 opens the done screen with taskType "2", and
	 * any other status opens RecoveryWasteActivity. This runs on a Volley callback after
	 * handleNativeAction has returned, so exceptions thrown here, such as from parseInt on a
	 * non-numeric type or status, are not caught by its try/catch.
	 */
	private static void handleCallStatus(final Context context, RequestQueue requestQueue,
			final BaseActivity activity) {
		requestQueue.add(RecycleRequests.getCallInfo(new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				if (FormatUtils.isBlank(response)) {
					ToastUtils.showToastById(context,
							R.string.net_error);
					return;
				}

				CallStatus mStatus = JsonParser.parseCallStatus(response);

				if (mStatus != null) {
					if (mStatus.success) {
						for (CallStatu callStatus : mStatus.mCallStatu) {
							if (Integer.parseInt(callStatus.type) == 1) {
								boolean cancelled = Integer.parseInt(callStatus.status) == 3;
								if (cancelled) {
									// The done screen needs a task id. Without one the user gets a
									// toast and the loop moves on to the next entry.
									if (TextUtils.isEmpty(callStatus.taskId)) {
										ToastUtils.showToastById(context, R.string.cant_call);
										continue;
									}
									Intent intent = new Intent(context,
											RecoveryPeriodDoneActivity.class);
									intent.putExtra("taskType", "2");
									intent.putExtra("task_id", callStatus.taskId);
									context.startActivity(intent);
								} else {
									Intent intent = new Intent(context,
											RecoveryWasteActivity.class);
									intent.putExtra("task_id", callStatus.taskId);
									context.startActivity(intent);
								}
							}
						}
					} else {
						// A 401 logs the user out and starts login for request code 1. This cast
						// requires the context to be an Activity.
						if (mStatus.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
							loginRedirected = true;
							Intent loginIntent = new Intent(context,
									LoginAcitivty.class);
							((Activity) context).startActivityForResult(loginIntent,
									1);

						} else {
							ToastUtils.showToast(context,
									mStatus.msg);
						}
					}
				}
			}

		}, ZaishenghuoApplication.instance.getToken(), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				ToastUtils.showToastById(ZaishenghuoApplication.instance,
						R.string.net_error);
			}
		}));
	}

	/**
	 * Dispatch on item type. For type 1, a non-empty item_path opens that path in the web view;
	 * otherwise the product screen opens with code, falling back to item_param. Types 0 and 2 open
	 * the service cart only for service banners with version_type 0, and a category otherwise.
	 * Type 3 opens item_param in the web view. Other types do nothing.
	 */
	public static void openBanner(Context context, Banner banner) {
		switch (banner.getItem_type()) {
		case 1:
			Intent intent2;
			if (TextUtils.isEmpty(banner.getItem_path())) {
				intent2 = new Intent(context, ProductDetailActivityNew.class);
				if (!TextUtils.isEmpty(banner.getCode())) {
					intent2.putExtra("code", banner.getCode());
				} else {
					intent2.putExtra("code", banner.getItem_param());
				}

			} else {
				intent2 = new Intent(context, WebViewActivity.class);
				intent2.putExtra("code", banner.getItem_path());
			}
			intent2.putExtra("title", banner.getTitle());
			context.startActivity(intent2);
			break;
		case 2:
		case 0:
			Intent intent;
			if (banner.isService() && banner.getVersion_type() == 0) {
				intent = new Intent(context, ServiceCarActivity.class);
			} else {
				intent = new Intent(context, CategoryActivity.class);
			}
			intent.putExtra("is_service", banner.isService());
			intent.putExtra("lifeId", banner.getItem_param());
			if (!TextUtils.isEmpty(banner.getCode())) {
				intent.putExtra("code", banner.getCode());
			}
			context.startActivity(intent);
			break;
		case 3:
			Intent intent3 = new Intent(context, WebViewActivity.class);
			intent3.putExtra("code", banner.getItem_param());
			intent3.putExtra("title", banner.getTitle());
			context.startActivity(intent3);
			break;

		}
	}

	/**
	 * Read-only preview that starts at the activity's default position. url_img tells the preview
	 * that the entries are URLs.
	 */
	public static void previewImages(Context context, ArrayList<String> imageUrls) {
		Intent intent = new Intent(context, BigImagePreviewActivity.class);
		intent.putStringArrayListExtra("image_list", imageUrls);
		intent.putExtra("url_img", true);
		context.startActivity(intent);
	}

	/**
	 * Unlike the other overloads, this one sets no url_img extra, so the preview activity uses its
	 * default for that flag.
	 */
	public static void previewImages(Context context, ArrayList<String> imageUrls, int position) {
		Intent intent = new Intent(context, BigImagePreviewActivity.class);
		intent.putStringArrayListExtra("image_list", imageUrls);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	/**
	 * The context must be an Activity. The result comes back with request code 2001, which the
	 * caller's onActivityResult has to match. Both delete-button flags are set to true.
	 */
	public static void previewImagesForResult(Context context, ArrayList<String> imageUrls,
			int position, boolean isUrl) {
		Intent intent = new Intent(context, BigImagePreviewActivity.class);
		intent.putStringArrayListExtra("image_list", imageUrls);
		intent.putExtra("position", position);
		intent.putExtra("show_del_btn", true);
		intent.putExtra("show_del_btn_review", true);
		intent.putExtra("url_img", isUrl);
		((Activity) context).startActivityForResult(intent, 2001);
	}

	/**
	 * Disables the view for 1000 ms to absorb repeated taps, then re-enables it from the calling
	 * thread's looper.
	 */
	public static void disableTemporarily(final View view) {
		view.setEnabled(false);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				view.setEnabled(true);

			}
		}, 1000);
	}

	/**
	 * The three methods below are fire-and-forget counting requests. Their responses and errors
	 * are ignored.
	 */
	public static void requestWithTypeAndText(String url, int loc, String value,
			RequestQueue requestQueue) {

		requestQueue.add(ApiRequestFactory.newFlowCountRequest(new Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, ZaishenghuoApplication.instance.getToken(), url, loc, value, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		}));
	}

	public static void requestByCode(String url, RequestQueue requestQueue) {

		requestQueue.add(ApiRequestFactory.newFlowCountSimpleRequest(new Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, ZaishenghuoApplication.instance.getToken(), url, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		}));
	}

	public static void requestByPair(String provinceID, String cityID,
			RequestQueue requestQueue) {

		requestQueue.add(ApiRequestFactory.newFlowCountCodeRequest(new Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, ZaishenghuoApplication.instance.getToken(), provinceID, cityID, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		}));
	}

	public static void requestByFourValues(String timeID, String mobile,
			String addressID, String provinceID, RequestQueue requestQueue) {

		requestQueue.add(ApiRequestFactory.newLifeCountRequest(new Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, ZaishenghuoApplication.instance.getToken(), timeID, mobile, addressID,
				provinceID, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}));
	}

	/**
	 * Brings the existing TabMainActivity to the top (CLEAR_TOP) on the requested tab, marks this
	 * activity RESULT_OK and finishes it. It also sets currentTab directly on the live instance,
	 * so it needs TabMainActivity.getInstance() to be non-null; the callers below check this
	 * first. Always returns true.
	 */
	public static boolean openMainTab(final Activity activity, int tab) {
		activity.setResult(Activity.RESULT_OK);
		Intent intent = new Intent(activity, TabMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", tab);
		TabMainActivity.getInstance().currentTab = tab;
		return startActivityAndFinish(activity, intent);
	}
	
	/**
	 * Starts the target and keeps the current activity open. The callers ignore the true it
	 * returns, so their branch ends at the final return false.
	 */
	private static boolean startActivityInPlace(Activity activity, Intent intent) {
		activity.startActivity(intent);
		return true;
	}

	/**
	 * Routes a URL from a plain WebView by substring match. The first matching branch wins, so
	 * order matters: broad patterns such as "/coupon_code/list.do" hide later, more specific ones
	 * like "member/coupon_code/list.do". Returns true when the branch started or finished an
	 * activity itself. Returns false when the page was loaded in the view, when nothing was
	 * started, and in the asynchronous callForWaste branch.
	 */
	public static boolean handleUrlLoading(final Activity activity, WebView view, String url, 
			int requestCode, RequestQueue requestQueue) {
		if (url.contains("m/shop/proxy.html")) {
			if (view.canGoBack()) {
				view.goBack();
			} else {
				view.loadUrl(url);
			}
		} else if (url.contains("/user/index.jsp")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				return openMainTab(activity, 3);
			}
		} else if (url.contains("/user/userInfo.jsp")) {
			Intent userIntent = new Intent(activity, UserInfoActivity.class);
			return startActivityAndFinish(activity, userIntent);
		} else if (url.contains("register/schedueInfo.jsp")) {
			Intent intent = new Intent(activity,
					RegistRecoveryTimeActivity.class);
			intent.putExtra("is_edit", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("register/addressInfo.jsp")) {
			Intent intent = new Intent(activity, RegistAddressActivity.class);
			intent.putExtra("is_edit", true);
			intent.putExtra("has_time", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("user/recycle/list.jsp")) {
			Intent intent = new Intent(activity, RecoveryHistoryActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("share/list.jsp")) {
			Intent intent = new Intent(activity, RecoveryDataActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/redpacket/list.jhtml")) {
			Intent intent = new Intent(activity, RedPacketsActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/recycle/mobileBrands.jsp")) {
			// The brand pages stay in this WebView, but are reloaded with the auth parameters
			// appended.
			view.loadUrl(ApiConfig.appendAuthParams(url));
		} else if (url.contains("/recycle/homeAppliancesBrands.jsp")) {
			view.loadUrl(ApiConfig.appendAuthParams(url));
		} else if (url.contains("service/member/order/list.jsp")) {
			Intent intent = new Intent(activity, ServiceOrderListActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("service/member/order/detail.jsp")) {
			Intent intent = new Intent(activity, ServiceOrderDetailActivity.class);
			intent.putExtra("taskId", FormatUtils.extractUrlParam("taskId", url));
			intent.putExtra("title", FormatUtils.extractUrlParam("taskTitle", url));
			intent.putExtra("isLife", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/order/list.jhtml")) {
			Intent intent = new Intent(activity, OrderListActivity.class);
			intent.putExtra("isAll", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("recycle/subs/cycle.jsp")) {
			Intent intent = new Intent(activity, RecoveryPeriodActivity.class);
			intent.putExtra("taskId", FormatUtils.extractUrlParam("taskId", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/order/view.jhtml")) {
			Intent intent = new Intent(activity, OrderDetailActivity.class);
			intent.putExtra("isLife", false);
			intent.putExtra("order_number", FormatUtils.extractUrlParam("sn", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/user/recycle/list.jsp")) {
			Intent intent = new Intent(activity, RecoveryHistoryActivity.class);
			intent.putExtra("order_number", FormatUtils.extractUrlParam("sn", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/user/recycle/addreview.jsp")) {
			Intent intent = new Intent(activity, EvaluationServicesActivity.class);
			intent.putExtra("code", FormatUtils.extractUrlParam("logId", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("share/index.jsp")) {
			Intent intent = new Intent(activity, ShareActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("messages/index.jsp")) {
			Intent intent = new Intent(activity, MessageCenterActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/messages/list.jsp")) {
			Intent intent = new Intent(activity, MessageListActivity.class);
			// parseInt throws if the "type" parameter is missing or not numeric. Nothing in this
			// method catches that.
			intent.putExtra("type", Integer.parseInt(FormatUtils.extractUrlParam("type", url)));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("shop_help_wx.html")) {
			view.loadUrl(url);
		} else if (url.contains("/wechat/share/userData/share.jsp")) {
			// The cast requires the hosting activity to be a BaseActivity. This branch returns
			// true without finishing it.
			if (((BaseActivity)activity).isLoggedIn()) {
				activity.startActivity(new Intent(activity, ShareActivity.class));
			} else {
				activity.startActivity(new Intent(activity, LoginAcitivty.class));
			}
			return true;
		} else if (url.contains("/coupon_code/list.do")) {
		  return startActivityAndFinish(activity, new Intent(activity, CouponsListActivity.class));
		}else if(url.contains("recycle/callForWaste.jsp")){
			 // Asynchronous: the method returns false straight away without loading the URL. When
			 // the response arrives, a type-1 entry that is not cancelled (status other than 3)
			 // opens CallRegenerationActivity and finishes this activity. A 401 only logs out here
			 // and does not open the login screen.
			 requestQueue.add(RecycleRequests.getCallInfo(new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(FormatUtils.isBlank(response)){
							ToastUtils.showToastById(activity, R.string.net_error);
							return;
						}
						
						CallStatus mStatus = JsonParser.parseCallStatus(response);
						if(mStatus != null){
							if(mStatus.success){
								for(CallStatu callStatus:mStatus.mCallStatu){
									if(Integer.parseInt(callStatus.type) == 1){
										boolean cancelled = Integer.parseInt(callStatus.status) == 3;
										if(cancelled){
											ToastUtils.showToastById(activity, R.string.cant_call);
										}else{
											Intent intent = new Intent(activity,CallRegenerationActivity.class);
											activity.startActivity(intent);
											activity.finish();
										}
									}
								}
							}else{
								if(mStatus.errorCode == 401){
									ZaishenghuoApplication.instance.logout();
									
								}else{
									ToastUtils.showToast(activity,mStatus.msg);
								}
							}
						}
					}
					

				}, ZaishenghuoApplication.instance.getToken(), netErrorListener));
		} else if (url.contains("login/index") ||
				 url.contains("wechatlogin")) {
		  // Logged out: start login, with the result returned under the caller's requestCode.
		  // Logged in: the login page is skipped by going back, or by closing the activity if
		  // there is no history.
		  if (!ZaishenghuoApplication.instance.isLoggedIn()) {
		    activity.startActivityForResult(new Intent(activity, LoginAcitivty.class),
		        requestCode);
		  } else {
		    if (view.canGoBack()) {
		      view.goBack();
		    } else {
		      activity.finish();
		    }
		  }
		} else if (url.contains("/recycle/index.jsp")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				return openMainTab(activity, 0);
			}
		} else if (url.contains("user/account/balance.jsp")) {
			Intent intent = new Intent(activity, AccountBalanceActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/coupon_code/list.do")) {
			return startActivityAndFinish(activity, new Intent(activity, CouponsListActivity.class));
		} else if (url.contains("/service/index.jsp")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				return openMainTab(activity, 2);
			}
		} else if (url.contains("service/product/list.jsp")) {
			Intent intent = new Intent(activity, CategoryActivity.class);
			intent.putExtra("lifeId", FormatUtils.extractUrlParam("id", url));
			intent.putExtra("is_service", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("service/cart/partialList.jsp")) {
			Intent intent = new Intent(activity, ServiceCarActivityNew.class);
			intent.putExtra("lifeId", FormatUtils.extractUrlParam("lifeId", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("cart/list.jhtml")) {
			return startActivityAndFinish(activity, new Intent(activity, ShoppingCartActivity.class));
		} else if (url.contains("service/cart/list.jsp")) {
			if (FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken())) {
				return startActivityAndFinish(activity, new Intent(activity, LoginAcitivty.class));
			} else {
				Intent intent = new Intent(activity, ServiceCarActivity.class);
				intent.putExtra("lifeId", FormatUtils.extractUrlParam("lifeId", url));
				intent.putExtra("is_edit", false);
				return startActivityAndFinish(activity, intent);
			}
		} else if (url.contains("wechat/recycleman/index.jsp")) {
			Map<String, String> params = UrlParser.parseParams(url);
			if (params != null && !TextUtils.isEmpty(params.get("heroId"))) {
				Intent intent = new Intent(activity, ZaiShengXiaMainActivity.class);
				intent.putExtra("zai_sheng_xia_id", params.get("heroId"));
				intent.putExtra("taskType", params.get("taskType"));
				// The result of startActivityAndFinish is not returned here, so this branch and
				// the review branch below reach the final return false even after finishing the
				// activity.
				startActivityAndFinish(activity, intent);
			}
		} else if (url.contains("wechat/review/add.jsp")) {
			Map<String, String> params = UrlParser.parseParams(url);
			if (params != null && !TextUtils.isEmpty(params.get("logId"))) {
				Intent intent = new Intent(activity, ServiceReviewListActivity.class);
				intent.putExtra("task_id", params.get("logId"));
				startActivityAndFinish(activity, intent);
			}
		} else if (url.contains("point/index.do")) {
			view.loadUrl(url);
		} else if (requestCode == 100) {
			view.loadUrl(url);
		} else if (requestCode == 101) {
			view.loadUrl(url);
		} else if (requestCode == 102) {
			view.loadUrl(url);
		} else if (url.contains("mobile-index.html")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				// Clears the title before switching to tab 1.
				TabMainActivity.getInstance().currentTitle = "";
				return openMainTab(activity, 1);
			}
		} else if (url.contains("product/list")
				|| url.contains("product/content")) {
			// If "code" occurs anywhere in the URL it is read as a query parameter. Otherwise the
			// code is the last path segment with its extension removed:
			// ".../product/content/12.a.html" gives "12.a" and then "12". A URL with no "." after
			// its last "/" makes substring throw.
			String code;
			if (url.contains("code")) {
				code = FormatUtils.extractUrlParam("code", url);
			} else {
				code = url.substring(url.lastIndexOf("/") + 1,
						url.lastIndexOf("."));
				while (code.contains(".")) {
					code = code.substring(0, code.lastIndexOf("."));
				}
			}
			// The segment before the last one decides between item and category. In
			// ".../product/content/201/abc.html" it is "201", which is numeric, so this is an
			// item; in ".../product/list/abc.html" it is "list", so this is a category. The URL
			// needs at least two "/"-separated parts.
			String[] urls = url.split("/");
			if (!urls[urls.length - 2].matches("[0-9]+")) {
				// category url
				if (TabMainActivity.getInstance() == null) {
					return openMainTabAndFinish(activity);
				} else {
					activity.setResult(Activity.RESULT_OK);
					Intent intent = new Intent(activity, CategoryActivity.class);
					intent.putExtra("code", code);
					activity.startActivity(intent);
					activity.finish();
					return true;
				}
			} else {// item url
				Intent intent = new Intent(activity,
						ProductDetailActivityNew.class);
				intent.putExtra("isweb", true);
				intent.putExtra("is_service", true);
				intent.putExtra("code", code);
				intent.putExtra("isApp", false);
				// The product screen opens on top of this activity without finishing it, and the
				// activity is marked cancelled.
				activity.setResult(Activity.RESULT_CANCELED);
				startActivityInPlace(activity, intent);
			}
		} else {
			view.loadUrl(url);
		}
		return false;
	}

	/**
	 * Same routing as the WebView overload, with a few differences. "cart/list.jhtml" opens the
	 * cart without finishing and returns true. Only "product/list" is treated as a product URL.
	 * The item branch does not set is_service. The share branch casts the activity to
	 * WebViewActivity.
	 */
	public static boolean handleUrlLoading(final Activity activity, BridgeWebView view, String url, 
			int requestCode, RequestQueue requestQueue) {
		if (url.contains("m/shop/proxy.html")) {
			if (view.canGoBack()) {
				view.goBack();
			} else {
				view.loadUrl(url);
			}
		} else if (url.contains("/user/index.jsp")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				return openMainTab(activity, 3);
			}
		} else if (url.contains("/user/userInfo.jsp")) {
			Intent userIntent = new Intent(activity, UserInfoActivity.class);
			return startActivityAndFinish(activity, userIntent);
		} else if (url.contains("register/schedueInfo.jsp")) {
			Intent intent = new Intent(activity,
					RegistRecoveryTimeActivity.class);
			intent.putExtra("is_edit", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("register/addressInfo.jsp")) {
			Intent intent = new Intent(activity, RegistAddressActivity.class);
			intent.putExtra("is_edit", true);
			intent.putExtra("has_time", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("user/recycle/list.jsp")) {
			Intent intent = new Intent(activity, RecoveryHistoryActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("share/list.jsp")) {
			Intent intent = new Intent(activity, RecoveryDataActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/recycle/mobileBrands.jsp")) {
			view.loadUrl(ApiConfig.appendAuthParams(url));
		} else if (url.contains("/recycle/homeAppliancesBrands.jsp")) {
			view.loadUrl(ApiConfig.appendAuthParams(url));
		} else if (url.contains("service/member/order/list.jsp")) {
			Intent intent = new Intent(activity, ServiceOrderListActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("service/member/order/detail.jsp")) {
			Intent intent = new Intent(activity, ServiceOrderDetailActivity.class);
			intent.putExtra("taskId", FormatUtils.extractUrlParam("taskId", url));
			intent.putExtra("title", FormatUtils.extractUrlParam("taskTitle", url));
			intent.putExtra("isLife", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/order/list.jhtml")) {
			Intent intent = new Intent(activity, OrderListActivity.class);
			intent.putExtra("isAll", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/redpacket/list.jhtml")) {
			return startActivityAndFinish(activity, new Intent(activity, RedPacketsActivity.class));
		} else if (url.contains("recycle/subs/cycle.jsp")) {
			Intent intent = new Intent(activity, RecoveryPeriodActivity.class);
			intent.putExtra("taskId", FormatUtils.extractUrlParam("taskId", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/order/view.jhtml")) {
			Intent intent = new Intent(activity, OrderDetailActivity.class);
			intent.putExtra("isLife", false);
			intent.putExtra("order_number", FormatUtils.extractUrlParam("sn", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/user/recycle/list.jsp")) {
			Intent intent = new Intent(activity, RecoveryHistoryActivity.class);
			intent.putExtra("order_number", FormatUtils.extractUrlParam("sn", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/user/recycle/addreview.jsp")) {
			Intent intent = new Intent(activity, EvaluationServicesActivity.class);
			intent.putExtra("code", FormatUtils.extractUrlParam("logId", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("share/index.jsp")) {
			Intent intent = new Intent(activity, ShareActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("messages/index.jsp")) {
			Intent intent = new Intent(activity, MessageCenterActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("/messages/list.jsp")) {
			Intent intent = new Intent(activity, MessageListActivity.class);
			intent.putExtra("type", Integer.parseInt(FormatUtils.extractUrlParam("type", url)));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("shop_help_wx.html")) {
			view.loadUrl(url);
		} else if (url.contains("/wechat/share/userData/share.jsp")) {
			if (((WebViewActivity)activity).isLoggedIn()) {
				activity.startActivity(new Intent(activity, ShareActivity.class));
			} else {
				activity.startActivity(new Intent(activity, LoginAcitivty.class));
			}
			return true;
		} else if (url.contains("/coupon_code/list.do")) {
			return startActivityAndFinish(activity, new Intent(activity, CouponsListActivity.class));
		}else if(url.contains("recycle/callForWaste.jsp")){
			 requestQueue.add(RecycleRequests.getCallInfo(new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(FormatUtils.isBlank(response)){
							ToastUtils.showToastById(activity, R.string.net_error);
							return;
						}
						
						CallStatus mStatus = JsonParser.parseCallStatus(response);
						if(mStatus != null){
							if(mStatus.success){
								for(CallStatu callStatus:mStatus.mCallStatu){
									if(Integer.parseInt(callStatus.type) == 1){
										boolean cancelled = Integer.parseInt(callStatus.status) == 3;
										if(cancelled){
											ToastUtils.showToastById(activity, R.string.cant_call);
										}else{
											Intent intent = new Intent(activity,CallRegenerationActivity.class);
											activity.startActivity(intent);
											activity.finish();
										}
									}
								}
							}else{
								if(mStatus.errorCode == 401){
									ZaishenghuoApplication.instance.logout();
									
								}else{
									ToastUtils.showToast(activity,mStatus.msg);
								}
							}
						}
					}
					

				}, ZaishenghuoApplication.instance.getToken(), netErrorListener));
		} else if (url.contains("login/index") ||
				 url.contains("wechatlogin")) {
		  if (!ZaishenghuoApplication.instance.isLoggedIn()) {
		    activity.startActivityForResult(new Intent(activity, LoginAcitivty.class),
		        requestCode);
		  } else {
		    if (view.canGoBack()) {
		      view.goBack();
		    } else {
		      activity.finish();
		    }
		  }
		} else if (url.contains("/recycle/index.jsp")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				return openMainTab(activity, 0);
			}
		} else if (url.contains("user/account/balance.jsp")) {
			Intent intent = new Intent(activity, AccountBalanceActivity.class);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("member/coupon_code/list.do")) {
			return startActivityAndFinish(activity, new Intent(activity, CouponsListActivity.class));
		} else if (url.contains("/service/index.jsp")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				return openMainTab(activity, 2);
			}
		} else if (url.contains("service/product/list.jsp")) {
			Intent intent = new Intent(activity, CategoryActivity.class);
			intent.putExtra("lifeId", FormatUtils.extractUrlParam("id", url));
			intent.putExtra("is_service", true);
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("service/cart/partialList.jsp")) {
			Intent intent = new Intent(activity, ServiceCarActivityNew.class);
			intent.putExtra("lifeId", FormatUtils.extractUrlParam("lifeId", url));
			return startActivityAndFinish(activity, intent);
		} else if (url.contains("cart/list.jhtml")) {
			activity.startActivity(new Intent(activity, ShoppingCartActivity.class));
			return true;
		} else if (url.contains("service/cart/list.jsp")) {
			if (FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken())) {
				return startActivityAndFinish(activity, new Intent(activity, LoginAcitivty.class));
			} else {
				Intent intent = new Intent(activity, ServiceCarActivity.class);
				intent.putExtra("lifeId", FormatUtils.extractUrlParam("lifeId", url));
				intent.putExtra("is_edit", false);
				return startActivityAndFinish(activity, intent);
			}
		} else if (url.contains("wechat/recycleman/index.jsp")) {
			Map<String, String> params = UrlParser.parseParams(url);
			if (params != null && !TextUtils.isEmpty(params.get("heroId"))) {
				Intent intent = new Intent(activity, ZaiShengXiaMainActivity.class);
				intent.putExtra("zai_sheng_xia_id", params.get("heroId"));
				intent.putExtra("taskType", params.get("taskType"));
				startActivityAndFinish(activity, intent);
			}
		} else if (url.contains("wechat/review/add.jsp")) {
			Map<String, String> params = UrlParser.parseParams(url);
			if (params != null && !TextUtils.isEmpty(params.get("logId"))) {
				Intent intent = new Intent(activity, ServiceReviewListActivity.class);
				intent.putExtra("task_id", params.get("logId"));
				startActivityAndFinish(activity, intent);
			}
		} else if (url.contains("point/index.do")) {
			view.loadUrl(url);
		} else if (requestCode == 100) {
			view.loadUrl(url);
		} else if (requestCode == 101) {
			view.loadUrl(url);
		} else if (requestCode == 102) {
			view.loadUrl(url);
		} else if (url.contains("mobile-index.html")) {
			if (TabMainActivity.getInstance() == null) {
				return openMainTabAndFinish(activity);
			} else {
				TabMainActivity.getInstance().currentTitle = "";
				return openMainTab(activity, 1);
			}
		} else if (url.contains("product/list")) {
			String code;
			if (url.contains("code")) {
				code = FormatUtils.extractUrlParam("code", url);
			} else {
				code = url.substring(url.lastIndexOf("/") + 1,
						url.lastIndexOf("."));
				while (code.contains(".")) {
					code = code.substring(0, code.lastIndexOf("."));
				}
			}
			String[] urls = url.split("/");
			if (!urls[urls.length - 2].matches("[0-9]+")) {
				if (TabMainActivity.getInstance() == null) {
					return openMainTabAndFinish(activity);
				} else {
					activity.setResult(Activity.RESULT_OK);
					Intent intent = new Intent(activity, CategoryActivity.class);
					intent.putExtra("code", code);
					activity.startActivity(intent);
					activity.finish();
					return true;
				}
			} else {// item url
				Intent intent = new Intent(activity,
						ProductDetailActivityNew.class);
				intent.putExtra("isweb", true);
				intent.putExtra("code", code);
				intent.putExtra("isApp", false);
				activity.setResult(Activity.RESULT_CANCELED);
				startActivityInPlace(activity, intent);
			}
		} else {
			view.loadUrl(url);
		}
		return false;
	}

	/**
	 * Runs a numbered native action requested from the app or its web pages. Most cases dismiss
	 * the loading dialog and open a screen. Cases 11 to 14, 30, 34 and 35 start requests and leave
	 * the dialog for their callbacks to dismiss. The return value is the flag as it stands when
	 * this method returns: it is true for 34, 35 and 36. Flags set by request callbacks land after
	 * this method has returned.
	 */
	public static boolean handleNativeAction(final Context context, 
			int action, final String code, RequestQueue requestQueue) {
		try {
			// Cleared on every call so that an earlier call's flag is not returned again.
			loginRedirected = false;
			final BaseActivity activity;
			if (context instanceof BaseActivity) {
				activity = (BaseActivity) context;
			} else {
				activity = null;
			}
			// Parsed for every action, although only cases 24, 25, 26, 28 and 32 read the result.
			Map<String, String> params = UrlParser.parseParams(code);
			switch (action) {
				case -1: {
					dismissLoading(context);
					break;
				}
				case 1: {
					dismissLoading(context);
					Intent intent = new Intent(context, RegistRecoveryTimeActivity.class);
					intent.putExtra("is_edit", true);
					context.startActivity(intent);
					break;
				}
				case 2: {
					dismissLoading(context);
					context.startActivity(new Intent(context, CouponsListActivity.class));
					break;
				}
				case 3: {
					dismissLoading(context);
					context.startActivity(new Intent(context, RecoveryHistoryActivity.class));
					break;
				}
				case 4: {
					dismissLoading(context);
					context.startActivity(new Intent(context, OrderListActivity.class));
					break;
				}
				case 5: {
					dismissLoading(context);
					context.startActivity(new Intent(context, ServiceOrderListActivity.class));
					break;
				}
				case 6: {
					dismissLoading(context);
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("code", ApiConfig.appendAuthParams(code));
					context.startActivity(intent);
				}
				case 7: {
					dismissLoading(context);
					break;
				}
				case 8: {
					dismissLoading(context);
					Intent intent = new Intent(context, ProductDetailActivityNew.class);
					intent.putExtra("code", code);
					context.startActivity(intent);
					break;
				}
				case 9: {
					dismissLoading(context);
					Intent intent = new Intent(context, CategoryActivity.class);
					intent.putExtra("code", code);
					context.startActivity(intent);
					break;
				}
				case 10: {
					dismissLoading(context);
					break;
				}
				case 11: {
					handleCallStatus(context, requestQueue, activity);
					break;
				}
				case 12: {
					handleMobileRecycleStatus(context, requestQueue, activity);
					break;
				}
				case 13: {
					handleHomeApplianceStatus(context, requestQueue, activity);
					break;
				}
				case 14: {
					handleRecoveryPeriod(context, requestQueue, activity);
					break;
				}
				// Cases 15, 17, 21 and 37 pick a tab on the live TabMainActivity and close this
				// activity with RESULT_OK so the tab screen shows again. The context must be an
				// Activity. A null getInstance() throws, and the catch below turns that into a
				// return of the flag.
				case 15: {
					dismissLoading(context);
					TabMainActivity.getInstance().currentTab = 0;
					((Activity)context).setResult(Activity.RESULT_OK);
					((Activity)context).finish();
					break;
				}
				case 16: {
					dismissLoading(context);
					context.startActivity(new Intent(context, RecoveryDataActivity.class));
					break;
				}
				case 17: {
					dismissLoading(context);
					TabMainActivity.getInstance().currentTab = 1;
					((Activity)context).setResult(Activity.RESULT_OK);
					((Activity)context).finish();
					break;
				}
				// Unlike the cases around it, this case does not dismiss the loading dialog.
				case 18: {
					if (!TextUtils.isEmpty(code)) {
						Intent intent = new Intent(context, CategoryActivity.class);
						intent.putExtra("is_service", true);
						intent.putExtra("lifeId", code);
						context.startActivity(intent);
					}
					break;
				}
				case 19: {
					dismissLoading(context);
					if (!TextUtils.isEmpty(code)) {
						Intent intent = new Intent(context, ServiceCarActivity.class);
						intent.putExtra("title", context.getString(R.string.appliance_cleaning));
						intent.putExtra("type", "8");
						intent.putExtra("lifeId", code);
						intent.putExtra("is_edit", false);
						context.startActivity(intent);
					}
					break;
				}
				case 20: {
					dismissLoading(context);
					if (!TextUtils.isEmpty(code)) {
						Intent intent = new Intent(context, ServiceCarActivity.class);
						intent.putExtra("title", context.getString(R.string.Sharpen_service));
						intent.putExtra("type", "9");
						intent.putExtra("lifeId", code);
						intent.putExtra("is_edit", false);
						context.startActivity(intent);
					}
					break;
				}
				case 21: {
					dismissLoading(context);
					TabMainActivity.getInstance().currentTab = 3;
					((Activity)context).setResult(Activity.RESULT_OK);
					((Activity)context).finish();
					break;
				}
				case 22: {
					dismissLoading(context);
					Intent intent = new Intent(context, UserInfoActivity.class);
					context.startActivity(intent);
					break;
				}
				case 23: {
					dismissLoading(context);
					Intent intent = new Intent(context, AccountBalanceActivity.class);
					context.startActivity(intent);
					break;
				}
				case 24: {
					dismissLoading(context);
					if (params != null && !TextUtils.isEmpty(params.get("taskId"))) {
						Intent intent = new Intent(context, ServiceOrderDetailActivity.class);
						// The title arrives URL-encoded in the parameters and is decoded as UTF-8
						// before being shown.
						if (params.get("taskTitle") != null) {
							intent.putExtra("title",
									URLDecoder.decode(params.get("taskTitle"), "UTF-8"));
						}
						intent.putExtra("isLife", true);
						intent.putExtra("taskId", params.get("taskId"));
						context.startActivity(intent);
					}
					break;
				}
				case 25: {
					dismissLoading(context);
					if (params != null && !TextUtils.isEmpty(params.get("logId"))) {
						Intent intent = new Intent(context, ServiceReviewListActivity.class);
						intent.putExtra("task_id", params.get("logId"));
						context.startActivity(intent);
					}
					break;
				}
				case 26: {
					dismissLoading(context);
					if (params != null && !TextUtils.isEmpty(params.get("order"))) {
						Intent intent = new Intent(context, ReviewListActivity.class);
						intent.putExtra("order_number", params.get("order"));
						context.startActivity(intent);
					}
					break;
				}
				case 27: {
					dismissLoading(context);
					Intent intent = new Intent(context, WebViewActivity.class);
					// The query string is built by string concatenation with the access token and
					// the quanpicha token.
					intent.putExtra("code", ApiConfig.resolveShopUrl("shop_help_android.html?") + "access_token=" + ZaishenghuoApplication.getInstance().getToken() + "&quanpicha=" + ApiConfig.getQuanpichaToken());
					intent.putExtra("title", context.getString(R.string.shopping_help));
					context.startActivity(intent);
					break;
				}
				case 28: {
					dismissLoading(context);
					if (params != null && !TextUtils.isEmpty(params.get("logId"))) {
						Intent intent = new Intent(context, ServiceReviewListActivity.class);
						intent.putExtra("task_id", params.get("logId"));
						context.startActivity(intent);
					}
					break;
				}
				case 29: {
					dismissLoading(context);
					Intent intent = new Intent(context, ShareActivity.class);
					context.startActivity(intent);
					break;
				}
				case 30: {
					handleUserInfo(context, requestQueue, activity);
					break;
				}
				case 31: {
					dismissLoading(context);
					context.startActivity(new Intent(context, MessageCenterActivity.class));
					break;
				}
				case 32: {
					dismissLoading(context);
					if (params != null && !TextUtils.isEmpty(params.get("type"))) {
						// A non-numeric type throws NumberFormatException, which is caught below.
						// Types other than 1, 2 and 3 open the list with no title extra.
						int type = Integer.valueOf(params.get("type"));
						Intent intent = new Intent(context, MessageListActivity.class);
						intent.putExtra("type", type);
						if (type == 1) {
							intent.putExtra("title", context.getString(R.string.promotions2));
						} else if (type == 2) {
							intent.putExtra("title", context.getString(R.string.Weekly_publication));
						} else if (type == 3) {
							intent.putExtra("title", context.getString(R.string.system_msg));
						}
						context.startActivity(intent);
					}
					break;
				}
				case 33: {
					dismissLoading(context);
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig.shopRootUrl + "member/point/index.do?"));
					intent.putExtra("title", context.getString(R.string.green_beans));
					intent.putExtra("isGreen", true);
					context.startActivity(intent);
					break;
				}
				case 34: {
					// Cases 34 to 36 set the flag before running, so this call returns true for
					// them.
					loginRedirected = true;
					shareCarbonHistory(context, requestQueue, activity);
					break;
				}
				case 35: {
					loginRedirected = true;
					handleCoinsInfo(context, requestQueue, activity);
					break;
				}
				case 36: {
					loginRedirected = true;
					dismissLoading(context);
					ShareHelper.getInstance((BaseActivity) context).shareWithImageUrl(
							context.getString(R.string.recycle_title),
							context.getString(R.string.recycle_detail),
							ApiConfig.baseUrl + "/admin/wechat/share/userData.jsp?" +
									"access_token=" + ZaishenghuoApplication.instance.getToken(),
							"");
					break;
				}
				case 37: {
					dismissLoading(context);
					TabMainActivity.getInstance().currentTab = 2;
					((Activity)context).setResult(Activity.RESULT_OK);
					((Activity)context).finish();
					break;
				}
				case 38: {
					dismissLoading(context);
					context.startActivity(new Intent(context, RedPacketsActivity.class));
					break;
				}
				// Any unlisted action treats code as a URL and opens it with auth parameters
				// appended.
				default: {
					dismissLoading(context);
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("code", ApiConfig.appendAuthParams(code));
					context.startActivity(intent);
					break;
				}
			}
			return loginRedirected;
		} catch (Exception e) {
			return loginRedirected;
		}
	}

	/**
	 * The typed code is not compared as entered. It is checked as md5Utf8 of the Base64 of code +
	 * quanpicha token, and matches either the server's code or its masterCode, ignoring case. The
	 * Base64-decoded phoneno must also equal phone exactly. A null mVerificationCode, an
	 * undecodable phone or an empty server code all give false.
	 */
	public static boolean checkVerificationCode(VerificationCode mVerificationCode,
			String phone, String code) {
		boolean result = false;
		String codeStr = ApiConfig.md5Utf8(Base642.encode((code + ApiConfig.getQuanpichaToken()).getBytes()));
		if (mVerificationCode != null) {
			byte[] receivedPhoneBytes = Base642.decode(mVerificationCode.obj.phoneno);
			String receviedPhone = null;
			if (receivedPhoneBytes != null) {
				try {
					receviedPhone = new String(receivedPhoneBytes, "UTF-8");
				} catch (Exception e) {}
			}
			if (mVerificationCode != null 
					&& receviedPhone != null 
					&& receviedPhone.equals(phone)
					&& !TextUtils.isEmpty(mVerificationCode.obj.code)
					&& (mVerificationCode.obj.code.equalsIgnoreCase(codeStr) 
							|| mVerificationCode.obj.masterCode.equalsIgnoreCase(codeStr))) {
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * Turns on a translucent status bar, pushes the first content child down by the status bar
	 * height and puts a black view of that height at index 0. Calling it again is idempotent: the
	 * margin is added only while it is below the bar height, and an existing spacer is recoloured
	 * rather than duplicated.
	 */
	public static void applyStatusBarColor(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			final ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			final int statusBarHeight = getStatusBarHeight(activity);
			View contentChild = contentView.getChildAt(0);
			if (contentChild != null) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
				// The height check skips the spacer itself, which after a first call sits at index
				// 0.
				if (lp != null && lp.topMargin < statusBarHeight 
						&& lp.height != statusBarHeight) {
					ViewCompat.setFitsSystemWindows(contentChild, false);
					lp.topMargin += statusBarHeight;
					contentChild.setLayoutParams(lp);
				}
			}
			// Read again because index 0 may now be a spacer from an earlier call.
			contentChild = contentView.getChildAt(0);
			if (contentChild != null && contentChild.getLayoutParams() != null 
					&& contentChild.getLayoutParams().height == statusBarHeight) {
				contentChild.setBackgroundColor(activity.getResources().getColor(android.R.color.black));
			} else {
				View statusBarTintView = new View(activity);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
				statusBarTintView.setBackgroundColor(activity.getResources().getColor(android.R.color.black));
				contentView.addView(statusBarTintView, 0, params);
			}
		}
	}

	// the access token was rejected (401): clear the login and open the login screen
	public static void relogin(Context context) {
		ZaishenghuoApplication.instance.logout();
		context.startActivity(new Intent(context, LoginAcitivty.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Broadcasts the exit action first for receivers listening on
	 * "com.brabera.zaishengzhan.exit_app". It then sends the user to the home screen and ends the
	 * process.
	 */
	public static void exitApp(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.brabera.zaishengzhan.exit_app");
		intent.putExtra("is_exit_app", true);
		context.sendBroadcast(intent);
		//完全退出应用代码
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1){
			Intent startMain = new Intent(Intent.ACTION_MAIN); 
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startMain); 
    		System.exit(0);
    	}else{
    		 ActivityManager activityMgr = (ActivityManager) context.getSystemService("activity"); 
    		 activityMgr.restartPackage(context.getPackageName());
    	}
    	System.exit(0);
    	android.os.Process.killProcess(android.os.Process.myPid());  
	}

	/**
	 * Same as previewImages(context, list, position), but it also sets url_img to true.
	 */
	public static void previewImagesAtPosition(Context context,
			ArrayList<String> imageUrls, int position) {
		Intent intent = new Intent(context, BigImagePreviewActivity.class);
		intent.putStringArrayListExtra("image_list", imageUrls);
		intent.putExtra("position", position);
		intent.putExtra("url_img", true);
		context.startActivity(intent);
	}

	/**
	 * Service variant of openBanner. Every target gets is_service set to true. For types 0 and 2
	 * the test is inverted from openBanner: version_type 1 opens a category and anything else
	 * opens the service cart. Type 1 always opens the product screen, even when item_path is set.
	 */
	public static void openBannerService(Context context, Banner banner) {
		switch (banner.getItem_type()) {
		case 1:
			Intent intent2 = new Intent(context, ProductDetailActivityNew.class);
			intent2.putExtra("is_service", true);
			if (!TextUtils.isEmpty(banner.getCode())) {
				intent2.putExtra("code", banner.getCode());
			} else {
				intent2.putExtra("code", banner.getItem_param());
			}
			intent2.putExtra("title", banner.getTitle());
			context.startActivity(intent2);
			break;
		case 2:
		case 0:
			Intent intent;
			if (banner.getVersion_type() == 1) {
				intent = new Intent(context, CategoryActivity.class);
			} else {
				intent = new Intent(context, ServiceCarActivity.class);
			}
			intent.putExtra("is_service", true);
			if (!TextUtils.isEmpty(banner.getItem_param())) {
				intent.putExtra("lifeId", banner.getItem_param());
			}
			if (!TextUtils.isEmpty(banner.getCode())) {
				intent.putExtra("code", banner.getCode());
			}
			context.startActivity(intent);
			break;
		case 3:
			Intent intent3 = new Intent(context, WebViewActivity.class);
			intent3.putExtra("is_service", true);
			intent3.putExtra("code", banner.getItem_param());
			intent3.putExtra("title", banner.getTitle());
			context.startActivity(intent3);
			break;

		}
	}

	/**
	 * Makes the original visible just long enough to read its screen position, animates a
	 * scaleWidth(100) copy toward the bottom of the screen, then hides the original. The copy is
	 * removed after 500 ms on the calling thread's looper.
	 */
	public static void flyImageDown(Context mContext,
			final RelativeLayout rootContainer, final ImageView view) {
		view.setVisibility(View.VISIBLE);
		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		final ImageView viewTo = new ImageView(mContext);
		viewTo.setImageDrawable(view.getDrawable());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DeviceUtils.scaleWidth(100), DeviceUtils.scaleWidth(100));
		params.  leftMargin = ((View)view.getParent()).getLeft();
		params.topMargin = location[1] - DeviceUtils.scaleWidth(100)/2;
		viewTo.setLayoutParams(params);
		rootContainer.addView(viewTo);
		BezierAnimation mBezierAnimation = new BezierAnimation(
				0,
				-location[0] + DeviceUtils.scaleWidth(100) / 2,
				0,
				DeviceUtils.getScreenHeight()
						- location[1]
						- DeviceUtils.scaleWidth(114) / 2);
		mBezierAnimation.setDuration(1000);
		viewTo.startAnimation(mBezierAnimation);
		view.setVisibility(View.GONE);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rootContainer.removeView(viewTo);
			}
		}, 500);
	}

	/**
	 * Acts on type-2 entries. Status 2 opens the cancel page, and any other status opens the brand
	 * list, both with auth parameters. The static flag is overwritten for each matching entry, and
	 * each matching entry starts its own activity.
	 */
	private static void handleMobileRecycleStatus(final Context context,
			RequestQueue requestQueue, final BaseActivity activity) {
		requestQueue.add(RecycleRequests.getCallInfo(new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				if (FormatUtils.isBlank(response)) {
					ToastUtils.showToastById(ZaishenghuoApplication.instance,
							R.string.net_error);
					return;
				}

				CallStatus mStatus = JsonParser.parseCallStatus(response);
				if (mStatus != null) {
					if (mStatus.success) {
						for (CallStatu callStatus : mStatus.mCallStatu) {
							if (Integer.parseInt(callStatus.type) == 2) {
								if (Integer.parseInt(callStatus.status) == 2) {
									mobileRecycleCancelled = true;
								} else if (Integer.parseInt(callStatus.status) == 1) {
									mobileRecycleCancelled = false;
								} else {
									mobileRecycleCancelled = false;
								}
								Intent intent = new Intent(context,
										WebViewActivity.class);
								if (mobileRecycleCancelled) {
									intent.putExtra(
											"code",
											ApiConfig.appendAuthParams(ApiConfig
													.resolveImageUrl(
															"admin/wechat/recycle/cancelForMobile.jsp?",
															false)));
								} else {
									intent.putExtra(
											"code",
											ApiConfig.appendAuthParams(ApiConfig
													.resolveImageUrl(
															"admin/wechat/recycle/mobileBrands.jsp?",
															false)));
								}
								context.startActivity(intent);

							}
						}
					} else {
						if (mStatus.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
							loginRedirected = true;
							Intent loginIntent = new Intent(context,
									LoginAcitivty.class);
							((Activity) context).startActivityForResult(loginIntent,
									1);

						} else {
							ToastUtils.showToast(
									ZaishenghuoApplication.instance,
									mStatus.msg);
						}
					}
				}
			}

		}, ZaishenghuoApplication.instance.getToken(), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				ToastUtils.showToastById(ZaishenghuoApplication.instance,
						R.string.net_error);
			}
		}));
	}

	/**
	 * Unlike checkVerificationCode, the code is compared as given, with no hashing, against code
	 * or masterCode, ignoring case.
	 */
	public static boolean checkVerificationCode2(VerificationCode mVerificationCode,
			String phone, String backCode) {
		boolean result = false;
		if (mVerificationCode != null) {
			byte[] receivedPhoneBytes = Base642.decode(mVerificationCode.obj.phoneno);
			String receviedPhone = null;
			if (receivedPhoneBytes != null) {
				try {
					receviedPhone = new String(receivedPhoneBytes, "UTF-8");
				} catch (Exception e) {}
			}
			if (mVerificationCode != null 
					&& receviedPhone != null 
					&& receviedPhone.equals(phone)
					&& !TextUtils.isEmpty(mVerificationCode.obj.code)
					&& (mVerificationCode.obj.code.equalsIgnoreCase(backCode) 
							|| mVerificationCode.obj.masterCode.equalsIgnoreCase(backCode))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reads the platform's status_bar_height dimension in pixels. Returns 0 when the resource is
	 * not found, in which case the status-bar helpers add and remove nothing.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int verticalPadding = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			verticalPadding = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return verticalPadding;
	}

	/**
	 * Does nothing for a null context or one that is not a BaseActivity.
	 */
	private static void dismissLoading(Context context) {
		if (context != null && context instanceof BaseActivity) {
			((BaseActivity) context).progressDialog.dismiss();
		}
	}

	/**
	 * Same flow as handleMobileRecycleStatus, but for type-3 entries and the home-appliance pages.
	 */
	private static void handleHomeApplianceStatus(final Context context,
			RequestQueue requestQueue, final BaseActivity activity) {
		requestQueue.add(RecycleRequests.getCallInfo(new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				if (FormatUtils.isBlank(response)) {
					ToastUtils.showToastById(ZaishenghuoApplication.instance,
							R.string.net_error);
					return;
				}

				CallStatus mStatus = JsonParser.parseCallStatus(response);
				if (mStatus != null) {
					if (mStatus.success) {
						for (CallStatu callStatus : mStatus.mCallStatu) {
							if (Integer.parseInt(callStatus.type) == 3) {
								if (Integer.parseInt(callStatus.status) == 2) {
									homeApplianceRecycleCancelled = true;
								} else if (Integer.parseInt(callStatus.status) == 1) {
									homeApplianceRecycleCancelled = false;
								} else {
									homeApplianceRecycleCancelled = false;
								}
								Intent intent = new Intent(context,
										WebViewActivity.class);
								if (homeApplianceRecycleCancelled) {
									intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig.resolveImageUrl("admin/wechat/recycle/cancelForHomeAppliances.jsp?",false)));
								} else {
									intent.putExtra("code", ApiConfig.appendAuthParams(ApiConfig.resolveImageUrl("admin/wechat/recycle/homeAppliancesBrands.jsp?",false)));
								}
								context.startActivity(intent);

							}
						}
					} else {
						if (mStatus.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
							loginRedirected = true;
							Intent loginIntent = new Intent(context,
									LoginAcitivty.class);
							((Activity) context).startActivityForResult(loginIntent,
									1);

						} else {
							ToastUtils.showToast(
									ZaishenghuoApplication.instance,
									mStatus.msg);
						}
					}
				}
			}

		}, ZaishenghuoApplication.instance.getToken(), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				ToastUtils.showToastById(ZaishenghuoApplication.instance,
						R.string.net_error);
			}
		}));
	}

	/**
	 * Status 2 or 3 opens the done screen with taskType "0" and the task id. Any other status
	 * opens the recovery period screen. A null result or null recycleInfo is shown as a network
	 * error.
	 */
	private static void handleRecoveryPeriod(final Context context,
			RequestQueue requestQueue, final BaseActivity activity) {
		requestQueue.add(ApiRequestFactory.newRecycleTwoPageRequest(new ApiResponseHandler<RecoveryPeriod>(
				context) {

			@Override
			public void onFailure(int statusCode, String failureMsg,
					String content, Throwable e) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}
				// A 401 here opens login for request code 1 but does not call logout, unlike the
				// other handlers.
				if (statusCode == 401) {
					loginRedirected = true;
					Intent intent = new Intent(context,
							LoginAcitivty.class);
					((Activity)context).startActivityForResult(intent, 1);
				} else {
					ToastUtils.showToastById(context, R.string.net_error);
				}
			}

			@Override
			public void onSuccess(RecoveryPeriod result) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				if (result == null || result.recycleInfo == null) {
					ToastUtils.showToastById(context, R.string.net_error);
					return;
				}
				if (result.recycleInfo.serviceStatus == 2 ||
						result.recycleInfo.serviceStatus == 3) {
					Intent resultIntent = new Intent(context, 
							RecoveryPeriodDoneActivity.class);
					resultIntent.putExtra("taskType", "0");
					resultIntent.putExtra("task_id", result.recycleInfo.taskId);
					context.startActivity(resultIntent);
				} else {
					Intent resultIntent = new Intent(context, RecoveryPeriodActivity.class);
					context.startActivity(resultIntent);
				}
			}
			
		}, ZaishenghuoApplication.instance.getToken(), "", "0", "1", "callPeriodRecovery"));
	}

	/**
	 * Used when no TabMainActivity exists yet. It starts a fresh one without choosing a tab, then
	 * finishes the caller. Always returns true.
	 */
	private static boolean openMainTabAndFinish(Activity activity) {
		activity.startActivity(new Intent(activity, TabMainActivity.class));
		activity.finish();
		return true;
	}

	/**
	 * On success it opens address editing, passing whether a recycle time is already set and the
	 * user's phone number.
	 */
	private static void handleUserInfo(final Context context, RequestQueue requestQueue,
			final BaseActivity activity) {
		requestQueue.add(ApiRequests.getPersonMain(new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				if (FormatUtils.isBlank(response)) {
					ToastUtils.showToastById(context,
							R.string.net_error);
					return;
				}

				UserInfo mInfo = JsonParser.parseUserInfo(response);
				if (mInfo != null) {
					if (mInfo.success) {
						Intent intent = new Intent(context,
								RegistAddressActivity.class);
						intent.putExtra("has_time", mInfo.hasRecycleTime);
						intent.putExtra("is_edit", true);
						intent.putExtra("phone", mInfo.phone);
						context.startActivity(intent);
					} else {
						if (mInfo.errorCode == 401) {
							loginRedirected = true;
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(context,
									mInfo.msg);
							Intent intent = new Intent(context,
									LoginAcitivty.class);
							((Activity)context).startActivityForResult(intent,
									1);
						} else {
							ToastUtils.showToast(context,
									mInfo.msg);
						}
					}

				}
			}

		}, ZaishenghuoApplication.instance.getToken(), new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				ToastUtils.showToastById(ZaishenghuoApplication.instance,
						R.string.net_error);
			}
		}));
	}

	/**
	 * On success it shares a text made from the days and carbon figures, with a link built from
	 * shareId. The context must be a BaseActivity for ShareHelper.
	 */
	private static void shareCarbonHistory(final Context context,
			RequestQueue requestQueue, final BaseActivity activity) {
		requestQueue.add(ApiRequests.getRecycleInfoToHigh(
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (activity != null) {
							activity.progressDialog.dismiss();
						}
						
						if (FormatUtils.isBlank(response)) {
							ToastUtils.showToastById(context,
									R.string.net_error);
							return;
						}

						ServerHistory mServerHistory = JsonParser.parseServerHistory(response);
						if (mServerHistory != null) {
							if (mServerHistory.success) {
								loginRedirected = true;
								BaseActivity act = (BaseActivity)context;
								ShareHelper
										.getInstance((BaseActivity) context)
										.shareWithImageUrl(
												context.getString(R.string.app_name),
												act.getString(R.string.what_did_i_do) + "\n" 
														+ act.getString(R.string.i_use) 
														+ mServerHistory.days 
														+ act.getString(R.string.day) + "," 
														+ act.getString(R.string.cut_back)
														+ mServerHistory.carbonEmissions 
														+ mServerHistory.carbonEmissionsUnit, 
												ApiConfig.shopRootUrl 
														+ "/wechat/recycle/index.jsp?shareId=" 
														+ mServerHistory.shareId,
												"");
							} else {
								if (!mServerHistory.success
										&& mServerHistory.errorCode == 401) {
									ZaishenghuoApplication.instance.logout();
									loginRedirected = true;
									Intent intent = new Intent(context,
											LoginAcitivty.class);
									((Activity)context).startActivityForResult(intent,
											1);
								} else {
									ToastUtils.showToast(context, mServerHistory.msg);
								}
							}
						}
					}

				}, ZaishenghuoApplication.instance.getToken(), new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (activity != null) {
							activity.progressDialog.dismiss();
						}

						ToastUtils.showToastById(
								ZaishenghuoApplication.instance,
								R.string.net_error);
					}
				}));
	}

	/**
	 * Nothing is shown on success or on a blank response; only a 401 is acted on, by logging out
	 * and opening login.
	 */
	private static void handleCoinsInfo(final Context context, RequestQueue requestQueue,
			final BaseActivity activity) {
		requestQueue.add(ApiRequestFactory.getCoinsInfo(new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (activity != null) {
					activity.progressDialog.dismiss();
				}

				if (FormatUtils.isBlank(response)) {
					return;
				}

				CoinsInfo mCoinsInfo = (CoinsInfo) JsonParser.parseAs(response, CoinsInfo.class);

				if (!mCoinsInfo.success) {
					if (!mCoinsInfo.success
							&& mCoinsInfo.errorCode == 401) {
						ZaishenghuoApplication.instance.logout();
						loginRedirected = true;
						Intent intent = new Intent(context,
								LoginAcitivty.class);
						((Activity)context).startActivityForResult(intent,
								1);
					}
				}
			}

		}, ZaishenghuoApplication.instance.getToken(),"1",
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (activity != null) {
							activity.progressDialog.dismiss();
						}

						ToastUtils.showToastById(
								ZaishenghuoApplication.instance,
								R.string.net_error);
					}
				}));
	}

	/**
	 * Starts the target, then finishes the caller, so the new screen replaces it in the back
	 * stack. Always returns true.
	 */
	private static boolean startActivityAndFinish(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.finish();
		return true;
	}


}
