/*
 * Shows the detail page for one product and drives the buy flows that start from it. onCreate
 * reads the product code from the Intent and calls initViews, which wires every view and then
 * calls loadData. productListener parses the answer into the shared product field, and
 * bindProductInfo then fills the page, banner, promotions, tags, VIP row and tabs from it. The
 * click handlers read that same field to add to a cart, start the one-tap order chain (quick
 * prepare request, OneBuyDialog, quick create request, pay result screen) or the phone-shopping
 * chain. isServiceMode picks between service-cart and shop-cart endpoints throughout, and
 * pollHandler rotates the banner until loadData or onStop removes its message.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ImagePagerAdapter;
import com.brabera.zaishengzhan.adapter.ReviewItemAdapter;
import com.brabera.zaishengzhan.adapter.TabPagerAdapter;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.fragment.PagerFragment;
import com.brabera.zaishengzhan.fragment.ProductReviewFragment;
import com.brabera.zaishengzhan.fragment.ProductWebDetailFragment;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.receiver.AddShoppingReceiver;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.request.CartApi;
import com.brabera.zaishengzhan.data.json.CartQuantityJson;
import com.brabera.zaishengzhan.data.json.PhoneShopping;
import com.brabera.zaishengzhan.data.json.Product;
import com.brabera.zaishengzhan.data.json.Promotions;
import com.brabera.zaishengzhan.data.json.QuickCreate;
import com.brabera.zaishengzhan.data.json.QuickPrepare;
import com.brabera.zaishengzhan.data.json.Review;
import com.brabera.zaishengzhan.data.json.ReviewsJson;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ShareHelper;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomLinearLayout;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.CustomWebView4ScrollView;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.brabera.zaishengzhan.views.DrawableCenterButton;
import com.brabera.zaishengzhan.views.MyLinearLayout;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.AddCartDialog;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.OneBuyDialog;
import com.brabera.zaishengzhan.views.dialog.PromotionDescriptionPopup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商品详情 新版
 */
public class ProductDetailActivityNew extends BaseActivity {

    /**
     * 点击一键购买时为 true，加入购物车时为 false
     */
    private boolean oneBuyPending;
    /**
     * 底部评论
     */
    private TextView tvEmptyReview;
    /**
     * 绿豆
     */
    private TextView tvGreenBeans;
    /**
     * 广告位
     */
    private TextView tvAdDescription;
    /**
     * 用户
     */
    private TextView tvUserName;
    /**
     * 用户
     */
    private TextView tvUserPhone;
    /**
     * 评论内容
     */
    private TextView tvUserComments;
    /**
     * 日期
     */
    private TextView tvUserCommentsDate;
    /**
     * 标题：优惠
     */
    private TextView tvPromotionsType;
    /**
     * 容器
     */
    private LinearLayout llPromotionsBox;
    /**
     * 底部：商品评价
     */
    private LinearLayout llReview;
    /**
     * 标签容器
     */
    private LinearLayout llTags;
    /**
     * 评价按钮
     */
    private Button btnReview;
    /**
     * 详情按钮
     */
    private Button btnDetail;
    /**
     * 评价更多
     */
    private Button btnMoreReview;
    /**
     * 详情查看更多
     */
    private Button btnMoreDetail;
    /**
     * 一键购买按钮
     */
    private Button btnOneBuy;
    /**
     * 补货提醒
     */
    private Button btnSupplement;
    /**
     * 加购物车按钮
     */
    private DrawableCenterButton btnAddBuyCar;
    /**
     * 虚线
     */
    private ImageView ivDottedLine;
    /**
     * 用户头像
     */
    private ImageView ivUserIcon;
    /**
     * 用户等级
     */
    private ImageView ivUserLevel;
    /**
     * 虚线
     */
    private ImageView ivLineDotted;
    /**
     * 评论按钮下方的线
     */
    private ImageView ivReviewLine;
    /**
     * 详情按钮下方的线
     */
    private ImageView ivDetailLine;
    /**
     * 产品信息
     */
    private Product product;
    /**
     * 商品代码
     */
    private String productCode;
    /**
     * 购买弹窗
     */
    private AddCartDialog buyDialog;
    /**
     * 促销描述弹窗
     */
    private PromotionDescriptionPopup promotionPopup;
    /**
     * 加到购物车广播接收器
     */
    private AddShoppingReceiver addShoppingReceiver;
    /**
     * Root layout that updateCartBadge passes to AppNavigator.flyImageDown together with
     * animImageView after a cart change.
     */
    private RelativeLayout superLayout;
    /**
     * Holds the product's main image for the cart animation; bindProductInfo fills it
     * asynchronously, so it stays empty until that image has loaded.
     */
    private ImageView animImageView;
    /**
     * 是否第一次运行,防止刚打开页面就有购物车数量弹出动画
     */
    private boolean cartBadgeFirstRun;
    /**
     * 会员卡
     */
    private LinearLayout llVipCard;
    /**
     * 购买按钮布局
     */
    private LinearLayout llBuyContainer;
    /**
     * 会员卡
     */
    private TextView tvVipPrice;
    /**
     * 配送方式
     */
    private LinearLayout distributionLayout;
    /**
     * Shows the delivery-time line that bindProductInfo builds from the delivery_time label plus
     * the product's formatted delivery text and attach message.
     */
    private TextView tvDistribution;
    /**
     * 配送提示
     */
    private TextView tvDistributionPrompt;
    /**
     * 正品保证：
     */
    private TextView tvGenuineSecurity;
    /**
     * 免费配送
     */
    private TextView tvFreeShipping;
    /**
     * 售后无忧
     */
    private TextView tvSaleNoWorry;
    /**
     * 货到付款
     */
    private TextView tvCashOnDelivery;
    /**
     * 图文详情
     */
    private CustomWebView4ScrollView webContent;
    /**
     * 客户评论
     */
    private CustomListView4ScrollView reviewListView;
    /**
     * Backing list for reviewAdapter. The code always changes it in place (clear, then addAll) and
     * then calls notifyDataSetChanged, rather than assigning a new list to this field.
     */
    private ArrayList<Review> reviews;
    /**
     * Built in initViews over the reviews list and attached to reviewListView before any data
     * arrives.
     */
    private ReviewItemAdapter reviewAdapter;
    /**
     * 是否是服务模式进入
     */
    private boolean isService;
    /**
     * 一键购买
     */
    private OneBuyDialog quickPrepareDialog;
    private AlertDialog alertDialog;
    /**
     * 配送时间的线
     */
    private View distriLine;
    /**
     * 配送方式
     */
    private String deliveryMethod;
    /**
     * 整个页面布局
     */
    private CustomLinearLayout stickyNavLayout;
    /**
     * Tab strip paired with tabViewPager in setupTabs through setupWithViewPager.
     */
    private TabLayout tabLayout;
    private ViewPager tabViewPager;
    /**
     * Created once in setupTabs from tabTitles and tabFragments; later product binds reuse it.
     */
    private TabPagerAdapter tabAdapter;
    /**
     * Container that initViews inflates the main product layout into; most views found afterwards
     * live inside it.
     */
    private MyLinearLayout stickyTopContainer;
    /**
     * Stays null until the first setupTabs call, which uses the null check to build the two tabs
     * only once.
     */
    private ArrayList<PagerFragment> tabFragments;
    /**
     * Two titles in the same order as tabFragments: the detail tab first, then the review tab.
     * Only the second entry is rewritten, in setupTabs, with the product's review count.
     */
    private String[] tabTitles = {"", ""};
    /**
     * 单品优惠标题
     */
    private TextView tvPromotionTitle;
    /**
     * 是否从服务车进入
     */
    private boolean fromServiceCart = false;
    /**
     * 购物车入口
     */
    private RelativeLayout rlShoppingCart;
    /**
     * 购物车数量显示
     */
    private TextView tvShoppingCartCount;
    /**
     * 商品图片轮播
     */
    private CustomViewPager adPager;
    /**
     * Dot indicator that bindBanner attaches to adPager once the banner adapter is set.
     */
    private CirclePageIndicator adIndicator;
    /**
     * 商品名称
     */
    private TextView tvProductTitle;
    /**
     * 价格
     */
    private TextView tvPrice;
    /**
     * 原价
     */
    private TextView tvMarketPrice;
    /**
     * 销售数
     */
    private TextView tvSalesCount;
    /**
     * 描述
     */
    private TextView tvDescription;
    /**
     * 是否可购买，由 Intent 传入
     */
    private boolean canBuy = true;
    /**
     * 是否按 id 请求商品（由 Intent 传入）
     */
    private boolean isWeb = false;

    /**
     * Handles the product request sent by loadData. It is the only place that assigns the product
     * field, and every bind method and click handler depends on that assignment.
     */
    private Response.Listener<String> productListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            // The loading view is hidden before the result is checked, so it goes away on success
            // and on failure alike.
            loadingView.hide();

