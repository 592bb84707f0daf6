/*
 * Shows a profile page built from one ZaishengxiaInfo. loadData reads the id, login name and task
 * type from the launching intent and queues a home request. The response handler stores the
 * returned info and switches the loading pager to SUCCEED or EMPTY. createContentView then
 * inflates the layout, looks up the views and fills them from the stored info: head photo, name,
 * phone, station, a ring with styled service figures, the good-rating line and a flow of tags.
 * Tapping the phone icon opens a confirm dialog that places the call.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ReviewTagAdapter;
import com.brabera.zaishengzhan.data.json.Tag;
import com.brabera.zaishengzhan.data.json.ZaishengxiaInfo;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.views.CustomCircleRing;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.flowlayout.TagFlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Registers itself as the click listener for the phone icon, so onClick only has to handle that
 * one id.
 */
public class ZaiShengXiaMainActivity extends BaseActivityNew implements View.OnClickListener {

    /**
     * Set only by infoCallback on a non-null response; bindData, showCallDialog and onClick all
     * read it and its heroInfo, serviceInfo and tags, so it must be set before the content view is
     * built.
     */
    private ZaishengxiaInfo zaishengxiaInfo;
    private ReviewTagAdapter tagAdapter;
    /**
     * Reused across collectTags calls: it is cleared and refilled each time rather than replaced.
     */
    private ArrayList<Tag> tagList;
    /**
     * Intent extras read in loadData; any of the three may be null, and all are passed into the
     * request as read.
     */
    private String zaiShengXiaId;
    private String taskType;
    private String loginName;

    private View rootView;
    private ImageView headImageView;
    private TextView nameView;
    private RelativeLayout callPhoneLayout;
    private LinearLayout phoneIconLayout;
    private TextView phoneView;
    private TextView locationView;
    private TextView mileageView;
    private TextView mileageDescribeView;
    private CustomCircleRing ringView;
    private TextView totalTimeView;
    private TextView orderAmountView;
    private TextView forYouView;
    private TextView reputationView;
    private View dividerView;
    private TagFlowLayout tagFlowLayout;
    private TextView impressView;

    /**
     * Stores the info before changing the pager state, so anything the SUCCEED state sets off
     * already finds it; a null body shows the EMPTY state, with 0 as the extra argument.
     */
    ApiResponseHandler<ZaishengxiaInfo> infoCallback = new ApiResponseHandler<ZaishengxiaInfo>(this) {
        @Override
        public void onSuccess(ZaishengxiaInfo obj) {
           if(obj!=null){
               zaishengxiaInfo =obj;
               loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
           }else {
               loadingPager.setState(LoadingPager.LoadingState.EMPTY, 0);
           }
        }
    };

    /**
     * Only looks up views from rootView into fields and wires the phone icon; it must run after
     * rootView is inflated and before bindData, which writes into these fields.
     */
    private void onRefresh() {
        headImageView = (ImageView) rootView.findViewById(R.id.ivZaiShengXiaHead);
        nameView = (TextView) rootView.findViewById(R.id.tvZaiShengXiaName);
        phoneView = (TextView) rootView.findViewById(R.id.tvZaiShengXiaPhone);
        callPhoneLayout = (RelativeLayout) rootView.findViewById(R.id.rlCallPhone);
        phoneIconLayout = (LinearLayout) rootView.findViewById(R.id.llZaiShengXiaPhoneIcon);
        locationView = (TextView) rootView.findViewById(R.id.tvZaiShengXiaLocation);
        mileageView = (TextView) rootView.findViewById(R.id.tvServerMileageData);
        mileageDescribeView = (TextView) rootView.findViewById(R.id.tvServerMileageDescribe);
        ringView = (CustomCircleRing) rootView.findViewById(R.id.ccrRing);
        totalTimeView = (TextView) rootView.findViewById(R.id.tvServerTotalTimeData);
        orderAmountView = (TextView) rootView.findViewById(R.id.tvServerOrderAmountData);
        forYouView = (TextView) rootView.findViewById(R.id.tvServerForYouData);
        impressView = (TextView) rootView.findViewById(R.id.tvServerImpress);
        reputationView=(TextView)rootView.findViewById(R.id.tvGoodReputation);
        dividerView=rootView.findViewById(R.id.line);
        tagFlowLayout=(TagFlowLayout)rootView.findViewById(R.id.tflTag);
        phoneIconLayout.setOnClickListener(this);
    }

