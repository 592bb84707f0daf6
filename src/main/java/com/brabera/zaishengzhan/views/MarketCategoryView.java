/*
 * Builds a market section with a paged grid of category icons and five promotional image slots.
 * The constructors inflate the layout and find the pager, indicator and image views through
 * initViews, so both bind methods can assume those fields are set. bindSpecialRecommend loads the
 * left, top and up to three bottom banners with Glide. Each of those slots gets a click handler
 * that first sends a request through the given queue and then opens its banner. setCategories cuts
 * a banner list into pages of two rows of four, builds each cell with addCategoryItem, and hands
 * the pages to a new pager adapter whose position the indicator follows.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.adapter.PageViewsAdapter;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.MainMarketJson;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.UiUtils;

import java.util.ArrayList;

/**
 * 超市模块类目视图
 */
public class MarketCategoryView extends LinearLayout {

	/**
	 * Holds one page per eight categories; initViews fixes its height at 366dp.
	 */
	private CustomViewPager viewPager;
	/**
	 * Dot indicator, shown only when the categories need more than one page.
	 */
	private CirclePageIndicator modelIndicator;
	/** 左侧专题 */
	private ImageView recommendLeft;
	/** 顶部专题 */
	private ImageView recommendTop;
	/** 底部专题1 */
	private ImageView recommendBottom1;
	/** 底部专题2 */
	private ImageView recommendBottom2;
	/** 底部专题3 */
	private ImageView recommendBottom3;

	/**
	 * Every constructor runs initViews, so the view fields are filled before any bind call.
	 */
	public MarketCategoryView(Context context) {
		super(context);
		initViews();
	}

