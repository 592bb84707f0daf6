/*
 * Shows the signed-in user's account: name, phone, balance, frozen amount, last and total income,
 * and a rotating banner pager. On create, a cached UserInfo from UserPrefs fills the header and
 * loadData requests the account figures right away. Without a cache, person info is fetched first
 * and its listener then calls loadData. The cash-back button claims a gift and reloads afterwards.
 * Every response listener first dismisses the shared progressDialog, and a 401 error code logs the
 * user out. Banner rotation runs on handler message 999 every 4000 ms and is cleared in onDestroy.
 */
package com.brabera.zaishengzhan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.BannerAdapter;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.Banner;
import com.brabera.zaishengzhan.data.json.Gift;
import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CirclePageIndicator;
import com.brabera.zaishengzhan.views.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AccountBalanceActivity extends BaseActivity {
    private Button freezePayButton;
    private CustomViewPager adPager;
    private CirclePageIndicator adIndicator;
    /**
     * Number of banners from the last non-empty response; while it is 0, scrollToNextBanner does
     * nothing.
     */
    private int bannerCount;
    /**
     * One placeholder ImageView per banner. Only its size is read here, to bound page numbers, and
     * it stays null until the first non-empty banner list arrives.
     */
    private ArrayList<View> bannerViews;
    /**
     * Zero-based banner index, derived from the one-based page in updateBannerIndex.
     */
    private int currentBannerIndex;
    private TextView nameView;
    private TextView phoneView;
    private TextView balanceView;
    private TextView freezeView;;
    private TextView sumIncomeView;
    private TextView lastIncomeView;
    /**
     * Starts as the cached profile and is replaced by the person-info response. balanceListener
     * overwrites its freeze value, and the withdraw button reads its name, phone and balance.
     */
    private UserInfo userInfo;
    private ImageButton cashBackButton;
    private Button withdrawButton;
    /**
     * On success the returned balance and copywriter text are shown, and on failure its msg is
     * shown; either way the account is reloaded. A blank response shows a network error, and an
     * unparseable one returns silently without reloading.
     */
    private Response.Listener<String> giftListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(AccountBalanceActivity.this, R.string.net_error);
                return;
            }
            Gift gift = JsonParser.parseGift(response);
            if (gift == null) {
                return;
            }

            if (gift.success) {
                balanceView.setText(gift.balance.trim());
                ToastUtils.showToast(AccountBalanceActivity.this, gift.copywriter);
            } else {
                ToastUtils.showToast(AccountBalanceActivity.this, gift.msg);
            }
            loadData();
        }
    };
    /**
     * Loads the profile when there is no cached copy and saves it to UserPrefs, so the next visit
     * takes the cached path in initViews.
     */
    private Response.Listener<String> userInfoListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(AccountBalanceActivity.this, R.string.net_error);
                return;
            }
            userInfo = JsonParser.parseUserInfo(response);
            if (userInfo == null) {
                return;
            }
            if (!userInfo.success) {
                ToastUtils.showToast(AccountBalanceActivity.this, userInfo.msg);
                return;
            }

            // This is reached only when success is true, since unsuccessful responses already
            // returned above. After logout the account is still reloaded here.
            if (userInfo.errorCode == 401) {
                ZaishenghuoApplication.instance.logout();
                loadData();
                ToastUtils.showToast(AccountBalanceActivity.this, userInfo.msg);
                return;
            }
            UserPrefs.getInstance(AccountBalanceActivity.this).setUserInfo(userInfo);
            nameView.setText(userInfo.name);
            phoneView.setText(userInfo.phoneno);
            balanceView.setText(userInfo.formattedBalance.trim());

            loadData();
        }
    };
    /**
     * Each 999 message advances the banner and then reposts itself after 4000 ms, so the loop runs
     * until the messages are removed.
     */
    private Handler bannerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    scrollToNextBanner();
                    bannerHandler.sendEmptyMessageDelayed(999, 4000);
                    break;
            }
        }
    };
    /**
     * onPageSelected stores the normalised page and raises this flag, and the jump to that page
     * happens without animation once scrolling settles to idle.
     */
    private boolean pendingPageReset = false;
    private int currentPage = 1;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pendingPageReset) {
                pendingPageReset = false;
                adPager.setCurrentItem(currentPage, false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            pendingPageReset = true;
            // Positions outside 1..size wrap around: with 3 banners, position 4 becomes page 1 and
            // position 0 becomes page 3.
            if (position > bannerViews.size()) {
                currentPage = 1;
            } else if (position < 1) {
                currentPage = bannerViews.size();
            } else {
                currentPage = position;
            }
            updateBannerIndex(currentPage);
        }
    };
    /**
     * Account figures arrive here. On success the withdraw button is shown only when iscash is
     * set, and the incomes and frozen amount are shown with the currency prefix and two decimals.
     * freeze is copied into userInfo and the banners are rebuilt. A 401 logs out and closes the
     * screen.
     */
    private Response.Listener<String> balanceListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(AccountBalanceActivity.this, R.string.net_error);
                return;
            }
            UserInfo info = JsonParser.parseUserInfo(response);
            if (info == null) {
                return;
            }
            if (info.success) {
                if (info.iscash) {
                    withdrawButton.setVisibility(View.VISIBLE);
                } else {
                    withdrawButton.setVisibility(View.GONE);
                }
                lastIncomeView.setText(getString(R.string.rmb) + FormatUtils.formatTwoDecimals(FormatUtils.parsePrice(info.lastValue)));
                sumIncomeView.setText(getString(R.string.rmb) + FormatUtils.formatTwoDecimals(FormatUtils.parsePrice(info.value)));
                userInfo.freeze = info.freeze;

                setBanners(info.banners);
                freezeView.setText(" " + getString(R.string.rmb) + " " + FormatUtils.formatTwoDecimals(FormatUtils.parsePrice(info.freeze)));
            } else if (info.errorCode == 401) {
                ZaishenghuoApplication.instance.logout();
                ToastUtils.showToast(AccountBalanceActivity.this, info.msg);
                finish();
            } else {
                ToastUtils.showToast(AccountBalanceActivity.this, info.msg);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private void setBanners(ArrayList<Banner> banners) {
        // A null or empty banner list leaves the existing pager and its rotation as they were.
        if (FormatUtils.isListEmpty(banners)) {
            return;
        }

        bannerViews = new ArrayList<View>();
        bannerCount = banners.size();
        // The page indicator is hidden when there is at most one banner.
        if (banners.size() <= 1) {
            adIndicator.setVisibility(View.GONE);
        } else {
            adIndicator.setVisibility(View.VISIBLE);
        }

        for (Banner banner : banners) {
            ImageView view = new ImageView(this);
            bannerViews.add(view);
        }
        BannerAdapter adapter = new BannerAdapter(banners, this, requestQueue);
        adapter.setOrderMode(false);
        adapter.setWebMode(true);
        adPager.setAdapter(adapter);
        adIndicator.setViewPager(adPager);

        // Earlier 999 messages are removed first, so repeated loadData calls restart one rotation
        // loop instead of stacking several.
        if (bannerCount > 1) {
            bannerHandler.removeMessages(999);
            bannerHandler.sendEmptyMessageDelayed(999, 4000);
        }

        // Anchors the indicator to the bottom-right corner of its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adIndicator.setLayoutParams(params);
    }

    private void updateBannerIndex(int page) {
        // Converts a one-based page to a zero-based index, so page 1 gives index 0; pages outside
        // 1..size are ignored.
        int pos = page - 1;
        if (pos < 0 || pos > bannerViews.size() - 1) {
            return;
        }
        if (currentBannerIndex != pos) {
            currentBannerIndex = pos;
        }
    }

    private void initViews() {
        initTitleBar();
        userInfo = UserPrefs.getInstance(this).getUserInfo();
        nameView = (TextView) findViewById(R.id.tvName);
        phoneView = (TextView) findViewById(R.id.tvPhoneNum);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        freezeView = (TextView) findViewById(R.id.tvfreeze);
        sumIncomeView = (TextView) findViewById(R.id.tvSumIncome);
        lastIncomeView = (TextView) findViewById(R.id.tvLastIncome);
        cashBackButton = (ImageButton) findViewById(R.id.iBtnCashBack);
        freezePayButton = (Button) findViewById(R.id.iBtnFreezePay);
        withdrawButton = (Button) findViewById(R.id.btnAccountWithdrawals);
        adIndicator = (CirclePageIndicator) findViewById(R.id.mainpageAdIndicator);
        adPager = (CustomViewPager) findViewById(R.id.mainpageAdPager);

        // The pager height is scaled from a width-based value of 225 through
        // DeviceUtils.scaleWidth, and its width fills the parent.
        RelativeLayout.LayoutParams paramsPager = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.scaleWidth(225));
        adPager.setLayoutParams(paramsPager);

        // The cached profile shows immediately and only the account figures are requested.
        if (userInfo != null) {
            nameView.setText(userInfo.name);
            phoneView.setText(userInfo.phoneno);
            balanceView.setText(userInfo.formattedBalance.trim());
            freezeView.setText(userInfo.freeze);
            loadData();
        } else {
            // No cached profile, so person info is requested first, and its listener later calls
            // loadData.
            progressDialog.show(this);
            requestQueue.add(ApiRequests.getPersonMain(userInfoListener, getToken(), errorListener));
        }

        cashBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An analytics event named "gift" is logged before the gift request is sent.
                MobclickAgent.onEvent(AccountBalanceActivity.this, "gift");
                progressDialog.show(AccountBalanceActivity.this);
                requestQueue.add(ApiRequests.getGift(giftListener, getToken(), errorListener));
            }
        });
        freezePayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountBalanceActivity.this, AccountDetailActivity.class);
                // This extra is the only difference from the income-details button, which starts
                // the same activity without it.
                intent.putExtra("freezepay", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        progressDialog.show(this);
        requestQueue.add(ApiRequests.getAccount(balanceListener, getToken(), errorListener));
    }

    // 滚动到下一条广告
    public void scrollToNextBanner() {
        if (adPager == null || adPager.getVisibility() == View.GONE || bannerCount == 0) {
            return;
        }
        // The modulo keeps the target within 0..bannerCount-1; with 3 banners, item 2 goes to 0.
        int position = (adPager.getCurrentItem() + 1) % bannerCount;
        adPager.setCurrentItem(position, true);
    }

    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.btnIncomeDetails:
                startActivity(new Intent(this, AccountDetailActivity.class));
                break;
            case R.id.btnAccountWithdrawals:
                Intent intent = new Intent(this, AccountWithdrawalsActivity.class);
                // The phone number is passed under the key "code".
                intent.putExtra("name", userInfo.name);
                intent.putExtra("code", userInfo.phoneno);
                intent.putExtra("balance", userInfo.formattedBalance);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_balance, false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops pending 999 messages so that no rotation step runs after the activity is
        // destroyed.
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