    /**
     * Fills every view from zaishengxiaInfo; each service figure becomes a SpannableString whose
     * number part gets its own text style.
     */
    private void bindData() {
        //头像
        ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(zaishengxiaInfo.heroInfo.photo, true), headImageView, ImageOptions
                .getInstance().zaishengxiaHeadOptions);
        //名字
        nameView.setText(zaishengxiaInfo.heroInfo.name);
        //电话
        if (TextUtils.isEmpty(zaishengxiaInfo.heroInfo.phone)) {
            // An empty or null phone hides the whole icon layout, so there is nothing to tap for
            // it.
            phoneIconLayout.setVisibility(View.GONE);
        } else {
            phoneIconLayout.setVisibility(View.VISIBLE);
            phoneView.setText(zaishengxiaInfo.heroInfo.phone);
        }
        phoneView.setText(zaishengxiaInfo.heroInfo.phone);
        //然后是地名
        locationView.setText(zaishengxiaInfo.heroInfo.station);
        //圆环
        ringView.setCurrentDegree((float) zaishengxiaInfo.serviceInfo.circle);
        // The same circle value drives both the ring's drawn degree and its label.
        ringView.setText((float) zaishengxiaInfo.serviceInfo.circle);
        String distance = String.valueOf(zaishengxiaInfo.serviceInfo.distance);
        // circle is formatted separately for the describe line, while the ring gets the raw float.
        String circle = FormatUtils.formatTwoDecimals((float) zaishengxiaInfo.serviceInfo.circle);
        String day = String.valueOf(zaishengxiaInfo.serviceInfo.days);
        String countTask = String.valueOf(zaishengxiaInfo.serviceInfo.countTask);
        String forYou = String.valueOf(zaishengxiaInfo.serviceInfo.customerTaskNum);
        ringView.setEndText(getString(R.string.server_circle));
        // Number then unit: for a three-character distance, chars 0-3 get zaishengxia_text and
        // chars 3 to the end get zaishengxia_text1.
        SpannableString mileage = new SpannableString((distance + getString(R.string.server_distance)));//里程 distance
        mileage.setSpan(new TextAppearanceSpan(this, R.style.zaishengxia_text), 0, distance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mileage.setSpan(new TextAppearanceSpan(this, R.style.zaishengxia_text1), distance.length(), mileage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mileageView.setText(mileage, TextView.BufferType.SPANNABLE);
        SpannableString circleString = new SpannableString(getString(R.string.server_mileage_describe) + circle + getString(R.string.server_circle));
        // The highlight starts at the fixed offset 8, so it covers the number only while the
        // describe string is 8 characters long; a five-character circle is styled over chars 8-13.
        circleString.setSpan(new TextAppearanceSpan(this, R.style.zaishengxia_text2), 8, 8 + circle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mileageDescribeView.setText(circleString);
        // Days, total task count and customer task count all follow one pattern: the leading
        // number is styled with zaishengxia_text3 and the unit suffix is left plain.
        SpannableString daysText = new SpannableString((day + getString(R.string.server_day)));
        daysText.setSpan(new TextAppearanceSpan(this, R.style.zaishengxia_text3), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalTimeView.setText(daysText);
        SpannableString taskCountText = new SpannableString((countTask + getString(R.string.server_count)));
        taskCountText.setSpan(new TextAppearanceSpan(this, R.style.zaishengxia_text3), 0, countTask.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderAmountView.setText(taskCountText);
        SpannableString forYouText = new SpannableString((forYou + getString(R.string.server_count)));
        forYouText.setSpan(new TextAppearanceSpan(this, R.style.zaishengxia_text3), 0, forYou.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        forYouView.setText(forYouText);
       //标签
        bindTags();
    }

    //绑定标签数据
    private void bindTags(){
        // rate is appended straight after the label text, with nothing in between.
        reputationView.setText(getString(R.string.review_good_reputation)+zaishengxiaInfo.tags.rate);

        //标签
        collectTags();
        // A new adapter is built on every bind, over the shared tagList.
        tagAdapter = new ReviewTagAdapter(tagList,ZaiShengXiaMainActivity.this);
        tagFlowLayout.setAdapter(tagAdapter);
    }

    /**
     * Merges tag1, tag2 and tag3 in that order into tagList, skipping any group that is null or
     * empty; duplicates across the groups are kept.
     */
    private void collectTags() {
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        tagList.clear();
        ArrayList<Tag> tag1 = zaishengxiaInfo.tags.tag1;
        ArrayList<Tag> tag2 = zaishengxiaInfo.tags.tag2;
        ArrayList<Tag> tag3 = zaishengxiaInfo.tags.tag3;
        if (tag1 != null && tag1.size() > 0) {
            tagList.addAll(tag1);
        }
        if (tag2 != null && tag2.size() > 0) {
            tagList.addAll(tag2);
        }
        if (tag3 != null && tag3.size() > 0) {
            tagList.addAll(tag3);
        }
    }
    /**
     * The first button only dismisses; the second dismisses and then calls the stored phone
     * number.
     */
    private void showCallDialog(){
        final CommonDialog dialog=CommonDialog.create(this);
        dialog.setTitleText(getString(R.string.success_operating));
        dialog.setDescriptionOnly(getString(R.string.zaishengxia_call_phone)+zaishengxiaInfo.heroInfo.phone+"?");
        dialog.setButtonRes(R.string.dlg_cancel,R.string.zaishengxia_call);
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+zaishengxiaInfo.heroInfo.phone));
                startActivity(intent);
            }
        });
        dialog.show();
    }
    @Override
    protected void loadData() {
        // Either the id or the login name is enough to make the request; when both are empty
        // nothing is set up at all, neither the title bar nor the request.
        zaiShengXiaId = getIntent().getStringExtra("zai_sheng_xia_id");
        loginName = getIntent().getStringExtra("loginName");
        taskType = getIntent().getStringExtra("taskType");
        if (TextUtils.isEmpty(zaiShengXiaId) && TextUtils.isEmpty(loginName)) {
        } else {
            initTitleBar();
            titleBar.setCenterTitle(getResources().getString(R.string.zaishengxia_main_title));
            // The token comes from the application instance; the id, task type and login name go
            // in as read, possibly null.
            requestQueue.add(ApiRequestFactory.newHeroEvaluateHomeRequest(infoCallback, ZaishenghuoApplication.instance.getToken(), zaiShengXiaId, taskType, loginName));

        }
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent; views are found and filled before the root is returned, so
        // zaishengxiaInfo must already be set here.
        rootView = View.inflate(this, R.layout.activity_zaishengxia_main, null);
        onRefresh();
        bindData();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llZaiShengXiaPhoneIcon:
                // The phone is checked again here even though the icon is hidden when it is empty.
                if(!TextUtils.isEmpty(zaishengxiaInfo.heroInfo.phone)){
                    showCallDialog();
                }
                break;
        }
    }
}