	public MarketCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MarketCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.item_market_category, this);
		// Full width and a fixed 366dp height, converted by UiUtils.dpToPx, so the pager's height
		// does not change with its pages.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, UiUtils.dpToPx(366));
		viewPager = (CustomViewPager) findViewById(R.id.modelPager);
		viewPager.setLayoutParams(params);
		modelIndicator = (CirclePageIndicator) findViewById(R.id.modelIndicator);
		// Page color is used for the inactive dots and fill color for the current page.
		modelIndicator.setPageColor(getResources().getColor(
				R.color.banner_point2));
		modelIndicator.setFillColor(getResources().getColor(
				R.color.banner_point_highlight2));
		recommendLeft = (ImageView) findViewById(R.id.ivRecommend1);
		recommendTop = (ImageView) findViewById(R.id.ivRecommend2);
		recommendBottom1 = (ImageView) findViewById(R.id.ivRecommend3);
		recommendBottom2 = (ImageView) findViewById(R.id.ivRecommend4);
		recommendBottom3 = (ImageView) findViewById(R.id.ivRecommend5);
	}

	/**
	 * 设置推荐图片
	 * 
	 * @param special
	 * @param queue
	 */
	public void bindSpecialRecommend(final MainMarketJson.MainSpecial special,
			final RequestQueue queue) {
		// 左侧专题
		if (special.left != null) {
			// A null slot leaves its view untouched, keeping any image or click listener from an
			// earlier bind.
			Glide.with(getContext()).load(special.left.getImage())
					.placeholder(R.drawable.default_img_market_recommend1)
					.into(recommendLeft);
			recommendLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request goes through the caller's queue before navigation; all five
					// recommend slots follow this same order.
					AppNavigator.requestByCode("", queue);
					AppNavigator.openBanner(getContext(), special.left);
				}
			});
		}

		// 顶部专题
		if (special.top != null) {
			Glide.with(getContext()).load(special.top.getImage())
					.placeholder(R.drawable.default_img_market_recommend2)
					.into(recommendTop);
			recommendTop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppNavigator.requestByCode("", queue);
					AppNavigator.openBanner(getContext(), special.top);
				}
			});
		}

		// 底部专题
		if (special.bottoms != null) {
			// Only indices 0 to 2 map to a view; later entries are looped over but have no slot,
			// and a null entry leaves its slot as it was.
			for (int i = 0; i < special.bottoms.size(); i++) {
				// Held as a final local so the listener built in this pass opens the banner for
				// this index.
				final Banner banner = special.bottoms.get(i);
				if (i == 0 && special.bottoms.get(i) != null) {
					Glide.with(getContext()).load(special.bottoms.get(i).getImage())
							.placeholder(R.drawable.default_img_market_recommend3)
							.into(recommendBottom1);
					recommendBottom1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppNavigator.requestByCode("", queue);
							AppNavigator.openBanner(getContext(), banner);
						}
					});
				}
				else if (i == 1 && special.bottoms.get(i) != null) {
					Glide.with(getContext()).load(special.bottoms.get(i).getImage())
							.placeholder(R.drawable.default_img_market_recommend3)
							.into(recommendBottom2);
					recommendBottom2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppNavigator.requestByCode("", queue);
							AppNavigator.openBanner(getContext(), banner);
						}
					});
				}
				else if (i == 2 && special.bottoms.get(i) != null) {
					Glide.with(getContext()).load(special.bottoms.get(i).getImage())
							.placeholder(R.drawable.default_img_market_recommend3)
							.into(recommendBottom3);
					recommendBottom3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppNavigator.requestByCode("", queue);
							AppNavigator.openBanner(getContext(), banner);
						}
					});
				}
			}
		}
	}

	/**
	 * 添加类目项
	 * 
	 * @param linear
	 * @param banner
	 */
	private void addCategoryItem(LinearLayout linear, final Banner banner) {
		// Inflated with no parent, so the layout params are set by hand; a quarter of the screen
		// width lets four cells fill a row.
		LinearLayout imgLayout = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.item_category, null);
		imgLayout.setLayoutParams(new LinearLayout.LayoutParams(
				(DeviceUtils.getScreenWidth() / 4), LinearLayout.LayoutParams.MATCH_PARENT));
		imgLayout.setGravity(Gravity.CENTER);
		ImageView categoryIcon = (ImageView) imgLayout
				.findViewById(R.id.ivCategoryIcon);
		TextView categoryTitle = (TextView) imgLayout
				.findViewById(R.id.tvCategoryTitle);

		// 类目标题
		if (!FormatUtils.isBlank(banner.getTitle())) {
			categoryTitle.setText(banner.getTitle());
			categoryTitle.setVisibility(View.VISIBLE);
		} else {
			categoryTitle.setVisibility(View.GONE);
		}

		// 类目图标
		categoryIcon.setLayoutParams(new LinearLayout.LayoutParams(
				(int) ((DeviceUtils.getScreenWidth()) / 5.7),
				(DeviceUtils.getScreenWidth()) / 7));
		Glide.with(getContext()).load(banner.getImage())
				.placeholder(R.drawable.default_img_market_category).into(categoryIcon);
		categoryTitle.setClickable(true);
		categoryIcon.setClickable(true);
		// Title and icon open the same banner, with no queue request as the recommend slots have.
		categoryTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.openBanner(getContext(), banner);
			}
		});

		categoryIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.openBanner(getContext(), banner);
			}
		});
		linear.addView(imgLayout);
	}

	/**
	 * 显示类目
	 * 
	 * @param data
	 * @param queue
	 */
	@SuppressWarnings({ "deprecation" })
	public void setCategories(final ArrayList<Banner> data,
			final RequestQueue queue) {
		// 声明视图列表
		ArrayList<View> viewArrayList = new ArrayList<View>();

		// 根据数据的size设置页码的数量
		int pageCount = 0;
		// Counts rows of four, e.g. 10 items give ceil(2.5) = 3 rows; an empty list is raised to 1
		// so one page is still built.
		pageCount = (int) Math.ceil(data.size() / (float) 4);
		if (pageCount == 0) {
			pageCount = 1;
		}
		// Eight items fill exactly one page of two rows, so a ninth is what first needs the
		// indicator.
		if (data.size() <= 8) {
			modelIndicator.setVisibility(View.GONE);
		} else {
			modelIndicator.setVisibility(View.VISIBLE);
		}
		// Pages are rows divided by two, rounded up: 3 rows make 2 pages, and an empty list makes
		// one page of two empty rows.
		for (int i = 0; i < (int) Math.ceil(pageCount / (float) 2); i++) {
			LinearLayout viewPagerLinear = new LinearLayout(getContext());
			viewPagerLinear.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			viewPagerLinear.setOrientation(LinearLayout.VERTICAL);
			for (int j = 0; j < 2; j++) {
				LinearLayout LL = new LinearLayout(getContext());
				// Height 0 with weight 1 makes the two rows split the page height evenly.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 0, 1.0f);
				LL.setLayoutParams(layoutParams);
				LL.setGravity(Gravity.CENTER_VERTICAL);
				LL.setOrientation(LinearLayout.HORIZONTAL);
				for (int k = 0; k < 4; k++) {
					// index是指图片索引的下标
					final int index = j * 4 + k + i * 8;
					if (index < data.size() && data.get(index) != null) {
						addCategoryItem(LL, data.get(index));
					}
				}
				viewPagerLinear.addView(LL);
			}
			viewArrayList.add(viewPagerLinear);
		}
		PageViewsAdapter viewPagerAdapter = new PageViewsAdapter(
				viewArrayList);
		// A new adapter replaces all earlier pages, and the indicator is attached again to follow
		// them.
		viewPager.setAdapter(viewPagerAdapter);
		modelIndicator.setViewPager(viewPager);
	}
}
