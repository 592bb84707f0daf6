/*
 * Builds a domestic-services home screen from one server response. loadData queues a request, and
 * its listener parses the body into mainJson and calls bindData. bindData fills the banner pager,
 * notification strip, paged entry-icon grid, special-offer images, recommendation list and
 * floating tip image, and may show a full-screen ad dialog. The view tree is inflated once and
 * kept, so each pull-to-refresh rebinds the same widgets. A Handler message with what 999 re-posts
 * itself every 4000 ms to advance the banner pager, and it is removed in onDestroy.
 */
package com.brabera.zaishengzhan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.CategoryActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.ServiceCarActivity;
import com.brabera.zaishengzhan.activity.ServiceOrderListActivity;
import com.brabera.zaishengzhan.adapter.BannerAdapter;
import com.brabera.zaishengzhan.adapter.PageViewsAdapter;
import com.brabera.zaishengzhan.adapter.ServiceRecommendAdapter;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.ServiceMainJson;
import com.brabera.zaishengzhan.data.json.ServiceRecommendProducts;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.AdDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Serves as its own click listener for the notification strip and its hide button. It is also the
 * refresh listener of the drag-refresh scroll view, so a pull gesture ends in onRefresh and a new
 * request.
 */
public class MainServicesFragment extends BaseFragment implements OnClickListener,
        DragRefreshScrollView.RefreshListener {
    /**
     * Kept across onCreateView calls; the null check there stops a second inflation and a second
     * initial request when the fragment's view is recreated.
     */
    private View rootView;
    /**
     * The most recent parsed response. Click handlers attached in the bind methods read this field
     * when tapped, not when attached, so they act on the newest response.
     */
    private ServiceMainJson mainJson;

    /**
     * Holds pages of up to eight entry icons, two rows of four, built in bindEntryIcons.
     */
    private CustomViewPager entryPager;

    private CustomViewPager bannerPager;

    private CirclePageIndicator entryIndicator;
    // 广告图片集合
    private ArrayList<View> bannerViews;
    private CirclePageIndicator bannerIndicator;

    private LinearLayout notificationLayout;
    private TextView notificationText;
    private ImageButton hideNotificationButton;

    private ImageView topOfferImage;
    private ImageView bottomOfferImage;
    private ImageView rightOfferImage;

    private CustomListView4ScrollView recommendList;
    private ServiceRecommendAdapter recommendAdapter;
    private ImageView suspensionImage;
    // 广告条数量
    private int bannerCount;
    /**
     * Flattened rows for recommendList. Headers and products are mixed in one list. It is created
     * once and cleared in place on later refreshes, so recommendAdapter always keeps the same list
     * instance.
     */
    public ArrayList<ServiceRecommendProducts> recommendProducts;

    // 响应类
    private Response.Listener<String> requestListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Both the pull indicator and the loading dialog are closed before any check, so every
            // outcome, including blank and failed bodies, leaves the screen usable.
            refreshScrollView.finishRefresh();
            loadingDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                // A blank body counts as a network failure: the fail view and a toast are shown,
                // and no bind method runs, so the widgets keep their earlier content.
                loadingFailView.show();
                ToastUtils.showToastById(context, R.string.net_error);

            } else {
                loadingFailView.hide();
                loadingDialog.dismissDialog();
                if (FormatUtils.isBlank(response)) {
                    ToastUtils.showToastById(context, R.string.net_error);

                } else {
                    if (FormatUtils.isBlank(response)) {
                        ToastUtils.showToastById(context, R.string.net_error);
                        return;
                    }
                    // The parsed object replaces mainJson before its success flag is checked.
                    mainJson = JsonParser.parseAs(response, ServiceMainJson.class);
                    if (mainJson != null) {
                        if (mainJson.success) {
                            bindData();
                        } else {
                            // errorCode 401 sends the user through AppNavigator.relogin; any other
                            // failure shows the server's msg text as a toast.
                            if (mainJson.errorCode == 401) {
                                AppNavigator.relogin(context);
                            } else {
                                ToastUtils.showToast(context, mainJson.msg);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles only what 999. Each handling moves the banner one page and schedules the next, which
     * forms a loop. bindBanners restarts the loop and onDestroy stops it.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:// 自动滚动
                    advanceBanner();
                    // Rescheduling after each advance gives a fixed 4-second period. With 3
                    // banners the pager shows pages 0, 1, 2, 0 and so on, each for about 4
                    // seconds.
                    messageHandler.sendEmptyMessageDelayed(999, 4000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Makes a full-width, clickable banner image 225 scaled units tall that opens its banner
     * through AppNavigator.openBanner. The image can come from two sources: the bitmap that
     * ImageUtils.loadImage returns at once, or one delivered later to the handler as msg.obj.
     */
    private ImageView createBannerView(final Banner banner) {
        final ImageView view = new ImageView(context);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils
                .scaleWidth(225)));
        view.setClickable(true);
        view.setScaleType(ScaleType.FIT_XY);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigator.openBanner(context, banner);
            }
        });
        String url = ApiConfig.resolveImageUrl(banner.getImage(), true);
        // The placeholder is set first, so the view shows something while the bitmap is pending or
        // if none arrives.
        view.setImageResource(R.drawable.default_img_main_recycling);
        // A non-null return is used right away below. Otherwise the handler receives the bitmap
        // later. Both paths end in setImageBitmap on the same view.
        Bitmap openAdBitmap = ImageUtils.loadImage(getActivity(), "banner_url", url, new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages without a bitmap are ignored, so the placeholder or earlier image
                // stays.
                if (msg != null && msg.obj != null) {
                    view.setImageBitmap((Bitmap) msg.obj);
                }
            }
        });
        if (openAdBitmap != null) {
            view.setImageBitmap(openAdBitmap);
        }

        return view;
    }

    /**
     * Adds one entry cell to a row. The cell is a quarter of the screen width, so four cells fill
     * a row. It has an 86 by 86 scaled icon and an optional title.
     */
    private void addEntryView(String url, LinearLayout layout, final Banner banner) {
        LinearLayout entryLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.textview_top_img, null);
        entryLayout.setLayoutParams(new LayoutParams(DeviceUtils.getScreenWidth() / 4,
                LayoutParams.WRAP_CONTENT));

        entryLayout.setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView) entryLayout.findViewById(R.id.ivTopImage);

        TextView tvTitle = (TextView) entryLayout.findViewById(R.id.tvTitle);

        // A blank title is removed with GONE, not left empty, so no blank text line sits under the
        // icon.
        if (!FormatUtils.isBlank(banner.getTitle())) {
            tvTitle.setText(banner.getTitle());
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        imageView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils
                .scaleWidth(86), DeviceUtils.scaleWidth(86)));

        imageView.setScaleType(ScaleType.FIT_XY);

        ImageLoader.getInstance().displayImage(url, imageView,
                ImageOptions.getInstance().subsOptions);

        entryLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logDebug("MainServicesFragmentNew", "aLayout.setOnClickListener");
                Intent intent = null;
                // version_type 1 opens CategoryActivity; any other value opens ServiceCarActivity
                // with is_edit false. Both intents get the same type, lifeId and is_service
                // extras, and code and title are added only when they are not blank.
                if (banner.getVersion_type() == 1) {
                    intent = new Intent(context, CategoryActivity.class);
                } else {
                    intent = new Intent(context, ServiceCarActivity.class);
                    intent.putExtra("is_edit", false);
                }
                // item_type is passed as a String, so the receiving screen has to read the type
                // extra as a string.
                intent.putExtra("type", String.valueOf(banner.getItem_type()));
                intent.putExtra("lifeId", banner.getItem_param());
                if (!TextUtils.isEmpty(banner.getCode())) {
                    intent.putExtra("code", banner.getCode());
                }
                intent.putExtra("is_service", true);
                if (!FormatUtils.isBlank(banner.getTitle())) {
                    intent.putExtra("title", banner.getTitle());
                }
                startActivity(intent);
            }
        });
        layout.addView(entryLayout);
    }

    /**
     * Runs once, right after rootView is inflated. The base initViews(rootView) is called before
     * titleBar is touched here.
     */
    private void initViews() {
        initViews(rootView);

        titleBar.setCenterTitle(getString(R.string.main_domestic_services));
        // The left title is cleared and its listener does nothing, so the left side of the title
        // bar has no action.
        titleBar.setLeftTitle(null);

        titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
            }
        });

        titleBar.setRightImage(R.drawable.icon_service_orders);
        titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {

            @Override
            public void onClick() {
                Intent intent = null;
                // Orders need a login. Without one the right icon opens the login screen, and with
                // one it opens the service order list.
                if (!isLoggedIn()) {
                    intent = new Intent(getActivity(), LoginAcitivty.class);
                } else {
                    intent = new Intent(getActivity(), ServiceOrderListActivity.class);
                }
                startActivity(intent);
            }
        });
        // fragment_services_new is added as the inner content of the refresh scroll view. The
        // pager and image lookups that follow search rootView, so they come after this step.
        refreshScrollView = (DragRefreshScrollView) rootView.findViewById(R.id.outScrollView);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_services_new,
                null);
        refreshScrollView.addInnerView(view);
        refreshScrollView.finishRefresh();
        // Pulls on the scroll view now reach onRefresh, which reloads through loadData.
        refreshScrollView.setonRefreshListener(this);

        initPagers();
        suspensionImage = (ImageView) rootView.findViewById(R.id.ivSuspension);
        topOfferImage = (ImageView) rootView.findViewById(R.id.ivImageIcon1);
        bottomOfferImage = (ImageView) rootView.findViewById(R.id.ivImageIcon2);
        rightOfferImage = (ImageView) rootView.findViewById(R.id.ivImageIcon3);
        recommendList = (CustomListView4ScrollView) rootView
                .findViewById(R.id.clvServicePromotions);

        notificationLayout = (LinearLayout) rootView.findViewById(R.id.llNotification);
        notificationText = (TextView) rootView.findViewById(R.id.tvNotification);
        hideNotificationButton = (ImageButton) rootView
                .findViewById(R.id.btnHideNotifi);
        // Both views go to the fragment's onClick switch, which tells them apart by id.
        notificationLayout.setOnClickListener(this);
        hideNotificationButton.setOnClickListener(this);
    }

    /**
     * Sizes the banner pager to full width and 224 scaled units tall, and the entry pager to full
     * width and 366. It also sets the dot colours of the two indicators. Adapters are attached
     * later in the bind methods.
     */
    private void initPagers() {
        bannerPager = (CustomViewPager) rootView.findViewById(R.id.mainpageAdPager);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(224));
        bannerPager.setLayoutParams(params);

        bannerIndicator = (CirclePageIndicator) rootView
                .findViewById(R.id.mainpageAdIndicator);
        bannerIndicator.setPageColor(getResources().getColor(R.color.banner_point));
        bannerIndicator.setFillColor(getResources().getColor(R.color.banner_point_highlight));

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(366));
        entryPager = (CustomViewPager) rootView.findViewById(R.id.modelPager);
        entryPager.setLayoutParams(params2);

        entryIndicator = (CirclePageIndicator) rootView.findViewById(R.id.modelIndicator);
        entryIndicator.setPageColor(getResources().getColor(R.color.banner_point2));
        entryIndicator.setFillColor(getResources().getColor(R.color.banner_point_highlight2));

    }

    /**
     * Binds every section from mainJson.obj. The ad dialog comes last, so it opens over a screen
     * that is already filled.
     */
    private void bindData() {
        bindBanners();
        bindNotification();
        bindEntryIcons();
        bindSpecialOffers();
        bindRecommends();
        bindTips();
        showGiantScreenAds();

    }

    private void showGiantScreenAds() {
        // The dialog opens only when there are ads, no ad is already showing app-wide, and the
        // activity is not finishing. Showing a dialog on a finishing activity can fail to attach
        // its window.
        if (!FormatUtils.isListEmpty(mainJson.obj.giant_screen_ads) && !ZaishenghuoApplication.isAdShowing() && !getActivity().isFinishing()) {
            AdDialog adDialog = new AdDialog(getActivity(), Gravity.NO_GRAVITY);
            adDialog.setBanners(mainJson.obj.giant_screen_ads, requestQueue);
            adDialog.show();
        }
    }

    private void bindTips() {
        // The floating tip image is shown only when tips exists. Its URL is passed as received,
        // while the other images here go through ApiConfig.resolveImageUrl.
        if (mainJson.obj.tips != null) {
            suspensionImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mainJson.obj.tips.getImage(),
                    suspensionImage);
            suspensionImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppNavigator.openBanner(context,
                            mainJson.obj.tips);
                }
            });

        } else {
            suspensionImage.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the notification strip shows, using the stored notif_id and the newNotif
     * flag. A new or first event is shown and its id is stored. If the user hid event A, newNotif
     * is true, so a refresh that brings A again keeps it hidden. When event B arrives, the stored
     * id changes, newNotif is reset to false and the strip shows again.
     */
    private void bindNotification() {
        String id = AppPreferences.getInstance(context).getString("notif_id");
        if (mainJson.obj.event != null && FormatUtils.isBlank(id)) {
            notificationLayout.setVisibility(View.VISIBLE);
            AppPreferences.getInstance(context).putString("notif_id",
                    mainJson.obj.event.getId());
        } else if (mainJson.obj.event != null && id.equals(mainJson.obj.event.getId())
                && AppPreferences.getInstance(context).getBoolean("newNotif", false)) {
            notificationLayout.setVisibility(View.GONE);

        } else if (mainJson.obj.event != null) {
            AppPreferences.getInstance(context).putString("notif_id",
                    mainJson.obj.event.getId());
            AppPreferences.getInstance(context).putBoolean("newNotif", false);
            notificationLayout.setVisibility(View.VISIBLE);
        }
        // This last check wins over the branches above. With no event, or an event with a blank
        // title, the strip is hidden even if it was just made visible.
        if (mainJson.obj.event != null && !FormatUtils.isBlank(mainJson.obj.event.getTitle())) {
            notificationText.setText(mainJson.obj.event.getTitle());
        } else {
            notificationLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the top, bottom and right offer slots one at a time. A slot missing from the response
     * keeps the image and listener it had before. Top and bottom use marketRecommend2Options and
     * right uses marketRecommend1Options, and all three open through openBannerService.
     */
    private void bindSpecialOffers() {
        if (mainJson.obj.special_offers != null) {
            if (mainJson.obj.special_offers.top != null) {
                ImageLoader.getInstance().displayImage(
                        ApiConfig.resolveImageUrl(
                                mainJson.obj.special_offers.top.getImage(), true),
                        topOfferImage,
                        ImageOptions.getInstance().marketRecommend2Options);
                topOfferImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppNavigator.openBannerService(context,
                                mainJson.obj.special_offers.top);
                    }
                });
            }

            if (mainJson.obj.special_offers.bottom != null) {
                ImageLoader.getInstance().displayImage(
                        ApiConfig.resolveImageUrl(
                                mainJson.obj.special_offers.bottom.getImage(), true),
                        bottomOfferImage,
                        ImageOptions.getInstance().marketRecommend2Options);
                bottomOfferImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppNavigator.openBannerService(context,
                                mainJson.obj.special_offers.bottom);
                    }
                });
            }
            if (mainJson.obj.special_offers.right != null) {
                ImageLoader.getInstance().displayImage(
                        ApiConfig.resolveImageUrl(
                                mainJson.obj.special_offers.right.getImage(), true),
                        rightOfferImage,
                        ImageOptions.getInstance().marketRecommend1Options);
                rightOfferImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppNavigator.openBannerService(context,
                                mainJson.obj.special_offers.right);
                    }
                });
            }

        }
    }

    /**
     * Binds only a non-empty banner list; an empty list leaves the old pager and timer as they
     * were. The indicator is hidden for a single banner, since there is nothing to switch to. The
     * adapter is built from the banner list itself together with the shared request queue.
     */
    @SuppressLint("HandlerLeak")
    private void bindBanners() {
        if (!FormatUtils.isListEmpty(mainJson.obj.banners)) {

            bannerViews = new ArrayList<View>();

            bannerCount = mainJson.obj.banners.size();
            if (mainJson.obj.banners.size() <= 1) {
                bannerIndicator.setVisibility(View.GONE);

            } else {
                bannerIndicator.setVisibility(View.VISIBLE);
            }
            for (Banner banner : mainJson.obj.banners) {
                ImageView bannerView = createBannerView(banner);
                bannerViews.add(bannerView);
            }

            BannerAdapter bannerAdapter = new BannerAdapter(mainJson.obj.banners,
                    context, requestQueue);
            bannerAdapter.setOrderMode(false);
            bannerPager.setAdapter(bannerAdapter);
            bannerIndicator.setViewPager(bannerPager);

            // Clearing any pending 999 before posting keeps exactly one timer loop. Without this,
            // each refresh would start another loop and the banners would move faster each time.
            messageHandler.removeMessages(999);
            messageHandler.sendEmptyMessageDelayed(999, 4000);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the indicator to the bottom-right corner over the banner.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bannerIndicator.setLayoutParams(params);
        }
    }

    /**
     * Lays the icons out in pages of two rows of four; icon k goes to page k/8, row (k%8)/4,
     * column k%4. For example, 10 icons give rowCount ceil(10/4)=3 and pageCount ceil(3/2)=2. Page
     * 0 holds icons 0 to 7, and page 1 holds 8 and 9 in its first row and has an empty second row.
     */
    private void bindEntryIcons() {
        if (!FormatUtils.isListEmpty(mainJson.obj.entry_icons)) {

            int size = 0;
            // 入口页视图集合
            ArrayList<View> entryViews = new ArrayList<View>();

            int rowCount = (int) Math.ceil(mainJson.obj.entry_icons.size() / 4f);

            // rowCount is 0 only when the list is empty, which the check above already excludes,
            // so size is the row count here.
            size = (rowCount == 0) ? mainJson.obj.entry_icons.size() : rowCount;

            // One page fits eight icons, so the indicator appears only when a second page exists.
            if (mainJson.obj.entry_icons.size() <= 8) {
                entryIndicator.setVisibility(View.GONE);
            } else {
                entryIndicator.setVisibility(View.VISIBLE);
            }

            int pageCount = (int) Math.ceil(size / 2f);

            for (int i = 0; i < pageCount; i++) {
                LinearLayout pageLayout = new LinearLayout(context);
                pageLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                pageLayout.setOrientation(LinearLayout.VERTICAL);

                for (int j = 0; j < 2; j++) {
                    LinearLayout rowLayout = new LinearLayout(context);
                    // Height 0 with weight 1 gives each of the two rows half of the page height.
                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 0, 1f));
                    rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                    for (int w = 0; w < 4; w++) {

                        // The bounds check stops on the last, partly filled page. A null entry
                        // adds no cell, so later icons in that row move left.
                        if ((i * 8 + (j * 4 + w)) < mainJson.obj.entry_icons.size()) {
                            if (mainJson.obj.entry_icons.get(i * 8 + (j * 4 + w)) != null) {
                                // When image is blank, url_key is used as the icon source instead.
                                String imgUrl = FormatUtils
                                        .isBlank(mainJson.obj.entry_icons.get(
                                                i * 8 + (j * 4 + w)).getImage()) ? mainJson.obj.entry_icons
                                        .get(i * 8 + (j * 4 + w)).getUrl_key()
                                        : mainJson.obj.entry_icons.get(i * 8
                                                + (j * 4 + w)).getImage();
                                addEntryView(
                                        ApiConfig.resolveImageUrl(imgUrl, true),
                                        rowLayout, mainJson.obj.entry_icons.get(i * 8
                                                + (j * 4 + w)));
                            }
                        }

                    }

                    pageLayout.addView(rowLayout);
                }
                entryViews.add(pageLayout);
            }

            // A new adapter is built on every refresh, so the new pages replace the previous ones.
            PageViewsAdapter adapter = new PageViewsAdapter(entryViews);
            entryPager.setAdapter(adapter);
            entryIndicator.setViewPager(entryPager);
        }
    }

    /**
     * Turns the nested recommends into one flat list. Each recommend adds a header row copied
     * field by field, followed by its recommend_products. For example, two recommends with 3 and 0
     * products give 5 rows: header, 3 products, header. An empty response list leaves the current
     * rows untouched.
     */
    private void bindRecommends() {
        if (!FormatUtils.isListEmpty(mainJson.obj.recommends)) {
            // On the first bind the list, adapter and footer button are created once. Later binds
            // only clear and refill the list.
            if (recommendProducts == null) {
                recommendProducts = new ArrayList<ServiceRecommendProducts>();
                recommendAdapter = new ServiceRecommendAdapter(getActivity(),
                        recommendProducts);
                recommendList.setAdapter(recommendAdapter);
                TextView tvBtn = (TextView) LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_main_market_bottom_btn, null);
                tvBtn.setText(getString(R.string.no_service_model));
                recommendList.addFooterView(tvBtn);
            } else {
                recommendProducts.clear();
            }
            if (!FormatUtils.isListEmpty(mainJson.obj.recommends))
                for (int i = 0; i < mainJson.obj.recommends.size(); i++) {
                    ServiceRecommendProducts item = new ServiceRecommendProducts();
                    com.brabera.zaishengzhan.data.json.ServiceMainJson.ServiceRecommend recommend = mainJson.obj.recommends
                            .get(i);
                    item.image = recommend.getImage();
                    item.item_param = recommend.getItem_param();
                    item.item_type = recommend.getItem_type();
                    item.link_color = recommend.getLink_color();
                    item.link_name = recommend.getLink_name();
                    item.title = recommend.getTitle();
                    item.title_color = recommend.getTitle_color();
                    item.version_type = recommend.getVersion_type();
                    recommendProducts.add(item);
                    if (recommend.recommend_products != null
                            && !recommend.recommend_products.isEmpty()) {
                        recommendProducts.addAll(recommend.recommend_products);
                    }
                }
            // Tells the adapter that the shared list was refilled, so the list redraws with the
            // new rows.
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the loading dialog and queues the index request with the user token. Success goes to
     * requestListener; failures go to the errorListener passed with it.
     */
    @Override
    protected void loadData() {
        DebugLog.logDebug("MainServicesFragmentNew", "requestData");
        refreshScrollView.finishRefresh();
        loadingDialog.show(context);
        requestQueue.add(RecycleRequests.getLifeIndex(requestListener, getToken(), errorListener));
    }

    /**
     * Does nothing here; this screen is filled only from a network response.
     */
    @Override
    protected void showCache(boolean success) {
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Moves the banner pager one page forward and wraps at the end. With bannerCount 3 and page 2
     * showing, (2+1)%3 gives 0, so it scrolls back to the first banner with animation. The early
     * returns skip a missing or hidden pager, and a zero count, which would otherwise divide by
     * zero in the modulo.
     */
    public void advanceBanner() {
        if (bannerPager == null)
            return;
        if (bannerPager.getVisibility() == View.GONE || bannerCount == 0)
            return;
        int currentPageIndex = (bannerPager.getCurrentItem() + 1) % bannerCount;
        bannerPager.setCurrentItem(currentPageIndex, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llNotification:
                Banner banner = new Banner();
                // Opens the current event from mainJson through openBannerService.
                AppNavigator.openBannerService(getActivity(),
                        mainJson.obj.event);

                break;
            case R.id.btnHideNotifi:
                // Setting newNotif to true makes bindNotification keep the strip hidden for the
                // same event id on later refreshes.
                AppPreferences.getInstance(context).putBoolean("newNotif", true);
                notificationLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, sets up the views and starts the first load; later calls
        // reuse the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.refresh_white, null);
            initViews();
            onRefresh();
        }
        // A reused rootView can still be attached to an earlier container. Adding a view that
        // already has a parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page timing; onPageEnd here pairs with onPageStart in onResume under the same
        // page name.
        MobclickAgent.onPageEnd("MainMeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainMeFragment");
    }

    @Override
    public void onDestroy() {
        // Stops the banner loop so no more 999 messages reach the pager after the fragment is
        // destroyed.
        messageHandler.removeMessages(999);
        super.onDestroy();
    }
}
