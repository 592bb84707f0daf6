/*
 * Shows one product's detail page. initViews reads the product code and flags from the intent,
 * then loadData sends a Volley request whose productListener parses the JSON into the shared
 * product field and fills the banner, prices, shipping text, promotions, detail web page and first
 * review. When the product's rand_price_before is below its origin_price, a OneBuyDialog appears
 * first, and the page is filled only after it is confirmed. The content sits inside a drag-refresh
 * scroll view, and pulling it reruns loadData. A Handler loop driven by message 999 advances the
 * banner every five seconds; setupBanner starts it, and loadData and onStop cancel it.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.ImagePagerAdapter;
import com.brabera.zaishengzhan.adapter.ReviewItemAdapter;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.data.json.Promotions;
import com.brabera.zaishengzhan.data.json.QuickPrepare;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.CustomWebView4ScrollView;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.DrawableCenterButton;
import com.brabera.zaishengzhan.views.RollTextView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.AddCartDialog;
import com.brabera.zaishengzhan.views.dialog.OneBuyDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 商品详情页
 */
public class ProductDetailActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {

    /**
     * 快速购买按钮
     */
    private Button oneBuyButton;
    /**
     * 加入购物车按钮
     */
    private DrawableCenterButton addCartButton;

    /**
     * Views of the single first-review row, filled by bindFirstReview from product.first_review;
     * greenBeansText instead shows product.point through the send_green_beans string.
     */
    private TextView userCommentsDateText;
    private TextView userCommentsText;
    private TextView userPhoneText;
    private TextView userNameText;
    private TextView greenBeansText;
    /**
     * 商品标题
     */
    private TextView titleText;
    /**
     * 商品价格
     */
    private TextView priceText;
    /**
     * 市场价格
     */
    private TextView marketPriceText;
    /**
     * 商品的销量
     */
    private TextView salesCountText;
    /**
     * 购买物流信息
     */
    private TextView distributionText;
    /**
     * 商品描述
     */
    TextView descriptionText;
    /**
     * 没有评论时显示的提示文字
     */
    TextView emptyReviewText;
    /**
     * 商品促销
     */
    private TextView promotionsTypeText;
    /**
     * Rebuilt by setupPromotions with one inflated item_promotions row per promotion without
     * gifts, or one row per gift otherwise.
     */
    private LinearLayout promotionsBox;
    private ImageView userIcon;
    private ImageView userLevelIcon;
    /**
     * Both dotted-line images are switched to a software layer in initViews.
     */
    private ImageView lineDottedView;
    private ImageView dottedLineView;
    private ImageView genuineSecurityIcon;
    private ImageView freeShippingIcon;
    private ImageView saleNoWorryIcon;
    private ImageView cashOnDeliveryIcon;

    /**
     * The review and detail buttons act as two tabs; clickListener swaps the review pane and the
     * web pane when either is pressed.
     */
    Button reviewButton, detailButton, moreReviewButton, moreDetailButton;

    /**
     * The selected tab's underline is VISIBLE and the other INVISIBLE, so both keep their layout
     * space and the tab row does not shift.
     */
    ImageView reviewLine, detailLine;

    /**
     * Its height is forced in initViews to screen width / 1.2.
     */
    private CustomViewPager bannerPager;

    private CirclePageIndicator bannerIndicator;

    /**
     * Shown only when promotionsBox ends up with at least one row.
     */
    private View distributionLine;

    /**
     * 商品评论
     */
    CustomListView4ScrollView reviewListView;
    /**
     * reviews is the same list the adapter was built with, so any change to it must be followed by
     * notifyDataSetChanged; showProductInfo clears it and reviewResponse appends to it.
     */
    LinearLayout reviewLayout;
    ArrayList<Review> reviews;
    ReviewItemAdapter reviewAdapter;

    /**
     * A fresh dialog is created on each showBuyDialog call; onBackPressed dismisses it if it is
     * still showing.
     */
    private AddCartDialog buyDialog;
    OneBuyDialog quickPrepareDialog;
    /**
     * 传入的商品code
     */
    String productCode;
    /**
     * 是否可以购买
     */
    private boolean canBuyFromIntent = true;

    /**
     * Taken from the "isweb" extra (default false); it picks the id-based request over the
     * code-based one in loadData.
     */
    private boolean isWebMode = false;

