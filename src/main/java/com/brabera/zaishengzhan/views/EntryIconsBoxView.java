/*
 * Lays out ImageData, Banner or plain URL entries as grids of horizontal rows, with each cell
 * taking the screen width divided by the column count. In paged mode each page of rows × cols
 * cells becomes one view in the CustomViewPager through PageViewsAdapter, with a circle indicator.
 * In flat mode a single grid is placed in llEntryBox, and rows from the third on start hidden
 * until revealHiddenRows is called. setBannerData and setBannerDataFlat set isPaged before
 * populating, while setImageEntries and setUrlData use whichever mode was set last, flat by
 * default. Clicks open an image preview or, for banners, navigate according to the banner's item
 * type.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.activity.CategoryActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.PageViewsAdapter;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.ImageData;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.RoundedCornerTransform;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;

public class EntryIconsBoxView extends RelativeLayout {
	private CustomViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private LinearLayout entryContainer;

	/**
	 * Chooses between paged and flat layout in every grid builder; false until setBannerData runs.
	 */
	private boolean isPaged = false;
	/**
	 * When nonzero, banner images are sized to itemWidth × itemHeight.
	 */
	private int itemWidth;
	private int itemHeight;

	/**
	 * Read when a banner is clicked, not when it is built, so changing it later affects existing
	 * cells.
	 */
	private boolean isService;

	public EntryIconsBoxView(Context context) {
		super(context);
		initView();
	}

	public EntryIconsBoxView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflating with this as the root makes the layout's views direct children of this view.
		LayoutInflater.from(getContext()).inflate(R.layout.view_entry_icons, this);
		entryContainer = (LinearLayout) findViewById(R.id.llEntryBox);
		viewPager = (CustomViewPager) findViewById(R.id.modelPager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.modelIndicator);
		pageIndicator.setPageColor(getResources().getColor(R.color.detail_point));
		pageIndicator.setFillColor(getResources().getColor(R.color.detail_point_highlight));

	}

	/**
	 * reveal all hidden rows
	 */
	public void revealHiddenRows() {
		// Child 0 of entryContainer must be the flat grid built last; with one row there is
		// nothing hidden to reveal.
		if (!isPaged) {
			int rowCount = ((LinearLayout) entryContainer.getChildAt(0)).getChildCount();
			if (rowCount > 1) {
				// first displayed two rows, so reveal remaining rows
				for (int i = 0; i < rowCount; i++) {
					((LinearLayout) entryContainer.getChildAt(0)).getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * realCols is the number of rows needed: 10 items at 4 columns gives ceil(2.5) = 3. The page
	 * count is then ceil(3 / 2) = 2 for 2 rows. An empty list gives 0 pages.
	 */
	public void setImageEntries(float cols, int rows, final ArrayList<ImageData> imageUrls) {
		ArrayList<View> pages = new ArrayList<View>();
		int realCols = (int) Math.ceil(imageUrls.size() / cols);
		if (realCols == 0) {
			realCols = imageUrls.size();
		}

		int pageCountImgModel = (int) Math.ceil(realCols / (float) rows);
		// Flat mode clears the container and builds only page 0, so entries past rows × cols get
		// no cell.
		if (isPaged) {
			for (int i = 0; i < pageCountImgModel; i++) {
				pages.add(buildImageGrid(rows, (int) cols, i, imageUrls));
			}
			if (isPaged) {
				PageViewsAdapter adapter = new PageViewsAdapter(pages);
				viewPager.setAdapter(adapter);
				viewPager.setVisibility(View.VISIBLE);
			}
		} else {
			entryContainer.removeAllViews();
			entryContainer.addView(buildImageGrid(rows, (int) cols, 0, imageUrls));
		}
	}

	/**
	 * Affects only banner cells built after this call.
	 */
	public void setItemSize(int width, int height) {
		this.itemWidth = width;
		this.itemHeight = height;
	}

	public void setBannerData(ArrayList<Banner> bannerUrls, float cols, int rows) {
		if (!FormatUtils.isBlank(bannerUrls)) {
			isPaged = true;
			// The indicator is hidden when everything fits on one page: 8 banners at 4 × 2 fit, 9
			// do not.
			if (bannerUrls.size() <= rows * cols) {
				pageIndicator.setVisibility(View.GONE);
			} else {
				pageIndicator.setVisibility(View.VISIBLE);
			}
			populateBanners(bannerUrls, cols, rows);
		}
	}

	/**
	 * do not use paged view
	 * 
	 * @param bannerUrls
	 * @param cols
	 * @param rows
	 */
	public void setBannerDataFlat(ArrayList<Banner> bannerUrls, float cols, int rows) {
		if (!FormatUtils.isBlank(bannerUrls)) {
			isPaged = false;
			pageIndicator.setVisibility(View.GONE);
			populateBanners(bannerUrls, cols, rows);
		}
	}

	/**
	 * Paged only if an earlier setBannerData call left isPaged true.
	 */
	public void setUrlData(ArrayList<String> imgUrlList, float cols, int rows) {
		ArrayList<View> pages = new ArrayList<View>();
		int realCols = (int) Math.ceil(imgUrlList.size() / cols);
		if (realCols == 0) {
			realCols = imgUrlList.size();
		}

		int pageCountImgModel = (int) Math.ceil(realCols / (float) rows);
		if (isPaged) {
			for (int i = 0; i < pageCountImgModel; i++) {
				pages.add(buildUrlGrid((int) rows, (int) cols, imgUrlList, i));
			}
			if (isPaged) {
				PageViewsAdapter adapter = new PageViewsAdapter(pages);
				viewPager.setAdapter(adapter);
				viewPager.setVisibility(View.VISIBLE);
			}
		} else {
			entryContainer.removeAllViews();
			entryContainer.addView(buildUrlGrid((int) rows, (int) cols, imgUrlList, 0));
		}
	}

	/**
	 * Example: 9 banners, 4 columns and 2 rows give ceil(2.25) = 3 rows of items, then ceil(1.5) =
	 * 2 pages.
	 */
	public void populateBanners(ArrayList<Banner> bannerUrls, float cols, int rows) {
		ArrayList<View> pages = new ArrayList<View>();
		int realCols = (int) Math.ceil(bannerUrls.size() / cols);
		if (realCols == 0) {
			realCols = bannerUrls.size();
		}
		int pageCountImgModel = (int) Math.ceil(realCols / (float) rows);
		if (isPaged) {
			for (int i = 0; i < pageCountImgModel; i++) {
				pages.add(buildBannerGrid((int) rows, (int) cols, bannerUrls, i));
			}
			if (isPaged) {
				PageViewsAdapter adapter = new PageViewsAdapter(pages);
				viewPager.setAdapter(adapter);
				viewPager.setVisibility(View.VISIBLE);
			}
		} else {
			entryContainer.removeAllViews();
			entryContainer.addView(buildBannerGrid((int) rows, (int) cols, bannerUrls, 0));
		}
	}

	/**
	 * Cell index = row × cols + column + page × cols × rows; page 1, row 1, column 2 with 4 × 2
	 * gives 4 + 2 + 8 = 14. Past the end of the list, or for null entries, no cell is added, so a
	 * row can hold fewer cells.
	 */
	private LinearLayout buildImageGrid(int rows, int cols, int page, final ArrayList<ImageData> imageUrls) {
		LinearLayout linearRows = new LinearLayout(getContext());
		linearRows.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linearRows.setOrientation(LinearLayout.VERTICAL);
		int imageRowHeight = DeviceUtils.scaleWidth(187);
		for (int i = 0; i < rows; i++) {
			LinearLayout linearRow = new LinearLayout(getContext());
			linearRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageRowHeight));
			linearRow.setGravity(Gravity.CENTER_VERTICAL);
			linearRow.setOrientation(LinearLayout.HORIZONTAL);
			// In flat mode only the first two rows start visible.
			if (!isPaged && i > 1) {
				// hide remaining rows
				linearRow.setVisibility(View.GONE);
			}
			for (int j = 0; j < cols; j++) {
				int index = i * cols + j + page * cols * rows;
				if (index < imageUrls.size() && imageUrls.get(index) != null) {
					addImageItem(getContext(), index, linearRow, imageUrls, cols);
				}

			}
			linearRows.addView(linearRow);
		}
		return linearRows;

	}

	private LinearLayout buildBannerGrid(int rows, int cols, final ArrayList<Banner> bannerUrls, int page) {
		LinearLayout linearRows = new LinearLayout(getContext());
		linearRows.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linearRows.setOrientation(LinearLayout.VERTICAL);
		int imageRowHeight = DeviceUtils.scaleWidth(187);
		for (int i = 0; i < rows; i++) {
			LinearLayout linearRow = new LinearLayout(getContext());
			linearRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageRowHeight));
			linearRow.setGravity(Gravity.CENTER_VERTICAL);
			linearRow.setOrientation(LinearLayout.HORIZONTAL);
			if (!isPaged && i > 1) {
				// hide remaining rows
				linearRow.setVisibility(View.GONE);
			}
			for (int j = 0; j < cols; j++) {
				int index = i * cols + j + page * cols * rows;
				if (index < bannerUrls.size() && bannerUrls.get(index) != null) {
					// A blank image falls back to the banner's url key before it is passed to
					// ApiConfig.resolveImageUrl.
					String url = FormatUtils.isBlank(bannerUrls.get(index).getImage()) ? bannerUrls.get(index).getUrl_key() : bannerUrls.get(index).getImage();
					String imageUrl = ApiConfig.resolveImageUrl(url, true);
					addBannerItem(getContext(), imageUrl, linearRow, bannerUrls.get(index), cols);
				}

			}
			linearRows.addView(linearRow);
		}
		return linearRows;

	}

	private void addImageView(Context context, LinearLayout linearRow, String url, int cols) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.getScreenWidth() / cols, LayoutParams.WRAP_CONTENT));
		Glide.with(getContext()).load(url).into(imageView);
	}

	private LinearLayout buildUrlGrid(int rows, int cols, final ArrayList<String> imgUrlList, int page) {
		LinearLayout linearRows = new LinearLayout(getContext());
		linearRows.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linearRows.setOrientation(LinearLayout.VERTICAL);
		int imageRowHeight = DeviceUtils.scaleWidth(187);

		for (int i = 0; i < rows; i++) {
			LinearLayout linearRow = new LinearLayout(getContext());
			linearRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageRowHeight));
			linearRow.setGravity(Gravity.CENTER_VERTICAL);
			linearRow.setOrientation(LinearLayout.HORIZONTAL);
			if (!isPaged && i > 1) {
				// hide remaining rows
				linearRow.setVisibility(View.GONE);
			}
			for (int j = 0; j < cols; j++) {
				// The same index formula as the other grid builders, written in a different order;
				// empty strings get no cell.
				int index = page * rows * cols + (i * cols + j);
				if (index < imgUrlList.size() && !TextUtils.isEmpty(imgUrlList.get(index))) {
					// add image
					ImageView imageView = new ImageView(getContext());
					imageView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.getScreenWidth() / cols, LayoutParams.WRAP_CONTENT));
					Glide.with(getContext()).load(imgUrlList.get(index)).into(imageView);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens a preview of the whole URL list rather than one starting at
							// the clicked image.
							AppNavigator.previewImages(getContext(), imgUrlList);
						}
					});
					linearRow.addView(imageView);
				}
			}
			linearRows.addView(linearRow);
		}
		return linearRows;
	}

	/**
	 * 加载网格中的图片项
	 * 
	 * @param context
	 *            Context
	 * @param position
	 *            Position
	 * @param linearLayout
	 *            LinearLayout
	 * @param type
	 *            列数
	 */
	public void addImageItem(final Context context, final int position, LinearLayout linearLayout, final ArrayList<ImageData> imageDatas, int type) {

		LinearLayout linear_main = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.textview_top_img, null);
		linear_main.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.getScreenWidth() / type, LayoutParams.WRAP_CONTENT));
		linear_main.setGravity(Gravity.CENTER);
		ImageView iv_topImage = (ImageView) linear_main.findViewById(R.id.ivTopImage);
		iv_topImage.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.scaleWidth(211), DeviceUtils.scaleWidth(211)));
		iv_topImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv_topImage.setBackgroundResource(R.drawable.frame_radius_grey);
		String image_url = "";
		image_url = imageDatas.get(position).thumbnail;
		Glide.with(getContext()).load(image_url).override(DeviceUtils.scaleWidth(211), DeviceUtils.scaleWidth(211))
				.transform(new RoundedCornerTransform(context, DeviceUtils.scaleWidth(4))).into(iv_topImage);
		final ArrayList<String> tempArrayList = new ArrayList<String>();
		for (ImageData imgData : imageDatas) {
			tempArrayList.add(imgData.thumbnail);
		}

		linear_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppNavigator.previewImagesAtPosition(context, tempArrayList, position);
			}
		});

		linearLayout.addView(linear_main);
	}

	/**
	 * The title row shows only for a non-blank title. Item type 3 goes to AppNavigator.openBanner,
	 * type 2 starts an activity, and any other type does nothing on click.
	 */
	public void addBannerItem(final Context context, String imgUrl, LinearLayout linearLayout, final Banner banner, int type) {

		LinearLayout linear_main = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.textview_top_img, null);
		linear_main.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.getScreenWidth() / type, LayoutParams.WRAP_CONTENT));
		linear_main.setGravity(Gravity.CENTER);

		ImageView ivImage = (ImageView) linear_main.findViewById(R.id.ivTopImage);
		if (itemWidth != 0) {
			ivImage.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		}

		TextView tvTitle = (TextView) linear_main.findViewById(R.id.tvTitle);
		if (!FormatUtils.isBlank(banner.getTitle())) {
			tvTitle.setText(banner.getTitle());
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		Glide.with(getContext()).load(imgUrl).into(ivImage);

		linear_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "";
				if (banner.getItem_type() == 3) {
					AppNavigator.openBanner(context, banner);
				} else if (banner.getItem_type() == 2) {
					Intent intent = null;
					// Service entries whose version type is not 1 open a web page built from the
					// item param; all others open CategoryActivity.
					if (isService && banner.getVersion_type() != 1) {
						intent = new Intent(context, WebViewActivity.class);
						url = ApiConfig.baseUrl + "service/product/servicelist.jsp?lifeId=" + banner.getItem_param();
						intent.putExtra("code", url);
					} else {
						intent = new Intent(context, CategoryActivity.class);
						intent.putExtra("lifeId", banner.getItem_param());
						intent.putExtra("type", String.valueOf(banner.getItem_type()));
					}
					// Runs after the branch above, so a non-empty banner code replaces the service
					// list URL in the "code" extra.
					if (!TextUtils.isEmpty(banner.getCode())) {
						intent.putExtra("code", banner.getCode());
					}
					intent.putExtra("is_service", isService);
					if (!FormatUtils.isBlank(banner.getTitle())) {
						intent.putExtra("title", banner.getTitle());
					}
					context.startActivity(intent);
				}
			}
		});

		linearLayout.addView(linear_main);
	}

	public void setService(boolean isService) {
		this.isService = isService;
	}

}
