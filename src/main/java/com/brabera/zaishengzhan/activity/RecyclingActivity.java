/*
 * Fetches the main recycling payload with a Volley request, parses it into MainRecyclingNew, and
 * binds it onto a pull-to-refresh scroll view. The bound parts are the title bar and city picker,
 * status texts and buttons, a schedule card, a notification bar, an auto-advancing banner pager, a
 * paged grid of sub-entries, a service-explanation block and popup ads. loadData sends the request
 * and recyclingListener parses the reply and calls bindData, which reads recyclingData.obj and
 * hands off to the bind and init helpers. One shared click listener routes taps by view id to
 * other activities, dialogs or further requests; their listeners open pages or call loadData or
 * onRefresh to fetch again. The flags needInitBanners and needPopupCheck, raised by initViews and
 * onRefresh, decide whether a bind rebuilds the pagers and shows popups, and the status string in
 * recyclingData.obj.status drives many visibility and enabling choices.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.RecyclingBannerAdapter;
import com.brabera.zaishengzhan.adapter.PageViewsAdapter;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.data.json.CallStatus;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.MainRecyclingNew;
import com.brabera.zaishengzhan.data.json.MainRecyclingNew.RecyclingJson;
import com.brabera.zaishengzhan.data.json.MainRecyclingNew.Schedules;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.HttpUtils;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ThreadPools;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.AdDialog;
import com.brabera.zaishengzhan.views.dialog.AreaPopup;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.CycleDialog;
import com.brabera.zaishengzhan.views.dialog.ReviewDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RecyclingActivity extends BaseActivity implements
        DragRefreshScrollView.RefreshListener {
    /**
     * Status codes compared with recyclingData.obj.status by showStatusDialog, bindStatusButtons
     * and isStatusWantRecovery; "1" and "-1" are handled as literals and count as an active
     * service in isServiceActive.
     */
    private static final String STATUS_WANT_RECOVERY = "0";
    private static final String STATUS_TO_CONFIRM = "2";
    /**
     * Static, so its value is shared by every instance of this activity. It is raised by initViews
     * and onRefresh, and bindData clears it just before it rebuilds the banner and model pagers.
     */
    public static boolean needInitBanners = false;
    /**
     * Last parsed main payload, or null until the first response parses. The click listener checks
     * only this field for null; the helpers it reaches read recyclingData.obj and its nested
     * fields directly.
     */
    private MainRecyclingNew recyclingData;
    private CustomViewPager modelPager;
    private LinearLayout loginLayout;
    private ImageButton recoverButton, carryButton;
    private TextView notificationText, statusText, statusRedText, schedulesTitle;
    private TextView newUserText;
    private Button registButton;
    private LinearLayout notificationLayout;
    private ImageButton hideNotifButton, delaySevenButton;
    private CirclePageIndicator bannerIndicator;
    private CirclePageIndicator modelIndicator;
    /**
     * Also the modulus in scrollToNextBanner; while it is zero the timed auto-advance does
     * nothing.
     */
    private int bannerCount; // banner的数量
    private AreaPopup cityPicker;
    private TextView leftTitleText, serviceTimeText, serviceStatusTitle, serviceStatusText;
    private CustomViewPager bannerPager;
    /**
     * Set by bindSchedules from the first type of the first schedule. The schedule-card and
     * schedule-button taps switch on it, so the initial -1 matches no case and those taps do
     * nothing until a schedule with types has been bound.
     */
    private int scheduleType = -1;
    /**
     * Holds the most recent call-status reply, overwritten by whichever of the three call
     * listeners answered last.
     */
    private CallStatus callStatus;
    private boolean wasteCallFinished;
    private boolean cancelCallEnabled;
    private boolean homeApplianceCallEnabled;
    /**
     * Set once an exception inside bindData has triggered a reload. Nothing in this class sets it
     * back to false, so that retry happens at most once per activity instance.
     */
    private boolean errorHandled;
    private TextView displayMsgText;
    private RelativeLayout schedulesLayout;
    private Button schedulesButton;
    private RelativeLayout orderLayout;
    private RelativeLayout wasteLayout;
    private RelativeLayout cycleLayout;
    private boolean travelMode = false;
    /**
     * Recomputed by updateOpenTypes on each bind; when false, taps on the waste entry and on a
     * type-4 schedule card show a toast and send no request.
     */
    private boolean serviceOpen = true;
    private TextView serviceDescText;
    private ImageView serviceDescImage;

    @Override
    public void onRefresh() {
        needInitBanners = true;
        needPopupCheck = true;
        loadData();
    }

    /**
     * True until the first-launch guide (address page when logged in, login page otherwise) has
     * been opened once by this instance; bindData then sets it false so later binds do not open
     * the guide again.
     */
    private boolean addressGuideShown = true;
    /**
     * Set by initViews and onRefresh and cleared by bindData after showPopupAds runs, so popups
     * appear once per set rather than on every reload.
     */
    private boolean needPopupCheck = false;

    /**
     * Called from showPopupAds only when reviewTaskMap is non-null. The dialog shows the totals
     * and banner from that map; confirming opens the review list for the map's task id and then
     * dismisses the dialog, while other ways of closing it are left to ReviewDialog.
     */
    private void showReviewTaskDialog() {
        final ReviewDialog dialog=new ReviewDialog(this);
        dialog.setServicerInfo(recyclingData.obj.reviewTaskMap.recycleTotal,recyclingData.obj.reviewTaskMap.recycleMan,recyclingData.obj.reviewTaskMap.envRedPack);
        dialog.loadIcon(recyclingData.obj.reviewTaskMap.bannerImage,recyclingData.obj.reviewTaskMap.bannerUrl);
        dialog.setListener(new ReviewDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent=new Intent(RecyclingActivity.this,ServiceReviewListActivity.class);
                intent.putExtra("task_id",recyclingData.obj.reviewTaskMap.taskId);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the schedule card from the first schedule only; other schedules are reached through
     * findSchedule. bindData calls bindStatusButtons just before this method, so the
     * schedule-button and delay-button visibility set here replaces what was set there.
     */
    private void bindSchedules() {

        // When FormatUtils.isBlank reports the list blank, nothing here runs and the card keeps
        // whatever a previous bind left on it.
        if (!FormatUtils.isBlank(recyclingData.obj.schedules)) {
            schedulesLayout.setVisibility(View.VISIBLE);
            Schedules schedules = recyclingData.obj.schedules.get(0);
            serviceTimeText.setText(schedules.text);

            // Status text has priority over displayMsg. When both are blank, the status row and
            // the message are hidden; the first branch leaves displayMsgText as it was.
            if (!FormatUtils.isBlank(schedules.serviceStatusText)) {
                serviceStatusTitle.setVisibility(View.VISIBLE);
                serviceStatusText.setVisibility(View.VISIBLE);
                serviceStatusText.setText(schedules.serviceStatusText);
                serviceStatusText.setTextColor(FormatUtils.parseColorOrDefault(schedules.serviceStatusColor));

            } else if (!FormatUtils.isBlank(schedules.displayMsg)) {

                serviceStatusTitle.setVisibility(View.GONE);
                serviceStatusText.setVisibility(View.GONE);

                displayMsgText.setVisibility(View.VISIBLE);
                displayMsgText.setText(schedules.displayMsg);
            } else {
                serviceStatusTitle.setVisibility(View.GONE);
                serviceStatusText.setVisibility(View.GONE);
                displayMsgText.setVisibility(View.GONE);

            }
            // serviceStatus 2 shows the button with the evaluation label and 3 with the view
            // label; any other value hides it. Which screen the button opens is decided later by
            // scheduleType in the click listener.
            if(schedules.serviceStatus==2){
                schedulesButton.setVisibility(View.VISIBLE);
                schedulesButton.setText(getString(R.string.evaluation_services));
            }else if(schedules.serviceStatus==3){
                schedulesButton.setVisibility(View.VISIBLE);
                schedulesButton.setText(getString(R.string.view_services));
            }else{
                schedulesButton.setVisibility(View.GONE);
            }
            // Default card height of 250 design units scaled by screen width. The row with the
            // service status is shown and the delay button hidden here, then each type case may
            // change them again; type 17 replaces the height with 190.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DeviceUtils.scaleWidth(250));
            schedulesLayout.setLayoutParams(params);
            findViewById(R.id.llServiceStatus).setVisibility(View.VISIBLE);
            delaySevenButton.setVisibility(View.GONE);
            // An empty types array skips the whole block, leaving scheduleType, the title and its
            // icon from the previous bind.
            if (schedules.types.length > 0) {
                scheduleType = schedules.types[0];
                Drawable drawable=null;
                // Only cases 1, 2 and 17 change the recover and carry buttons; cases 3, 4 and 5
                // set a title, colour and icon and leave those buttons as they were. Cases 1 and 2
                // set no drawable, so the title's left icon is cleared.
                switch (scheduleType) {
                    // 循环与废物回收
                    case 1:
                    case 2:
                        schedulesTitle.setText(getString(R.string.cycle_waste_recycling));
                        schedulesTitle.setTextColor(getResources().getColor(
                                R.color.green_text));
                        recoverButton.setVisibility(View.VISIBLE);
                        carryButton.setVisibility(View.GONE);
						// For types 1 and 2 the delay button is visible only while serviceStatus
						// is 0, matching the status-0 pause branch of the delay-button tap.
						if(schedules.serviceStatus==0){
							delaySevenButton.setVisibility(View.VISIBLE);
						}else{
							delaySevenButton.setVisibility(View.GONE);
						}
                        break;

                    // 废物回收
                    case 4:
                        schedulesTitle.setText(getString(R.string.appointment_recycling_waste));
                        schedulesTitle.setTextColor(getResources().getColor(
                                R.color.green_rec_text_color));
                        drawable=getResources().getDrawable(R.drawable.img_recycling_waste);
                        break;
                    // 手机回收
                    case 3:
                        schedulesTitle.setText(getString(R.string.appointment_recycling_phone));
                        schedulesTitle.setTextColor(getResources().getColor(
                                R.color.red_line));
                        drawable=getResources().getDrawable(R.drawable.img_recycling_phone);
                        break;
                    // 家电回收
                    case 5:
                        schedulesTitle.setText(getString(R.string.appointment_recycling_home_appliances));
                        schedulesTitle.setTextColor(getResources().getColor(
                                R.color.blue_line));
                        drawable=getResources().getDrawable(R.drawable.img_recycling_home_appliances);
                        break;
                    // Shrinks the card to 190 units, hides the service-status row, and swaps the
                    // recover button for the carry button that opens the order list.
                    case 17:// 预约订单就去掉回收和延长7天
                        params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DeviceUtils.scaleWidth(190));
                        schedulesLayout.setLayoutParams(params);
                        schedulesTitle.setText(getString(R.string.appointment_recycling_order));
                        schedulesTitle.setTextColor(getResources().getColor(
                                R.color.review_like_normal));
                        recoverButton.setVisibility(View.GONE);
                        carryButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.llServiceStatus).setVisibility(View.GONE);
                        drawable=getResources().getDrawable(R.drawable.img_recycling_order);
                        break;

                    default:
                        break;
                }
                // setCompoundDrawables draws a drawable at its current bounds, so bounds must be
                // set to its minimum size first or the icon has no visible area. A null drawable
                // leaves the left slot empty.
                if (drawable != null) {
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                }
                schedulesTitle.setCompoundDrawables(drawable,null,null,null);
            }

        }

    }

    /**
     * Rebuilds the banner pager from recyclingData.obj.banners. bannerViews is filled with one
     * clickable ImageView per banner for the page-change listener and updateBannerIndex, while the
     * pager itself draws from RecyclingBannerAdapter over the raw banner list.
     */
    @SuppressLint("HandlerLeak")
    private void initBanners() {
        bannerViews = new ArrayList<View>();
        bannerCount = recyclingData.obj.banners.size();
        // Zero or one banner hides the dot indicator, since there is nothing to page through.
        if (recyclingData.obj.banners.size() <= 1) {
            bannerIndicator.setVisibility(View.GONE);
        } else {
            bannerIndicator.setVisibility(View.VISIBLE);
        }
        for (RecyclingJson aRecycling : recyclingData.obj.banners) {
            ImageView imageView = createBannerView(aRecycling);
            bannerViews.add(imageView);
        }

        RecyclingBannerAdapter bannerAdapter = new RecyclingBannerAdapter(recyclingData.obj.banners, this,  requestQueue);
        bannerAdapter.setHsBanner(true);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        // Removing pending message 999 before posting a new one keeps repeated rebuilds from
        // stacking several timers; with three banners the pager then moves one page every 4000 ms.
        refreshHandler.removeMessages(999);
        refreshHandler.sendEmptyMessageDelayed(999, 4000);
        // Pins the indicator to the bottom-right of its RelativeLayout parent, overlaying the
        // banner corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bannerIndicator.setLayoutParams(layoutParams);
    }

    /**
     * Lays out sub-entries five per row and two rows per pager page. Here pages counts rows of
     * five, not pager pages. Example: 12 subs give ceil(12/5) = 3 rows, a 330-unit pager,
     * ceil(3/2) = 2 pager pages and a visible indicator; slots 0–9 fill page one and 10–11 start
     * page two.
     */
    private void initModelPager() {
        ArrayList<View> pageViews = new ArrayList<View>();
        int pages = (int) Math.ceil(recyclingData.obj.subs.size() / 5f);
        // An empty list still yields one row so the pager gets a height; bindData calls this only
        // for a non-empty list.
        if (pages == 0) {
            pages = 1;
        }
        // A single row of at most five items needs 155 units; two rows need 330.
        RelativeLayout.LayoutParams layoutParams = pages == 1 ? new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(155))
                : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.scaleWidth(330));
        modelPager.setLayoutParams(layoutParams);
        // More than ten items means more than one pager page, the only case where the indicator is
        // useful.
        if (recyclingData.obj.subs.size() <=10) {
            modelIndicator.setVisibility(View.GONE);
        } else {
            modelIndicator.setVisibility(View.VISIBLE);
        }
        // 每页两行，每行五个
        for (int line = 0; line < (int) Math.ceil(pages / 2f); line++) {
            LinearLayout llTopImgs = new LinearLayout(this);
            llTopImgs.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llTopImgs.setOrientation(LinearLayout.VERTICAL);
            for (int erect = 0; erect < 2; erect++) {
                LinearLayout llTopImgChild = new LinearLayout(this);
                llTopImgChild.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                llTopImgChild.setGravity(Gravity.CENTER_VERTICAL);
                llTopImgChild.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < 5; i++) {
                    // Flat index of the slot. Example: page 1, second row, fourth item gives 1 *
                    // 10 + 1 * 5 + 3 = 18.
                    int position = line * 10 + erect * 5 + i;
                    // Slots past the end of the list are left empty, and null entries are skipped,
                    // so a row can hold fewer than five children.
                    if(position<recyclingData.obj.subs.size()){
                        if(recyclingData.obj.subs.get(position)!=null){
                            // The icon URL is preferred and imageUrl is used only when the icon is
                            // blank. A title is passed only alongside an icon, so entries shown by
                            // imageUrl get no caption.
                            String imageUrl = ApiConfig.resolveImageUrl(FormatUtils
                                    .isBlank(recyclingData.obj.subs.get(position).icon) ? recyclingData.obj.subs.get(position).imageUrl
                                    : recyclingData.obj.subs.get(position).icon, true);
                            if(FormatUtils.isBlank(recyclingData.obj.subs.get(position).icon)){
                                addModelItem(imageUrl, llTopImgChild,
                                        recyclingData.obj.subs.get(position).url, null);
                            }else{
                                addModelItem(imageUrl, llTopImgChild,
                                        recyclingData.obj.subs.get(position).url, recyclingData.obj.subs
                                                .get(position).text);
                            }
                        }

                    }

                }
                llTopImgs.addView(llTopImgChild);
            }

            pageViews.add(llTopImgs);
        }
        PageViewsAdapter modelPagerAdapter = new PageViewsAdapter(pageViews);
        modelPager.setAdapter(modelPagerAdapter);
        modelIndicator.setViewPager(modelPager);
    }

    /**
     * Reached from the title bar's right button while logged in.
     */
    private void openRecoveryData() {
        startActivity(new Intent(this, RecoveryDataActivity.class));
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Every tap is ignored until the first payload has been parsed.
            if (recyclingData != null) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.btnRegist:
                    case R.id.tvNewUser:
                        intent = new Intent(RecyclingActivity.this,
                                LoginAcitivty.class);
                        // Login screen opened with type 2; the registration button and the
                        // new-user text share this path.
                        intent.putExtra("type", 2); //以登录新用户模式进入
                        startActivity(intent);
                        break;
                    case R.id.llNotification:
                        intent = new Intent(RecyclingActivity.this,
                                WebViewActivity.class);
                        // A blank event URL makes the tap do nothing. appendAuthParams adds the
                        // session parameters to the URL before the web view loads it.
                        if (!FormatUtils.isBlank(recyclingData.obj.event.url)) {
                            intent.putExtra("code", ApiConfig
                                    .appendAuthParams(recyclingData.obj.event.url));
                            intent.putExtra("title",
                                    recyclingData.obj.event.showArticle);
                            startActivity(intent);
                        }
                        break;
                    case R.id.btnHideNotifi:
                        // Stores that the user hid the bar; bindData keeps it hidden while the
                        // stored notification id still matches the event id.
                        AppPreferences.getInstance(RecyclingActivity.this).putBoolean(
                                "newNotif", true);
                        notificationLayout.setVisibility(View.GONE);
                        break;
                    case R.id.tvStatusRed:
                    case R.id.tvStatus:
                        // Logged-out users go to the login screen. Otherwise showStatusDialog may
                        // show a dialog for the current status; its result only chooses between
                        // return and break, and both end the handling.
                        if (!isLoggedIn()) {
                            intent = new Intent(RecyclingActivity.this,
                                    LoginAcitivty.class);
                            intent.putExtra("type", 2); //以登录新用户模式进入
                            startActivity(intent); //进入登录页面
                            break;
                        }
                        if (showStatusDialog()) {
                            return;
                        }
                        break;
                    case R.id.rlSchedulesLayout:
                        // The schedule card acts by scheduleType. Types 3, 4 and 5 fetch call info
                        // with their own listener while the service is active, and otherwise fall
                        // back to the status dialog; types 1, 2 and 17 open the period flow or the
                        // orders.
                        if(!isLoggedIn()){
                            intent = new Intent(RecyclingActivity.this,
                                    LoginAcitivty.class);
                            startActivity(intent); //直接进入登录页面
                            break;
                        }
                        switch (scheduleType) {
                            case 1:
                            case 2:
                                openRecoveryPeriod();
                                break;
                            case 3:// 手机回收 弹出联系客服
                                if (isServiceActive()) {
                                    // The progress dialog shown here is dismissed by the first
                                    // statement of the response listener that receives the reply.
                                    progressDialog.show(RecyclingActivity.this);
                                    requestQueue.add(RecycleRequests.getCallInfo(
                                            mobileCallListener, getToken(), errorListener));
                                } else {
                                    if (showStatusDialog()) {
                                        return;
                                    }
                                }
                                break;
                            case 4:// 废物回收
                                // A waste service listed in unOpenTypes stops here with a toast
                                // before any request is sent.
                                if (!serviceOpen) {
                                    ToastUtils.showToastById(RecyclingActivity.this, R.string.service_un_open);
                                    return;
                                }
                                if (isServiceActive()) {
                                    progressDialog.show(RecyclingActivity.this);
                                    requestQueue.add(RecycleRequests.getCallInfo(
                                            callStatusListener, getToken(), errorListener));
                                } else {
                                    if (showStatusDialog()) {
                                        return;
                                    }
                                }
                                break;
                            case 5:
                                if (isServiceActive()) {
                                    progressDialog.show(RecyclingActivity.this);
                                    requestQueue.add(RecycleRequests.getCallInfo(
                                            homeApplianceCallStatusListener, getToken(), errorListener));
                                } else {
                                    if (showStatusDialog()) {
                                        return;
                                    }
                                }
                                break;
                            case 17:// 预约订单
                                openOrders();
                                break;
                        }
                        break;
                    case R.id.ivCarry:
                        // 打开订单列表
                        openOrders();
                        break;
                    case R.id.ivRecover:
                        // Logged-in taps open the order screen only for old users or cycle users
                        // whose service is active; in every other case the tap does nothing.
                        if (!isLoggedIn()) {
                            intent = new Intent(RecyclingActivity.this,
                                    LoginAcitivty.class);
                            startActivity(intent); //直接进入登录页面
                            break;
                        }

                        // 关闭和暂停状态时禁用
                        if ((recyclingData.obj.isOlderUser() || recyclingData.obj
                                .isCycle()) && isServiceActive()) {
                            intent = new Intent(RecyclingActivity.this,
                                    RecycleOrdersActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.btnDelaySeven:
                        // The app-wide postpone flag, copied from cancelPostpone by bindData, is
                        // checked before the login check, so a refusal toast can appear even while
                        // logged out.
                        if (!ZaishenghuoApplication.instance.canPostpone()) {
                            ToastUtils.showToast(
                                    RecyclingActivity.this,
                                    getString(R.string.cant_postpone));
                            return;
                        }
                        // Disables the button for one second, so a second tap in that window is
                        // ignored and cannot send a second request.
                        delaySevenButton.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                delaySevenButton.setEnabled(true);
                            }
                        }, 1000);
                        // 取消暂停＼暂停或者取消服务
                        if (!isLoggedIn()) {
                            intent = new Intent(RecyclingActivity.this,
                                    LoginAcitivty.class);
                            startActivity(intent); //直接进入登录页面
                            break;
                        }
                        // Acts on the last schedule of type 1 or 2. Status 0 offers a pause
                        // toggle, 1 asks the server whether the task can be cancelled, and 2 and 3
                        // open the evaluation page, with isAssess set for 3.
                        if ((recyclingData.obj.isOlderUser() || recyclingData.obj
                                .isCycle()) && isServiceActive()) {
                            Schedules schedules = findSchedule(1);
                            if (schedules != null && schedules.serviceStatus == 0) {
                                // A status of "-1" together with isAfk means the service is
                                // paused; confirming sends setAfk(false), while the other branch
                                // sends setAfk(true). Both go through postponeListener, which
                                // reloads the page on success.
                                if ("-1".equals(recyclingData.obj.status) && recyclingData.obj.isAfk) {
                                    // 取消暂停
                                    final CommonDialog dialog = CommonDialog
                                            .create(RecyclingActivity.this);
                                    if(travelMode){
                                        if(recyclingData.obj
                                                .isOlderUser()) {
                                            dialog.setTitleText(getString(R.string.travel_un_text2));
                                        }else{
                                            dialog.setTitleText(getString(R.string.travel_un_text_new));
                                        }
                                    }else{
                                        if(recyclingData.obj
                                                .isOlderUser()){
                                            dialog.setTitleText(getString(R.string.travel_un_text2));
                                        }else{
                                            dialog.setTitleText(getString(R.string.travel_un_text_new));
                                        }
                                    }
                                    dialog.setButtonRes(R.string.dlg_cancel,
                                            R.string.dlg_ok);
                                    dialog.setButtonListeners(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            progressDialog.show(RecyclingActivity.this);
                                            requestQueue.add(RecycleRequests
                                                    .setAfk(postponeListener,
                                                            getToken(), false, errorListener));
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    final CommonDialog dialog = CommonDialog
                                            .create(RecyclingActivity.this);
                                    if(travelMode){
                                        dialog.setTitleText(getString(R.string.travel_mode_text));
                                    }else{
                                        dialog.setTitleText(getString(R.string.travel_mode_text));
                                    }
                                    dialog.setButtonRes(R.string.dlg_cancel,
                                            R.string.dlg_ok);
                                    dialog.setButtonListeners(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            progressDialog.show(RecyclingActivity.this);
                                            requestQueue.add(RecycleRequests
                                                    .setAfk(postponeListener,
                                                            getToken(), true, errorListener));
                                        }
                                    });
                                    dialog.show();
                                }
                            }else if(schedules != null && schedules.serviceStatus == 1){
                                ToastUtils.showToast(
                                        RecyclingActivity.this,
                                        getString(R.string.is_cancel_service));
                                // The check uses this schedule's task id. On success,
                                // cancelServiceListener sends the actual cancel for the task id of
                                // the first schedule in the list.
                                requestQueue.add(RecycleRequests.checkCancelTask(
                                        cancelServiceListener, getToken(),schedules.taskID, errorListener));
                            }else if (schedules != null && schedules.serviceStatus == 2) {
                                intent = new Intent(
                                        RecyclingActivity.this,
                                        EvaluationServicesActivity.class);
                                intent.putExtra("code",schedules.taskID);
                                startActivity(intent);

                            }else if (schedules != null && schedules.serviceStatus == 3) {
                                intent = new Intent(
                                        RecyclingActivity.this,
                                        EvaluationServicesActivity.class);
                                intent.putExtra("code",schedules.taskID);
                                intent.putExtra("isAssess",true);
                                startActivity(intent);
                            }

                        }
                        break;
                    case R.id.btnSchedules:
                        // The review-list screen gets a task id found by scheduleType. Types 1 and
                        // 2 also pass the first order number when there is one.
                        switch (scheduleType) {
                            // 打开服务回顾
                            case 1:
                            case 2:
                                intent = new Intent(RecyclingActivity.this,
                                        ServiceReviewListActivity.class);
                                if (recyclingData.obj.orderNumbers != null
                                        && recyclingData.obj.orderNumbers.length > 0) {
                                    intent.putExtra("orderSn",
                                            recyclingData.obj.orderNumbers[0]);
                                }
                                // findSchedule(1) returns the last schedule whose first type is 1
                                // or 2, so a type-2 task counts here too.
                                Schedules schedules = findSchedule(1);
                                if (schedules != null) {
                                    intent.putExtra("task_id",
                                            schedules.taskID);
                                }
                                startActivity(intent);
                                break;
                            case 4:
                                // 打开服务回顾
                                intent = new Intent(RecyclingActivity.this,
                                        ServiceReviewListActivity.class);
                                intent.putExtra(
                                        "task_id",
                                        findSchedule(scheduleType).taskID);
                                startActivity(intent);
                                break;
                            case 5:
                                intent = new Intent(RecyclingActivity.this,
                                        ServiceReviewListActivity.class);
                                Schedules sch = findSchedule(scheduleType);
                                if(sch!=null){
                                    intent.putExtra("task_id",
                                            sch.taskID);
                                }
                                startActivity(intent);
                                break;
                            case 17:
                                intent = new Intent(RecyclingActivity.this,
                                        ServiceReviewListActivity.class);
                                Schedules s_sch = findSchedule(17);
                                if(s_sch!=null){
                                    intent.putExtra("task_id",
                                            s_sch.taskID);
                                }
                                startActivity(intent);
                                break;
                        }

                        break;
                    // Same routing as the carry button: the order detail, the order list or the
                    // explanatory page, depending on how many order numbers exist.
                    case R.id.rlOrderLayout:
                        openOrders();
                        break;
                    // Mirrors the type-4 branch of the schedule card: blocked when the waste
                    // service is not open, a call-info request when active, otherwise the status
                    // dialog.
                    case R.id.rlWasteLayout:
                        if (!serviceOpen) {
                            ToastUtils.showToastById(RecyclingActivity.this, R.string.service_un_open);
                            return;
                        }
                        if(isServiceActive()) {
                            progressDialog.show(RecyclingActivity.this);
                            requestQueue.add(RecycleRequests.getCallInfo(
                                    callStatusListener, getToken(), errorListener));
                        }else{
                            if (showStatusDialog()) {
                                return;
                            }
                        }
                        break;
                    case R.id.rlCycleLayout:
                        openRecoveryPeriod();
                        break;
                    // These views get this listener from bindRecycleExplain only when the
                    // explanation has a non-empty link URL.
                    case R.id.ivServiceDesc:
                    case R.id.tvServiceDesc:
                        intent = new Intent(RecyclingActivity.this,
                                WebViewActivity.class);
                        intent.putExtra("code",
                                recyclingData.obj.recycleExplain.linkUrl);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Built by initBanners and read by the page-change listener to map overflow positions back
     * onto real banners.
     */
    private ArrayList<View> bannerViews;
    /**
     * Zero-based banner index kept by updateBannerIndex.
     */
    private int currentBannerIndex;

    /**
     * Builds the view tree and wires listeners, with no network calls. Raising both flags makes
     * the first successful bind build the pagers and show popups.
     */
    private void initViews() {
        initTitleBar();
        needInitBanners = true;
        needPopupCheck = true;

        refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
        // The content layout is inflated into the pull-to-refresh container. The findViewById
        // lookups below depend on addInnerView having put it into the activity's view tree.
        refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(
                R.layout.activity_recycling, null));
        refreshScrollView.finishRefresh();
        refreshScrollView.setonRefreshListener(this);
        titleBar.setCenterTextColor(getResources().getColor(
                R.color.green_text_title));

        bannerPager = (CustomViewPager) findViewById(R.id.mainpageAdPager);
        // Banner height of 225 scaled units, the same height createBannerView gives each banner
        // image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.scaleWidth(225));
        bannerPager.setLayoutParams(params);

        modelPager = (CustomViewPager) findViewById(R.id.modelPager);
        serviceDescImage = (ImageView) findViewById(R.id.ivServiceDesc);
        serviceDescText = (TextView) findViewById(R.id.tvServiceDesc);

        bannerIndicator = (CirclePageIndicator) findViewById(R.id.mainpageAdIndicator);
        bannerIndicator.setPageColor(getResources().getColor(R.color.banner_point));
        bannerIndicator.setFillColor(getResources().getColor(R.color.banner_point_highlight));
        modelIndicator = (CirclePageIndicator) findViewById(R.id.modelIndicator);
        modelIndicator.setPageColor(getResources().getColor(R.color.banner_point2));
        modelIndicator.setFillColor(getResources().getColor(R.color.banner_point_highlight2));

        notificationText = (TextView) findViewById(R.id.tvNotification);
        statusText = (TextView) findViewById(R.id.tvStatus);
        statusRedText = (TextView) findViewById(R.id.tvStatusRed);
        newUserText = (TextView) findViewById(R.id.tvNewUser);
        newUserText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
        statusRedText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        recoverButton = (ImageButton) findViewById(R.id.ivRecover);
        carryButton = (ImageButton) findViewById(R.id.ivCarry);
        delaySevenButton = (ImageButton) findViewById(R.id.btnDelaySeven);
        registButton = (Button) findViewById(R.id.btnRegist);
        loginLayout = (LinearLayout) findViewById(R.id.llLoginLayout);
        notificationLayout = (LinearLayout) findViewById(R.id.llNotification);
        hideNotifButton = (ImageButton) findViewById(R.id.btnHideNotifi);

        schedulesLayout = (RelativeLayout) findViewById(R.id.rlSchedulesLayout);
        serviceTimeText = (TextView) findViewById(R.id.tvSchedulesServiceTime);
        serviceStatusTitle = (TextView) findViewById(R.id.tvSchedulesServiceStatusTitle);
        serviceStatusText = (TextView) findViewById(R.id.tvSchedulesServiceStatus);
        displayMsgText = (TextView) findViewById(R.id.tvDisplayMsg);
        schedulesTitle = (TextView) findViewById(R.id.tvSchedulesTitle);
        schedulesButton = (Button) findViewById(R.id.btnSchedules);

        orderLayout = (RelativeLayout) findViewById(R.id.rlOrderLayout);
        wasteLayout = (RelativeLayout) findViewById(R.id.rlWasteLayout);
        cycleLayout = (RelativeLayout) findViewById(R.id.rlCycleLayout);

        // No-op placeholder; bindData replaces the left title-bar action once data is bound.
        titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick() {
            }
        });

        // All taps go through the shared clickListener, which switches on view id; a view added
        // here also needs a case there.
        statusText.setOnClickListener(clickListener);
        newUserText.setOnClickListener(clickListener);
        hideNotifButton.setOnClickListener(clickListener);
        notificationLayout.setOnClickListener(clickListener);
        delaySevenButton.setOnClickListener(clickListener);
        recoverButton.setOnClickListener(clickListener);
        carryButton.setOnClickListener(clickListener);
        statusRedText.setOnClickListener(clickListener);
        registButton.setOnClickListener(clickListener);

        schedulesLayout.setOnClickListener(clickListener);
        schedulesButton.setOnClickListener(clickListener);

        orderLayout.setOnClickListener(clickListener);
        wasteLayout.setOnClickListener(clickListener);
        cycleLayout.setOnClickListener(clickListener);
    }

    /**
     * cityPicker stays null when the application has no address list, and every left-title handler
     * that uses it checks for null and then does nothing.
     */
    private void initCityPicker() {
        // 城市列表
        ArrayList<AddressItem> addressItems = ZaishenghuoApplication.instance.getAddressList();
        if (addressItems != null) {
            leftTitleText = titleBar.getLeftText();
            cityPicker = new AreaPopup(this, addressItems,
                    titleBar.getLeftTitleWight(), titleBar.getLeftTitleHeight());
        }
    }

    /**
     * A logged-in new user who is neither old nor cycling, with an active service, gets the cycle
     * dialog leading to the recovery-time editor with the phone number. Everyone else first gets
     * any status dialog; if none applies, the last type-1/2 schedule picks the page: status 2 or 3
     * opens the done page with taskType "0", others open the period page with that task id, and
     * without a schedule the period page opens with no id.
     */
    private void openRecoveryPeriod() {
        if (!recyclingData.obj.isOlderUser() && !recyclingData.obj
                .isCycle() && isServiceActive()) {
            final CycleDialog dialog = new CycleDialog(this);
            dialog.setOpenCycle(true);
            dialog.setListener(new CycleDialog.CycleConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    Intent intent = new Intent(
                            RecyclingActivity.this,
                            RegistRecoveryTimeActivity.class);
                    intent.putExtra("is_edit", true);
                    intent.putExtra("phone", recyclingData.obj.phoneno);
                    startActivity(intent);

                }
            });
            dialog.show();
        } else {
            if (!showStatusDialog()) {

                // 上门服务
                Schedules schedules = findSchedule(1);
                if (schedules != null) {
                    // 评价
                    if (schedules.serviceStatus == 2 || schedules.serviceStatus == 3) {
                        Intent intent = new Intent(RecyclingActivity.this, RecoveryPeriodDoneActivity.class);
                        intent.putExtra("taskType", "0");
                        intent.putExtra("task_id", schedules.taskID);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(RecyclingActivity.this,
                                RecoveryPeriodActivity.class);
                        intent.putExtra("task_id",
                                schedules.taskID);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(RecyclingActivity.this,
                            RecoveryPeriodActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Example: one order number opens its detail page directly, three open the list restricted to
     * those numbers with isAll false, and a null or empty array opens the explanatory page titled
     * from a string resource.
     */
    private void openOrders() {
        Intent intent;
        if (recyclingData.obj.orderNumbers != null
                && recyclingData.obj.orderNumbers.length == 1) {
            // 直接打开订单详情页面
            intent = new Intent(RecyclingActivity.this,
                    OrderDetailActivity.class);
            intent.putExtra("order_number", recyclingData.obj.orderNumbers[0]);
            startActivity(intent);
        } else if (recyclingData.obj.orderNumbers != null
                && recyclingData.obj.orderNumbers.length > 0) {
            intent = new Intent(RecyclingActivity.this,
                    OrderListActivity.class);
            intent.putExtra("isAll", false);
            intent.putExtra("orderNumbers", recyclingData.obj.orderNumbers);
            startActivity(intent);
        } else {
            // 什么是回首上门
            intent = new Intent(RecyclingActivity.this, ADActivity.class);
            intent.putExtra("title", getString(R.string.what_is_recycle_by));
            startActivity(intent);
        }
    }

    /**
     * 弹出非服务中、待确认页面 登录
     */
    private boolean showStatusDialog() {
        if (STATUS_WANT_RECOVERY.equals(recyclingData.obj.status)) {
            // 等待回收
            final CommonDialog dialog = CommonDialog.create(this);
            dialog.setTitleText(getString(R.string.want_to_recovery));
            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
            // A null cancel listener leaves the cancel button to CommonDialog's own handling.
            // Confirm opens the pause screen for a result with is_pause true and then dismisses.
            dialog.setButtonListeners(null, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //true是暂停模式，false是取消暂停模式。
                    Intent intent=new Intent(RecyclingActivity.this, PauseServiceActivity.class);
                    intent.putExtra("is_pause",true);
                    startActivityForResult(intent,0);
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        } else if ("5".equals(recyclingData.obj.status)) {
            // 黑名单
            final CommonDialog dialog = CommonDialog.create(this);
            dialog.setTitleText(getString(R.string.black_want_to_recovery));
            // Passing 0 as the second button resource gives this dialog only the confirm button.
            dialog.setButtonRes(R.string.dlg_confirm, 0);
            dialog.show();
            return true;
        } else if ("3".equals(recyclingData.obj.status)) {
            // 资料不完整
            final CommonDialog dialog = CommonDialog.create(this);
            dialog.setDescriptionOnly(getString(R.string.imperfect_information));
            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
            dialog.setButtonListeners(null, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Old users who already have an address go straight to editing the recovery
                    // time. Everyone else goes to the address page with has_time, and new users
                    // also get is_edit false.
                    if (recyclingData.obj.hasAddress && recyclingData.obj.isOlderUser()) {
                        intent = new Intent(RecyclingActivity.this, RegistRecoveryTimeActivity.class);
                        intent.putExtra("is_new_user", !recyclingData.obj.isOlderUser());
                        intent.putExtra("is_edit",true);
                    } else {
                        intent = new Intent(
                                RecyclingActivity.this, RegistAddressActivity.class);
                        intent.putExtra("has_time",
                                recyclingData.obj.hasRecycleTime);
                        intent.putExtra("is_new_user", !recyclingData.obj.isOlderUser());
                        if(!recyclingData.obj.isOlderUser()){
                            intent.putExtra("is_edit", false);
                        }
                    }
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.show();

            return true;
        } else if (STATUS_TO_CONFIRM.equals(recyclingData.obj.status)) {
            // 待确认，显示statusButton信息
            final CommonDialog dialog = CommonDialog.create(this);
            // The dialog body is the server-sent statusButton text with a single OK button.
            dialog.setDescriptionOnly(recyclingData.obj.statusButton);
            dialog.showOkOnly();
            dialog.show();
            return true;
        } else if ("3".equals(recyclingData.obj.status)) {
            // 資料不完整
            final CommonDialog dialog = CommonDialog.create(this);
            dialog.setDescriptionOnly(getString(R.string.imperfect_information));
            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
            dialog.setButtonListeners(null, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent;
                    if (recyclingData.obj.hasAddress) {
                        intent = new Intent(RecyclingActivity.this, RegistRecoveryTimeActivity.class);
                    } else {
                        intent = new Intent(
                                RecyclingActivity.this, RegistAddressActivity.class);
                        intent.putExtra("has_time", recyclingData.obj.hasRecycleTime);
                    }
                    intent.putExtra("is_edit", true);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Runs from onCreate and again on every bindData, so it must cope with the login state having
     * changed. The logged-out branch resets the login layout, the button images and the carry
     * button; the logged-in branch leaves those to bindData and bindStatusButtons.
     */
    private void setupTitleBar() {
        if (isLoggedIn()) {
            titleBar.setRightText(null);
            titleBar.setRightImage(R.drawable.image_icon_title_share);
            titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {
                @Override
                public void onClick() {
                    openRecoveryData();
                }
            });
            newUserText.setVisibility(View.GONE);
            statusRedText.setVisibility(View.VISIBLE);
        } else {
            titleBar.setRightText(getString(R.string.login_));
            titleBar.setRightBackgroundResourceAndTextColor(R.drawable.btn_frame_green_new_selector,
                    getResources().getColor(R.color.green_text));
            titleBar.setOnRightClickListener(new TitleBar.OnTitleBarClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(RecyclingActivity.this,
                            LoginAcitivty.class);
                    startActivity(intent);
                }
            });
            statusText.setText(getString(R.string.regist_to_service));
            registButton.setVisibility(View.VISIBLE);
            newUserText.setVisibility(View.VISIBLE);
            statusRedText.setVisibility(View.GONE);

            loginLayout.setVisibility(View.VISIBLE);
            recoverButton.setImageResource(R.drawable.image_icon_shou);
            carryButton.setImageResource(R.drawable.image_icon_song);
            carryButton.setEnabled(false);

        }
    }

    /**
     * Order matters: title and title-bar setup, postpone flags, city handling, the afk flag, open
     * types, the explanation, then inside a guarded block splash caching, the notification bar,
     * the pagers, the status views and popups. After the title bar is set, a null payload or null
     * obj ends the method.
     */
    private void bindData() {

        // 内网版
        if(ApiConfig.adminUrl.contains("newage")){
            titleBar.setCenterTitle(getString(R.string.main_recycling) + getString(R.string.test));
        }else if(ApiConfig.adminUrl.contains("182.92.")){
            titleBar.setCenterTitle(getString(R.string.main_recycling) + getString(R.string.test182));
        }else{
            titleBar.setCenterTitle(getString(R.string.main_recycling));
        }
        setupTitleBar();
        if (recyclingData != null && recyclingData.obj != null) {

            // Status "-1" copies cancelPostpone into the app-wide flag the delay-button tap
            // checks, and disables the button with the unavailable image when it is false; every
            // other status re-enables the button and allows postponing.
            if ("-1".equals(recyclingData.obj.status)) {
                ZaishenghuoApplication.instance.setCanPostpone(recyclingData.obj.cancelPostpone);
                if (!recyclingData.obj.cancelPostpone) {
                    delaySevenButton.setEnabled(false);

                    delaySevenButton
                            .setImageResource(R.drawable.img_undelay_unavailable);
                }
            } else {
                delaySevenButton.setEnabled(true);
                ZaishenghuoApplication.instance.setCanPostpone(true);
            }

            // While logged in the left title opens the address editor. With an active service the
            // customer's own city overwrites both the default and the selected area. Otherwise the
            // server's city sets the defaults, the selection changes only when status is not "0",
            // and the left title becomes the city picker.
            if (isLoggedIn()) {
                titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(RecyclingActivity.this,
                                RegistAddressActivity.class);
                        intent.putExtra("has_time", recyclingData.obj.hasRecycleTime);
                        intent.putExtra("is_new_user", !recyclingData.obj.isOlderUser());
                        intent.putExtra("is_edit",true);
                        startActivity(intent);
                    }
                });
                if(isServiceActive()){
                    if (!FormatUtils.isBlank(recyclingData.obj.customerCityCode)) {
                        ZaishenghuoApplication.instance.setDefaultAreaCode(recyclingData.obj.customerCityCode);
                        ZaishenghuoApplication.instance.setSelectedAreaCode(recyclingData.obj.customerCityCode);
                    }
                    if (!FormatUtils.isBlank(recyclingData.obj.customerCityName)) {
                        ZaishenghuoApplication.instance
                                .setLocatedCity(recyclingData.obj.customerCityName);
                        ZaishenghuoApplication.instance.setCityName(recyclingData.obj.customerCityName);
                    }

                }else{
                    if (!FormatUtils.isBlank(recyclingData.obj.cityCode)) {
                        ZaishenghuoApplication.instance.setDefaultAreaCode(recyclingData.obj.cityCode);
                        if (!isStatusWantRecovery()) {
                            ZaishenghuoApplication.instance.setSelectedAreaCode(recyclingData.obj.cityCode);
                        }
                    }
                    if (!FormatUtils.isBlank(recyclingData.obj.cityName)) {
                        ZaishenghuoApplication.instance.setLocatedCity(recyclingData.obj.cityName);
                        if (!isStatusWantRecovery()) {
                            ZaishenghuoApplication.instance
                                    .setCityName(recyclingData.obj.cityName);
                        }
                    }
                    titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
                        @Override
                        public void onClick() {
                            if (cityPicker != null) {
                                // On dismiss the picker's choice is read back from the left title
                                // text; the area code is looked up from that name and onRefresh
                                // reloads with a full rebuild.
                                cityPicker.showBelowTextView(leftTitleText, new AreaPopup.OnPopupDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        ZaishenghuoApplication.instance.setCityName(titleBar
                                                .getLeftText().getText().toString());
                                        ZaishenghuoApplication.instance
                                                .setSelectedAreaCode(ZaishenghuoApplication.instance.getAreaCodeForCity(titleBar
                                                        .getLeftText().getText().toString()));
                                        onRefresh();
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
                    @Override
                    public void onClick() {
                        if (cityPicker != null) {
                            cityPicker.showBelowTextView(leftTitleText, new AreaPopup.OnPopupDismissListener() {
                                @Override
                                public void onDismiss() {
                                    ZaishenghuoApplication.instance.setCityName(titleBar
                                            .getLeftText().getText().toString());
                                    ZaishenghuoApplication.instance
                                            .setSelectedAreaCode(ZaishenghuoApplication.instance.getAreaCodeForCity(titleBar
                                                    .getLeftText().getText().toString()));
                                    onRefresh();
                                }
                            });
                        }
                    }
                });

            }

            // A blank app-wide city name leaves the title's city text unchanged.
            if(!FormatUtils.isBlank(ZaishenghuoApplication.instance.getCityName())){
                titleBar.setLeftTitle(ZaishenghuoApplication.instance.getCityName());
            }
            // Status "-1" records the afk flag as true and "1" as false; other statuses leave the
            // stored value as it was.
            if ("-1".equals(recyclingData.obj.status)) {
                // 用作取消暂停
                UserPrefs.getInstance(this).setAfk(true);
            } else if ("1".equals(recyclingData.obj.status)) {
                UserPrefs.getInstance(this).setAfk(false);
            }

            updateOpenTypes();
            bindRecycleExplain();
            // Any exception thrown by the steps in this block triggers the single reload in the
            // catch below.
            try {
                cacheSplashImages();
                // Example: with no stored id the bar is shown and the event id stored. When the
                // stored id matches and the user hid the bar, it stays hidden. Any other event,
                // such as a new id or a matching one not yet hidden, stores the id, clears
                // newNotif and shows the bar. An event without showArticle text, or no event, then
                // hides it.
                String notifId = AppPreferences.getInstance(this).getString(
                        "notif_id");
                if (recyclingData.obj.event != null && FormatUtils.isBlank(notifId)) {
                    notificationLayout.setVisibility(View.VISIBLE);
                    AppPreferences.getInstance(this).putString("notif_id",
                            recyclingData.obj.event.id);
                } else if (recyclingData.obj.event != null && notifId
                        .equals(recyclingData.obj.event.id)
                        && AppPreferences.getInstance(this).getBoolean("newNotif",
                        false)) {
                    notificationLayout.setVisibility(View.GONE);
                }
                // 显示新的
                else if (recyclingData.obj.event != null) {
                    AppPreferences.getInstance(this).putString("notif_id",
                            recyclingData.obj.event.id);
                    AppPreferences.getInstance(this).putBoolean("newNotif", false);
                    notificationLayout.setVisibility(View.VISIBLE);
                }
                if (recyclingData.obj.event != null
                        && !FormatUtils.isBlank(recyclingData.obj.event.showArticle)) {
                    notificationText
                            .setText(recyclingData.obj.event.showArticle);
                } else {
                    notificationLayout.setVisibility(View.GONE);
                }
                // Banners and the model pager are rebuilt only on first bind or after onRefresh(). A
                // plain refresh keeps the existing pagers.
                if (needInitBanners) {
                    // The flag is cleared before building, so if building throws, the reload from
                    // the catch does not rebuild the pagers. An empty subs list leaves any earlier
                    // model pager in place.
                    needInitBanners = false;
                    initBanners();
                    if (!recyclingData.obj.subs.isEmpty()) {
                        initModelPager();
                    }
                }


                // bindStatusButtons must run before bindSchedules, whose schedule-button and
                // delay-button settings are meant to win. The first-launch guide opens at most
                // once per instance because addressGuideShown is cleared.
                if(isLoggedIn()){
                    registButton.setVisibility(View.GONE);
                    bindStatusButtons();
                    // 显示下一次回收时间
                    bindSchedules();

                    // 首次进入时引导完善信息
                    if (ZaishenghuoApplication.instance.isFirstLaunch()
                            && addressGuideShown) {
                        Intent intent = new Intent(
                                RecyclingActivity.this,
                                RegistAddressActivity.class);
                        intent.putExtra("has_time",
                                recyclingData.obj.hasRecycleTime);
                        intent.putExtra("is_new_user", !recyclingData.obj.isOlderUser());
                        intent.putExtra("is_edit",true);
                        startActivity(intent);
                        addressGuideShown = false;
                    }

                }else{
                    registButton.setVisibility(View.VISIBLE);
                    delaySevenButton
                            .setImageResource(R.drawable.img_delay_seven_disabled);
                    // 首次进入时引导登录
                    if (ZaishenghuoApplication.instance.isFirstLaunch() && addressGuideShown) {
                        Intent intent = new Intent(RecyclingActivity.this, LoginAcitivty.class);
                        startActivity(intent);
                        addressGuideShown = false;
                    }
                }

                // Popups are shown once per initViews() or onRefresh(), not on every data load.
                if (needPopupCheck) {
                    // Cleared only after showPopupAds returns, so if it throws the flag stays
                    // raised and the next bind tries again.
                    showPopupAds();
                    needPopupCheck = false;
                }
            } catch (Exception e) {
                // 出错时只重新加载一次
                if (!errorHandled) {
                	// The reload calls bindData again; a second exception is then swallowed
                	// without another request.
                	errorHandled = true;
                    loadData();
                }

            }

        }
    }

    /**
     * A null explanation leaves both views in their layout state. Otherwise an empty image URL
     * shows the text, and a set image URL is loaded with Glide and the text hidden.
     */
    private void bindRecycleExplain(){
        if(recyclingData.obj.recycleExplain!=null){
            if(TextUtils.isEmpty(recyclingData.obj.recycleExplain.imageUrl)) {
                serviceDescImage.setVisibility(View.GONE);
                serviceDescText.setVisibility(View.VISIBLE);
                serviceDescText.setText(recyclingData.obj.recycleExplain.explainContent);
            }else{
                serviceDescImage.setVisibility(View.VISIBLE);
                serviceDescText.setVisibility(View.GONE);
                Glide.with(this).load(ApiConfig.resolveImageUrl(recyclingData.obj.recycleExplain.imageUrl,true)).into(serviceDescImage);
            }

            if(!TextUtils.isEmpty(recyclingData.obj.recycleExplain.linkUrl)){
                serviceDescText.setOnClickListener(clickListener);
                serviceDescImage.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * A pending review task takes precedence and suppresses the giant-screen ad for this bind. The
     * ad needs a non-blank ad list and no ad already showing app-wide.
     */
    private void showPopupAds() {
        if(recyclingData.obj.reviewTaskMap!=null){
            showReviewTaskDialog();
        }else{
            if (!FormatUtils.isBlank(recyclingData.obj.giant_screen_ads)
                    && !ZaishenghuoApplication.isAdShowing()) {
                // The giant ad is shown only when isFinishing() is false.
                if (!isFinishing()) {
                    AdDialog giantAdDialog = new AdDialog(this, 0);
                    giantAdDialog.setBanners(recyclingData.obj.giant_screen_ads,
                            requestQueue);
                    giantAdDialog.show();
                }
            }
        }

    }

    /**
     * Resets serviceOpen to true and then clears it when type 4 appears in unOpenTypes. Example:
     * unOpenTypes [3, 4] reaches case 4, isTypeUnopened(4) is true, so serviceOpen becomes false.
     */
    private void updateOpenTypes() {
        serviceOpen = true;
        if (recyclingData.obj.unOpenTypes != null) {
            for (int type : recyclingData.obj.unOpenTypes) {
                switch (type) {
                    // 废物回收
                    case 4:
                        serviceOpen = !isTypeUnopened(4);
                        break;
                    default:
                        break;
                }

            }
        }

    }

    /**
     * Active means in service ("1") or paused ("-1"); many actions need this before sending a
     * request.
     */
    private boolean isServiceActive() {
        return "1".equals(recyclingData.obj.status)
                || "-1".equals(recyclingData.obj.status);
    }

    private boolean isStatusWantRecovery() {
        return STATUS_WANT_RECOVERY.equals(recyclingData.obj.status);
    }

    /**
     * For inactive statuses it shows the login layout with greyed images and fills the two status
     * texts by status code. For active ones it hides that layout and sets the delay button from
     * the pause state or from the last type-1/2 schedule, then enables or disables the recover,
     * carry and delay buttons by user kind.
     */
    private void bindStatusButtons() {

        // 回收按钮： 1）如果在服务中，正在回收中，则不能点击；（2）若是非服务中用户，无法点击 ；（3）待确认状态时，不可点击
        if (!"1".equals(recyclingData.obj.status)
                && !"-1".equals(recyclingData.obj.status)) {

            recoverButton.setImageResource(R.drawable.image_icon_shou);
            delaySevenButton
				    .setImageResource(R.drawable.img_delay_seven_disabled);
            loginLayout.setVisibility(View.VISIBLE);
            // Status "2" shows the statusButton text as the main status and hides the underlined
            // link; statuses "3", "0" and "5" show statusText with statusButton underlined beside
            // it.
            if (STATUS_TO_CONFIRM.equals(recyclingData.obj.status)) {
                statusText.setText(recyclingData.obj.statusButton);

                statusRedText.setVisibility(View.GONE);
            } else if ("3".equals(recyclingData.obj.status)) {
                statusText.setText(recyclingData.obj.statusText);

                statusRedText
                        .setText(underlineText(recyclingData.obj.statusButton));
            } else if (STATUS_WANT_RECOVERY.equals(recyclingData.obj.status)) {
                statusText.setText(recyclingData.obj.statusText);
                statusRedText
                        .setText(underlineText(recyclingData.obj.statusButton));
            } else if ("5".equals(recyclingData.obj.status)) {
                statusText.setText(recyclingData.obj.statusText);
                statusRedText
                        .setText(underlineText(recyclingData.obj.statusButton));
            }

        } else {
            loginLayout.setVisibility(View.GONE);
            // While paused, the button becomes an un-pause control that is enabled only when
            // cancelPostpone allows it.
            if ("-1".equals(recyclingData.obj.status) && recyclingData.obj.isAfk) {
                if (recyclingData.obj.cancelPostpone) {
                    delaySevenButton.setEnabled(true);
                    delaySevenButton.setImageResource(R.drawable.img_undelay);
                } else {
                    delaySevenButton.setEnabled(false);
                    delaySevenButton
                            .setImageResource(R.drawable.img_undelay_unavailable);
                }
            } else {
                Schedules schedules = findSchedule(1);
                schedulesButton.setVisibility(View.GONE);
                //循环中上门回收按钮判断
                if (schedules != null && schedules.serviceStatus == 0) {
                    delaySevenButton
                            .setImageResource(R.drawable.img_delay_seven);
                } else if (schedules != null && schedules.serviceStatus == 1) {
                    delaySevenButton
                            .setImageResource(R.drawable.img_cancle_service);
                }else if (schedules != null && schedules.serviceStatus == 2) {
                    delaySevenButton.setVisibility(View.GONE);
					schedulesButton.setVisibility(View.VISIBLE);
                }else if (schedules != null && schedules.serviceStatus == 3) {
                    delaySevenButton.setVisibility(View.GONE);
                    schedulesButton.setVisibility(View.VISIBLE);
                    schedulesButton.setText(getString(R.string.view_services));
                }
            }
            // New users who are not cycling get disabled buttons and the cycle sign-up entry; old
            // or cycling users get highlighted, enabled buttons and no sign-up entry.
            if (!recyclingData.obj.isOlderUser()
                    && !recyclingData.obj.isCycle()) {
                recoverButton.setImageResource(R.drawable.image_icon_shou);
                delaySevenButton
                        .setImageResource(R.drawable.img_delay_seven_disabled);
                recoverButton.setEnabled(false);
                carryButton.setEnabled(false);
                delaySevenButton.setEnabled(false);
                cycleLayout.setVisibility(View.VISIBLE);
            } else {
                recoverButton
                        .setImageResource(R.drawable.image_icon_shou_highlight);
                carryButton
                        .setImageResource(R.drawable.image_icon_song_highlight);
                cycleLayout.setVisibility(View.GONE);
                recoverButton.setEnabled(true);
                carryButton.setEnabled(true);
                delaySevenButton.setEnabled(true);
            }
        }
    }

    /**
     * Underlines the whole string. The text must be non-null, since the span covers the full
     * length of the string wrapping it.
     */
    public SpannableString underlineText(String text) {
        final SpannableString underlinedText = new SpannableString(text);
        underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return underlinedText;
    }

    /**
     * Parses the main payload. A failed parse does nothing beyond dismissing the progress dialog.
     * A 401 logs out and still binds, so the page redraws in its logged-out state; other failures
     * show the server message.
     */
    private Response.Listener<String> recyclingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecyclingActivity.this,
                        R.string.net_error);
            } else {
                if (FormatUtils.isBlank(response)) {
                    ToastUtils.showToastById(RecyclingActivity.this,
                            R.string.net_error);
                    return;
                }
                recyclingData = JsonParser.parseMainRecyclingNew(response);
                if (recyclingData != null) {
                    if (recyclingData.success) {
                        bindData();
                    } else if (recyclingData.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        bindData();
                    } else {
                        ToastUtils.showToast(RecyclingActivity.this,
                                recyclingData.msg);
                    }
                }
            }
        }
    };

    @Override
    protected void loadData() {
        refreshScrollView.finishRefresh();
        progressDialog.show(this);
        requestQueue.add(RecycleRequests.getRecycleMain(recyclingListener,
                getToken(), errorListener));
    }

    /**
     * Measuring with an UNSPECIFIED spec of zero lets the view report its natural, unconstrained
     * height.
     */
    private int measureHeight(View view) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(expandSpec, expandSpec);
        return view.getMeasuredHeight();
    }

    @SuppressLint("HandlerLeak")
    private ImageView createBannerView(final RecyclingJson aRecycling) {
        final ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(225));

        imageView.setLayoutParams(layoutParams);
        imageView.setClickable(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logDebug("TABMAIN", "aRecycling.item_type = "+aRecycling.item_type);
                DebugLog.logDebug("TABMAIN", "aRecycling.categoryId = "+aRecycling.categoryId);
                if(aRecycling.item_type == 3){
                    AppNavigator.openByType(RecyclingActivity.this, aRecycling.item_type, aRecycling.url);
                }else{
                    AppNavigator.openByType(RecyclingActivity.this, aRecycling.item_type, aRecycling.categoryId);
                }
            }
        });
        final String imageUrl = ApiConfig.resolveImageUrl(aRecycling.imageUrl, true);
        // The placeholder is shown first. loadImage may return a bitmap right away, and otherwise
        // posts the loaded bitmap to the handler as msg.obj; messages without an object are
        // ignored.
        imageView.setImageResource(R.drawable.default_img_main_recycling);
        Bitmap bitmap = ImageUtils.loadImage(this, "banner_url", imageUrl,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg == null || msg.obj == null) {
                            return;
                        }
                        imageView.setImageBitmap((Bitmap) msg.obj);
                    }
                });

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * Adds one tile to a row. Its width is a fifth of the screen, so five tiles fill the row; on a
     * 1080-pixel screen each is 216 pixels. The image and the caption both open the URL with auth
     * parameters in a web view, titled only when a title exists.
     */
    private void addModelItem(final String imageUrl,
                                    LinearLayout llTopImgChild, final String url, final String title) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.textview_top_img, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                DeviceUtils.getScreenWidth() / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);
        ImageView imageView = (ImageView) layout
                .findViewById(R.id.ivTopImage);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(DeviceUtils.scaleWidth(130),DeviceUtils.scaleWidth(85));
        imageView.setLayoutParams(layoutParams2);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        final TextView textView = (TextView) layout
                .findViewById(R.id.tvTitle);
        if(!FormatUtils.isBlank(title)) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }

        Glide.with(this).load(imageUrl).placeholder(R.drawable.default_img_subs).into(imageView);

        textView.setClickable(true);
        imageView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecyclingActivity.this,
                        WebViewActivity.class);
                intent.putExtra("code", ApiConfig.appendAuthParams(url));
                if(!FormatUtils.isBlank(title)) {
                    intent.putExtra("title", title);
                }
                startActivity(intent);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecyclingActivity.this,
                        WebViewActivity.class);
                intent.putExtra("code", ApiConfig.appendAuthParams(url));
                if(!FormatUtils.isBlank(title)) {
                    intent.putExtra("title",
                            title);
                }
                startActivity(intent);
            }
        });
        llTopImgChild.addView(layout);

    }

    /**
     * Screens up to 730 pixels wide use entry 2 of the splash list and wider screens use entry 4.
     * For the image and the mask separately, a non-blank URL that differs from the stored
     * preference is stored and downloaded under that width's file name. Any exception, such as a
     * list with fewer than five entries, is swallowed.
     */
    private void cacheSplashImages(){
        try{
            if(recyclingData.obj.splashImgUrl!=null){

                if(DeviceUtils.getScreenWidth()<=730){
                    // MDPI =720 第三个位置
                    if (!recyclingData.obj.splashImgUrl.get(2).imageUrl.equals(AppPreferences.getInstance(this).getString("splashImg"))
                            && !FormatUtils.isBlank(recyclingData.obj.splashImgUrl.get(2).imageUrl)){
                        AppPreferences.getInstance(this).putString("splashImg",recyclingData.obj.splashImgUrl.get(2).imageUrl);
                        saveImageAsync(ApiConfig.resolveImageUrl(recyclingData.obj.splashImgUrl.get(2).imageUrl, true),"p720");
                    }
                    if (!recyclingData.obj.splashImgUrl.get(2).imageMaskUrl.equals(AppPreferences.getInstance(this).getString("imageMaskUrl"))
                            && !FormatUtils.isBlank(recyclingData.obj.splashImgUrl.get(2).imageMaskUrl)){
                        AppPreferences.getInstance(this).putString("imageMaskUrl",recyclingData.obj.splashImgUrl.get(2).imageMaskUrl);
                        saveImageAsync(ApiConfig.resolveImageUrl(recyclingData.obj.splashImgUrl.get(2).imageMaskUrl, true),"p720_icon");
                    }
                }else{
                    // XHDPI =1080 第五个位置
                    if (!recyclingData.obj.splashImgUrl.get(4).imageUrl.equals(AppPreferences.getInstance(this).getString("splashImg"))
                            && !FormatUtils.isBlank(recyclingData.obj.splashImgUrl.get(4).imageUrl)){
                        AppPreferences.getInstance(this).putString("splashImg",recyclingData.obj.splashImgUrl.get(4).imageUrl);
                        saveImageAsync(ApiConfig.resolveImageUrl(recyclingData.obj.splashImgUrl.get(4).imageUrl, true),"p1080");
                    }
                    if (!recyclingData.obj.splashImgUrl.get(4).imageMaskUrl.equals(AppPreferences.getInstance(this).getString("imageMaskUrl"))
                            && !FormatUtils.isBlank(recyclingData.obj.splashImgUrl.get(4).imageMaskUrl)){
                        AppPreferences.getInstance(this).putString("imageMaskUrl",recyclingData.obj.splashImgUrl.get(4).imageMaskUrl);
                        saveImageAsync(ApiConfig.resolveImageUrl(recyclingData.obj.splashImgUrl.get(4).imageMaskUrl, true),"p1080_icon");
                    }
                }

            }
        }catch(Exception e){

        }

    }

    /**
     * Downloads and saves on a single-thread executor, so splash downloads run one after another
     * off the main thread; save failures are only logged.
     */
    private void saveImageAsync(final String url, final String path) {
        ThreadPools.getSingleThreadExecutor().submit(new Runnable() {

            @Override
            public void run() {
                final Bitmap bitmap = HttpUtils.downloadBitmap(url);
                try {
                    FileUtils.saveBitmap(bitmap, path);
                } catch (Exception e) {
                    DebugLog.logError("loadImage", e.toString());

                }
            }

        });

    }

    /**
     * Linear scan of unOpenTypes; the list must be non-null, which updateOpenTypes checks before
     * calling.
     */
    private boolean isTypeUnopened(int type) {
        boolean exist = false;
        for (int i : recyclingData.obj.unOpenTypes) {
            if (type == i) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    // 类型1同时匹配1和2，返回最后一个匹配的
    private Schedules findSchedule(int type) {
        // Example: for schedules with first types 2, 4 and 1, findSchedule(1) returns the third
        // and findSchedule(4) the second. Entries with null or empty types are skipped, and null
        // is returned when nothing matches.
        Schedules sch = null;
        if (recyclingData.obj.schedules != null) {
            for (Schedules sc : recyclingData.obj.schedules) {
                if (sc.types != null && sc.types.length > 0) {
                    if ((type == 1 && (sc.types[0] == 1 || sc.types[0] == 2))|| sc.types[0]==type) {
                        sch = sc;
                    }
                }
            }
        }
        return sch;
    }

    /**
     * Handles the phone-recycling call info. Each entry of type 2 opens a page: status 2 or 3
     * opens the cancel page with that task's parameters and code "3", any other status opens the
     * brand page. Type and status are parsed with Integer.parseInt, so non-numeric values throw.
     */
    private Response.Listener<String> mobileCallListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecyclingActivity.this, R.string.net_error);
                return;
            }

            callStatus = JsonParser.parseCallStatus(response);
            if (callStatus != null) {
                if (callStatus.success) {
                    for (CallStatus.CallStatu statu:callStatus.mCallStatu){
                        if (Integer.parseInt(statu.type)==2) {

                            if (Integer.parseInt(statu.status) == 2||Integer.parseInt(statu.status) == 3) {
                                cancelCallEnabled = true;
                            } else if (Integer.parseInt(statu.status) == 1) {
                                cancelCallEnabled = false;

                            } else {
                                cancelCallEnabled = false;
                            }
                            if (cancelCallEnabled) {
                                Intent intent = new Intent(
                                        RecyclingActivity.this,
                                        WebViewActivity.class);
                                intent.putExtra("type", 100);
                                intent.putExtra("code", ApiConfig
                                        .appendAuthParams(ApiConfig
                                                .resolveImageUrl("admin/wechat/recycle/cancelForMobile.jsp?",false)
                                                + ApiConfig
                                                .buildTaskParams(statu.status,statu.taskId,"3")
                                        ));
                                intent.putExtra("title",
                                        getString(R.string.call_service_phone));
                                intent.putExtra("isGreen", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(
                                        RecyclingActivity.this,
                                        WebViewActivity.class);
                                intent.putExtra("type", 100);
                                intent.putExtra("code", ApiConfig
                                        .appendAuthParams(ApiConfig
                                                .resolveImageUrl("admin/wechat/recycle/mobileBrands.jsp?",false)
                                        ));
                                intent.putExtra("title",
                                        getString(R.string.call_service_phone));
                                intent.putExtra("isGreen", true);
                                startActivity(intent);
                            }
                        }
                    }



                } else {
                    // A 401 logs out and reloads the main payload, so the page falls back to its
                    // logged-out state, before showing the server message.
                    if (callStatus.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        loadData();
                        ToastUtils.showToast(RecyclingActivity.this, callStatus.msg);
                        return;
                    }
                    ToastUtils.showToast(RecyclingActivity.this, callStatus.msg);

                }
            }

        }
    };

    /**
     * Same flow as the phone listener for entries of type 3: status 2 or 3 opens the
     * home-appliance cancel page with code "5", otherwise the home-appliance brand page.
     */
    private Response.Listener<String> homeApplianceCallStatusListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecyclingActivity.this,
                        R.string.net_error);
                return;
            }
            callStatus = JsonParser.parseCallStatus(response);
            if (callStatus != null) {
                if (callStatus.success) {
                    for (CallStatus.CallStatu statu:callStatus.mCallStatu) {
                        if (Integer.parseInt(statu.type) == 3) {
                            if (Integer.parseInt(statu.status) == 2 || Integer.parseInt(statu.status) == 3) {
                                homeApplianceCallEnabled = true;
                            } else if (Integer.parseInt(statu.status) == 1) {
                                homeApplianceCallEnabled = false;

                            } else {
                                homeApplianceCallEnabled = false;
                            }
                            if (homeApplianceCallEnabled) {
                                Intent intent;
                                intent = new Intent(
                                        RecyclingActivity.this,
                                        WebViewActivity.class);
                                intent.putExtra("type", 101);
                                intent.putExtra("code",  ApiConfig
                                        .appendAuthParams(ApiConfig
                                                .resolveImageUrl("admin/wechat/recycle/cancelForHomeAppliances.jsp?",false)
                                                + ApiConfig
                                                .buildTaskParams(statu.status,statu.taskId,"5")
                                        ));
                                intent.putExtra("title",
                                        getString(R.string.call_service_appliances));
                                intent.putExtra("isGreen", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(
                                        RecyclingActivity.this,
                                        WebViewActivity.class);
                                intent.putExtra("type", 101);
                                intent.putExtra("code", ApiConfig
                                        .appendAuthParams(ApiConfig
                                                .resolveImageUrl("admin/wechat/recycle/homeAppliancesBrands.jsp?",false)
                                        ));
                                intent.putExtra("title",
                                        getString(R.string.call_service_appliances));
                                intent.putExtra("isGreen", true);
                                startActivity(intent);
                            }
                        }
                    }

                } else {
                    if (callStatus.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        loadData();
                        ToastUtils.showToast(RecyclingActivity.this, callStatus.msg);
                        return;
                    }
                    ToastUtils.showToast(RecyclingActivity.this, callStatus.msg);

                }
            }
        }
    } ;

    /**
     * Handles the waste call info. A type-1 entry with status 3 opens the done page with taskType
     * "2" for the last type-4 schedule, or shows a toast and moves on when that task id is empty.
     * Other type-1 statuses open the waste page, whose task id may be empty. Type 2 and 3 entries
     * only update the call flags, here from status 2 alone.
     */
    private Response.Listener<String> callStatusListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecyclingActivity.this,
                        R.string.net_error);
                return;
            }
            callStatus = JsonParser.parseCallStatus(response);
            if (callStatus != null) {
                if (callStatus.success) {
                    for (CallStatus.CallStatu statu:callStatus.mCallStatu) {
                        if (Integer.parseInt(statu.type) == 1) {
                            // 废物回收
                            if (Integer.parseInt(statu.status) == 3) {
                                wasteCallFinished = true;
                            } else {
                                wasteCallFinished = false;
                            }
                            if (wasteCallFinished) {
                                String taskId = "";
                                Schedules schedules = findSchedule(4);
                                if (schedules != null) {
                                    taskId = schedules.taskID;
                                }
                                if (TextUtils.isEmpty(taskId)) {
                                    ToastUtils.showToastById(RecyclingActivity.this, R.string.cant_call);
                                    continue;
                                }
                                Intent intent = new Intent(RecyclingActivity.this,
                                        RecoveryPeriodDoneActivity.class);
                                intent.putExtra("taskType", "2");
                                intent.putExtra("task_id", taskId);
                                startActivity(intent);
                            } else {
                                String taskId = "";
                                Schedules schedules = findSchedule(4);
                                if (schedules != null) {
                                    taskId = schedules.taskID;
                                }
                                Intent intent = new Intent(RecyclingActivity.this,
                                        RecoveryWasteActivity.class);
                                intent.putExtra("task_id", taskId);
                                startActivity(intent);
                            }
                        } else if (Integer.parseInt(statu.type) == 2) {
                            if (Integer.parseInt(statu.status) == 2) {
                                cancelCallEnabled = true;
                            } else if (Integer.parseInt(statu.status) == 1) {
                                cancelCallEnabled = false;
                            } else {
                                cancelCallEnabled = false;
                            }
                        } else if (Integer.parseInt(statu.type) == 3) {
                            if (Integer.parseInt(statu.status) == 2) {
                                homeApplianceCallEnabled = true;
                            } else if (Integer.parseInt(statu.status) == 1) {
                                homeApplianceCallEnabled = false;
                            } else {
                                homeApplianceCallEnabled = false;
                            }
                        }
                    }

                } else {
                    if (callStatus.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        loadData();
                        ToastUtils.showToast(RecyclingActivity.this, callStatus.msg);
                        return;
                    }
                    ToastUtils.showToast(RecyclingActivity.this, callStatus.msg);

                }
            }
        }
    };


    private CancelServicesListener cancelServiceListener=new CancelServicesListener() ;
    /**
     * Answer to the cancel check. If cancelling is allowed it sends the cancel request for the
     * first schedule's task. If not, after 2500 ms it dismisses progress and shows the server
     * message in an OK-only dialog.
     */
    class CancelServicesListener implements Response.Listener<String>{
        @Override
        public void onResponse(String response) {
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecyclingActivity.this, R.string.net_error);
                progressDialog.dismiss();
                return;
            }
            final CommonJson result=JsonParser.parseCommon(response);
            if(result!=null){
                if(result.success){
                    requestQueue.add(RecycleRequests.cancelTask(cancelTaskListener, getToken(),
                            recyclingData.obj.schedules.get(0).taskID, errorListener));
                }else{
                    // new Handler() binds to the current thread's looper; Volley delivers
                    // responses on the main thread, so the delayed dialog runs there too.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            progressDialog.dismiss();
                            final CommonDialog dialog = CommonDialog.create(RecyclingActivity.this);
                            dialog.setTitleText(result.msg);
                            dialog.showOkOnly();
                            dialog.show();
                        } },2500);

                }
            }
        }
    }

    private  Response.Listener<String> cancelTaskListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Failed cancels show the server message and leave the page as it was.
            progressDialog.dismiss();
            if(FormatUtils.isBlank(response)){
                ToastUtils.showToastById(RecyclingActivity.this, R.string.net_error);
                return;
            }
            CommonJson result=JsonParser.parseCommon(response);
            if(result!=null){
                if(result.success){
                    // A successful cancel calls onRefresh() instead of loadData(), so banners and
                    // popups are rebuilt as well.
                    onRefresh();
                }else{
                    ToastUtils.showToast(RecyclingActivity.this, result.msg);
                }
            }
        }
    };

    /**
     * Answer to the pause or un-pause request; success reloads the payload so the buttons reflect
     * the new pause state.
     */
    private Response.Listener<String> postponeListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecyclingActivity.this,
                        R.string.net_error);
                return;
            }
            CommonJson result = JsonParser.parseCommon(response);
            if (result != null) {
                if (result.success) {
                    loadData();
                } else {
                    ToastUtils.showToast(RecyclingActivity.this,
                            result.msg);
                }
            }
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    scrollToNextBanner();// 切换最外层
                    refreshHandler.sendEmptyMessageDelayed(999, 4000);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Example: with 3 banners on item 2, (2 + 1) % 3 = 0, so the pager wraps to the first banner
     * with animation. A missing or hidden pager, or no banners, stops the step.
     */
    public void scrollToNextBanner() {
        if (bannerPager == null || bannerPager.getVisibility() == View.GONE
                || bannerCount == 0)
            return;
        int currentItem = (bannerPager.getCurrentItem() + 1) % bannerCount;
        bannerPager.setCurrentItem(currentItem, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_white);
        initViews();
        setupTitleBar();
        initCityPicker();
    }

    @Override
    public void onPause() {
        // Stops banner auto-advance while the activity is not visible, as well as ending the
        // analytics pages.
        super.onPause();
        MobclickAgent.onPageEnd("RecyclingActivity");
        MobclickAgent.onPause(this);
        refreshHandler.removeMessages(999);
        MobclickAgent.onPageEnd("MainMeFragment");

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecyclingActivity");
        MobclickAgent.onResume(this);
        // Reloads when the app-wide city differs from the title.
        if (!titleBar.getLeftText().getText().toString().equals(
                ZaishenghuoApplication.instance.getCityName())) {
            // The title is updated before the reload so the page and the request agree on the
            // city.
            titleBar.setLeftTitle(ZaishenghuoApplication.instance
                    .getCityName());
            loadData();
        }
    }

    // 文字 subtext
    public SpannableString buildBoldText() {
        String subtext = getString(R.string.new_send);
        final SpannableString boldText = new SpannableString(subtext);
        boldText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC),
                0, boldText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return boldText;
    }

    // 显示html
    public Spanned buildHtmlText() {
        // Parses the same new_send string as HTML, so markup inside the resource becomes styled
        // spans.
        return Html.fromHtml(getString(R.string.new_send));
    }

    /**
     * One-based logical banner page and a flag telling the listener to jump once scrolling has
     * settled.
     */
    private int currentPage = 1;
    private boolean pageScrollPending = false;

    /**
     * Maps pager positions onto one-based banners, treating positions past either end as
     * wrap-arounds. Example with 3 banners: position 4 maps to 1, position 0 to 3, and 2 stays 2.
     * When the scroll becomes idle, the pager jumps to that page without animation.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            pageScrollPending = true;
            if (position > bannerViews.size()) {
                currentPage = 1;
            } else {
                if (position < 1) {
                    currentPage = bannerViews.size();
                } else {
                    currentPage = position;
                }

            }
            updateBannerIndex(currentPage);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pageScrollPending) {
                pageScrollPending = false;
                bannerPager.setCurrentItem(currentPage, false);
            }
        }
    };



    /**
     * Converts the one-based page to a zero-based index and ignores values outside the banner
     * list. Example: page 3 of 3 sets index 2, and page 4 is ignored.
     */
    private void updateBannerIndex(int currentPage) {
        int crtIndex = currentPage - 1;
        if (crtIndex >= 0) {
            if (crtIndex > bannerViews.size() - 1)
                return;
            if (currentBannerIndex != crtIndex)
                currentBannerIndex = crtIndex;
        }
    }

}
