/*
 * Hosts the service shopping cart screen for a single account id, which comes from the launching
 * intent. A refresh checks the login state, requests the cart list and parses the reply into a
 * ServiceCar. On success, bindCartData fills the totals, the banner pager, the three product lists
 * and the notification strip from that object. The serviceCar field is shared by every update
 * method and by the click handlers, so it must hold a successful parse before any of them runs. On
 * resume the cart is either refreshed as is in edit mode or cleared first and then refreshed.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.adapter.CategoryBannerAdapter;
import com.brabera.zaishengzhan.adapter.ServiceCarAdapter2;
import com.brabera.zaishengzhan.adapter.ServiceCarListAdapter;
import com.brabera.zaishengzhan.adapter.ServicePromotionsAdapter;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.CommonNewJson;
import com.brabera.zaishengzhan.data.json.ServiceCar;
import com.brabera.zaishengzhan.data.json.ServiceProduct;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.RollTextView;

import java.util.ArrayList;

/**
 * Implements the pull-to-refresh callback, so a drag on the outer scroll view runs onRefresh and
 * reloads the whole cart.
 */
public class ServiceCarActivity extends BaseActivity implements
		DragRefreshScrollView.RefreshListener {
	private LinearLayout notificationLayout;
	private ImageButton hideNotifyButton;
	private RollTextView notificationText;
	private ImageButton callButton;

	private TextView carCountView;
	private TextView totalMoneyView;
	private TextView effectivePriceView;
	private TextView discountPriceView;
	private Button payButton;
	/**
	 * Account id from the "lifeId" intent extra; the screen closes in onCreate when it is blank,
	 * so later code can rely on it.
	 */
	private String lifeId;
	/**
	 * Category string from the "type" intent extra, passed to the banner adapter and checked when
	 * the notification strip is tapped.
	 */
	private String type;

	private CirclePageIndicator adIndicator;
	private CustomViewPager adPager;
	/**
	 * Rebuilt on each banner update from createBannerView, one view per banner.
	 */
	private ArrayList<View> bannerViews;
	private ServiceCarListAdapter normalListAdapter;

	private ServicePromotionsAdapter promotionItemAdatper;

	private CustomListView4ScrollView slvServicesCarPromotions;

	private CustomListView4ScrollView slvServicesNormals;
	private ArrayList<ServiceCar.ServicePromotionsItem> servicesCarPromotions;
	private ArrayList<ServiceProduct> servicesNormals;

	private ServiceCarAdapter2 promotionGiftAdapter;//赠品的adapter
	private ListView slvServicesPromotions;
	private ArrayList<ServiceProduct.ServiceGift> servicesPromotions;
	private ServiceCar serviceCar;

	/**
	 * Number of banners in the last update; advanceBanner uses it as the wrap-around modulus and
	 * does nothing while it is zero.
	 */
	private int bannerCount;
	/**
	 * Read from the "is_edit" extra; when true, onResume refreshes without clearing the cart
	 * first.
	 */
	private boolean editMode = false;
	/**
	 * Guards the layout listener so each adapter's submitQuantity runs once per drop of the height
	 * difference back to 400 or below.
	 */
	private boolean adaptersRefreshed = false;
	/**
	 * Vertical offset that scrollToSavedPosition returns to after each bind; it starts at the top.
	 */
	private int savedScrollY = 0;

	/**
	 * 加载广告横幅视图
	 */
	@SuppressLint("HandlerLeak")
	private ImageView createBannerView(final Banner banner) {
		// Builds one clickable banner image sized to the pager height; a tap opens the banner
		// through AppNavigator, a placeholder shows first, and the real bitmap arrives either
		// straight from ImageUtils or later through the handler.
		final ImageView view = new ImageView(this);
		// Height is screen width divided by 3.2, the same ratio used for the pager in initViews; a
		// 1080 pixel wide screen gives (int) 337.5 = 337.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceUtils.getScreenWidth() / 3.2));

		view.setLayoutParams(params);
		view.setClickable(true);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.openBanner(ServiceCarActivity.this, banner);
			}
		});
		String imageUrl = ApiConfig.resolveImageUrl(banner.getImage(), true);

		view.setImageResource(R.drawable.default_img_main_recycling);
		// Receives an asynchronously loaded bitmap in msg.obj and swaps it in; empty messages are
		// ignored, so the placeholder stays.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null && msg.obj != null) {
					view.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};
		// A non-null return is shown immediately; a null return leaves the placeholder until the
		// handler above is called.
		Bitmap bitmap = ImageUtils.loadImage(ServiceCarActivity.this,
				"banner_url", imageUrl, handler);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}

		return view;
	}

	private void initViews() {
		initTitleAndLoading();
		// A non-empty "title" extra gets the service suffix appended; otherwise the default
		// domestic services title is used.
		String titleStr = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(titleStr)) {
			titleBar.setCenterTitle(getString(R.string.main_domestic_services));
		} else {
			titleBar.setCenterTitle(titleStr +getString(R.string.service) );

		}
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		// The cart layout is inflated and added into the refresh scroll view before the lookups
		// below, so ids defined in it can be found through findViewById.
		View v = LayoutInflater.from(this).inflate(R.layout.activity_service_car, null);
		refreshScrollView.addInnerView(v);
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);
		notificationLayout = (LinearLayout) findViewById(R.id.llNotification);
		hideNotifyButton = (ImageButton) findViewById(R.id.btnHideNotifi);
		notificationText = (RollTextView) findViewById(R.id.tvNotification);
		callButton = (ImageButton) findViewById(R.id.btnCallPhone);

		carCountView = (TextView) findViewById(R.id.tvCarCount);
		totalMoneyView = (TextView) findViewById(R.id.tvTotalMoney);
		effectivePriceView = (TextView) findViewById(R.id.tvEffectivePrice);
		discountPriceView = (TextView) findViewById(R.id.tvDiscountPrice);
		payButton = (Button) findViewById(R.id.btnPay);

		slvServicesCarPromotions = (CustomListView4ScrollView) findViewById(R.id.slvServicesCarPromotions);
		slvServicesNormals = (CustomListView4ScrollView) findViewById(R.id.slvServicesNormals);
		slvServicesPromotions = (ListView) findViewById(R.id.slvServicesPromotions);

		adPager = (CustomViewPager) findViewById(R.id.mainpageAdPager);
		adIndicator = (CirclePageIndicator) findViewById(R.id.mainpageAdIndicator);
		adIndicator.setPageColor(getResources().getColor(R.color.banner_point));
		adIndicator.setFillColor(getResources().getColor(R.color.banner_point_highlight));
		//设置轮播图片的高度。。。
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
				(int) (DeviceUtils.getScreenWidth() / 3.2));
		// Gives the ad pager the same width / 3.2 height as each banner image, so images fill it
		// exactly.
		adPager.setLayoutParams(params);
		hideNotifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationLayout.setVisibility(View.GONE);

			}
		});
        // 设置促销列表list
		servicesCarPromotions = new ArrayList<ServiceCar.ServicePromotionsItem>();
		promotionItemAdatper = new ServicePromotionsAdapter(this,
				servicesCarPromotions);
		slvServicesCarPromotions.setAdapter(promotionItemAdatper);
		slvServicesCarPromotions
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only promotions with a path open a page; the web view gets the promotion
						// title and the shop root URL joined with that path, and other taps do
						// nothing.
						if (!TextUtils
								.isEmpty(servicesCarPromotions.get(position).path)) {
							Intent intent = new Intent(ServiceCarActivity.this,
									WebViewActivity.class);
							intent.putExtra("title",
									servicesCarPromotions.get(position).title);
							intent.putExtra("code", ApiConfig.shopRootUrl
									+ servicesCarPromotions.get(position).path);
							startActivity(intent);
						}

					}
				});
		servicesNormals = new ArrayList<ServiceProduct>();
		normalListAdapter = new ServiceCarListAdapter(this, servicesNormals);
		normalListAdapter.setRequestQueue(requestQueue);
		// lifeId is already set by onCreate when this runs, so both adapters receive the real
		// account id.
		normalListAdapter.setAccountId(lifeId);
		slvServicesNormals.setAdapter(normalListAdapter);

		servicesPromotions = new ArrayList<ServiceProduct.ServiceGift>();
		promotionGiftAdapter = new ServiceCarAdapter2(this, servicesPromotions);
		promotionGiftAdapter.setRequestQueue(requestQueue);
		promotionGiftAdapter.setUserId(lifeId);
		slvServicesPromotions.setAdapter(promotionGiftAdapter);

	}

	/**
	 * 绑定购物车数据
	 */
	private void bindCartData() {
		// Compares the root view height with the scroll view height on every layout pass. While
		// the difference is above 400 the flag is cleared; once it falls back, each non-null
		// adapter submits its quantities and the flag is set so later layout passes do not submit
		// again.
		refreshScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int hght = refreshScrollView.getRootView().getHeight()
								- refreshScrollView.getHeight();

						DebugLog.logDebug("BaseActivity", "heightDiff = " + hght);

						if (hght > 400) {
							adaptersRefreshed = false;
						} else if (!adaptersRefreshed) {
							if (normalListAdapter != null) {
								normalListAdapter.submitQuantity();
								adaptersRefreshed = true;
							}
							if (promotionGiftAdapter != null) {
								promotionGiftAdapter.submitQuantity();
								adaptersRefreshed = true;
							}
						}
					}
				});

		// A non-blank total quantity shows the count and its divider line and enables the pay
		// button in green; a blank one hides both and greys out and disables the button.
		if (!FormatUtils.isBlank(serviceCar.obj.totalQuantity)) {
			carCountView.setText(getString(R.string.service_shopping_cart)
					+ serviceCar.obj.totalQuantity);
			payButton.setEnabled(true);
			payButton.setTextColor(colorOf(R.color.green_text));
			carCountView.setVisibility(View.VISIBLE);
			findViewById(R.id.cartCountLine).setVisibility(View.VISIBLE);
		} else {
			carCountView.setText(getString(R.string.service_shopping_cart));
			carCountView.setVisibility(View.GONE);
			findViewById(R.id.cartCountLine).setVisibility(View.GONE);
			payButton.setEnabled(false);
			payButton.setTextColor(colorOf(R.color.text_grey5));
		}

		// The large total shows effective_price, while the smaller lines show the sum and
		// discount, each after its label and a space.
		totalMoneyView.setText(serviceCar.obj.effective_price);
		effectivePriceView.setText(getString(R.string.sum2) + " "
				+ serviceCar.obj.totalPrice);
		discountPriceView.setText(getString(R.string.cut_back2)
				+ " " + serviceCar.obj.discount);
		payButton.setText(getString(R.string.go_reservation));

		// Banners, lists and the notification are rebuilt from the same serviceCar, then the
		// scroll position is restored once the new content is in place.
		updateBanners();
		updateLists();

		updateNotification();

		scrollToSavedPosition();

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Rechecks the quantity at click time and opens order confirmation only for a
				// non-empty cart; otherwise it shows the empty-cart toast.
				if (!FormatUtils.isBlank(serviceCar.obj.totalQuantity)) {
					Intent intent = new Intent(ServiceCarActivity.this,
							ServiceOrderConfirmActivity.class);
					startActivity(intent);

				} else {
					ToastUtils.showToastById(ServiceCarActivity.this,
							R.string.empty_shopping_cart_error);
				}
			}
		});

		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests a contact number on each tap; a successful reply starts a call to it,
				// and any exception from starting the call is swallowed.
				requestQueue.add(LifeOrderRequests.obtainMobile(new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonNewJson commonNewJson = JsonParser.parseAs(response,CommonNewJson.class);
						if (commonNewJson != null) {
							if (commonNewJson.success) {
								try {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+commonNewJson.obj.mobile));
									startActivity(intent);
								} catch (Exception ignored) {}
							}else{
								// On an unsuccessful reply the toast shows the reply's point value
								// as text.
								ToastUtils.showToast(ServiceCarActivity.this, String.valueOf(commonNewJson.obj.point));
							}
						}
					}
				},getToken(),errorListener));

			}
		});
	}

	private void updateNotification() {
		if (serviceCar.obj.notification != null) {
			if (!FormatUtils.isBlank(serviceCar.obj.notification.inform_message)) {
				notificationText.setText(serviceCar.obj.notification.inform_message);
				notificationLayout.setVisibility(View.VISIBLE);
				// A time of zero or more hides the strip after that many seconds, for example 5
				// gives a 5000 ms delay; a negative time keeps it visible.
				if(serviceCar.obj.notification.time>=0){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							notificationLayout.setVisibility(View.GONE);
						}
					},serviceCar.obj.notification.time*1000);
				}

				notificationLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Types "8" and "9" send the same code request before navigation; any
						// other type goes straight to openByType.
						if ("8".equals(type)){
							AppNavigator.requestByCode("",requestQueue);
						} else if ("9".equals(type)){
							AppNavigator.requestByCode("",requestQueue);
						}

						try {
							// item_type must parse as an integer; a parse failure or navigation
							// error is swallowed, so the tap then does nothing further.
							AppNavigator.openByType(
									ServiceCarActivity.this,
									Integer.parseInt(serviceCar.obj.notification.item_type),
									serviceCar.obj.notification.url_key);
						} catch (Exception ignored) {}

					}
				});
			} else {
				notificationLayout.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("WrongCall")
	private void updateLists() {
		// Each list is shown and refilled in place only when its source is non-empty, so the
		// adapters keep the same backing list; an empty or null source just hides the list.
		if (serviceCar.obj.inform_promotions != null
				&& !serviceCar.obj.inform_promotions.isEmpty()) {
			slvServicesCarPromotions.setVisibility(View.VISIBLE);
			servicesCarPromotions.clear();
			servicesCarPromotions.addAll(serviceCar.obj.inform_promotions);
			promotionItemAdatper.notifyDataSetChanged();
		} else {
			slvServicesCarPromotions.setVisibility(View.GONE);
		}

		if (serviceCar.obj.normal_items != null
				&& !serviceCar.obj.normal_items.isEmpty()) {

			slvServicesNormals.setVisibility(View.VISIBLE);
			servicesNormals.clear();
			servicesNormals.addAll(serviceCar.obj.normal_items);
			normalListAdapter.notifyDataSetChanged();
		} else {
			slvServicesNormals.setVisibility(View.GONE);
		}

		if (serviceCar.obj.promotions != null
				&& !serviceCar.obj.promotions.isEmpty()) {

			slvServicesPromotions.setVisibility(View.VISIBLE);

			servicesPromotions.clear();
			servicesPromotions.addAll(serviceCar.obj.promotions);
			promotionGiftAdapter.notifyDataSetChanged();

			// The gift list is a plain ListView, so its height is set by hand after the data is
			// refreshed.
			updateGiftListHeight();
		} else {
			slvServicesPromotions.setVisibility(View.GONE);
		}
	}

	private void updateGiftListHeight() {
		// count collects rows that are not base products: gift or increase sub-items, gift taking
		// priority when both exist, plus one header row for each group with both a title and a
		// type text.
		int count = 0;
		int basicProductCount = 0;
		for (ServiceProduct.ServiceGift gift : serviceCar.obj.promotions) {
			for (ServiceProduct pd : gift.items) {
				basicProductCount++;
				if(pd.promotionInfo !=null && pd.promotionInfo.gift != null && pd.promotionInfo.gift.giftItems != null){
					count += pd.promotionInfo.gift.giftItems.size();
				}else if(pd.promotionInfo !=null && pd.promotionInfo.increase != null && pd.promotionInfo.increase.increaseItems != null){
					count += pd.promotionInfo.increase.increaseItems.size();
				}
			}
			if (!TextUtils.isEmpty(gift.title) && !TextUtils.isEmpty(gift.type_text)) {
				count++;
			}
		}
		// Height sums base products at width / 3.56 each, extra rows at width / 6.43 each, and
		// width / 32.73 per group; at width 1080 with 2 products, 3 extra rows and 1 group this is
		// 606.7 + 503.9 + 33.0, which truncates to 1143.
		double basicProductListHeight = DeviceUtils.getScreenWidth() * basicProductCount/3.56;
		int calculateHeight = (int)(basicProductListHeight + DeviceUtils.getScreenWidth() * count/6.43
				+ DeviceUtils.getScreenWidth() / 32.73 * serviceCar.obj.promotions.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceUtils.getScreenWidth(), calculateHeight);
		slvServicesPromotions.setLayoutParams(params);
	}

	private void updateBanners() {
		// With no banners nothing here changes, and any earlier pager content and auto-advance
		// stay as they were.
		if (serviceCar.obj.banners != null && !serviceCar.obj.banners.isEmpty()) {
			bannerViews = new ArrayList<View>();

			bannerCount = serviceCar.obj.banners.size();

			// The page indicator shows only when there are at least two banners.
			if (serviceCar.obj.banners.size() <= 1) {
				adIndicator.setVisibility(View.GONE);
			} else {
				adIndicator.setVisibility(View.VISIBLE);
			}
			for (final Banner banner : serviceCar.obj.banners) {
				final ImageView view = createBannerView(banner);
				bannerViews.add(view);
			}
			CategoryBannerAdapter adAdapter = new CategoryBannerAdapter(serviceCar.obj.banners,
					ServiceCarActivity.this, requestQueue);
			adAdapter.setCategory(type);
			adPager.setAdapter(adAdapter);
			adIndicator.setViewPager(adPager);
			// Pending advance messages are removed before one is posted, so repeated binds keep a
			// single four-second advance chain.
			bannerHandler.removeMessages(999);
			bannerHandler.sendEmptyMessageDelayed(999, 4000);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			adIndicator.setLayoutParams(params);
		}
	}

	@Override
	public void loadData() {
		// Logged-in users get an immediate cart request; otherwise the login screen opens with
		// request code 1, which onActivityResult handles.
		if (isLoggedIn()) {
			refreshScrollView.finishRefresh();
			requestQueue.add(LifeOrderRequests.getCartList(cartListener,
					getToken(), lifeId, errorListener));
		} else {
			Intent intent = new Intent(this, LoginAcitivty.class);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Public Volley listener that passes the raw cart reply to handleCartResponse.
	 */
	public Response.Listener<String> cartListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			handleCartResponse(response);
		}
	};

    public void handleCartResponse(String response) {
        // The refresh indicator and the progress dialog shown by onRefresh are closed before the
        // reply is checked, so they go away on every path.
        refreshScrollView.finishRefresh();
        progressDialog.dismiss();
        if (FormatUtils.isBlank(response)) {
            ToastUtils.showToastById(ServiceCarActivity.this, R.string.net_error);
        } else {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceCarActivity.this, R.string.net_error);
            } else if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceCarActivity.this, R.string.net_error);
            } else {

                // Only a successful parse reaches bindCartData; a null parse produces no message.
                serviceCar = JsonParser.parseAs(response, ServiceCar.class);
                if (null != serviceCar) {
                    if (serviceCar.success) {
                        bindCartData();
                    } else {
					    // Error code 401 logs the user out through the application instance; every
					    // other error code shows the server message.
					    if (serviceCar.errorCode ==401){
							ZaishenghuoApplication.instance.logout();
						} else if (serviceCar.errorCode ==2001) {
							ToastUtils.showToast(ServiceCarActivity.this, serviceCar.msg);
						} else {
							ToastUtils.showToast(ServiceCarActivity.this, serviceCar.msg);
						}
					}
                }
            }
        }
    }

    @Override
	public void onRefresh() {
		// Passes the account id to DeviceUtils.setChannel and shows the progress dialog before
		// loading; handleCartResponse dismisses it.
		DeviceUtils.setChannel(lifeId);
		progressDialog.show(this);
		loadData();
	}

	@SuppressLint("HandlerLeak")
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 999 moves the pager forward one page and posts itself again after 4000 ms,
			// so the pages advance until the messages are removed.
			switch (msg.what) {
			case 999:
				advanceBanner();
				bannerHandler.sendEmptyMessageDelayed(999, 4000);
				break;

			default:
				break;
			}
		}
	};

	public void scrollToSavedPosition() {
		refreshScrollView.smoothScrollTo(0, savedScrollY);
	}

	public void saveScrollPosition() {
		savedScrollY = refreshScrollView.getScrollY();
	}

	public void advanceBanner() {

		if (adPager != null && adPager.getVisibility() != View.GONE
				&& bannerCount != 0) {
			// Wraps to the first page after the last one; with 3 banners, item 2 goes to (2 + 1) %
			// 3 = 0.
			int next = (adPager.getCurrentItem() + 1) % bannerCount;
			adPager.setCurrentItem(next, true);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK, which is -1, from the login screen reloads the cart; any other result closes
		// this screen, since it cannot load without a login.
		if (requestCode == 1) {
			if (resultCode == -1) {

				onRefresh();

			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart_super);
		// lifeId and type must be read before initViews, which hands lifeId to both adapters.
		lifeId = getIntent().getStringExtra("lifeId");
		type = getIntent().getStringExtra("type");
        // Starts as already refreshed, so the layout listener does not submit quantities until the
        // height difference first goes above 400.
        adaptersRefreshed = true;
		editMode = getIntent().getBooleanExtra("is_edit", false);
		if (FormatUtils.isBlank(lifeId)) {
			finish();
		} else {
			initViews();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-advance while paused; the next successful refresh with banners posts it again
		// through updateBanners.
		bannerHandler.removeMessages(999);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (editMode) {
			onRefresh();
		} else {
			// Outside edit mode the cart is cleared first, and the screen refreshes when the clear
			// call completes, whether it succeeds or fails.
			requestQueue.add(LifeOrderRequests.clearCart(
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							onRefresh();
						}
					}, getToken(), lifeId, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							onRefresh();
						}
					}));
		}
	}

}
