/*
 * Shows the account page: profile, balances, order counts, service rows, a banner and recommended
 * products, and routes taps on those rows to other screens. Each load chains two requests: the
 * profile request, whose listener saves and renders the profile, then always the recommendation
 * request, whose listener stops the refresh spinner, dismisses the loading dialog and fills the
 * banner and list. Rendering inflates one of four layouts by platform level and cycle status,
 * binds the views, then enables or greys rows from the numeric status. Taps needing login wait in
 * pendingIntent until a profile loads after login, and needRefresh decides whether onResume
 * reloads.
 */
package com.brabera.zaishengzhan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.AccountBalanceActivity;
import com.brabera.zaishengzhan.activity.CaptureActivity;
import com.brabera.zaishengzhan.activity.CouponsListActivity;
import com.brabera.zaishengzhan.activity.FeedbackActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.MessageCenterActivity;
import com.brabera.zaishengzhan.activity.OrderListActivity;
import com.brabera.zaishengzhan.activity.PauseServiceActivity;
import com.brabera.zaishengzhan.activity.RecoveryHistoryActivity;
import com.brabera.zaishengzhan.activity.RedPacketsActivity;
import com.brabera.zaishengzhan.activity.RegistAddressActivity;
import com.brabera.zaishengzhan.activity.RegistRecoveryTimeActivity;
import com.brabera.zaishengzhan.activity.ServiceOrderListActivity;
import com.brabera.zaishengzhan.activity.SettingActivity;
import com.brabera.zaishengzhan.activity.ShareActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.activity.UserInfoActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.BannerAdapter;
import com.brabera.zaishengzhan.adapter.ShoppingCartRecommendAdapter;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.MeRecommendJson;
import com.brabera.zaishengzhan.data.json.ShoppingCarProduct;
import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.dialog.AdDialog;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.CycleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Receives pull-down refresh callbacks through onRefresh once bindViews registers it on the scroll
 * view; profile, recommendation and view state live in the fields below and are rebuilt on every
 * successful, attached profile response.
 */
public class MeFragment extends BaseFragment implements DragRefreshScrollView.RefreshListener {

    /**
     * Starts true so the first onResume that finds the user logged in loads the profile. The user
     * info, address and service time taps and both routes to the login screen set it again;
     * onResume clears it right after calling loadData.
     */
    private boolean needRefresh = true;

    /**
     * These row, icon and text fields stay null until the first bindViews call, which happens only
     * inside renderUserInfo after a successful profile; touching them before that throws a
     * NullPointerException.
     */
    private LinearLayout recoveryHistoryLayout,shoppingHelpLayout,suggestionsLayout,shareLayout,greenBeansLayout,balanceStatusLayout,couponsLayout,redStatusLayout;
    private RelativeLayout userInfoLayout,addressLayout,serviceTimeLayout,messageCenterLayout,orderManagementLayout,serviceOrderLayout ;
    private ImageButton scanButton,settingButton;
    private ImageView serviceOrderIcon ,orderIcon,recoveryHistoryIcon,shoppingHelpIcon, shareIcon,addressIcon,serviceTimeIcon,suggestionsIcon,userIconView,vipView,messageIcon,messagePointView ,recyclingDataView;
    private TextView suggestionsText, balanceStatusText,redStatusText,balanceCountText,redStatusCountText,couponsCountText, orderManagementText, recoveryHistoryText, addressText, serviceTimeText, usernameText, couponsText, greenBeansText, greenBeansCountText,shoppingHelpText, shareText,serviceOrderText, serviceOrderCountText,orderCountText;
    /**
     * Inflated once and reused across view recreation; onCreateView detaches it from any previous
     * parent before returning it.
     */
    private View rootView;
    /**
     * Latest parsed profile; it is assigned from every non-blank profile response before its
     * success flag is checked, and is read by the click handlers, rendering and onResume.
     */
    private UserInfo userInfo;
    /**
     * Latest parsed recommendation response; refreshAds, refreshRecommendList and
     * toggleRecommendIcon read its obj and are called only after recommendData.success is true.
     */
    private MeRecommendJson recommendData;
    /**
     * Target screen for a tap that needs login. Each new tap overwrites any target still waiting,
     * so only the most recent tap is opened after login.
     */
    private Intent pendingIntent;

    /** ScrollView Header banner */
    private CustomViewPager adPager;

    /** Header banner data */
    private ArrayList<View> adViews;

    /** Header banner indicator */
    private CirclePageIndicator adIndicator;

    private CustomListView4ScrollView recommendList;
    private ShoppingCartRecommendAdapter recommendAdapter;
    /**
     * The same list instance is handed to recommendAdapter in initAdViews, so refreshRecommendList
     * edits it in place and then notifies the adapter.
     */
    private ArrayList<ShoppingCarProduct> recommendProducts;

    /**
     * Notice bar found on rootView in bindViews and shown or hidden by showNotification from the
     * profile's envRedPackNote.
     */
    private LinearLayout notificationLayout;
    private TextView notificationText;
    private ImageButton hideNotificationButton;

