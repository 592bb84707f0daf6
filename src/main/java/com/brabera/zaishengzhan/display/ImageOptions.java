/*
 * Holds one shared group of Universal Image Loader display settings, one field per kind of
 * picture, each pairing a bundled placeholder drawable with decoding and caching rules. Callers
 * reach the fields through getInstance, whose first call constructs the object and so builds every
 * option set once, in declaration order; later calls return that same object. Every set decodes to
 * ARGB_8888, caches downloads on disc, and uses one drawable for three cases: an empty URI, a
 * failed load and the stub shown while loading. The sets differ only in that drawable, in whether
 * the image is subsampled, and in a few displayers.
 */
package com.brabera.zaishengzhan.display;

import android.graphics.Bitmap;

import com.brabera.zaishengzhan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageOptions {
	/**
	 * Created by getInstance and stays null until its first call.
	 */
	private static ImageOptions instance;

	/**
	 * Private, so getInstance is the only way to obtain the object that owns these option sets.
	 */
	private ImageOptions() { }
	
	/**
	 * Builds the object on the first call, when instance is null. Each later call returns the same
	 * object, so its option fields are shared wherever this is used.
	 */
	public static ImageOptions getInstance() {
	        if( instance == null ) {
	        	instance = new ImageOptions();
	        }
	        return instance;
	}
	
	/**
	 * ImageScaleType.NONE decodes at source size with no subsampling, so a large picture costs
	 * full memory. At ARGB_8888, 4 bytes a pixel, a 1000 x 500 image takes 2,000,000 bytes.
	 */
	public DisplayImageOptions mainRecyclingOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_main_recycling)
		.showImageOnFail(R.drawable.default_img_main_recycling)
	 .showStubImage(R.drawable.default_img_main_recycling)
	 .imageScaleType(ImageScaleType.NONE)
	 .build();
	
	/**
	 * Differs from mainRecyclingOptions only in its placeholder drawable. Changing the picture
	 * here touches none of the decoding rules.
	 */
	public DisplayImageOptions servicePromotionsOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_service_promotions)
		.showImageOnFail(R.drawable.default_img_service_promotions)
	 .showStubImage(R.drawable.default_img_service_promotions)
	 .imageScaleType(ImageScaleType.NONE)
	 .build();
	
	/**
	 * Full-size decoding like the two sets above, with the market placeholder.
	 */
	public DisplayImageOptions marketOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market)
	.showImageOnFail(R.drawable.default_img_market)
	.showStubImage(R.drawable.default_img_market)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	/**
	 * IN_SAMPLE_INT lets the loader shrink the bitmap by a whole-number factor while decoding. For
	 * example, a 1200 x 800 source shown in a 600 x 400 view can be decoded at factor 2, which
	 * takes 960,000 bytes instead of 3,840,000.
	 */
	public DisplayImageOptions shoppingOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
		.showImageForEmptyUri(R.drawable.default_img_shopping)
	.showStubImage(R.drawable.default_img_shopping)
		.showImageOnFail(R.drawable.default_img_shopping)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * Shares the subsampled recipe of shoppingOptions but uses the smaller placeholder. The
	 * builder calls can come in any order, since each one sets a single property.
	 */
	public DisplayImageOptions shoppingSmallOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_shopping_small)
	.showStubImage(R.drawable.default_img_shopping_small)
		.showImageOnFail(R.drawable.default_img_shopping_small)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * Subsampled like the shopping sets, with its own placeholder drawable.
	 */
	public DisplayImageOptions knifeOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_knife)
	.showStubImage(R.drawable.default_img_knife)
		.showImageOnFail(R.drawable.default_img_knife)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * Photos are subsampled too, so one can be decoded below its source resolution when its target
	 * view is smaller.
	 */
	public DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_photo)
	.showStubImage(R.drawable.default_img_photo)
		.showImageOnFail(R.drawable.default_img_photo)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * The only set that names a displayer without rounding. SimpleBitmapDisplayer puts the decoded
	 * bitmap on the view as it is, with no rounded corners.
	 */
	public DisplayImageOptions categoryOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_category)
	 .showImageOnFail(R.drawable.default_img_category)
	 .showStubImage(R.drawable.default_img_category)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.displayer(new SimpleBitmapDisplayer())
	 .build();
	
	/**
	 * Full-size decoding, unlike detailSampleOptions further down, which subsamples and uses
	 * default_img_detail rather than img_default_detail.
	 */
	public DisplayImageOptions detailOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.img_default_detail)
	 .showImageOnFail(R.drawable.img_default_detail)
	 .showStubImage(R.drawable.img_default_detail)
	 .imageScaleType(ImageScaleType.NONE)
	 .build();
	
	/**
	 * RoundedBitmapDisplayer(120) clips the bitmap's corners to a 120-pixel radius.
	 */
	public DisplayImageOptions userIconLargeOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.img_bg_me_user_icon)
	 .showImageOnFail(R.drawable.img_bg_me_user_icon)
	 .showStubImage(R.drawable.img_bg_me_user_icon)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .displayer(new RoundedBitmapDisplayer(120))
	 .build();
	
	/**
	 * Same placeholder as userIconLargeOptions but a 90-pixel corner radius, so the two icon sizes
	 * are rounded differently.
	 */
	public DisplayImageOptions userIconSmallOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.img_bg_me_user_icon)
	 .showImageOnFail(R.drawable.img_bg_me_user_icon)
	 .showStubImage(R.drawable.img_bg_me_user_icon)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .displayer(new RoundedBitmapDisplayer(90))
	 .build();
	
	
	/**
	 * Subsampled with no displayer set, so the loader's default displayer applies.
	 */
	public DisplayImageOptions subsOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_subs)
	 .showImageOnFail(R.drawable.default_img_subs)
	 .showStubImage(R.drawable.default_img_subs)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .build();
	
	/**
	 * Rounded at 120 pixels like userIconLargeOptions, but with a different placeholder.
	 */
	public DisplayImageOptions userBigOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_user_big)
	 .showImageOnFail(R.drawable.default_img_user_big)
	 .showStubImage(R.drawable.default_img_user_big)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .displayer(new RoundedBitmapDisplayer(120))
	 .build();
	
	public DisplayImageOptions specialOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_special)
	 .showImageOnFail(R.drawable.default_img_special)
	 .showStubImage(R.drawable.default_img_special)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .build();
	
	/**
	 * Differs from specialOptions only in the smaller placeholder drawable.
	 */
	public DisplayImageOptions specialSmallOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_special_small)
	 .showImageOnFail(R.drawable.default_img_special_small)
	 .showStubImage(R.drawable.default_img_special_small)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .build();
	
	public DisplayImageOptions detailSampleOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_detail)
	 .showImageOnFail(R.drawable.default_img_detail)
	 .showStubImage(R.drawable.default_img_detail)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .build();
	
	/**
	 * This background is subsampled, so a wide source may be decoded below full resolution when
	 * its view is smaller.
	 */
	public DisplayImageOptions goldBgOptions = new DisplayImageOptions.Builder()
	 .bitmapConfig(Bitmap.Config.ARGB_8888)
	 .cacheOnDisc()
	 .showImageForEmptyUri(R.drawable.default_img_bg_gold)
	 .showImageOnFail(R.drawable.default_img_bg_gold)
	 .showStubImage(R.drawable.default_img_bg_gold)
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .build();
	
	/**
	 * First of three message sets (center, small, big) that share every setting except the
	 * placeholder drawable.
	 */
	public DisplayImageOptions msgCenterOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_def_msg_center)
	.showImageOnFail(R.drawable.img_def_msg_center)
	.showStubImage(R.drawable.img_def_msg_center)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	public DisplayImageOptions msgSmallOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_def_msg_small)
	.showImageOnFail(R.drawable.img_def_msg_small)
	.showStubImage(R.drawable.img_def_msg_small)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	public DisplayImageOptions msgBigOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_def_msg_big)
	.showImageOnFail(R.drawable.img_def_msg_big)
	.showStubImage(R.drawable.img_def_msg_big)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * Subsampled with the head placeholder, and unlike the user icon sets it applies no rounding.
	 */
	public DisplayImageOptions zaishengxiaHeadOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_zaishengxia_mian_head)
	.showImageOnFail(R.drawable.img_zaishengxia_mian_head)
	.showStubImage(R.drawable.img_zaishengxia_mian_head)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * The two review-background sets here are built the same way, one per placeholder.
	 */
	public DisplayImageOptions serviceReviewBgOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_service_bg_review)
	.showImageOnFail(R.drawable.img_service_bg_review)
	.showStubImage(R.drawable.img_service_bg_review)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	public DisplayImageOptions xiaozaiReviewBgOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_xiaozai_bg_review)
	.showImageOnFail(R.drawable.img_xiaozai_bg_review)
	.showStubImage(R.drawable.img_xiaozai_bg_review)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * Subsampled, with the new-category placeholder.
	 */
	public DisplayImageOptions productCategoryOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_product_new_category)
	.showImageOnFail(R.drawable.img_product_new_category)
	.showStubImage(R.drawable.img_product_new_category)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/**
	 * Banner images are subsampled as well, with their own default drawable.
	 */
	public DisplayImageOptions categoryBannerOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_category_banner_default)
	.showImageOnFail(R.drawable.img_category_banner_default)
	.showStubImage(R.drawable.img_category_banner_default)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	
	/**
	 * From here to the end, every set returns to ImageScaleType.NONE, so these service and market
	 * images are decoded at full source size.
	 */
	public DisplayImageOptions serviceCategoryOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.img_def_service_cartory)
	.showImageOnFail(R.drawable.img_def_service_cartory)
	.showStubImage(R.drawable.img_def_service_cartory)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	public DisplayImageOptions marketCategoryOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market_category)
	.showImageOnFail(R.drawable.default_img_market_category)
	.showStubImage(R.drawable.default_img_market_category)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	/**
	 * The three recommend sets differ only in the numbered placeholder drawable.
	 */
	public DisplayImageOptions marketRecommend1Options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market_recommend1)
	.showImageOnFail(R.drawable.default_img_market_recommend1)
	.showStubImage(R.drawable.default_img_market_recommend1)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	public DisplayImageOptions marketRecommend2Options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market_recommend2)
	.showImageOnFail(R.drawable.default_img_market_recommend2)
	.showStubImage(R.drawable.default_img_market_recommend2)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	public DisplayImageOptions marketRecommend3Options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market_recommend3)
	.showImageOnFail(R.drawable.default_img_market_recommend3)
	.showStubImage(R.drawable.default_img_market_recommend3)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	public DisplayImageOptions marketGridOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market_grid)
	.showImageOnFail(R.drawable.default_img_market_grid)
	.showStubImage(R.drawable.default_img_market_grid)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	public DisplayImageOptions marketSuspensionOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market_suspension)
	.showImageOnFail(R.drawable.default_img_market_suspension)
	.showStubImage(R.drawable.default_img_market_suspension)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	/**
	 * Like the other market sets, this one neither subsamples nor rounds.
	 */
	public DisplayImageOptions marketProductOptions = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.cacheOnDisc()
	.showImageForEmptyUri(R.drawable.default_img_market_product)
	.showImageOnFail(R.drawable.default_img_market_product)
	.showStubImage(R.drawable.default_img_market_product)
	.imageScaleType(ImageScaleType.NONE)
	.build();
}