    /**
     * While true, onActivityResult does not reopen the buy dialog.
     */
    boolean skipReload = false;

    /**
     * Null until productListener receives its first response; showProductInfo and every helper it
     * calls dereference it without checking, so they must run only after a response.
     */
    Product product;

    /**
     * 商品详情的webview
     */
    CustomWebView4ScrollView detailWebView;
    /**
     * Number of banner images, used as the modulus in scrollBanner; zero stops the auto-scroll
     * from moving the pager.
     */
    private int bannerCount;
    /**
     * Sent as EXTRA_TEXT by the share button that showProductInfo installs on the title bar.
     */
    String shareText;

    /**
     * Parses the product and decides between the quick-prepare dialog and filling the page
     * directly. On the dialog path it returns early, so the progress dialog stays up until the
     * dialog's confirm callback dismisses it.
     */
    private Response.Listener<String> productListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String json) {
            product = new Gson().fromJson(json, Product.class);
            if (product.canBuy) {
                // Prices are compared as BigDecimal; for example, rand_price_before 9.90 against
                // origin_price 12.00 gives compareTo -1, so the dialog path is taken, while equal
                // or higher prices fall through to showProductInfo.
                BigDecimal money = new BigDecimal(product.rand_price_before);
                BigDecimal price = new BigDecimal(product.origin_price);
                if (money.compareTo(price) < 0) {
                    showQuickPrepareDialog(new QuickPrepare(product, product.rand_price, product.rand_price_before, 2));
                    return;
                }
            }
            showProductInfo();
            progressDialog.dismissDialog();
        }
    };

    /**
     * Builds a new OneBuyDialog on each call. The confirm callback ignores its shipping and
     * pre-sale arguments and only fills the page and closes the progress dialog.
     */
    private void showQuickPrepareDialog(QuickPrepare quickPrepare) {
        quickPrepareDialog = new OneBuyDialog(this, quickPrepare);
        quickPrepareDialog.setConfirmListener(new OneBuyDialog.OrderConfirmListener() {

            @Override
            public void onConfirm(String shippingCode, int days, int preSaleId, String shippingPrefix) {
                showProductInfo();
                progressDialog.dismissDialog();
            }
        });
        // Showing a dialog from a finishing activity would fail because its window is going away,
        // so the dialog is skipped in that case.
        if (!quickPrepareDialog.isShowing() && !isFinishing()) {
            quickPrepareDialog.show();
        }
    }

    /**
     * Handles a review list response; parse or view errors are caught and only printed, leaving
     * the current list untouched.
     */
    Response.Listener<String> reviewResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String json) {
            try {
                ArrayList<Review> data = new Gson().fromJson(json, new TypeToken<ArrayList<Review>>() {
                }.getType());
                // A list with zero or one element changes nothing, because element 0 is always
                // skipped.
                if (data != null && data.size() > 1) {
                    emptyReviewText.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    reviewListView.setVisibility(View.VISIBLE);
                    // Element 0 is dropped; for example, a 4-item response appends items 1 to 3
                    // (three reviews) after any reviews already in the list.
                    reviews.addAll(data.subList(1, data.size()));
                    reviewAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds every view, attaches the shared click listener and reads the intent extras. It must
     * run after setContentLayout, because outScrollView lives in that layout and the other lookups
     * depend on addInnerView having attached the inflated content.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // The content layout is inflated without a parent because it is handed to the drag-refresh
        // scroll view. For that reason, the findViewById lookups below work only after
        // addInnerView has attached it.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_product_detail, null);
        refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
        refreshScrollView.addInnerView(view);
        // Leaves the drag-refresh view in its idle state before the listener is attached.
        refreshScrollView.finishRefresh();
        refreshScrollView.setonRefreshListener(this);

        initTitleAndLoading();

        bannerPager = (CustomViewPager) findViewById(R.id.mainpage_ad_pager);
        // For example, a 1080 px wide screen gives a 900 px banner; the int cast truncates
        // fractions.
        bannerPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DeviceUtils.getScreenWidth() / 1.2)));
        // 设置indicator
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.mainpage_ad_indicator);
        bannerIndicator.setPageColor(getResources().getColor(R.color.detail_point));
        bannerIndicator.setFillColor(getResources().getColor(R.color.detail_point_highlight));

        titleText = (TextView) findViewById(R.id.tvProductTitle);
        priceText = (TextView) findViewById(R.id.tvPrice);
        marketPriceText = (TextView) findViewById(R.id.tvMarketPrice);
        // Draws the market price struck through, next to the selling price.
        marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        salesCountText = (TextView) findViewById(R.id.tvSalesCount);
        userNameText = (TextView) findViewById(R.id.tvUserName);
        userPhoneText = (TextView) findViewById(R.id.tvUserPhone);
        userCommentsText = (TextView) findViewById(R.id.tvUserComments);
        userCommentsDateText = (TextView) findViewById(R.id.tvUserCommentsDate);
        descriptionText = (TextView) findViewById(R.id.tvdescription);
        promotionsTypeText = (TextView) findViewById(R.id.tvPromotionsType);
        distributionText = (TextView) findViewById(R.id.tvDistribution);
        greenBeansText = (TextView) findViewById(R.id.tvGreenBeans);
        emptyReviewText = (TextView) findViewById(R.id.tvEmptyReview);
        distributionLine = findViewById(R.id.distriLine);

        reviewButton = (Button) findViewById(R.id.btnReview);
        detailButton = (Button) findViewById(R.id.btnDetail);
        moreReviewButton = (Button) findViewById(R.id.btnMoreReview);
        moreDetailButton = (Button) findViewById(R.id.btnMoreDetail);
        addCartButton = (DrawableCenterButton) findViewById(R.id.btnAddBuyCar);
        oneBuyButton = (Button) findViewById(R.id.btnOneBuy);
        genuineSecurityIcon = (ImageView) findViewById(R.id.ivGenuineSecurity);
        freeShippingIcon = (ImageView) findViewById(R.id.ivFreeShipping);
        saleNoWorryIcon = (ImageView) findViewById(R.id.ivSaleNoWorry);
        cashOnDeliveryIcon = (ImageView) findViewById(R.id.ivCashOnDelivery);

        reviewListView = (CustomListView4ScrollView) findViewById(R.id.csvListView);
        // The list is created before the adapter so both share one instance.
        reviews = new ArrayList<>();
        reviewAdapter = new ReviewItemAdapter(this, reviews);
        reviewListView.setAdapter(reviewAdapter);

        // All clickable views share clickListener, which dispatches on the view id.
        genuineSecurityIcon.setOnClickListener(clickListener);
        freeShippingIcon.setOnClickListener(clickListener);
        saleNoWorryIcon.setOnClickListener(clickListener);
        cashOnDeliveryIcon.setOnClickListener(clickListener);

        moreReviewButton.setOnClickListener(clickListener);
        moreDetailButton.setOnClickListener(clickListener);
        reviewButton.setOnClickListener(clickListener);
        detailButton.setOnClickListener(clickListener);
        oneBuyButton.setOnClickListener(clickListener);
        addCartButton.setOnClickListener(clickListener);
        dottedLineView = (ImageView) findViewById(R.id.ivDottedLine);
        userIcon = (ImageView) findViewById(R.id.ivUserIcon);
        // Square avatar of one twelfth the screen width; for example, 1080 px gives 90 px.
        userIcon.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 12, DeviceUtils.getScreenWidth() / 12));
        lineDottedView = (ImageView) findViewById(R.id.ivLineDotted);
        lineDottedView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//非硬件加速
        reviewLine = (ImageView) findViewById(R.id.ivReviewLine);
        detailLine = (ImageView) findViewById(R.id.ivDetailLine);
        userLevelIcon = (ImageView) findViewById(R.id.ivUserLevel);
        dottedLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//非硬件加速

        promotionsBox = (LinearLayout) findViewById(R.id.llPromotionsBox);
        reviewLayout = (LinearLayout) findViewById(R.id.llReview);

        detailWebView = (CustomWebView4ScrollView) findViewById(R.id.webContent);
        // The web view is made non-clickable and non-focusable, with no touch listener, so it does
        // not take focus or touches inside the outer scroll view.
        detailWebView.setClickable(false);
        detailWebView.setOnTouchListener(null);
        detailWebView.setFocusable(false);

        // When the extras are absent, canBuyFromIntent defaults to true and isWebMode to false;
        // canBuyFromIntent is combined with product.canBuy to show the buy buttons.
        productCode = getIntent().getStringExtra("code");
        canBuyFromIntent = getIntent().getBooleanExtra("cantBuy", true);
        isWebMode = getIntent().getBooleanExtra("isweb", false);

        // With no code no request is made and only emptyView shows; otherwise the content stays
        // hidden until showProductInfo makes it visible.
        if (productCode == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshScrollView.setVisibility(View.GONE);
            loadData();
        }
    }

    /**
     * 显示商品信息
     */
    final void showProductInfo() {
        // Resets the review area so a reload does not keep reviews from an earlier response.
        reviewLayout.setVisibility(View.VISIBLE);
        moreReviewButton.setVisibility(View.VISIBLE);
        reviews.clear();
        reviewListView.setVisibility(View.GONE);
        reviewAdapter.notifyDataSetChanged();

        // For tel-shopping products the login flow is started with an empty callback, so the page
        // simply continues once the user is logged in.
        if (product.telShopping == true) {
            requireLogin(new OnLoginSuccessListener() {

                @Override
                public void onLoginSuccess() {
                }
            });
        }
        greenBeansText.setText(getString(R.string.send_green_beans, product.point));
        refreshScrollView.setVisibility(View.VISIBLE);
        setupBanner();
        // The title bar uses short_title unless it is blank, while titleText below always shows
        // the full title.
        if (FormatUtils.isBlank(product.short_title)) {
            titleBar.setCenterTitle(product.title);
        } else {
            titleBar.setCenterTitle(product.short_title);
        }
        titleBar.setRightImage(R.drawable.image_icon_title_share);
        // Each call replaces the previous share listener on the title bar.
        titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, null));
            }
        });
        titleText.setText(product.title);
        titleText.setTextColor(getResources().getColor(R.color.black));
        priceText.setText(product.price);
        marketPriceText.setText(product.market_price);
        salesCountText.setText(product.formatted_sales);

        reviewButton.setText(getString(R.string.product_reviews, product.comments));
        // Both the server flag and the intent flag must allow buying; otherwise the two buy
        // buttons are GONE.
        if (product.canBuy && canBuyFromIntent) {
            addCartButton.setVisibility(View.VISIBLE);
            oneBuyButton.setVisibility(View.VISIBLE);
        } else {
            addCartButton.setVisibility(View.GONE);
            oneBuyButton.setVisibility(View.GONE);
        }
        // The label is always present, and each part is appended only when it is not blank; for
        // example, a blank attach_message gives the delivery_time label followed by the delivery
        // text alone.
        StringBuffer shippingMessage = new StringBuffer();
        shippingMessage.append(getString(R.string.delivery_time));
        final String firstMessage = product.formatted_delivery_text;
        final String lastMessage = product.attach_message;
        if (!FormatUtils.isBlank(firstMessage)) {
            shippingMessage.append(product.formatted_delivery_text);
        }
        if (!FormatUtils.isBlank(lastMessage)) {
            shippingMessage.append(product.attach_message);
        }
        distributionText.setText(shippingMessage.toString());
        // loadDetailWeb runs before bindFirstReview, so the latter settles reviewLayout's final
        // visibility from first_review.
        setupFlashSaleButton();
        setupPromotions();

        loadDetailWeb();
        bindFirstReview();
    }

    /**
     * Loads the detail page from the shop URL plus "?code=" and the product code. The plain
     * WebViewClient keeps link navigation inside the web view instead of handing it to a browser.
     */
    private void loadDetailWeb() {
        detailWebView.loadUrl(ApiConfig.resolveShopUrl("product/detail.do") + "?code=" + product.code);
        detailWebView.setWebViewClient(new WebViewClient());
        // With no first review the detail tab becomes selected and the review widgets are hidden.
        // Otherwise the web view is hidden and the review side stays in front.
        if (product.first_review == null) {
            reviewButton.setTextColor(getResources().getColor(android.R.color.black));
            detailButton.setTextColor(getResources().getColor(R.color.green_text_title));
            reviewLine.setVisibility(View.INVISIBLE);
            detailLine.setVisibility(View.VISIBLE);
            detailWebView.setVisibility(View.VISIBLE);
            moreDetailButton.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.GONE);
            emptyReviewText.setVisibility(View.GONE);
            reviewListView.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        } else {
            detailWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Only flash-sale products are affected. For specialStatus 2 or 3 the add-cart button gets a
     * status label and a do-nothing listener, so clicks no longer reach the login and buy flow.
     * Other statuses leave the button unchanged.
     */
    private void setupFlashSaleButton() {
        if (product.isFlash) {
            switch (product.specialStatus) {
                case 2:
                    addCartButton.setText(getString(R.string.cant_buy_no_open));
                    addCartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case 3:
                    addCartButton.setText(getString(R.string.cant_buy_had_buy));
                    addCartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the first-review row when one exists and hides it otherwise. descriptionText is always
     * set but kept GONE here.
     */
    private void bindFirstReview() {
        moreReviewButton.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.GONE);
        if (product.first_review != null) {
            reviewLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(product.first_review.photo, userIcon, ImageOptions.getInstance().userIconSmallOptions);
            userNameText.setText(product.first_review.username);
            userPhoneText.setText(product.first_review.phone);
            userCommentsText.setText(product.first_review.comments);
            userCommentsDateText.setText(product.first_review.date);
            // Level 0 maps to icon_vip and every other level to icon_vip2.
            if (product.first_review.level == 0) {
                userLevelIcon.setImageResource(R.drawable.icon_vip);
            } else {
                userLevelIcon.setImageResource(R.drawable.icon_vip2);
            }
            emptyReviewText.setVisibility(View.GONE);
        } else {
            reviewLayout.setVisibility(View.GONE);
        }
        descriptionText.setText(product.description);
    }

    /**
     * Does nothing before a product has loaded. The dialog is given the shared request queue,
     * error listener and progress dialog so it can issue its own requests.
     */
    final void showBuyDialog() {
        if (product != null) {
            buyDialog = AddCartDialog.create(this);
            buyDialog.loadProduct(requestQueue, product, errorListener, progressDialog);
            buyDialog.show();
        }
    }

    /**
     * Opens WebViewActivity for the given key; clickListener passes fixed keys for the guarantee
     * icons and productCode for the detail button.
     */
    protected void openWebPage(String buyCode) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("code", buyCode);
        intent.putExtra("isGreen", false);
        startActivity(intent);
    }


    /**
     * Rebuilds the promotion rows; for example, one promotion without gifts plus one with three
     * gifts yields four rows.
     */
    @SuppressLint("InflateParams")
    private void setupPromotions() {
        if (product.promotions == null || product.promotions.isEmpty()) {
            distributionLine.setVisibility(View.GONE);
            return;
        }

        promotionsBox.removeAllViews();

        for (final Promotions promotions : product.promotions) {
            // This sets the field, which ends up holding the last promotion's type_text. Inside
            // the branches a local variable with the same name shadows it.
            promotionsTypeText.setText(promotions.type_text);

            if (promotions.gifts == null || promotions.gifts.isEmpty()) {
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(ProductDetailActivity.this).inflate(
                        R.layout.item_promotions, null);
                layout.setClickable(true);
                TextView promotionsTypeText = (TextView) layout.findViewById(R.id.tvPromotionsType);
                RollTextView promotionsTitleText = (RollTextView) layout.findViewById(R.id.tvPromotionsTitle);
                TextView ivPromotionsTypeIcon = (TextView) layout.findViewById(R.id.ivPromotionsTypeIcon);

                ivPromotionsTypeIcon.setText(promotions.type_text);
                // Type labels longer than two characters shrink to 10sp, others use 12sp; for
                // example, a three-character label gets 10sp.
                if (promotions.type_text.toString().length() > 2) {
                    ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                promotionsTypeText.setText(promotions.name);
                promotionsTitleText.setText(promotions.title);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProductDetailActivity.this, PromotionsActivity.class);
                        intent.putExtra("code", promotions.code);
                        startActivity(intent);
                    }
                });
                promotionsBox.addView(layout);
            } else {
                // The loop variable shadows the product field, so inside this loop product means
                // the gift, not the page's product.
                for (final Product product : promotions.gifts) {
                    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(ProductDetailActivity.this).inflate(
                            R.layout.item_promotions, null);
                    layout.setClickable(true);
                    TextView promotionsTypeText = (TextView) layout.findViewById(R.id.tvPromotionsType);
                    TextView promotionsTitleText = (TextView) layout.findViewById(R.id.tvPromotionsTitle);
                    TextView promotionsCountText = (TextView) layout.findViewById(R.id.tvPromotionsCount);
                    TextView ivPromotionsTypeIcon = (TextView) layout.findViewById(R.id.ivPromotionsTypeIcon);

                    ImageView ivPromotionsIcon = (ImageView) layout.findViewById(R.id.ivPromotionsIcon);

                    ivPromotionsTypeIcon.setText(promotions.type_text);
                    if (promotions.type_text.toString().length() > 2) {
                        ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    } else {
                        ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                    promotionsCountText.setText(" X " + product.amount);
                    // Square gift image of one eighth the screen width; for example, 1080 px gives
                    // 135 px.
                    ivPromotionsIcon.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 8, DeviceUtils.getScreenWidth() / 8));
                    ivPromotionsIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A blank gift image hides both the image and its LinearLayout parent, so no
                    // empty frame is left in the row.
                    if (!FormatUtils.isBlank(product.image)) {
                        ivPromotionsIcon.setVisibility(View.VISIBLE);
                        ((LinearLayout) ivPromotionsIcon.getParent()).setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(product.image, ivPromotionsIcon, ImageOptions.getInstance().shoppingSmallOptions);
                    } else {
                        ivPromotionsIcon.setVisibility(View.GONE);
                        ((LinearLayout) ivPromotionsIcon.getParent()).setVisibility(View.GONE);
                    }
                    promotionsTypeText.setText(promotions.name);
                    promotionsTitleText.setText(promotions.title);
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProductDetailActivity.this, PromotionsActivity.class);
                            intent.putExtra("code", promotions.code);
                            startActivity(intent);
                        }
                    });
                    promotionsBox.addView(layout);
                }
            }
        }

        // The divider line follows whether any row was actually added.
        if (promotionsBox.getChildCount() > 0) {
            distributionLine.setVisibility(View.VISIBLE);
        } else {
            distributionLine.setVisibility(View.GONE);
        }
    }

    /**
     * Single dispatcher for all clickable views in the page, keyed on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btnAddBuyCar:
                case R.id.btnOneBuy:
                    // Both buy buttons share one path: log in if needed, then open the add-cart
                    // dialog.
                    requireLogin(new OnLoginSuccessListener() {

                        @Override
                        public void onLoginSuccess() {
                            showBuyDialog();
                        }
                    });
                    break;
                case R.id.ivGenuineSecurity:
                    openWebPage("qh_arrival");
                    break;
                case R.id.ivFreeShipping:
                    openWebPage("qh_youfei");
                    break;
                case R.id.ivSaleNoWorry:
                    openWebPage("qh_tuihuo");
                    break;
                case R.id.ivCashOnDelivery:
                    openWebPage("qh_huodaofukuan");
                    break;
                case R.id.btnMoreReview:
                    // Uses product.code, so this relies on a product having loaded.
                    intent = new Intent(ProductDetailActivity.this, MoreReviewListActivity.class);
                    intent.putExtra("code", product.code);
                    startActivity(intent);
                    break;
                case R.id.btnMoreDetail:
                    // Uses the code from the intent, not product.code.
                    openWebPage(productCode);
                    break;
                case R.id.btnReview:
                    reviewButton.setTextColor(getResources().getColor(R.color.green_text_title));
                    detailButton.setTextColor(getResources().getColor(android.R.color.black));
                    reviewLine.setVisibility(View.VISIBLE);
                    detailLine.setVisibility(View.INVISIBLE);
                    detailWebView.setVisibility(View.GONE);
                    moreDetailButton.setVisibility(View.GONE);
                    reviewListView.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.GONE);
                    moreReviewButton.setVisibility(View.VISIBLE);

                    // The empty-review text appears only when the adapter holds no reviews.
                    if (reviewAdapter.getCount() < 1) {
                        emptyReviewText.setVisibility(View.VISIBLE);
                    } else {
                        emptyReviewText.setVisibility(View.GONE);
                    }

                    // The list sits inside a scroll view, so its height is set explicitly from its
                    // items after it becomes visible.
                    setListViewHeight(reviewListView);

                    // Both tab switches scroll the page back to the top.
                    refreshScrollView.scrollTo(0, 0);
                    break;
                case R.id.btnDetail:
                    reviewButton.setTextColor(getResources().getColor(android.R.color.black));
                    detailButton.setTextColor(getResources().getColor(R.color.green_text_title));
                    reviewLine.setVisibility(View.INVISIBLE);
                    detailLine.setVisibility(View.VISIBLE);
                    detailWebView.setVisibility(View.VISIBLE);
                    moreDetailButton.setVisibility(View.VISIBLE);
                    reviewLayout.setVisibility(View.GONE);
                    emptyReviewText.setVisibility(View.GONE);
                    reviewListView.setVisibility(View.GONE);

                    // Selecting the detail tab reloads the web page every time. The web view is
                    // shown again afterwards, since loadDetailWeb hides it when a first review exists.
                    loadDetailWeb();
                    detailWebView.setVisibility(View.VISIBLE);
                    refreshScrollView.scrollTo(0, 0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Replaces the product's promotions with the parsed list and rebuilds the rows; product must
     * already be loaded.
     */
    Response.Listener<String> promotionResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String json) {
            product.promotions = new Gson().fromJson(json, new TypeToken<ArrayList<Promotions>>() {
            }.getType());
            setupPromotions();
        }
    };
    Response.Listener<String> commentResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String json) {
        }
    };
    Response.Listener<String> shippingResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String json) {
        }
    };

    /**
     * Measures each item unconstrained, sums the heights and adds one divider between each pair.
     * For example, three 100 px items with a 2 px divider give 300 + 2 × 2 = 304 px. The list must
     * already have layout params.
     */
    public static void setListViewHeight(ListView listView) {
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Binds the images to the pager and indicator, then posts the first auto-scroll message five
     * seconds later. loadData removes pending 999 messages first, so a reload does not run two
     * loops at once.
     */
    @SuppressLint("HandlerLeak")
    private void setupBanner() {
        bannerCount = product.images.size();
        ImagePagerAdapter adapter = new ImagePagerAdapter(product.images, ProductDetailActivity.this);
        bannerPager.setAdapter(adapter);
        bannerIndicator.setViewPager(bannerPager);
        bannerHandler.sendEmptyMessageDelayed(999, 5000L);
    }

    /**
     * 滚动到下一张图片
     */
    public void scrollBanner() {
        // Wraps past the last page; for example, with 4 images, page 3 moves to page 0.
        if (bannerPager == null || bannerPager.getVisibility() == View.GONE || bannerCount == 0) return;
        int current = (bannerPager.getCurrentItem() + 1) % bannerCount;
        bannerPager.setCurrentItem(current, true);
    }

    /**
     * Shows progress, stops the banner loop, then requests the product by id in web mode or by
     * code otherwise. Each request is tagged with getRequestTag so the queue can cancel this
     * page's requests together.
     */
    @Override
    protected void loadData() {
        super.loadData();
        progressDialog.show(this);
        bannerHandler.removeMessages(999);
        if (isWebMode) {
            requestQueue.add(ApiRequestFactory.newProductByIdRequest(productListener, getToken(), productCode, errorListener).setTag(getRequestTag()));
        } else {
            requestQueue.add(ApiRequestFactory.newProductByCodeRequest(productListener, getToken(), productCode, errorListener).setTag(getRequestTag()));
        }
    }

    /**
     * Each message scrolls the banner and reposts itself, giving a five-second loop that ends only
     * when message 999 is removed.
     */
    @SuppressLint("HandlerLeak")
    Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrollBanner();
            sendEmptyMessageDelayed(999, 5000L);
        }
    };

    /**
     * A pull on the scroll view reruns the whole load, including the quick-prepare check.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reopens the buy dialog only for request code 1 with RESULT_OK, and only while skipReload
        // is false.
        if (resultCode == RESULT_OK && requestCode == 1 && !skipReload) {
            showBuyDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses any open dialog before the default back handling closes the activity.
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
        if (quickPrepareDialog != null && quickPrepareDialog.isShowing()) {
            quickPrepareDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container layout must be set before initViews looks up outScrollView in it.
        setContentLayout(R.layout.refresh_white_back, true);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the shared request queue again on every resume.
        requestQueue.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner loop; it resumes only when setupBanner runs again after a load.
        bannerHandler.removeMessages(999);
    }

    /**
     * Dismissed in onBackPressed if it is still showing.
     */
    private AlertDialog dialog;

}