    /**
     * Handles the profile request queued by loadData. A blank body shows a network error; a parsed
     * failure with errorCode 401 logs out, shows the server message and opens login with
     * needRefresh set so the profile reloads on return; a success is saved to UserPrefs and
     * rendered only while the fragment is attached. Other failure codes and a null parse show
     * nothing.
     */
    private Response.Listener<String> userInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String userInfoJson) {

            if (FormatUtils.isBlank(userInfoJson)) {
                ToastUtils.showToastById(context, R.string.net_error);
            } else {
                userInfo = JsonParser.parseUserInfo(userInfoJson);
                if (userInfo != null) {
                    if (!userInfo.success) {
                        // A failed profile call never launches an intent left waiting by a tap;
                        // it stays pending until a later successful profile response.
                        {
                            if (userInfo.errorCode == 401) {
                                ZaishenghuoApplication.instance.logout();
                                ToastUtils.showToast(context, userInfo.msg);
                                Intent intent = new Intent(context, LoginAcitivty.class);
                                needRefresh = true;
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Saved before the isAdded check, so the stored profile is updated even
                        // when the fragment is detached and nothing is drawn.
                        UserPrefs.getInstance(context).setUserInfo(userInfo);

                        if (isAdded()) {
                            renderUserInfo();
                            // A tap that waited for login is completed once the profile loads.
                            if (pendingIntent != null) {
                                startActivity(pendingIntent);
                                pendingIntent = null;
                            }
                        }
                    }
                }
            }

            // Runs for every response, blank, failed and detached ones included, because
            // recommendListener is where this class dismisses the loading dialog shown by loadData
            // and stops the refresh spinner.
            requestQueue.add(ApiRequests.getMineActivity(recommendListener, getToken(), errorListener));
        }
    };

    /**
     * Handles the recommendation request chained from userInfoListener; it fills the banner, the
     * product list and the recommend icon from the parsed obj.
     */
    private Response.Listener<String> recommendListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String sResult) {
            if (refreshScrollView != null) { // not yet bound while no profile has loaded
                refreshScrollView.finishRefresh();
            }
            // The spinner and the loading dialog are closed before the body is examined, so both
            // close even for a blank or failed response.
            loadingDialog.dismissDialog();
            if (FormatUtils.isBlank(sResult)) {
                ToastUtils.showToastById(context, R.string.net_error);
            } else {
                recommendData = JsonParser.parseAs(sResult, MeRecommendJson.class);
                if (recommendData != null && recommendData.success) {
                    // Ads, the list and the recommend icon all read recommendData.obj; they run
                    // only for a successful parse and an attached fragment with its views bound.
                    if (isAdded() && refreshScrollView != null) {
                        // refreshAds runs before refreshRecommendList; both read the same obj, and
                        // the banner area's visibility in refreshAds also depends on whether
                        // products exist.
                        refreshAds();
                        refreshRecommendList();
                        toggleRecommendIcon();
                    }
                }
            }


        }
    };

    /**
     * Shared by every row and button wired in bindViews and dispatched by view id. Most rows set
     * pendingIntent and call navigateOrLogin. Rows guarded by checkServiceAvailable do nothing
     * beyond its dialog when no profile is held or the status is 0 or 5. The service order, share
     * and recycling data taps start their screens directly with no login check.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnHideNotifi:
                    // Records the dismissal under the newNotif key and hides the bar until
                    // showNotification runs again on the next render.
                    AppPreferences.getInstance(context).putBoolean("newNotif", true);
                    notificationLayout.setVisibility(View.GONE);
                    break;
                case R.id.llUserInfo: // 用户信息
                    // needRefresh is set so the profile reloads when this page resumes after the
                    // user info screen.
                    needRefresh = true;
                    pendingIntent = new Intent(context, UserInfoActivity.class);
                    navigateOrLogin();
                    break;
                case R.id.llCoupons: // 优惠券
                    pendingIntent = new Intent(context, CouponsListActivity.class);
                    navigateOrLogin();
                    break;
                case R.id.llServiceOrder: // 服务单

                    // Unlike the other guarded rows, the service order list opens at once with a
                    // fresh Intent; pendingIntent is left as it was.
                    if (checkServiceAvailable()) {
                        Intent intent = new Intent(context, ServiceOrderListActivity.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.llOrderManagement: // 订单管理

                    if (checkServiceAvailable()) {
                        pendingIntent = new Intent(context, OrderListActivity.class);
                        navigateOrLogin();
                    }
                    break;
                case R.id.llShoppingHelp: // 购物帮助
                    if (checkServiceAvailable()) {
                        pendingIntent = new Intent(context,WebViewActivity.class);
                        // The help page address carries the current access token and the quanpicha
                        // token as query parameters; it is built at tap time, so an intent
                        // launched later after login still holds the token read at the tap.
                        pendingIntent.putExtra("code", ApiConfig.resolveShopUrl("shop_help_android.html?") + "access_token=" + getToken() + "&quanpicha="+ApiConfig.getQuanpichaToken());
                        pendingIntent.putExtra("title", getString(R.string.shopping_help));
                       navigateOrLogin();
                    }
                    break;
                case R.id.llRecoveryHistory: // 回收历史
                    if(checkServiceAvailable()) {
                        pendingIntent = new Intent(context, RecoveryHistoryActivity.class);
                        navigateOrLogin();
                    }
                    break;
                case R.id.llShare: // 我的分享
                    if (checkServiceAvailable()) {
                        pendingIntent = new Intent(context, ShareActivity.class);
                        // Share also opens directly without the login check; pendingIntent is
                        // cleared so a later profile response does not open it again.
                        startActivity(pendingIntent);
                        pendingIntent = null;
                    }
                    break;
                case R.id.llServiecAddress: // 服务地址
                    if(checkServiceAvailable()) {
                        pendingIntent = new Intent(context, RegistAddressActivity.class);
                        // These reads are covered because checkServiceAvailable returns true only
                        // for a non-null userInfo; is_new_user is the inverse of isOlderUser.
                        pendingIntent.putExtra("has_time", userInfo.hasRecycleTime);
                        pendingIntent.putExtra("is_edit", true);
                        pendingIntent.putExtra("is_new_user", !userInfo.isOlderUser());
                        pendingIntent.putExtra("has_address", userInfo.hasAddress);
                        pendingIntent.putExtra("phone", userInfo.phone);

                        navigateOrLogin();
                        // Setting needRefresh after navigateOrLogin has started a screen is
                        // harmless, since the flag is read only in onResume, which runs later.
                        needRefresh = true;
                    }
                    break;
                case R.id.llSuggestions: // 意见反馈
                    if(checkServiceAvailable()) {
                        pendingIntent = new Intent(context, FeedbackActivity.class);
                        navigateOrLogin();
                    }
                    break;
                case R.id.iBtnScanningQR://二维码扫描
                    // Scanner, settings, red packets, balance and green beans skip
                    // checkServiceAvailable, so they open for any status, 0 and 5 included.
                    pendingIntent = new Intent(context,CaptureActivity.class);
                    navigateOrLogin();
                    break;
                case R.id.iBtnSetting://设置界面
                    pendingIntent = new Intent(context,SettingActivity.class);
                    navigateOrLogin();
                    break;
                case R.id.llRedStatus://红包页面
                    pendingIntent = new Intent(context,RedPacketsActivity.class);
                    navigateOrLogin();
                    break;
                case R.id.llBalanceStatus://账户余额页面
                    pendingIntent = new Intent(context,AccountBalanceActivity.class);
                    navigateOrLogin();
                    break;
                case R.id.llGreenBeans://绿豆
                    pendingIntent = new Intent(context, WebViewActivity.class);
                    // The green beans address is the shop root plus a fixed member path, resolved
                    // through ApiConfig; unlike shopping help it carries no token in the query,
                    // and isGreen is passed as an extra.
                    pendingIntent.putExtra("code",ApiConfig.resolveShopRootUrl(ApiConfig.shopRootUrl + "member/point/index.do?"));
                    pendingIntent.putExtra("title", getString(R.string.green_beans));
                    pendingIntent.putExtra("isGreen",true);
                    navigateOrLogin();
                    break;
                case R.id.rlServiecTime: // 服务时间
                    // Older users, and new users already on a cycle, go through
                    // checkServiceAvailable to goToServiceTime. Other new users first see a
                    // CycleDialog in its open-cycle mode; confirming it calls goToServiceTime
                    // without checkServiceAvailable, so on that path a status of 0 or 5 shows no
                    // dialog.
                    if (userInfo.isOlderUser()){ //老用户可以点击
                        if (checkServiceAvailable()){
                            goToServiceTime();
                        }
                    }else {
                        if(userInfo.isCycle()) {
                            if (checkServiceAvailable()) {
                                goToServiceTime();
                            }
                        }else {
                            final CycleDialog cycleDialog = new CycleDialog(getActivity());
                            cycleDialog.setOpenCycle(true);
                            cycleDialog.setListener(new CycleDialog.CycleConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    cycleDialog.dismiss();
                                    goToServiceTime();
                                }
                            });
                            cycleDialog.show();
                        }
                    }
                    break;
                case R.id.rlMessageCenter://消息中心
                    if (checkServiceAvailable()) {
                        pendingIntent = new Intent(context,MessageCenterActivity.class);
                        navigateOrLogin();
                    }
                    break;
                case R.id.ivRecyclingData://回收数据
                    // Opens the profile's userDataURL in the web view at once, with no login or
                    // status check and no title extra.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("code", userInfo.userDataURL);
                    startActivity(intent);
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated only once, with no parent, so layout params from a container are not applied;
        // later calls return the same tree with its bound views and loaded data.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.refresh_white_me, null);
            rootView.findViewById(R.id.titlebar).setVisibility(View.GONE);
        }
        // A View can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so the cached tree is detached from the container it was last
        // attached to.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }

        return rootView;
    }


    /**
     * Shows the recommend header icon when either ads or recommended products are non-empty and
     * hides it only when both are empty; recommendData.obj must be non-null.
     */
    private void toggleRecommendIcon() {


        if (!FormatUtils.isListEmpty(recommendData.obj.recommend_products) || !FormatUtils.isListEmpty(recommendData.obj.ads)){
            rootView.findViewById(R.id.ivRecommend).setVisibility(View.VISIBLE);

        }else{
            rootView.findViewById(R.id.ivRecommend).setVisibility(View.GONE);
        }

    }
    /**
     * Builds one full-width banner image, scaleWidth(225) high, that opens the banner through
     * AppNavigator on tap. It shows the default placeholder first, then applies a bitmap returned
     * at once by ImageUtils.loadImage or one delivered later to the Handler as msg.obj; a message
     * without a bitmap leaves the placeholder.
     */
    private ImageView createBannerView(final Banner banner) {
        final ImageView view = new ImageView(context);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(225)));
        view.setClickable(true);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openBanner(context, banner);
            }
        });

        String uri = ApiConfig.resolveImageUrl(banner.getImage(), true);

        view.setImageResource(R.drawable.default_img_main_recycling);
        // The Handler is created without a Looper argument, so it binds to the calling thread's
        // Looper; this runs from recommendListener, which Volley calls on the main thread, so
        // setImageBitmap happens on the UI thread.
        Bitmap thumbBitmap = ImageUtils.loadImage(getActivity(), "banner_url", uri, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null && msg.obj != null) {
                    view.setImageBitmap((Bitmap) msg.obj);
                }
            }
        });
        if (thumbBitmap != null) {
            view.setImageBitmap(thumbBitmap);
        }

        return view;
    }
    /**
     * 设置字颜色
     * @param view
     * @param color
     */
    private void setTextColorRes(TextView view, int color){
        // color is a color resource id, not a color value; it is resolved through getResources on
        // each call.
        view.setTextColor(getResources().getColor(color));
    }
    /**
     * 是否有权限访问服务
     * @param hasPermission
     */
    private void applyServiceState(boolean hasPermission) {
        // The true branch restores normal colours and icons and enables every row; for new users
        // it also draws the service time row black when on a cycle and grey otherwise, and for
        // older users leaves that row's colour and icon as they were.
        if(hasPermission) {
            rootView.findViewById(R.id.ivNoAddressIcon).setVisibility(View.GONE);
            setTextColorRes(serviceOrderText, R.color.black2);
            setTextColorRes(orderManagementText, R.color.black2);
            setTextColorRes(recoveryHistoryText, R.color.black2);
            setTextColorRes(shoppingHelpText, R.color.black2);
            setTextColorRes(shareText, R.color.black2);
            setTextColorRes(addressText, R.color.black2);
            setTextColorRes(suggestionsText, R.color.black2);

            serviceOrderIcon.setImageResource(R.drawable.icon_me_service_order_new);
            orderIcon.setImageResource(R.drawable.icon_me_product_order_new);
            recoveryHistoryIcon.setImageResource(R.drawable.icon_me_recovery_history_new);
            shoppingHelpIcon.setImageResource(R.drawable.icon_me_shopping_help);
            shareIcon.setImageResource(R.drawable.icon_me_share_new);
            addressIcon.setImageResource(R.drawable.icon_me_address_new);
            suggestionsIcon.setImageResource(R.drawable.icon_me_callback_new);

            // Badges are only shown here, never hidden or filled; renderUserInfo has already set
            // their text and visibility from the same counts.
            if (userInfo.serviceOrdersCount > 0) {
                serviceOrderCountText.setVisibility(View.VISIBLE);
            }
            if (userInfo.ordersCount > 0) {
                orderCountText.setVisibility(View.VISIBLE);
            }

            serviceOrderLayout.setEnabled(true);
            orderManagementLayout.setEnabled(true);
            recoveryHistoryLayout.setEnabled(true);
            shoppingHelpLayout.setEnabled(true);
            shareLayout.setEnabled(true);

            addressLayout.setEnabled(true);
            serviceTimeLayout.setEnabled(true);
            suggestionsLayout.setEnabled(true);
            messageCenterLayout.setEnabled(true);
            if(!userInfo.isOlderUser()){
                if(userInfo.isCycle()){
                    setTextColorRes(serviceTimeText, R.color.black2);
                    serviceTimeIcon.setImageResource(R.drawable.icon_me_time_new);
                }else{
                    setTextColorRes(serviceTimeText, R.color.text_grey);
                    serviceTimeIcon.setImageResource(R.drawable.icon_me_time_new_dis);
                 }
            }
        } else {
            // The false branch greys all text and icons, the service time row's included, and
            // hides both count badges.
            setTextColorRes(serviceOrderText, R.color.text_grey);
            setTextColorRes(orderManagementText, R.color.text_grey);
            setTextColorRes(recoveryHistoryText, R.color.text_grey);
            setTextColorRes(shoppingHelpText, R.color.text_grey);
            setTextColorRes(shareText, R.color.text_grey);
            setTextColorRes(addressText, R.color.text_grey);
            setTextColorRes(serviceTimeText, R.color.text_grey);
            setTextColorRes(suggestionsText, R.color.text_grey);

            serviceOrderCountText.setVisibility(View.GONE);
            orderCountText.setVisibility(View.GONE);

            serviceOrderIcon.setImageResource(R.drawable.icon_me_service_order_dis_new);
            orderIcon.setImageResource(R.drawable.icon_me_product_order_new_dis);
            recoveryHistoryIcon.setImageResource(R.drawable.icon_me_recovery_history_new_dis);
            shoppingHelpIcon.setImageResource(R.drawable.icon_me_shopping_help_dis);
            shareIcon.setImageResource(R.drawable.icon_me_share_new_dis);
            addressIcon.setImageResource(R.drawable.icon_me_address_new_dis);
            serviceTimeIcon.setImageResource(R.drawable.icon_me_time_new_dis);
            suggestionsIcon.setImageResource(R.drawable.icon_me_callback_new_dis);

            // Rows stay enabled for status 5 and 0 so a tap still reaches checkServiceAvailable,
            // which shows its dialog for those two values; any other status, such as 2 or 3,
            // disables them. status must be a numeric string here, or parseInt throws
            // NumberFormatException.
            if (Integer.parseInt(userInfo.status) != 5 && Integer.parseInt(userInfo.status) != 0) {
                serviceOrderLayout.setEnabled(false);
                orderManagementLayout.setEnabled(false);
                recoveryHistoryLayout.setEnabled(false);
                shoppingHelpLayout.setEnabled(false);
                shareLayout.setEnabled(false);
                addressLayout.setEnabled(false);
                serviceTimeLayout.setEnabled(false);
                suggestionsLayout.setEnabled(false);
            }else{
                serviceOrderLayout.setEnabled(true);
                orderManagementLayout.setEnabled(true);
                recoveryHistoryLayout.setEnabled(true);
                shoppingHelpLayout.setEnabled(true);
                shareLayout.setEnabled(true);

                addressLayout.setEnabled(true);
                serviceTimeLayout.setEnabled(true);
                suggestionsLayout.setEnabled(true);
            }
        }
    }

    /**
     * Adds the page content to the pull-to-refresh scroll view, then looks up and wires every row.
     * Below KitKat the me3 pair is used, otherwise the me2 pair; within each pair older or cycle
     * users get the full layout and other new users the unopen_cycle variant. Example: a new user
     * without a cycle on a KitKat or later device gets fragment_me2_unopen_cycle.
     */
    private void bindViews(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if(userInfo.isOlderUser() || userInfo.isCycle()) {
                refreshScrollView.addInnerView(LayoutInflater.from(context).inflate(R.layout.fragment_me3, null));
            }else {
                refreshScrollView.addInnerView(LayoutInflater.from(context).inflate(R.layout.fragment_me3_unopen_cycle, null));
            }
        } else {
            if(userInfo.isOlderUser() || userInfo.isCycle()) {
                refreshScrollView.addInnerView(LayoutInflater.from(context).inflate(R.layout.fragment_me2, null));
            }else {
                refreshScrollView.addInnerView(LayoutInflater.from(context).inflate(R.layout.fragment_me2_unopen_cycle, null));
            }
        }
        // Ends any refresh still in progress when the content is rebuilt and registers this
        // fragment so a pull calls onRefresh.
        refreshScrollView.finishRefresh();
        refreshScrollView.setonRefreshListener(this);

        // Lookups run after addInnerView because v is rootView and these ids live in the content
        // just added to the scroll view inside it.
        recyclingDataView =(ImageView) v.findViewById(R.id.ivRecyclingData);

        vipView = (ImageView) v.findViewById(R.id.ivVip);
        vipView.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.scaleWidth(38), DeviceUtils.scaleWidth(38)));
        messagePointView = (ImageView) v.findViewById(R.id.ivMessagePoint);
        userInfoLayout = (RelativeLayout) v.findViewById(R.id.llUserInfo);
        userIconView =  (ImageView) v.findViewById(R.id.ivUserIcon);
        // The avatar is a square one 5.4th of the screen width, cast to int: a screen width of
        // 1080 gives 200 on each side.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (DeviceUtils.getScreenWidth() / 5.4), (int) (DeviceUtils.getScreenWidth() / 5.4));
        userIconView.setLayoutParams(rlp);
        userIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        recoveryHistoryLayout = (LinearLayout) v.findViewById(R.id.llRecoveryHistory);
        addressLayout = (RelativeLayout) v.findViewById(R.id.llServiecAddress);
        serviceTimeLayout = (RelativeLayout) v.findViewById(R.id.rlServiecTime);
        messageCenterLayout = (RelativeLayout) v.findViewById(R.id.rlMessageCenter);
        scanButton = (ImageButton) v.findViewById(R.id.iBtnScanningQR);
        settingButton = (ImageButton) v.findViewById(R.id.iBtnSetting);
        suggestionsLayout = (LinearLayout) v.findViewById(R.id.llSuggestions);
        shareLayout = (LinearLayout) v.findViewById(R.id.llShare);
        couponsLayout = (LinearLayout) v.findViewById(R.id.llCoupons);
        shoppingHelpLayout = (LinearLayout) v.findViewById(R.id.llShoppingHelp);
        greenBeansLayout = (LinearLayout) v.findViewById(R.id.llGreenBeans);
        balanceStatusLayout = (LinearLayout) v.findViewById(R.id.llBalanceStatus);
        redStatusLayout = (LinearLayout) v.findViewById(R.id.llRedStatus);
        orderManagementLayout = (RelativeLayout) v.findViewById(R.id.llOrderManagement);
        serviceOrderLayout = (RelativeLayout) v.findViewById(R.id.llServiceOrder);
        serviceOrderIcon = (ImageView) v.findViewById(R.id.ivServiceOrders);
        orderIcon = (ImageView) v.findViewById(R.id.ivOrderManagement);
        recoveryHistoryIcon = (ImageView) v.findViewById(R.id.ivRecoveryHistory);
        shoppingHelpIcon = (ImageView) v.findViewById(R.id.ivShoppingHelp);
        shareIcon = (ImageView) v.findViewById(R.id.ivMyShare);
        addressIcon = (ImageView) v.findViewById(R.id.ivServiecAddress);
        serviceTimeIcon = (ImageView) v.findViewById(R.id.ivServiecTime);
        suggestionsIcon = (ImageView) v.findViewById(R.id.ivSuggestions);
        messageIcon = (ImageView) v.findViewById(R.id.ivMessageIcon);
        suggestionsText = (TextView) v.findViewById(R.id.tvSuggestions);
        balanceStatusText = (TextView) v.findViewById(R.id.tvBalanceStatus);
        redStatusText = (TextView) v.findViewById(R.id.tvRedStatus);
        balanceCountText = (TextView) v.findViewById(R.id.tvBalanceStatusCount);
        redStatusCountText = (TextView) v.findViewById(R.id.tvRedStatusCount);
        recoveryHistoryText = (TextView) v.findViewById(R.id.tvRecoveryHistory);
        addressText = (TextView) v.findViewById(R.id.tvServiecAddress);
        serviceTimeText = (TextView) v.findViewById(R.id.tvServiecTime);
        orderManagementText = (TextView) v.findViewById(R.id.tvOrderManagement);
        usernameText = (TextView) v.findViewById(R.id.tvUsername);
        couponsText = (TextView) v.findViewById(R.id.tvCoupons);
        couponsCountText = (TextView) v.findViewById(R.id.tvCouponsCount);
        greenBeansText = (TextView) v.findViewById(R.id.tvGreenBeans);
        greenBeansCountText = (TextView) v.findViewById(R.id.tvGreenBeansCount);
        shareText = (TextView) v.findViewById(R.id.tvMyShare);
        serviceOrderText = (TextView) v.findViewById(R.id.tvServiceOrder);
        serviceOrderCountText = (TextView) v.findViewById(R.id.tvServiceOrderCount);
        orderCountText = (TextView) v.findViewById(R.id.tvOrderCount);
        shoppingHelpText = (TextView) v.findViewById(R.id.tvShoppingHelp);
        notificationLayout = (LinearLayout) rootView.findViewById(R.id.llNotification);
        notificationText = (TextView) rootView.findViewById(R.id.tvNotification);
        hideNotificationButton = (ImageButton)rootView.findViewById(R.id.btnHideNotifi);

        // Each bindViews call inflates new views, so listeners are attached again every time;
        // clickListener is the one shared instance.
        greenBeansLayout.setOnClickListener(clickListener);
        balanceStatusLayout.setOnClickListener(clickListener);
        redStatusLayout.setOnClickListener(clickListener);
        userInfoLayout.setOnClickListener(clickListener);
        recoveryHistoryLayout.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        serviceTimeLayout.setOnClickListener(clickListener);
        orderManagementLayout.setOnClickListener(clickListener);
        messageCenterLayout.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        suggestionsLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        couponsLayout.setOnClickListener(clickListener);
        shoppingHelpLayout.setOnClickListener(clickListener);
        serviceOrderLayout.setOnClickListener(clickListener);
        recyclingDataView.setOnClickListener(clickListener);
        hideNotificationButton.setOnClickListener(clickListener);
    }

    /**
     * Binds the banner pager and indicator and gives the recommendation list a fresh adapter and
     * footer. The banner container is given full width and scaleWidth(300) height through
     * LinearLayout params.
     */
    private void initAdViews() {

        // Header banner
        adPager = (CustomViewPager) rootView.findViewById(R.id.mainpageAdPager);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(300));
        rootView.findViewById(R.id.rlADLayout).setLayoutParams(lp);

        // Header banner indicator
        adIndicator = (CirclePageIndicator) rootView.findViewById(R.id.mainpageAdIndicator);
        adIndicator.setPageColor(getResources().getColor(R.color.banner_point));
        adIndicator.setFillColor(getResources().getColor(R.color.banner_point_highlight));

        recommendList = (CustomListView4ScrollView) rootView.findViewById(R.id.clvRecommend);

        // A new list and adapter on every render replace the ones bound last time;
        // refreshRecommendList fills this list when the recommendation response arrives.
        recommendProducts = new ArrayList<ShoppingCarProduct>();
        recommendAdapter = new ShoppingCartRecommendAdapter(getActivity(), recommendProducts);
        recommendAdapter.setCompactMode(true);
        recommendList.setAdapter(recommendAdapter);

        // Footer with the review_no_more text, scaleWidth(112) high and centred at 16sp; as a
        // footer it appears after the products rather than in place of them.
        TextView emptyVeiw = new TextView(getActivity());
        emptyVeiw.setText(getString(R.string.review_no_more));
        emptyVeiw.setTextColor(getResources().getColor(R.color.black));
        emptyVeiw.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(112)));
        emptyVeiw.setBackgroundColor(getResources().getColor(R.color.app_bg_color_new));
        emptyVeiw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        emptyVeiw.setGravity(Gravity.CENTER);
        emptyVeiw.setClickable(true);
        recommendList.addFooterView(emptyVeiw);

    }

    /**
     * An empty product list only hides the list view; a non-empty one replaces the shared list's
     * contents in place, since the adapter holds that same instance, and then notifies it.
     */
    private void refreshRecommendList() {
        if (FormatUtils.isListEmpty(recommendData.obj.recommend_products)) {
            recommendList.setVisibility(View.GONE);
        } else {
            recommendList.setVisibility(View.VISIBLE);
            recommendProducts.clear();
            recommendProducts.addAll(recommendData.obj.recommend_products);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the banner area from ads and products: no ads and no products leave it INVISIBLE,
     * keeping its space; no ads but some products make it GONE; any ads make it VISIBLE with a new
     * pager adapter.
     */
    private void refreshAds() {

        if ( FormatUtils.isListEmpty(recommendData.obj.ads)) {
            if (FormatUtils.isListEmpty(recommendData.obj.recommend_products)){

                if (!FormatUtils.isListEmpty(recommendData.obj.recommend_products)){
                    rootView.findViewById(R.id.rlADLayout).setVisibility(View.GONE);
                }else{
                    rootView.findViewById(R.id.rlADLayout).setVisibility(View.INVISIBLE);
                }
            }else {
                rootView.findViewById(R.id.rlADLayout).setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(R.id.rlADLayout).setVisibility(View.VISIBLE);
            adViews = new ArrayList<View>();

            // ads is non-empty in this branch, so the dots are hidden for exactly one ad and shown
            // for two or more.
            if (recommendData.obj.ads.size() <= 1) {
                adIndicator.setVisibility(View.GONE);
            } else {
                adIndicator.setVisibility(View.VISIBLE);
            }

            // One ImageView per ad is built into adViews, while the pager itself is fed by
            // BannerAdapter from the ads list and requestQueue.
            for (Banner banner : recommendData.obj.ads) {
                ImageView imageView = createBannerView(banner);
                adViews.add(imageView);
            }

            BannerAdapter adapter = new BannerAdapter(
                    recommendData.obj.ads, context, requestQueue);
            adapter.setOrderMode(false);
            adPager.setAdapter(adapter);
            adIndicator.setViewPager(adPager);

            // The indicator is pinned to the bottom-right of its RelativeLayout parent after
            // setViewPager.
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adIndicator.setLayoutParams(l);

        }

    }

    /**
     * Draws the profile; called only from userInfoListener after a successful, attached response.
     * The first call runs initViews, binds refreshScrollView and inflates content; later calls run
     * removeExtraViews before bindViews adds the content again. It then fills texts and badges,
     * applies the status rules and may show the setup dialog and the full-screen ad.
     */
    @SuppressLint("ResourceAsColor")
    private void renderUserInfo() {
        if (refreshScrollView == null) {
            initViews(rootView);
            refreshScrollView = (DragRefreshScrollView)rootView.findViewById(R.id.outScrollView);
            bindViews(rootView);
            initAdViews();
        } else {
            refreshScrollView.removeExtraViews();
            bindViews(rootView);
            initAdViews();
        }

        // The unread dot follows the newMsgFlag2 preference, hidden by default; onResume repeats
        // this check.
        if (AppPreferences.getInstance(context).getBoolean("newMsgFlag2",false)) {
            messagePointView.setVisibility(View.VISIBLE);
        } else {
            messagePointView.setVisibility(View.GONE);
        }

        showNotification();

        usernameText.setText(userInfo.name);
        greenBeansCountText.setText(String.valueOf(userInfo.point) + " "
                + getString(R.string.number));
        couponsCountText.setText(String.valueOf(userInfo.coupons)
                + getString(R.string.zhang));

        // Counts above 99 show the ninety_nine_up string and 1 to 99 show the number, so 150 gives
        // ninety_nine_up and 7 gives 7; zero or less hides the badge. Order counts below follow
        // the same rule.
        if (userInfo.serviceOrdersCount > 0) {
            serviceOrderCountText.setVisibility(View.VISIBLE);
            serviceOrderCountText.setText(String.valueOf(userInfo.serviceOrdersCount));
            if(userInfo.serviceOrdersCount > 99){
                serviceOrderCountText.setText(getString(R.string.ninety_nine_up));
            } else {
                serviceOrderCountText.setText(String.valueOf(userInfo.serviceOrdersCount));
            }
        } else {
            serviceOrderCountText.setVisibility(View.GONE);
        }



        if (userInfo.ordersCount > 0) {
            orderCountText.setText(String.valueOf(userInfo.ordersCount));
            orderCountText.setVisibility(View.VISIBLE);
            if(userInfo.ordersCount > 99){
                orderCountText.setText(getString(R.string.ninety_nine_up));
            }else {
                orderCountText.setText(String.valueOf(userInfo.ordersCount));
            }
        } else {
            orderCountText.setVisibility(View.GONE);
        }

        // ImageLoader fills vipView asynchronously from the VIP icon URL when the profile has one.
        if(userInfo.vipCard != null && userInfo.vipCard.vipIconUrl != null){
            ImageLoader.getInstance().displayImage(userInfo.vipCard.vipIconUrl,vipView);

        }
        // The community code is always stored; the next recycle date is stored only when
        // non-blank, so a blank value keeps the one saved before.
        UserPrefs.getInstance(context).setCommunityCode(userInfo.communityCode);
        if(!FormatUtils.isBlank(userInfo.nextRecycleDate)){
            UserPrefs.getInstance(context).setNextRecycleText(
                    userInfo.nextRecycleDate);
        }

        //会员等级图标
        if (userInfo.level==0){
           vipView.setImageResource(R.drawable.icon_vip);
        }else {
           vipView.setImageResource(R.drawable.icon_vip2);
        }

        //账户余额
        balanceCountText.setText(getString(R.string.rmb)+" "+ FormatUtils.formatTwoDecimals(userInfo.balance));
        //红包数量
        redStatusCountText.setText(userInfo.envRedPackCount + getString(R.string.number));

        String imageUrl = ApiConfig.resolveImageUrl(userInfo.photo, true);

        ImageLoader.getInstance().displayImage(
                imageUrl, userIconView,
                ImageOptions.getInstance().userIconLargeOptions);

        // A blank status skips every status rule and both popups and calls loadData to request the
        // profile again. Statuses -1 and 1 enable rows, 0 and 5 grey them, 2 and 3 mix both by
        // address, and any other number leaves the freshly inflated layout as it is.
        if (userInfo != null && !FormatUtils.isBlank(userInfo.status)) {
            switch (Integer.parseInt(userInfo.status)) {
                case -1:
                case 1:
                    applyServiceState(true);
                    break;
                case 0: // 暂停服务
                    applyServiceState(false);
                    break;
                case 2:
                case 3:
                    // Statuses 2 and 3 clear the stored recycle period, day and time before the
                    // rows are decided from the address.
                    UserPrefs.getInstance(getActivity()).setRecyclePeriod("");
                    UserPrefs.getInstance(getActivity()).setRecycleDay("");
                    UserPrefs.getInstance(getActivity()).setRecycleTime("");
                    applyServiceState(false);

                    // Example, status 2 with an address: a new user gets applyServiceState(false)
                    // then (true), so every row is enabled; an older user stays grey and, as 2 is
                    // neither 0 nor 5, disabled, except that service time and address are
                    // re-enabled and coloured. Without an address the service time row stays
                    // clickable only for new users.
                    if (userInfo.hasAddress) {
                        if (userInfo.isOlderUser()) {
                            applyServiceState(false);
                        } else {
                            applyServiceState(true);
                        }
                        serviceTimeLayout.setEnabled(true);
                        if (userInfo.isOlderUser()){
                            setTextColorRes(serviceTimeText, R.color.black2); // 服务时间
                            serviceTimeIcon.setImageResource(R.drawable.icon_me_time_new);
                            rootView.findViewById(R.id.ivNoTimeIcon).setVisibility(View.GONE);
                        }
                        rootView.findViewById(R.id.ivNoAddressIcon).setVisibility(View.GONE); // 提示地址
                    } else {
                        applyServiceState(false);
                        setTextColorRes(serviceTimeText, R.color.text_grey);// 服务时间
                        serviceTimeIcon.setImageResource(R.drawable.icon_me_time_new_dis);
                        if (userInfo.isOlderUser()){
                            serviceTimeLayout.setEnabled(false);
                        } else{
                            serviceTimeLayout.setEnabled(true);
                        }

                        rootView.findViewById(R.id.ivNoAddressIcon).setVisibility(View.VISIBLE);
                    }

                    // Whatever the address state, the address row is enabled and drawn in its
                    // active colours so an address can be set or edited.
                    addressLayout.setEnabled(true);
                    addressIcon.setImageResource(R.drawable.icon_me_address_new);
                    setTextColorRes(addressText, R.color.black2);// 服务地址
                    break;
                case 5: // 黑名单
                    applyServiceState(false);
                    break;
                default:
                    break;
            }

            // Both popups run only for a non-blank status; showAddressOrTimeDialog further limits
            // itself to statuses 1, -1, 2 and 3.
            showAddressOrTimeDialog();
            showGiantScreenAd();

        } else {
            loadData();
        }
    }

    private void showNotification() {

        // Shows the bar with the note text when the note and its content are present and hides it
        // otherwise. A click listener is set only for a non-empty URL, and it reads userInfo at
        // click time, so it opens the URL of the profile held then.
        if (userInfo.envRedPackNote == null || FormatUtils.isBlank(userInfo.envRedPackNote.envRedPackContent)) {
            notificationLayout.setVisibility(View.GONE);
        } else {
            notificationLayout.setVisibility(View.VISIBLE);
            notificationText.setText(userInfo.envRedPackNote.envRedPackContent);

            if (!TextUtils.isEmpty(userInfo.envRedPackNote.envRedPackUrl)) {
                notificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("code", userInfo.envRedPackNote.envRedPackUrl);
                        startActivity(intent);
                    }
                });
            }
        }

    }

    private void showGiantScreenAd() {
        // Needs giant_screen_ads to be non-blank, no ad already showing according to
        // ZaishenghuoApplication, and a host activity that is not finishing; getActivity is
        // non-null here because renderUserInfo only runs while isAdded is true.
        if(!FormatUtils.isBlank(userInfo.giant_screen_ads) && !ZaishenghuoApplication.isAdShowing() && !getActivity().isFinishing()) {
            AdDialog dialog = new AdDialog(getActivity(), 0);
            dialog.setBanners(userInfo.giant_screen_ads, requestQueue);
            dialog.show();
        }

    }

    /**
     * Opens the recovery time screen through navigateOrLogin when the profile has an address,
     * otherwise shows a toast asking for one. is_pause is true for status 0, false for 1 or -1,
     * and absent for any other value such as 2 or 3. The phone extra comes from phoneno, while the
     * address tap uses phone.
     */
    private void goToServiceTime(){
        if(userInfo.hasAddress) {
            pendingIntent = new Intent(context, RegistRecoveryTimeActivity.class);
            pendingIntent.putExtra("community_code", userInfo.communityCode);
            pendingIntent.putExtra("is_edit", true);
            pendingIntent.putExtra("phone", userInfo.phoneno);
            pendingIntent.putExtra("can_travel", userInfo.hasRecycleTime);

            needRefresh = true;

            if (Integer.parseInt(userInfo.status) == 0) {
                pendingIntent.putExtra("is_pause", true);
            } else if (Integer.parseInt(userInfo.status) == 1
                    || Integer.parseInt(userInfo.status) == -1) {
                pendingIntent.putExtra("is_pause", false);
            }
            navigateOrLogin();
        }else{
           ToastUtils.showToastById(context, R.string.input_address_first);
        }
    }

    /**
     * Returns true only for a held profile whose status is neither 5 nor 0. Status 5 shows a
     * single-button notice; status 0 shows a two-button dialog whose confirm opens
     * PauseServiceActivity for a result with request code 0 and is_pause true. Both dialog cases
     * and a null profile return false, so the caller does nothing more.
     */
    private boolean checkServiceAvailable() {
        if (userInfo != null) {

            if (Integer.parseInt(userInfo.status) == 5) {

                final CommonDialog dialog = CommonDialog.create(context);
                dialog.setTitleText(getString(R.string.black_want_to_recovery));
                dialog.setButtonRes(R.string.dlg_confirm, 0);
                dialog.show();

            } else if (Integer.parseInt(userInfo.status) == 0) {

                final CommonDialog dialog = CommonDialog.create(context);
                dialog.setTitleText(getString(R.string.want_to_recovery));
                dialog.setButtonRes(R.string.dlg_cancel,
                        R.string.dlg_confirm);
                dialog.setButtonListeners(null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(context,
                                        PauseServiceActivity.class);
                                intent.putExtra("is_pause", true);
                                startActivityForResult(intent, 0);
                            }
                        });
                dialog.show();

            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * When logged in, the pending intent is launched and cleared; otherwise login opens and the
     * intent stays pending, so the next successful profile response in userInfoListener can launch it.
     */
    private void navigateOrLogin() {
        if (isLoggedIn()) {
            startActivity(pendingIntent);
            pendingIntent = null;
        } else {
            Intent intent = new Intent(context, LoginAcitivty.class);
            // needRefresh makes onResume reload the profile after login, and that successful
            // reload is what launches the waiting pendingIntent.
            needRefresh = true;
            startActivity(intent);
        }
    }

    /**
     * Prompts to finish setup after a successful profile with status 1, -1, 2 or 3.
     * FileUtils.checkAndRecordDate is evaluated first, so it is called for every successful
     * profile, and the dialog needs it to return true for the phone number. A missing address
     * takes priority over a missing recovery time; with both set the method returns before showing
     * anything. The status tests compare strings, so a non-numeric status cannot throw here.
     */
    private void showAddressOrTimeDialog() {
        if (userInfo != null && userInfo.success) {
            if(FileUtils.checkAndRecordDate(context, userInfo.phoneno) && ("1".equals(userInfo.status)
                    || "-1".equals(userInfo.status)
                    || "2".equals(userInfo.status)
                    || "3".equals(userInfo.status))){

                final CommonDialog commonDialog = CommonDialog.create(context);

                if (!userInfo.hasAddress) {
                    commonDialog.setButtonRes(R.string.dlg_cancel,
                            R.string.set_rce_address);

                } else if (!userInfo.hasRecycleTime) {
                    commonDialog.setButtonRes(R.string.dlg_cancel,
                            R.string.set_rce_time);
                } else {
                    return;
                }
                commonDialog.setTitleRes(R.string.success_operating);
                commonDialog.setDescriptionOnly(getString(R.string.done_to_service));
                // The dialog can be closed only with its buttons: the left one dismisses it, the
                // right one opens the missing setup screen.
                commonDialog.setCancelable(false);
                commonDialog.setCanceledOnTouchOutside(false);
                commonDialog.setButtonListeners(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The address screen gets has_time and is_edit; the time screen
                                // gets is_edit and can_travel set to false.
                                if (!userInfo.hasAddress) {// 完善地址
                                    Intent intent = new Intent(context,
                                            RegistAddressActivity.class);
                                    intent.putExtra("has_time",
                                            userInfo.hasRecycleTime);
                                    intent.putExtra("is_edit", true);
                                    startActivity(intent);

                                    commonDialog.dismiss();
                                } else if (!userInfo.hasRecycleTime) {// 完善时间
                                    Intent intent = new Intent(
                                            context,
                                            RegistRecoveryTimeActivity.class);
                                    intent.putExtra("is_edit", true);
                                    intent.putExtra("can_travel", false);
                                    startActivity(intent);
                                    commonDialog.dismiss();
                                }
                            }
                        });
                commonDialog.show();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

    }

    @Override
    protected void loadData() {
        loadingDialog.show(getActivity());
        requestQueue.add(ApiRequests.getPersonMain(
                userInfoListener, getToken(), errorListener));
    }

    @Override
    protected void showCache(boolean dataMissed) {

    }

    @Override
    public void onPause() {
        super.onPause();

        AppNavigator.applyStatusBarColor(getActivity());
        MobclickAgent.onPageEnd("MainMeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        AppNavigator.applyTransparentStatusBar(getActivity());

        MobclickAgent.onPageStart("MainMeFragment");

        if (isLoggedIn()) {
            // needRefresh is cleared right after the request is queued, so further resumes before
            // the response do not queue more; a later tap or login path sets it again.
            if (needRefresh || userInfo == null) {
                loadData();
                needRefresh = false;
            }
            if (userInfo != null) {
                if (AppPreferences.getInstance(getActivity()).getBoolean(
                                "newMsgFlag2",false)) {
                    messagePointView.setVisibility(View.VISIBLE);
                } else {
                    messagePointView.setVisibility(View.GONE);
                }

            }
        } else if (userInfo != null) {
            setTextColorRes(recoveryHistoryText, R.color.text_grey); // 回收历史
            setTextColorRes(addressText, R.color.text_grey); // 服务地址
            setTextColorRes(serviceTimeText, R.color.text_grey);// 服务时间
            setTextColorRes(orderManagementText, R.color.text_grey); // 商品订单
            setTextColorRes(suggestionsText, R.color.text_grey); // 意见反馈

            recoveryHistoryLayout.setEnabled(false);
            addressLayout.setEnabled(false);
            serviceTimeLayout.setEnabled(false);
            orderManagementLayout.setEnabled(false);
            messageCenterLayout.setEnabled(false);
            suggestionsLayout.setEnabled(false);

            TabMainActivity.getInstance().showRecyclingTab();
        }
    }


    @Override
    public void onRefresh() {

        loadData();


    }

}