            // An empty or blank body counts as a network failure: a toast plus the retry view, and
            // product keeps its earlier value.
            if (FormatUtils.isBlank(data)) {
                ToastUtils.showToastById(ProductDetailActivityNew.this, R.string.net_error);
                loadingFailView.show();
            } else {
                loadingFailView.hide();
                // A failed parse gives null, which the else branch below turns into the failure
                // view.
                product = JsonParser.parseProduct(data);

                if (product != null) {
                    // The response is rejected only when both conditions hold. A reply with
                    // errorCode 0 goes on to binding even if success is false, and so does a reply
                    // with success true and any error code.
                    if (product.errorCode != 0 && !product.success) {
                        ToastUtils.showToast(ProductDetailActivityNew.this, product.msg);
                        loadingFailView.show();
                    } else {
                        // product was assigned just above, which this call needs: isServiceMode
                        // and the service-mode request both read product.life_id.
                        requestCartQuantity();
                        // One-entry attribute map holding the product code, passed to trackEvent
                        // below.
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("", product.code);
                        // Replaces the value read from the Intent with the code the server
                        // returned. The review, detail and cart requests made later all use this
                        // field.
                        productCode = product.code;
                        if (product.isFlash) {
                            MobclickAgent.onEvent(ProductDetailActivityNew.this, "sale_good_click");
                        }
                        // The normal click event is sent for every product that loads. Flash
                        // products also get the extra event above.
                        trackEvent(ProductDetailActivityNew.this, "nor_good_click", maps, 1L);
                        //绑定数据
                        bindProductInfo();
                    }
                } else {
                    // An unparseable body also ends on the retry view.
                    loadingFailView.show();
                }
            }
        }
    };

    /**
     * Result of requestCartQuantity. A parsed success passes the count in obj to updateCartBadge,
     * a parsed failure shows the server message, and null shows a generic error toast.
     */
    private Response.Listener<String> cartQuantityListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String string) {
            CartQuantityJson json = JsonParser.parseAs(string, CartQuantityJson.class);
            if (json != null) {
                if (json.success) {
                    updateCartBadge(json.obj);
                } else {
                    ToastUtils.showToast(ProductDetailActivityNew.this, json.msg);
                }
            } else {
                ToastUtils.showToastById(ProductDetailActivityNew.this, R.string.error_operating);
            }
        }
    };
    /**
     * Answers the phone-shopping prepare request sent from the click listener set in
     * bindProductInfo. The branches are tried in order: a failure that carries a message shows
     * that message only; otherwise, when both an address and a recycle time exist, the user is
     * asked to confirm the phone order; otherwise the user is sent to fill in the missing data.
     */
    private Response.Listener<String> phoneShoppingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            // Closes the progress dialog opened when the phone-shopping button was tapped.
            progressDialog.dismissDialog();

            if (FormatUtils.isBlank(data)) {
                ToastUtils.showToastById(ProductDetailActivityNew.this, R.string.net_error);
            } else {
                final PhoneShopping shopping = JsonParser.parsePhoneShopping(data);

                if (shopping != null) {
                    // A failure with a blank message does not stop here and falls through to the
                    // address and recycle-time checks below.
                    if (!shopping.success
                            && !FormatUtils.isBlank(shopping.msg))//电话购物，直接弹提示即可
                    {
                        CommonDialog dialog = CommonDialog.create(ProductDetailActivityNew.this);
                        dialog.setTitleText(getString(R.string.phone_shopping));
                        dialog.setDescriptionOnly(shopping.msg);

                        dialog.showOkOnly();

                        dialog.show();
                    } else if (shopping.hasAddress && shopping.hasRecycleTime) {
                        final CommonDialog dialog = CommonDialog.create(ProductDetailActivityNew.this);
                        dialog.setTitleText(getString(R.string.phone_shopping));
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                        dialog.applyRedTheme();
                        dialog.setDescriptionOnly(shopping.msg);
                        // Only the confirm button gets a listener; it closes the dialog first and
                        // then sends the phone order request.
                        dialog.setButtonListeners(null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The order request reads getToken() and product.code when the
                                // user confirms, not when the dialog was built.
                                requestQueue.add(CartApi.fetchTelOrder(
                                        new Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {
                                                // A blank body only shows the network toast; no
                                                // dialog opens.
                                                if (FormatUtils.isBlank(response)) {
                                                    ToastUtils.showToastById(ProductDetailActivityNew.this,
                                                            R.string.net_error);
                                                } else {
                                                    // This local shadows the outer shopping variable and
                                                    // holds the order result, not the prepare result.
                                                    PhoneShopping shopping = JsonParser
                                                            .parsePhoneShopping(response);

                                                    // Nothing is shown at all when the order result has
                                                    // no message, whether it succeeded or not.
                                                    if (shopping != null && !FormatUtils.isBlank(shopping.msg)) {
                                                        if (shopping.success) {
                                                            // Inside working hours a plain confirm dialog is
                                                            // shown. Outside them the second button opens the
                                                            // shopping help page.
                                                            if (shopping.isWorkingTime) {
                                                                CommonDialog resultDialog = CommonDialog.create(ProductDetailActivityNew.this);
                                                                resultDialog.setTitleText(getString(R.string.phone_shopping));
                                                                resultDialog.setDescriptionOnly(shopping.msg);
                                                                resultDialog.setButtonRes(R.string.dlg_confirm, 0);

                                                                resultDialog.show();
                                                            } else {
                                                                final CommonDialog resultDialog = CommonDialog.create(ProductDetailActivityNew.this);
                                                                resultDialog.setTitleText(getString(R.string.phone_shopping));
                                                                resultDialog.setButtonRes(R.string.dlg_confirm,
                                                                        R.string.shopping_help);
                                                                resultDialog.setDescriptionOnly(shopping.msg);
                                                                resultDialog.setButtonListeners(null, new OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        resultDialog.dismiss();

                                                                        Intent intent = new Intent(ProductDetailActivityNew.this, WebViewActivity.class);
                                                                        // The help path passed to resolveShopUrl already
                                                                        // ends in '?', so the access_token and quanpicha
                                                                        // query parameters are appended directly after it.
                                                                        intent.putExtra("code", ApiConfig
                                                                                .resolveShopUrl(
                                                                                        "shop_help_android.html?")
                                                                                + "access_token=" + ZaishenghuoApplication.instance.getToken() + "&quanpicha="
                                                                                + ApiConfig.getQuanpichaToken());

                                                                        intent.putExtra("title", getString(R.string.shopping_help));
                                                                        startActivity(intent);
                                                                    }
                                                                });

                                                                resultDialog.show();
                                                            }
                                                        } else {
                                                            // A failed order that carries a message gets the
                                                            // same one-button dialog as the working-hours
                                                            // success case.
                                                            CommonDialog resultDialog = CommonDialog.create(ProductDetailActivityNew.this);
                                                            resultDialog.setTitleText(getString(R.string.phone_shopping));
                                                            resultDialog.setDescriptionOnly(shopping.msg);
                                                            resultDialog.setButtonRes(R.string.dlg_confirm, 0);

                                                            resultDialog.show();
                                                        }
                                                    }
                                                }
                                            }
                                        }, getToken(), product.code,
                                        errorListener));
                            }
                        });
                        dialog.show();
                    } else {
                        // Reached only when the address or the recycle time is missing, so the
                        // confirm action below always opens exactly one of the two setup screens.
                        CommonDialog dialog = CommonDialog.create(ProductDetailActivityNew.this);
                        dialog.setTitleText(getString(R.string.imperfect_information));
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                        dialog.setButtonListeners(null,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The address screen wins when both are missing. For
                                        // example, with no address and no recycle time, only
                                        // RegistAddressActivity opens, with has_time set to false.
                                        if (!shopping.hasAddress) {
                                            Intent intent = new Intent(ProductDetailActivityNew.this, RegistAddressActivity.class);
                                            intent.putExtra("is_edit", true);
                                            intent.putExtra("has_time",
                                                    shopping.hasRecycleTime);
                                            startActivity(intent);
                                        } else if (!shopping.hasRecycleTime) {
                                            Intent intent = new Intent(ProductDetailActivityNew.this,
                                                    RegistRecoveryTimeActivity.class);
                                            intent.putExtra("is_edit", true);
                                            startActivity(intent);
                                        }
                                        // The dialog is dismissed after startActivity on both
                                        // paths.
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                }
            }
        }
    };
    /**
     * One dispatcher shared by every clickable view that initViews registers, chosen by view id.
     * bindSpecialStatus may later give btnAddBuyCar a listener of its own, after which taps on it
     * no longer reach this code.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The banner link opens through the service variant when isServiceMode is true and
                // through the normal variant otherwise.
                case R.id.tvADDescription://跳转链接地址
                    if (null != product.activity_param) {
                        if (isServiceMode())
                            AppNavigator.openBannerService(ProductDetailActivityNew.this, product.activity_param);
                        else
                            AppNavigator.openBanner(ProductDetailActivityNew.this, product.activity_param);
                    }
                    break;
                // Opens a new instance of this activity for the VIP product code. bindVipPrice
                // shows this row only when that code is non-empty.
                case R.id.llVipCard://会员卡
                    if (null != product) {
                        Intent intent = new Intent(ProductDetailActivityNew.this, ProductDetailActivityNew.class);
                        intent.putExtra("code", product.vip_product_code);
                        startActivity(intent);
                    }
                    break;
                // All four guarantee labels lead to the same help page, chosen by mode in
                // openHelpPage.
                case R.id.tvGenuineSecurity://正品保证:
                    openHelpPage();
                    break;
                case R.id.tvFreeShipping://免费配送
                    openHelpPage();
                    break;
                case R.id.tvSaleNoWorry://售后无忧
                    openHelpPage();
                    break;
                case R.id.tvCashOnDelivery://货到付款
                    openHelpPage();
                    break;
                // The delivery title and introduction come from the loaded product, and only this
                // info dialog uses them.
                case R.id.distributionLayout://配送时间提示框
                    final CommonDialog dialog = CommonDialog.create(ProductDetailActivityNew.this);
                    dialog.setTitleText(product.delivery_title);
                    dialog.setDescriptionOnly(product.delivery_introduction);
                    dialog.showOkOnly();
                    dialog.setButtonRes(R.string.have_know, 0);
                    dialog.show();
                    break;
                // Switches the lower area to reviews: the review tab gets the highlight color and
                // underline, and the description, web detail and detail button are hidden.
                case R.id.btnReview://评论
                    if (product != null) {
                        AppNavigator.requestByPair("", productCode, requestQueue);
                        btnReview.setTextColor(getResources().getColor(R.color.green_text_title));
                        btnDetail.setTextColor(getResources().getColor(android.R.color.black));
                        ivReviewLine.setVisibility(View.VISIBLE);
                        ivDetailLine.setVisibility(View.INVISIBLE);

                        // While btnMoreReview is still visible (full list not loaded yet) the
                        // single first-review block is shown. After reviewsListener hides that
                        // button the full list is shown instead, but only if it has entries.
                        if (product.first_review != null && btnMoreReview.getVisibility() != View.GONE) {
                            llReview.setVisibility(View.VISIBLE);
                        } else {
                            if (!reviews.isEmpty()) {
                                reviewListView.setVisibility(View.VISIBLE);
                            }
                        }

                        tvDescription.setVisibility(View.GONE);
                        webContent.setVisibility(View.GONE);
                        btnMoreDetail.setVisibility(View.GONE);
                    }
                    break;
                // Switches to the web detail. It touches only views, so unlike the review tab it
                // does not need product to be loaded.
                case R.id.btnDetail://详情
                    btnReview.setTextColor(getResources().getColor(android.R.color.black));
                    btnDetail.setTextColor(getResources().getColor(R.color.green_text_title));
                    ivReviewLine.setVisibility(View.INVISIBLE);
                    ivDetailLine.setVisibility(View.VISIBLE);

                    llReview.setVisibility(View.GONE);
                    reviewListView.setVisibility(View.GONE);
                    tvDescription.setVisibility(View.GONE);

                    webContent.setVisibility(View.VISIBLE);
                    btnMoreDetail.setVisibility(View.VISIBLE);
                    break;
                // With a review count of zero nothing is sent. Otherwise the full list is fetched
                // and handled by reviewsListener.
                case R.id.btnMoreReview://更多评论
                    if (product.comments != 0) {
                        progressDialog.show(ProductDetailActivityNew.this);
                        requestQueue.add(ApiRequestFactory.newProductReviewsListRequest(
                                reviewsListener, ZaishenghuoApplication.instance.getToken(), productCode, errorListener));
                    }
                    break;
                case R.id.btnMoreDetail://展开图文详情
                    AppNavigator.requestByPair("", productCode, requestQueue);
                    // The full detail page URL is the resolved product/detail.do path plus
                    // "?code=" and the loaded product code.
                    Intent intent = new Intent(ProductDetailActivityNew.this, WebViewActivity.class);
                    intent.putExtra("code", ApiConfig.resolveShopUrl("product/detail.do")
                            + "?code=" + product.code);
                    intent.putExtra("title", product.short_title);
                    startActivity(intent);
                    break;
                case R.id.rlShoppingCart:// 跳转购物车
                    // intent1 is declared here, and intent in the case above; switch cases share
                    // one scope, so later cases assign these same locals without declaring them
                    // again.
                    Intent intent1;
                    // Opened with plain startActivity, not for a result, so logging in from here
                    // does not trigger the buy dialog in onActivityResult.
                    if (!isLoggedIn()) {
                        intent1 = new Intent(ProductDetailActivityNew.this, LoginAcitivty.class);
                    } else {
                        if (isServiceMode()) {
                            // In service mode version_type 0 opens ServiceCarActivity, and any
                            // other value opens ServiceCarActivityNew; both receive the product's
                            // life_id as lifeId.
                            if (product.version_type == 0) {
                                intent1 = new Intent(ProductDetailActivityNew.this,
                                        ServiceCarActivity.class);
                            } else {
                                intent1 = new Intent(ProductDetailActivityNew.this,
                                        ServiceCarActivityNew.class);
                            }
                            intent1.putExtra("lifeId", String.valueOf(product.life_id));
                        } else {
                            intent1 = new Intent(ProductDetailActivityNew.this,
                                    ShoppingCartActivity.class);
                        }
                    }
                    startActivity(intent1);
                    break;
                case R.id.btnOneBuy://一键购买
                    if (product != null) {
                        // Set before the login check, so a login started from this button does not
                        // open the add-to-cart dialog when onActivityResult runs.
                        oneBuyPending = true;
                        if (isLoggedIn()) {//已经登陆
                            // Service products go straight to the service order confirmation
                            // screen with is_one_buy. Shop products first send the quick prepare
                            // request, handled by oneBuyListener.
                            if (isServiceMode()) {
                                intent = new Intent(ProductDetailActivityNew.this,
                                        ServiceOrderConfirmActivity.class);
                                intent.putExtra("code", product.code);
                                intent.putExtra("is_one_buy", true);
                                startActivity(intent);
                            } else
                            {
                                progressDialog.show(ProductDetailActivityNew.this);
                                requestQueue.add(ApiRequestFactory
                                        .newQuickPrepareRequest(oneBuyListener, getToken(),
                                                product.code, errorListener));
                            }

                        } else {//跳转登录
                            intent = new Intent(ProductDetailActivityNew.this, LoginAcitivty.class);
                            // Request code 1 is the login code that onActivityResult checks.
                            startActivityForResult(intent, 1);
                        }
                    }
                    break;
                case R.id.btnAddBuyCar://加入购物车
                    // Cleared so that a successful login started below makes onActivityResult open
                    // the add-to-cart dialog.
                    oneBuyPending = false;
                    if (isLoggedIn()) {
                        try {
                            // Service mode adds one unit to the service cart with the product's
                            // life_id; the other branch adds one unit to the shop cart.
                            if (isServiceMode())//添加到服务车
                            {
                                requestQueue.add(ApiRequestFactory
                                        .newCartAddRequest(
                                                isServiceMode(),
                                                getToken(),
                                                product.code,
                                                "1",
                                                String.valueOf(product.life_id),
                                                "ProductDetailActivityNew",
                                                new ApiResponseHandler<String>(
                                                        ProductDetailActivityNew.this) {

                                                    @Override
                                                    public void onSuccess(
                                                            String response) {
                                                        // A non-empty response counts as success. When the
                                                        // page was opened from the service cart it just
                                                        // closes; otherwise it opens the service cart,
                                                        // choosing the screen by version_type as in the cart
                                                        // entry case.
                                                        if (!TextUtils
                                                                .isEmpty(response)) {
                                                            if (fromServiceCart) {
                                                                finish();
                                                            } else {
                                                                Intent intent;
                                                                if (product.version_type == 0) {
                                                                    intent = new Intent(ProductDetailActivityNew.this,
                                                                            ServiceCarActivity.class);
                                                                } else {
                                                                    intent = new Intent(ProductDetailActivityNew.this,
                                                                            ServiceCarActivityNew.class);
                                                                }
                                                                intent.putExtra(
                                                                        "lifeId",
                                                                        String.valueOf(product.life_id));
                                                                intent.putExtra("code",
                                                                        String.valueOf(product.life_id));
                                                                intent.putExtra("is_edit",
                                                                        true);
                                                                startActivity(intent);
                                                            }

                                                            // The new count is read from the "quantity" field of
                                                            // the response. If parsing fails the count stays 0,
                                                            // and updateCartBadge then hides the badge.
                                                            int quantity = 0;
                                                            try {
                                                                JSONObject json = new JSONObject(
                                                                        response);
                                                                quantity = json.getInt("quantity");
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                            updateCartBadge(quantity);
                                                        }
                                                    }
                                                }));
                            } else {
                                //添加到电商车

                                AppNavigator.requestByPair("", productCode, requestQueue);
                                // The shop-cart response is not read. requestCartQuantity fetches
                                // the current count so cartQuantityListener can update the badge.
                                requestQueue
                                        .add(CartApi
                                                .addToCart(
                                                        new Listener<String>() {

                                                            @Override
                                                            public void onResponse(String data) {
                                                                requestCartQuantity();
                                                            }
                                                        },
                                                        1,
                                                        ZaishenghuoApplication.instance.getToken(), product.code, errorListener));
                            }

                        } catch (Exception e) {
                        }

                    } else {
                        intent1 = new Intent(ProductDetailActivityNew.this,
                                LoginAcitivty.class);
                        // Shares request code 1 with the one-tap login; oneBuyPending, already
                        // false here, makes the result open the buy dialog.
                        startActivityForResult(intent1, 1);
                    }
                    break;
                case R.id.btnSupplement://补货提醒
                    // The restock button only shows a one-button dialog with the shortage title;
                    // no request is sent.
                    CommonDialog shortageDialog = CommonDialog.create(ProductDetailActivityNew.this);
                    shortageDialog.setTitleText(getString(R.string.inventory_shortage));
                    shortageDialog.showOkOnly();
                    shortageDialog.show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the quick prepare response for a one-tap order. The branch order matters: a success
     * missing address or recycle time asks the user to complete it; a failure with errorCode 1000
     * shows the message in a dialog; a full success opens OneBuyDialog; any other failure with a
     * message shows a toast; a failure without a message shows nothing.
     */
    private Response.Listener<String> oneBuyListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            progressDialog.dismissDialog();

            if (FormatUtils.isBlank(data)) {
                ToastUtils.showToastById(ProductDetailActivityNew.this, R.string.net_error);
                loadingFailView.show();
            } else {
                loadingFailView.hide();
                final QuickPrepare prepare = JsonParser.parseQuickPrepare(data);
                if (prepare != null) {
                    //地址和回收时间，任意一个没有都提示去完善
                    if (prepare.success
                            && (!prepare.hasAddress || !prepare.hasRecycleTime)) {
                        final CommonDialog dialog = CommonDialog.create(ProductDetailActivityNew.this);
                        dialog.setTitleText(getString(R.string.imperfect_information));
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                        dialog.setButtonListeners(null,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Same priority as the phone-shopping flow: a missing
                                        // address opens the address screen, with has_time telling
                                        // it whether a recycle time exists; otherwise the
                                        // recycle-time screen opens.
                                        if (!prepare.hasAddress) {
                                            Intent intent = new Intent(ProductDetailActivityNew.this,
                                                    RegistAddressActivity.class);
                                            intent.putExtra("is_edit", true);
                                            intent.putExtra("has_time",
                                                    prepare.hasRecycleTime);
                                            startActivity(intent);
                                        } else if (!prepare.hasRecycleTime) {//没有设置预约回收时间的
                                            Intent intent = new Intent(ProductDetailActivityNew.this,
                                                    RegistRecoveryTimeActivity.class);
                                            intent.putExtra("is_edit", true);
                                            startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else if (!prepare.success
                            && prepare.errorCode == 1000)//错误码 1000 时弹窗提示
                    {
                        CommonDialog dialog = CommonDialog.create(ProductDetailActivityNew.this);
                        dialog.setDescriptionOnly(prepare.msg);
                        dialog.showOkOnly();
                        dialog.show();
                    } else if (prepare.success) {//正常才继续执行
                        // Only this branch continues the order; the dialog it opens sends the
                        // create request.
                        showQuickPrepareDialog(prepare);
                    } else if (!FormatUtils.isBlank(prepare.msg)) {
                        ToastUtils.showToast(ProductDetailActivityNew.this, prepare.msg);
                    }
                }
            }
        }
    };
    /**
     * Handles the create-order request sent from OneBuyDialog. On success it opens the pay result
     * screen, reports RESULT_OK to the caller and finishes this activity.
     */
    private Response.Listener<String> quickCreateListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(data)) {
                ToastUtils.showToastById(ProductDetailActivityNew.this, R.string.net_error);
                loadingFailView.show();
            } else {
                loadingFailView.hide();
                final QuickCreate create = JsonParser.parseQuickCreate(data);
                if (create != null) {
                    // As with products, a reply counts as failed only when it has a non-zero error
                    // code and success is false at once.
                    if (create.errorCode != 0 && !create.success) {
                        ToastUtils.showToast(ProductDetailActivityNew.this, create.msg);
                    } else {
                        Intent intent = new Intent(ProductDetailActivityNew.this, OrderPayResultActivity.class);
                        Bundle bundle = new Bundle();
                        // Delivery text is the delivery_time label followed by the server's
                        // formatted delivery text.
                        bundle.putString("delivery",
                                getString(R.string.delivery_time) + create.formatted_delivery_text);
                        // deliveryMethod was stored by the OneBuyDialog confirm callback just
                        // before this request was sent, so it holds the prefix the user picked.
                        bundle.putString("delivery_method", deliveryMethod);
                        bundle.putString("orderId", create.order_id);
                        bundle.putString("pay_price", create.order_payable);
                        // Fixed values: method 1 and pay_status true go to every result screen
                        // opened from this one-tap path.
                        bundle.putInt("method", 1);
                        bundle.putString("method_type", create.pay_method);
                        bundle.putBoolean("pay_status", true);
                        bundle.putBoolean("is_luckydraw", create.is_luckydraw);

                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                        // setResult is called before finish so the caller receives RESULT_OK.
                        ProductDetailActivityNew.this.setResult(RESULT_OK);
                        //下单成功

                        finish();
                    }
                }
            }
        }
    };
    /**
     * Handles the full review list from the more-reviews button. On success it hides the
     * single-review preview and the more button, which also tells the review tab to show the list
     * from now on.
     */
    private Response.Listener<String> reviewsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String data) {
            progressDialog.dismissDialog();

            if (FormatUtils.isBlank(data)) {
                ToastUtils.showToastById(ProductDetailActivityNew.this, R.string.net_error);
                loadingFailView.show();
            } else {
                loadingFailView.hide();
                ReviewsJson json = JsonParser.parseReviews(data);
                if (json != null) {
                    if (json.errorCode != 0 && !json.success) {
                        ToastUtils.showToast(ProductDetailActivityNew.this, json.msg);
                    } else {
                        llReview.setVisibility(View.GONE);
                        btnMoreReview.setVisibility(View.GONE);
                        // Old entries are dropped before the new ones are added, so tapping the
                        // button again does not duplicate reviews.
                        reviews.clear();
                        reviews.addAll(json.reviews);
                        // The list sits inside a scrolling page, so its height is set to fit every
                        // row before it is made visible.
                        fitListViewHeight(reviewListView);
                        reviewListView.setVisibility(View.VISIBLE);
                        reviewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Sets a ListView's height to the sum of its rows so it needs no scrolling of its own. Each
     * row is built through the adapter, measured with measure(0, 0), which is UNSPECIFIED in both
     * directions, and added up; then one divider height is added for each gap between rows. For
     * example, three rows of 120 px with 2 px dividers give 360 + 2 × 2 = 364 px.
     */
    public static void fitListViewHeight(ListView listView) {
        // A null list or a list without an adapter is left unchanged.
        if (listView == null) return;

        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView builds a new row view for each position instead of
            // reusing one.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The divider is counted count - 1 times, because dividers sit only between rows.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Builds a fresh OneBuyDialog for each prepare result and keeps it in the field so
     * onBackPressed can close it.
     */
    private void showQuickPrepareDialog(QuickPrepare prepare) {
        quickPrepareDialog = new OneBuyDialog(ProductDetailActivityNew.this, prepare);

        quickPrepareDialog.setConfirmListener(new OneBuyDialog.OrderConfirmListener() {

            @Override
            public void onConfirm(String shippingCode, int days, int preSaleId, String shippingPrefix) {
                // Stored before the request goes out because quickCreateListener later passes it
                // to the pay result screen.
                ProductDetailActivityNew.this.deliveryMethod = shippingPrefix;
                progressDialog.show(ProductDetailActivityNew.this);
                // Besides the product code, the request carries the shipping code, days and
                // pre-sale id the user chose in the dialog.
                requestQueue.add(ApiRequestFactory.newQuickCreateOrderRequest(quickCreateListener,
                        getToken(),product.code, shippingCode, days, preSaleId, errorListener));
                quickPrepareDialog.dismiss();
            }
        });

        // The prepare response can arrive after the activity has started finishing, and a dialog
        // window must not be shown for a finishing activity.
        if (!quickPrepareDialog.isShowing() && !isFinishing())//页面未结束时才显示
        {
            quickPrepareDialog.show();
        }
    }

    /**
     * Updates the cart badge; every change except the suppressed one also sends the add-to-cart
     * broadcast and plays the badge pulse and falling-image animations. cartBadgeFirstRun
     * suppresses those effects for exactly one call and is then cleared.
     */
    private void updateCartBadge(int quantity) {
        // initViews sets the flag so the first count after opening the page shows no animation.
        // The receiver sets it again before its own refresh, so that refresh does not call
        // broadcastAddToCar a second time.
        if (!cartBadgeFirstRun) {
            AppNavigator.broadcastAddToCar(this);
            AppNavigator.pulseText(this, tvShoppingCartCount);
            AppNavigator.flyImageDown(this, superLayout, animImageView);
        } else {
            cartBadgeFirstRun = false;
        }

        // Counts above 99 show the ninety_nine_up string instead of the number: 150 shows that
        // string, 5 shows "5", and 0 or less hides the badge.
        if (quantity > 0) {
            tvShoppingCartCount.setVisibility(View.VISIBLE);
            if (quantity > 99) {
                tvShoppingCartCount.setText(String.valueOf(getString(R.string.ninety_nine_up)));
            } else {
                tvShoppingCartCount.setText(String.valueOf(quantity));
            }
        } else {
            tvShoppingCartCount.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the Intent flags, finds and wires every view, registers the cart receiver and finally
     * starts the product request. The detail layout must be inflated into stickyTopContainer
     * before the findViewById calls for its children, and canBuy and isWeb must be read before
     * loadData, which depends on isWeb.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        cartBadgeFirstRun = true;//第一次运行
        // is_service forces service mode before the product loads; after it loads, a positive
        // life_id also counts, as isServiceMode shows.
        isService = getIntent().getBooleanExtra("is_service", false);
        fromServiceCart = getIntent().getBooleanExtra("is_from_servicecar", false);

        //可滑动部分
        stickyNavLayout = (CustomLinearLayout) findViewById(R.id.outScrollView);

        //顶部布局
        stickyTopContainer = (MyLinearLayout) findViewById(R.id.id_custom_topview);

        superLayout = (RelativeLayout) findViewById(R.id.superLayout);

        //把外部布局加进去
        stickyTopContainer.addView(LayoutInflater.from(this).inflate(R.layout.activity_product_detail_new, stickyTopContainer, false));
        initTitleAndLoading();

        //Tab
        tabLayout = (TabLayout) findViewById(R.id.id_stickynavlayout_indicator);

        tabViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        adPager = (CustomViewPager) findViewById(R.id.mainpage_ad_pager);
        // The banner is full width and screen width / 1.2 tall; for example a 1080 px wide screen
        // gives a 900 px banner.
        adPager.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                (int) (DeviceUtils.getScreenWidth() / 1.2)));

        adIndicator = (CirclePageIndicator) findViewById(R.id.mainpage_ad_indicator);

        adIndicator.setPageColor(getResources().getColor(R.color.detail_point));
        adIndicator.setFillColor(getResources().getColor(R.color.detail_point_highlight));
        tvProductTitle = (TextView) findViewById(R.id.tvProductTitle);//商品标题

        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvMarketPrice = (TextView) findViewById(R.id.tvMarketPrice);
        // Draws a line through the market price so it reads as the original price.
        tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中间横线
        tvSalesCount = (TextView) findViewById(R.id.tvSalesCount);//销量
        tvUserName = (TextView) findViewById(R.id.tvUserName);//用户 评论人
        tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);//用户电话 评论人电话
        tvUserComments = (TextView) findViewById(R.id.tvUserComments);//评论
        tvUserCommentsDate = (TextView) findViewById(R.id.tvUserCommentsDate);//评论时间
        tvAdDescription = (TextView) findViewById(R.id.tvADDescription);//广告描述
        tvAdDescription.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        tvDescription = (TextView) findViewById(R.id.tvdescription);//描述
        tvPromotionsType = (TextView) findViewById(R.id.tvPromotionsType);//优惠标题
        distriLine = findViewById(R.id.distriLine);//配送时间的线
        distributionLayout = (LinearLayout) findViewById(R.id.distributionLayout);//点击说明配送时间
        tvDistribution = (TextView) findViewById(R.id.tvDistribution); //配送时间
        tvDistributionPrompt = (TextView) findViewById(R.id.tvDistributionPrompt);//配送提示
        tvGreenBeans = (TextView) findViewById(R.id.tvGreenBeans);//绿豆
        tvEmptyReview = (TextView) findViewById(R.id.tvEmptyReview);//底部评论

        btnReview = (Button) findViewById(R.id.btnReview);//标题 评论按钮
        btnDetail = (Button) findViewById(R.id.btnDetail);//标题 详情按钮
        btnMoreReview = (Button) findViewById(R.id.btnMoreReview);//更多评论
        btnMoreDetail = (Button) findViewById(R.id.btnMoreDetail);//展开图文详情
        llTags = (LinearLayout) findViewById(R.id.llTAG);
        llVipCard = (LinearLayout) findViewById(R.id.llVipCard);
        llBuyContainer = (LinearLayout) findViewById(R.id.llBuyContainer);//购买按钮的布局
        btnAddBuyCar = (DrawableCenterButton) findViewById(R.id.btnAddBuyCar);//加入购物车
        btnOneBuy = (Button) findViewById(R.id.btnOneBuy);//一键购买的按钮
        btnSupplement = (Button) findViewById(R.id.btnSupplement);//补货提醒按钮
        tvPromotionTitle = (TextView) findViewById(R.id.tvPromotionTitle);

        tvGenuineSecurity = (TextView) findViewById(R.id.tvGenuineSecurity);//正品保证
        tvFreeShipping = (TextView) findViewById(R.id.tvFreeShipping);//免费配送
        tvSaleNoWorry = (TextView) findViewById(R.id.tvSaleNoWorry);//售后无忧
        tvCashOnDelivery = (TextView) findViewById(R.id.tvCashOnDelivery);//货到付款
        rlShoppingCart = (RelativeLayout) findViewById(R.id.rlShoppingCart);//购物车布局
        tvShoppingCartCount = (TextView) findViewById(R.id.tvShoppingCarCount);//购物车数量显示
        reviewListView = (CustomListView4ScrollView) findViewById(R.id.csvListView);
        //评价列表
        reviews = new ArrayList<>();
        // The adapter shares the reviews list that this activity fills later.
        reviewAdapter = new ReviewItemAdapter(this, reviews);
        reviewListView.setAdapter(reviewAdapter);

        // All of these views go to the single clickListener, which dispatches on view id.
        tvGenuineSecurity.setOnClickListener(clickListener);
        tvFreeShipping.setOnClickListener(clickListener);
        tvSaleNoWorry.setOnClickListener(clickListener);
        tvCashOnDelivery.setOnClickListener(clickListener);
        tvAdDescription.setOnClickListener(clickListener);
        llVipCard.setOnClickListener(clickListener);

        btnMoreReview.setOnClickListener(clickListener);
        btnMoreDetail.setOnClickListener(clickListener);
        btnReview.setOnClickListener(clickListener);
        btnDetail.setOnClickListener(clickListener);
        btnOneBuy.setOnClickListener(clickListener);
        btnAddBuyCar.setOnClickListener(clickListener);
        btnSupplement.setOnClickListener(clickListener);
        rlShoppingCart.setOnClickListener(clickListener);
        distributionLayout.setOnClickListener(clickListener);

        ivDottedLine = (ImageView) findViewById(R.id.ivDottedLine);

        ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
        // Square avatar one twelfth of the screen width, e.g. 90 × 90 px on a 1080 px wide screen.
        ivUserIcon.setLayoutParams(new LinearLayout.LayoutParams(
                DeviceUtils.getScreenWidth() / 12, DeviceUtils.getScreenWidth() / 12));

        ivLineDotted = (ImageView) findViewById(R.id.ivLineDotted);
        // Dashed line drawables only show their dashes in a software layer on hardware-accelerated
        // windows.
        ivLineDotted.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//软件绘制 虚线

        ivReviewLine = (ImageView) findViewById(R.id.ivReviewLine);//评论按钮下方的线
        ivDetailLine = (ImageView) findViewById(R.id.ivDetailLine);//详情按钮下方的线
        animImageView = (ImageView) findViewById(R.id.animImageView);
        ivUserLevel = (ImageView) findViewById(R.id.ivUserLevel);
        tvVipPrice = (TextView) findViewById(R.id.tvVipPrice);
        ivDottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//软件绘制 虚线

        llPromotionsBox = (LinearLayout) findViewById(R.id.llPromotionsBox);//优惠容器空间

        llReview = (LinearLayout) findViewById(R.id.llReview);//底部的评价

        webContent = (CustomWebView4ScrollView) findViewById(R.id.webContent);//图文详情
        // Keeps the embedded web view from taking clicks, touches or focus inside the scrolling
        // page.
        webContent.setClickable(false);
        webContent.setOnTouchListener(null);
        webContent.setFocusable(false);
        // Read from the "cantBuy" extra, defaulting to true. bindProductInfo shows the buy area
        // only when this and product.canBuy are both true, and bindPromotions passes each gift's
        // canBuy under the same key.
        canBuy = getIntent().getBooleanExtra("cantBuy", true);

        // When true, loadData asks for the product by id instead of by code, still passing
        // productCode.
        isWeb = getIntent().getBooleanExtra("isweb", false);

        //隐藏悬浮按钮
        floatButton.setVisibility(View.GONE);

        // Created once here and reused by every promotion row that has plain text.
        promotionPopup = new PromotionDescriptionPopup(this);
        //初始化广播接收器
        if (addShoppingReceiver == null) {
            registerShoppingReceiver();
        }
        // Last step, so every view the response handlers touch has already been found.
        loadData();
    }

    /**
     * Listens for the add-to-cart action and, for result 10001, refreshes the cart count without
     * animation.
     */
    private void registerShoppingReceiver() {
        addShoppingReceiver = new AddShoppingReceiver();

        addShoppingReceiver.setOnAddShoppingListener(new AddShoppingReceiver.OnAddShoppingListener() {
            @Override
            public void onAddShopping(int result) {
                if (result == 10001) {
                    // Set before the request so the badge update it causes skips the broadcast,
                    // animations and re-broadcast.
                    cartBadgeFirstRun = true;
                    requestCartQuantity();
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter("com.brabera.zaishengzhan.add_receiver");
        // Registered against this activity and unregistered in onDestroy.
        registerReceiver(addShoppingReceiver, intentFilter);
    }

    /**
     * Requests the cart count for cartQuantityListener. In service mode the product's life_id is
     * sent, so product must already be loaded then; otherwise null is sent in that position.
     */
    private void requestCartQuantity() {
        if (isServiceMode()) {
            requestQueue.add(ApiRequestFactory.newCartQuantityRequest(cartQuantityListener, getToken(),
                    String.valueOf(product.life_id), errorListener));
        } else {
            requestQueue.add(ApiRequestFactory.newCartQuantityRequest(cartQuantityListener, getToken(),
                    null, errorListener));
        }

    }

    /**
     * 商品信息绑定
     */
    private void bindProductInfo() {

        // Service mode hides the market price, green beans and delivery row and relabels the
        // one-tap button; shop mode shows them again and resets the four guarantee labels to their
        // default strings, which pro_marks may overwrite below.
        if (isServiceMode()) {
            tvMarketPrice.setVisibility(View.GONE);
            tvGreenBeans.setVisibility(View.GONE);
            tvSalesCount.setGravity(Gravity.RIGHT);
            btnOneBuy.setText(getString(R.string.one_reserve));
            //移除配送
            distributionLayout.setVisibility(View.GONE);
            (findViewById(R.id.distributionLine)).setVisibility(View.GONE);
        } else {
            tvMarketPrice.setVisibility(View.VISIBLE);
            tvGreenBeans.setVisibility(View.VISIBLE);
            tvSalesCount.setGravity(Gravity.LEFT);
            btnOneBuy.setText(getString(R.string.one_buy));
            //展示配送
            tvGenuineSecurity.setText(R.string.product_statement0);
            tvFreeShipping.setText(R.string.product_statement1);
            tvSaleNoWorry.setText(R.string.product_statement2);
            tvCashOnDelivery.setText(R.string.product_statement3);
            tvGenuineSecurity.setVisibility(View.VISIBLE);
            tvFreeShipping.setVisibility(View.VISIBLE);
            tvSaleNoWorry.setVisibility(View.VISIBLE);
            tvCashOnDelivery.setVisibility(View.VISIBLE);
            distributionLayout.setVisibility(View.VISIBLE);
            (findViewById(R.id.distributionLine)).setVisibility(View.VISIBLE);
        }
        // Shown again on every bind; reviewsListener hides both once the full list has been
        // loaded.
        llReview.setVisibility(View.VISIBLE);
        btnMoreReview.setVisibility(View.VISIBLE);

        //动画图片
        ImageLoader.getInstance().loadImage(product.image, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                animImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        //清除所有评论信息
        reviews.clear();
        reviewListView.setVisibility(View.GONE);
        reviewAdapter.notifyDataSetChanged();
        // The description sets both the text and the visibility.
        if (!FormatUtils.isBlank(product.description)) {
            tvAdDescription.setText(product.description);
            tvAdDescription.setVisibility(View.VISIBLE);
        } else {
            tvAdDescription.setVisibility(View.GONE);
        }
        if (product.activity_param != null && !FormatUtils.isBlank(product.activity_param.getTitle())) {
            // The activity title is appended to whatever text the view already holds and the
            // result goes through Html.fromHtml, so markup in either string is rendered.
            tvAdDescription.setText(Html.fromHtml(tvAdDescription.getText().toString() + "" + product.activity_param.getTitle() + ""));
        }

        // Sets the phone-shopping click only for products with telShopping. Without a stored token
        // the user is sent to log in; otherwise the prepare request goes to phoneShoppingListener.
        if (product.telShopping) {
            setPhoneShoppingListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (FormatUtils.isBlank(ZaishenghuoApplication.instance.getToken())) {
                        Intent intent = new Intent(
                                ProductDetailActivityNew.this,
                                LoginAcitivty.class);
                        ProductDetailActivityNew.this
                                .startActivity(intent);
                    } else {
                        progressDialog.show(ProductDetailActivityNew.this);
                        requestQueue.add(CartApi.fetchTelPrepare(
                                phoneShoppingListener,
                                getToken(), product.code, errorListener));
                    }
                }
            });
        }
        // The green-beans line shows the product's point value through the send_green_beans format
        // string.
        tvGreenBeans.setText(getString(R.string.send_green_beans, product.point));
        // Overrides the hide done in initViews: the floating button returns only outside service
        // mode.
        if (isServiceMode()) {
            floatButton.setVisibility(View.GONE);
        } else {
            floatButton.setVisibility(View.VISIBLE);
        }
        bindBanner();
        // The short title is preferred for the title bar, with the full title used when it is
        // blank.
        if (FormatUtils.isBlank(product.short_title)) {
            titleBar.setCenterTitle(product.title);
        } else {
            titleBar.setCenterTitle(product.short_title);
        }
        titleBar.setRightImage(R.drawable.image_icon_title_share);
        titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {

            @Override
            public void onClick() {
                // The share text is the first promotion's title, or an empty string without
                // promotions, followed by the free-shipping string; the link is the shop root URL
                // plus the product path.
                String promotion_title = "";
                if (product.promotions != null && !product.promotions.isEmpty()) {
                    promotion_title = product.promotions.get(0).title;
                }

                ShareHelper.getInstance(ProductDetailActivityNew.this).shareWithImageUrl(product.short_title,
                        promotion_title + getString(R.string.free_shipping), ApiConfig.shopRootUrl + product.path, product.image);
            }
        });

        tvProductTitle.setText(product.title);
        tvProductTitle.setTextColor(getResources().getColor(R.color.black));
        tvPrice.setText(product.price);
        tvMarketPrice.setText(product.market_price);
        tvSalesCount.setText(product.formatted_sales);
        btnReview.setText(getString(R.string.product_reviews, product.comments));


        // Both the server flag and the Intent flag must allow buying. A sold-out product keeps the
        // cart entry and shows only the restock button; otherwise the add-to-cart and one-tap
        // buttons are shown. When buying is not allowed the whole buy area and the cart entry are
        // hidden.
        if (product.canBuy && canBuy) {
            llBuyContainer.setVisibility(View.VISIBLE);
            btnAddBuyCar.setVisibility(View.VISIBLE);
            btnOneBuy.setVisibility(View.VISIBLE);
            findViewById(R.id.rlBuyLayout).setVisibility(View.VISIBLE);
            //判断商品库存
            if (product.sold_out)//只显示补货提醒
            {
                btnOneBuy.setVisibility(View.GONE);
                rlShoppingCart.setVisibility(View.VISIBLE);
                btnAddBuyCar.setVisibility(View.GONE);
                findViewById(R.id.rlBuyLayout).setVisibility(View.GONE);
                findViewById(R.id.btnSupplement).setVisibility(View.VISIBLE);
            } else          //显示加入购物车和一键购买
            {
                btnOneBuy.setVisibility(View.VISIBLE);
                rlShoppingCart.setVisibility(View.VISIBLE);
                btnAddBuyCar.setVisibility(View.VISIBLE);
                findViewById(R.id.rlBuyLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.btnSupplement).setVisibility(View.GONE);
            }
        } else {
            llBuyContainer.setVisibility(View.GONE);
            btnAddBuyCar.setVisibility(View.GONE);
            btnOneBuy.setVisibility(View.GONE);
            rlShoppingCart.setVisibility(View.GONE);
        }

        // btnAddBuyCar gets its default label here; bindSpecialStatus, which runs later, can still
        // replace it for flash products.
        if (isServiceMode()) {
            btnAddBuyCar.setText(getString(R.string.add_service_car));
        } else {
            btnAddBuyCar.setText(getString(R.string.add_buy_car));
        }

        // Entries 0 to 3 of pro_marks overwrite the four guarantee labels in order and make them
        // visible. A shorter array leaves the rest as they were, and entries past the fourth are
        // ignored.
        if (product.pro_marks != null) {
            for (int i = 0; i < product.pro_marks.length; i++) {
                if (i == 0) {
                    tvGenuineSecurity.setText(product.pro_marks[i]);
                    tvGenuineSecurity.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    tvFreeShipping.setText(product.pro_marks[i]);
                    tvFreeShipping.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    tvSaleNoWorry.setText(product.pro_marks[i]);
                    tvSaleNoWorry.setVisibility(View.VISIBLE);
                } else if (i == 3) {
                    tvCashOnDelivery.setText(product.pro_marks[i]);
                    tvCashOnDelivery.setVisibility(View.VISIBLE);
                }
            }

        }


        // Starts from the delivery_time label and appends each part that is not blank: both parts
        // give label + delivery text + attach message, neither gives the label alone.
        StringBuffer deliveryTimeText = new StringBuffer();
        deliveryTimeText.append(getString(R.string.delivery_time));
        String formatted_delivery_text = product.formatted_delivery_text;
        String attach_message = product.attach_message;
        if (!FormatUtils.isBlank(formatted_delivery_text)) {
            deliveryTimeText.append(product.formatted_delivery_text);
        }
        if (!FormatUtils.isBlank(attach_message)) {
            deliveryTimeText.append(product.attach_message);
        }
        tvDistribution.setText(deliveryTimeText.toString()); //配送时间

        // The delivery hint is shown only when the explain text is not blank.
        if (!FormatUtils.isBlank(product.formatted_delivery_explain)) {
            tvDistributionPrompt.setVisibility(View.VISIBLE);
            tvDistributionPrompt.setText(product.formatted_delivery_explain);
        } else {
            tvDistributionPrompt.setVisibility(View.GONE);
        }

        if (!FormatUtils.isBlank(product.single_promotion_title)) {
            tvPromotionTitle.setVisibility(View.VISIBLE);
            tvPromotionTitle.setText(product.single_promotion_title);
        } else {
            tvPromotionTitle.setVisibility(View.GONE);
        }

        // Runs after the buy buttons are set up, so a flash status can replace the add-to-cart
        // label and listener set above.
        bindSpecialStatus();
        bindPromotions();
        bindProductTags();
        bindVipPrice();
        setupTabs();
    }

    /**
     * Shows the VIP row only when both the VIP price and the VIP product code are non-empty,
     * because tapping the row opens that code.
     */
    private void bindVipPrice() {
        //显示VIP价
        if (!TextUtils.isEmpty(product.vip_price) && !TextUtils.isEmpty(product.vip_product_code)) {
            llVipCard.setVisibility(View.VISIBLE);
            tvVipPrice.setText(getString(R.string.vip_price) + product.vip_price);
        } else {
            llVipCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the two tabs on the first bind only: the web detail first, then reviews, both given
     * one shared Bundle holding the product code. Later binds keep the existing fragments and
     * titles.
     */
    private void setupTabs() {
        if (tabFragments == null) {
            tabFragments = new ArrayList<>();
            ProductWebDetailFragment detailFragment = new ProductWebDetailFragment();
            ProductReviewFragment reviewFragment = new ProductReviewFragment();

            Bundle bundle = new Bundle();
            bundle.putString("code", product.code);

            reviewFragment.setArguments(bundle);
            detailFragment.setArguments(bundle);

            tabFragments.add(detailFragment);
            tabFragments.add(reviewFragment);


            // Fills only the review tab's title with the product's comment count; it is set before
            // the adapter is built from tabTitles.
            tabTitles[1] = String.format(getString(R.string.review_product2), product.comments);

            tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, tabFragments);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabViewPager.setAdapter(tabAdapter);
            // The adapter is attached to the pager first, then the tab strip is linked to the
            // pager.
            tabLayout.setupWithViewPager(tabViewPager);
        }
    }

    /**
     * Rebuilds the tag row from product.tags: each tag gets an icon chosen by type, and tapping it
     * shows its title and message. Types 0 to 3 each have their own icon; 4 and any other value
     * share one.
     */
    private void bindProductTags() {
        if (product.tags != null && !product.tags.isEmpty()) {
            // Old tag views are removed first, so a rebind with tags does not repeat them.
            llTags.removeAllViews();
            for (final Product.ProductTag tag : product.tags) {
                View tagView = LayoutInflater.from(this).inflate(R.layout.item_product_tag, llTags, false);
                ImageView ivTag = (ImageView) tagView.findViewById(R.id.ivTag);
                TextView tvTag = (TextView) tagView.findViewById(R.id.tvTag);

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
                    case 4:
                        ivTag.setImageResource(R.drawable.icon_send_must);
                        break;
                    default:
                        ivTag.setImageResource(R.drawable.icon_send_must);
                        break;
                }

                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonDialog dialog = CommonDialog.create(ProductDetailActivityNew.this);
                        dialog.setTitleText(tag.title);
                        dialog.setDescriptionOnly(tag.message);
                        dialog.showOkOnly();
                        dialog.show();
                    }
                });
                llTags.addView(tagView);
            }
        }

    }

    /**
     * Only flash products change here. Status 2 and status 3 each replace the add-to-cart label
     * and give the button its own listener, which shows a message dialog instead of adding to a
     * cart; every other status keeps the normal button.
     */
    private void bindSpecialStatus() {
        if (product.isFlash) {
            switch (product.specialStatus) {
                case 2:
                    btnAddBuyCar.setText(getString(R.string.cant_buy_no_open));
                    btnAddBuyCar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(ProductDetailActivityNew.this)
                                    .setMessage(R.string.act_good_didnot_sale_text)
                                    .setPositiveButton(R.string.dlg_ok, null)
                                    .show();
                        }
                    });
                    break;
                case 3:
                    btnAddBuyCar.setText(getString(R.string.cant_buy_had_buy));
                    btnAddBuyCar.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(ProductDetailActivityNew.this)
                                    .setMessage(R.string.act_good_has_bought_text)
                                    .setPositiveButton(R.string.dlg_ok, null)
                                    .show();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Service mode opens the product's pro_marks_url and does nothing when it is empty; shop mode
     * always opens the fixed product_help.html page.
     */
    private void openHelpPage() {
        if (this.isServiceMode()) {
            if (!TextUtils.isEmpty(product.pro_marks_url)) {
                openWebPage(ApiConfig.resolveShopUrl(product.pro_marks_url));
            }
        } else {
            openWebPage(ApiConfig.resolveShopUrl("product_help.html"));
        }
    }

    /**
     * Opened from onActivityResult after a login that the add-to-cart button started; the dialog
     * loads the product through the shared request queue.
     */
    private void showBuyDialog() {
        if (product != null) {
            buyDialog = AddCartDialog.create(this);
            buyDialog.loadProduct(requestQueue, product, errorListener, progressDialog);
        }
    }

    /**
     * Rebuilds the promotion rows: one row per gift for a promotion that has gifts, otherwise one
     * row for the promotion itself. For example, promotion A with two gifts and promotion B
     * without gifts give three rows. Gift rows open the gift's own detail page; other rows show
     * the plain-text popup, or open the promotion's path as a web page when there is no plain
     * text.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void bindPromotions() {

        if (product.promotions != null && !product.promotions.isEmpty()) {
            llPromotionsBox.removeAllViews();

            for (final Promotions promotions : product.promotions) {
                // The section header is rewritten on every pass, so it ends up showing the last
                // promotion's type text.
                tvPromotionsType.setText(promotions.type_text);
                if (promotions.gifts != null && !promotions.gifts.isEmpty()) {
                    for (final Product gift : promotions.gifts) {
                        // Inflating with a null root drops the layout_* attributes on the row's
                        // root element.
                        RelativeLayout promotionsBox = (RelativeLayout) LayoutInflater.from(ProductDetailActivityNew.this).inflate(R.layout.item_promotions, null);//优惠容器
                        promotionsBox.setClickable(true);

                        TextView tvpromotionsType = (TextView) promotionsBox.findViewById(R.id.tvPromotionsType);//优惠种类
                        TextView tvPromotionsTitle = (TextView) promotionsBox.findViewById(R.id.tvPromotionsTitle);//优惠描述
                        TextView tvPromotionsCount = (TextView) promotionsBox.findViewById(R.id.tvPromotionsCount);//优惠数量
                        TextView ivPromotionsTypeIcon = (TextView) promotionsBox.findViewById(R.id.ivPromotionsTypeIcon);//优惠图标
                        ImageView ivPromotionsIcon = (ImageView) promotionsBox.findViewById(R.id.ivPromotionsIcon);//赠品图标

                        // The type badge is orange in service mode and blue otherwise.
                        if (this.isServiceMode()) {
                            ivPromotionsTypeIcon.setBackgroundResource(R.drawable.bg_activity_orange);
                        } else {
                            ivPromotionsTypeIcon.setBackgroundResource(R.drawable.bg_activity_blue);
                        }
                        ivPromotionsTypeIcon.setText(promotions.type_text);//把优惠类型的文字铺进去
                        // Type texts longer than two characters use 10sp instead of 12sp: a
                        // three-character type gets 10sp, a two-character one 12sp.
                        if (promotions.type_text.toString().length() > 2) {
                            ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        } else {
                            ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        }

                        tvPromotionsCount.setText(gift.amount + "");//赠送多少件的数目
                        // Square gift image one eighth of the screen width, e.g. 135 px on a 1080
                        // px wide screen.
                        ivPromotionsIcon.setLayoutParams(new LinearLayout.LayoutParams(
                                DeviceUtils.getScreenWidth() / 8, DeviceUtils.getScreenWidth() / 8));
                        ivPromotionsIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        //有图片的情况
                        if (!FormatUtils.isBlank(gift.image)) {

                            // The image's parent LinearLayout is shown or hidden together with the
                            // image, so a gift without an image takes no space.
                            ivPromotionsIcon.setVisibility(View.VISIBLE);
                            ((LinearLayout) ivPromotionsIcon.getParent()).setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(gift.image, ivPromotionsIcon, ImageOptions.getInstance().shoppingSmallOptions);

                        } else {
                            ivPromotionsIcon.setVisibility(View.GONE);
                            ((LinearLayout) ivPromotionsIcon.getParent()).setVisibility(View.GONE);
                        }
                        tvpromotionsType.setText(promotions.name);
                        tvPromotionsTitle.setText(promotions.title);

                        promotionsBox.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        ProductDetailActivityNew.this,
                                        ProductDetailActivityNew.class);
                                // Passes the gift's canBuy under the "cantBuy" key that initViews
                                // reads, so the opened page decides whether to show buying.
                                intent.putExtra("code", gift.code);
                                intent.putExtra("cantBuy", gift.canBuy);
                                startActivity(intent);
                            }
                        });

                        llPromotionsBox.addView(promotionsBox);
                    }
                } else {
                    {
                        RelativeLayout promotionsBox = (RelativeLayout) LayoutInflater.from(ProductDetailActivityNew.this).inflate(R.layout.item_promotions, null);//优惠容器
                        promotionsBox.setClickable(true);

                        TextView tvpromotionsType = (TextView) promotionsBox.findViewById(R.id.tvPromotionsType);
                        TextView tvPromotionsTitle = (TextView) promotionsBox.findViewById(R.id.tvPromotionsTitle);
                        TextView ivPromotionsTypeIcon = (TextView) promotionsBox.findViewById(R.id.ivPromotionsTypeIcon);

                        ivPromotionsTypeIcon.setText(promotions.type_text);
                        if (this.isServiceMode()) {
                            ivPromotionsTypeIcon.setBackgroundResource(R.drawable.bg_activity_orange);
                        } else {
                            ivPromotionsTypeIcon.setBackgroundResource(R.drawable.bg_activity_blue);
                        }
                        if (promotions.type_text.toString().length() > 2) {
                            ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        } else {
                            ivPromotionsTypeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        }
                        tvpromotionsType.setText(promotions.name);
                        tvPromotionsTitle.setText(promotions.title);

                        promotionsBox.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Plain text takes priority over the path; with both blank,
                                // tapping does nothing.
                                if (!FormatUtils.isBlank(promotions.plain_text)) {
                                    promotionPopup.show(ProductDetailActivityNew.this.getWindow().getDecorView(), promotions);
                                } else if (!FormatUtils.isBlank(promotions.path)) {
                                    Intent intent = new Intent(ProductDetailActivityNew.this, WebViewActivity.class);
                                    intent.putExtra("code", ApiConfig.shopRootUrl + promotions.path);
                                    intent.putExtra("title", promotions.title);
                                    startActivity(intent);
                                }
                            }
                        });

                        llPromotionsBox.addView(promotionsBox);

                    }
                }
            }

            // The separator line shows only when at least one promotion row was added.
            if (llPromotionsBox.getChildCount() > 0) {
                distriLine.setVisibility(View.VISIBLE);
            } else {
                distriLine.setVisibility(View.GONE);
            }

        } else {
            distriLine.setVisibility(View.GONE);

        }
    }

    /**
     * Number of banner images, the modulus for autoScrollBanner; while it is 0 rotation does
     * nothing.
     */
    private int imageCount;

    /**
     * Sets the banner images, links the indicator and schedules the first rotation 4000 ms later.
     * loadData removes message 999 before each reload, so each load leaves only one rotation chain
     * running.
     */
    @SuppressLint("HandlerLeak")
    private void bindBanner() {
        if (product.images != null && adPager != null) {
            imageCount = product.images.size();
            ImagePagerAdapter adapter = new ImagePagerAdapter(
                    product.images, this);
            adPager.setAdapter(adapter);

            adIndicator.setViewPager(adPager);

            pollHandler.sendEmptyMessageDelayed(999, 4000);

        }

    }

    /**
     * Service mode is on when the Intent flag says so or the loaded product has a positive
     * life_id. Before the product loads only the flag counts; a product with life_id 7 turns it on
     * even when the flag is false.
     */
    private boolean isServiceMode() {
        return isService || (product != null && product.life_id > 0);
    }

    /**
     * Shows the loading view and requests the product, by id when isWeb is true and by code
     * otherwise; productListener handles either answer.
     */
    @Override
    protected void loadData() {
        super.loadData();
        loadingView.show();
        //重新加载，因此删除自动轮播消息
        pollHandler.removeMessages(999);
        if (isWeb) {
            requestQueue.add(ApiRequestFactory.newProductByIdRequest(
                    productListener, getToken(), productCode, errorListener));
        } else {
            requestQueue.add(ApiRequestFactory.newProductByCodeRequest(
                    productListener, getToken(), productCode, errorListener));
        }

    }

    /**
     * Rotation timer: each message 999 moves the banner one page and schedules the next one 4000
     * ms later. loadData and onStop remove the message, and onResume does not schedule it again,
     * so after onStop rotation restarts only when bindBanner runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    autoScrollBanner();
                    pollHandler.sendEmptyMessageDelayed(
                            999, 4000);
                    break;
            }

        }
    };

    /**
     * Opens a URL in WebViewActivity with isGreen set to false.
     */
    protected void openWebPage(String url) {
        Intent intent = new Intent(ProductDetailActivityNew.this, WebViewActivity.class);
        intent.putExtra("code", url);
        intent.putExtra("isGreen", false);
        startActivity(intent);
    }

    /**
     * Moves the banner to the next page and wraps to the first: with 3 images, page 2 goes to (2 +
     * 1) % 3 = 0. It returns early when adPager is null (onDestroy clears it), hidden, or has no
     * images.
     */
    public void autoScrollBanner() {
        if (adPager == null || adPager.getVisibility() == View.GONE
                || imageCount == 0) {
            return;
        }

        int current = adPager.getCurrentItem();
        int next = (current + 1) % imageCount;
        adPager.setCurrentItem(next, true);
    }

    /**
     * Only a successful login started with request code 1 is handled, and only the add-to-cart
     * path resumes by opening the buy dialog; after a one-tap login the user taps the button
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == 1) {
            if (!oneBuyPending) {
                showBuyDialog();
            }
        }
    }

    /**
     * Closes any of the three dialogs that is showing before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
        if (quickPrepareDialog != null && quickPrepareDialog.isShowing()) {
            quickPrepareDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onBackPressed();
    }

    /**
     * A missing "code" extra shows the empty view and skips initViews, so no views are wired, no
     * receiver is registered and no request is sent.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentLayout(R.layout.refresh_white_back_new_product, true);
        // This value is later replaced by the code the server returns in productListener.
        productCode = getIntent().getStringExtra("code");
        if (productCode == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing adPager makes any rotation message still queued return early in
        // autoScrollBanner.
        adPager = null;
        // Only a receiver registered by initViews is unregistered, and clearing the field keeps it
        // from being unregistered twice.
        if (addShoppingReceiver != null) {
            this.unregisterReceiver(addShoppingReceiver);
            addShoppingReceiver = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops banner rotation while the page is not visible.
        pollHandler.removeMessages(999);
    }


}
