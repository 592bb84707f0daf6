/*
 * Runs the recyclable-waste pickup screen. Once loadCallback stores the period data,
 * createContentView looks up the views, adds a review fragment and binds the data. With no call
 * date on record, bindData fetches the schedule and scheduleListener opens the slot picker. A
 * chosen slot goes through submitCall to verifyCallDate; callListener shows a confirm dialog whose
 * confirm button sends confirmRecycleCall, and submitListener then finishes the activity. With a
 * call date set, submitCall offers a cancel instead, handled by cancelListener. The listeners
 * share isCalled, scheduleResponse, slotUnavailable, errorMessage and the chosen date and slot.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.RecoveryPeriod;
import com.brabera.zaishengzhan.data.json.Schedule2;
import com.brabera.zaishengzhan.fragment.ServiceReviewFragment;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomSettingItemView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.SelectScheduleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 可回收垃圾
 */
public class RecoveryWasteActivity extends BaseActivityNew implements
        View.OnClickListener {
    private View rootView;
    private TextView serviceTimeView;
    private TextView serviceStatusView;
    private TextView serviceTipView;
    private LinearLayout serviceStatusLayout;
    private View wasteDivider;
    private CustomSettingItemView wasteSettingItem;
    private RelativeLayout appointmentTimeLayout;
    private TextView recoveryTimeView;
    private TextView heroTitleView;
    private ImageView heroHeadView;
    private TextView heroNameView;
    private TextView heroFamilyView;
    private Button reviewButton;
    private ImageView nextArrowView;
    private Button afterSevenButton;
    private RelativeLayout heroContainer;
    private View dividerLine;
    /**
     * Created once in onRefresh and reused each time showTimePicker runs, so its schedule and
     * listener are replaced on every show.
     */
    private SelectScheduleDialog timeSlotDialog;
    /**
     * Server message from the last failed schedule reply; submitCall shows it when no slot can be
     * chosen, and it stays null if no failure was seen.
     */
    private String errorMessage;
    public RecoveryPeriod recoveryPeriod;
    /**
     * Latest parsed schedule reply; it stays null until scheduleListener parses one, and
     * submitCall takes null to mean that no schedule is available.
     */
    private Schedule2 scheduleResponse;
    /**
     * Date and slot picked in the dialog; verifyCallDate gets them joined by a space, and
     * confirmRecycleCall gets them as separate arguments.
     */
    private String appointmentDate;
    private String appointmentSlot;
    /**
     * True when a pickup call is on record. It is set from the loaded call date in bindData or
     * after a successful submit, and cleared by a successful cancel. It chooses the branch in
     * submitCall and stops scheduleListener from opening the picker.
     */
    private boolean isCalled = false;
    private String callDateStr;
    private String taskId;
    /**
     * Set when scheduleListener sees error code 50119 and not reset in this class, so later taps
     * with no time chosen show errorMessage instead of the select prompt.
     */
    private boolean slotUnavailable = false;

    ApiResponseHandler<RecoveryPeriod> loadCallback = new ApiResponseHandler<RecoveryPeriod>(this) {
        @Override
        public void onSuccess(RecoveryPeriod result) {
            // Only a null result counts as empty; bindData later reads tagInfo, and recycleInfo
            // when there is a call date, from the stored result.
            if (result == null) {
                loadingPager.setState(LoadingPager.LoadingState.EMPTY,
                        0);
            } else {
                recoveryPeriod = result;
                loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
            }
        }
    };

    private Response.Listener<String> scheduleListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Progress is dismissed first because bindData showed it before sending this request;
            // a blank body is reported as a network error.
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecoveryWasteActivity.this,
                        com.brabera.zaishengzhan.R.string.net_error);
                return;
            }
            scheduleResponse = JsonParser.parseAs(response,
                    Schedule2.class);
            if (scheduleResponse != null) {
                if (scheduleResponse.success) {
                    // The picker opens on its own only when the reply succeeded and no call is on
                    // record.
                    if (!isCalled) {
                        showTimePicker();
                    }
                } else if (scheduleResponse.errorCode == 401) {
                    // Error 401 logs the user out, shows the server message and closes the screen.
                    ZaishenghuoApplication.instance.logout();
                    ToastUtils.showToast(
                            RecoveryWasteActivity.this, scheduleResponse.msg);
                    finish();
                } else if (scheduleResponse.errorCode == 50119) {
                    // Code 50119 sets slotUnavailable so that submitCall later shows this message
                    // rather than asking for a slot; any other failure only stores and shows the
                    // message.
                    slotUnavailable = true;
                    ToastUtils.showToast(
                            RecoveryWasteActivity.this, scheduleResponse.msg);
                    errorMessage = scheduleResponse.msg;
                } else {
                    errorMessage = scheduleResponse.msg;
                    ToastUtils.showToast(
                            RecoveryWasteActivity.this, scheduleResponse.msg);
                }
            }
        }
    };

    private Response.Listener<String> callListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecoveryWasteActivity.this,
                        com.brabera.zaishengzhan.R.string.net_error);
                return;
            }
            // A successful verification opens a confirm dialog whose text is the string in
            // result.obj. Only its confirm button sends the booking, with the chosen date and slot
            // plus fixed extra arguments; the cancel button gets a null listener.
            BaseResultJson result = JsonParser.parseBaseResult(response);
            if (result != null) {
                if (result.success) {
                    final CommonDialog dialog = CommonDialog
                            .create(RecoveryWasteActivity.this);
                    dialog.setTitleText(getString(com.brabera.zaishengzhan.R.string.call_regeneration_service));
                    dialog.setDescriptionOnly(result.obj.getAsString());
                    dialog.setButtonRes(com.brabera.zaishengzhan.R.string.dlg_cancel,
                            com.brabera.zaishengzhan.R.string.dlg_confirm);
                    dialog.setButtonListeners(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Progress is shown again for the booking request and dismissed by
                            // submitListener.
                            progressDialog.show(RecoveryWasteActivity.this);
                            requestQueue.add(RecycleRequests.confirmRecycleCall(submitListener,
                                    getToken(), appointmentDate, appointmentSlot, "1", "", "", "", "", errorListener));
                        }
                    });
                    dialog.show();
                } else if (result.errorCode == 401) {
                    ZaishenghuoApplication.instance.logout();
                    ToastUtils.showToast(RecoveryWasteActivity.this,
                            result.msg);
                    finish();
                } else {
                    progressDialog.dismissDialog();
                    ToastUtils.showToast(RecoveryWasteActivity.this,
                            result.msg);
                }
            } else {
                progressDialog.dismissDialog();
            }
        }
    };

    private Response.Listener<String> submitListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecoveryWasteActivity.this,
                        com.brabera.zaishengzhan.R.string.net_error);
                return;
            }
            // Any parsed reply has its message shown. Success marks the call as made and closes
            // the screen, and 401 logs out and closes it.
            BaseResultJson result = JsonParser.parseBaseResult(response);
            if (result != null) {
                ToastUtils.showToast(RecoveryWasteActivity.this,
                        result.msg);
                if (result.success) {
                    isCalled = true;
                    finish();
                } else if (result.errorCode == 401) {
                    ZaishenghuoApplication.instance.logout();
                    ToastUtils.showToast(RecoveryWasteActivity.this,
                            result.msg);
                    finish();
                }
            }
        }
    };

    private Response.Listener<String> cancelListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(RecoveryWasteActivity.this,
                        com.brabera.zaishengzhan.R.string.net_error);
                return;
            }
            BaseResultJson result = JsonParser.parseBaseResult(response);
            if (result != null) {
                ToastUtils.showToast(RecoveryWasteActivity.this,
                        result.msg);
                // The reset happens only when success also carries error code 0; a success with
                // another code leaves the screen as it is after the toast.
                if (result.success) {
                    if (result.errorCode == 0) {
                        recoveryTimeView.setText("");
                        afterSevenButton.setText(getString(com.brabera.zaishengzhan.R.string.call));
                        isCalled = false;
                        finish();
                    }
                } else if (result.errorCode == 401) {
                    ZaishenghuoApplication.instance.logout();
                    ToastUtils.showToast(RecoveryWasteActivity.this,
                            result.msg);
                    finish();
                }
            }
        }
    };

    private void onRefresh() {
        // Looks up every view field and attaches click listeners to the appointment row, the hero
        // container and the call button, which are the three ids onClick handles. It must run
        // before bindData, which writes to these views.
        timeSlotDialog = new SelectScheduleDialog(this);
        serviceTimeView = (TextView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.tvServiceTime);
        serviceStatusView = (TextView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.tvServiceStatus);
        serviceTipView = (TextView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.tvServiceTip);
        serviceStatusLayout = (LinearLayout) rootView.findViewById(com.brabera.zaishengzhan.R.id.llServiceStatus);
        wasteDivider = rootView.findViewById(com.brabera.zaishengzhan.R.id.lineWaste);
        wasteSettingItem = (CustomSettingItemView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.csiRecoveryWaste);
        appointmentTimeLayout = (RelativeLayout) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.rlAppointmentTime);
        recoveryTimeView = (TextView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.tvRecoveryTime);
        wasteSettingItem = (CustomSettingItemView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.csiRecoveryWaste);
        heroTitleView = (TextView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.tvZaiReviewProductTitle);
        afterSevenButton = (Button) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.btnAfterSeven);
        heroContainer = (RelativeLayout) rootView.findViewById(com.brabera.zaishengzhan.R.id.rlZaishengxiaContainer);
        heroHeadView = (ImageView) rootView.findViewById(com.brabera.zaishengzhan.R.id.ivZaishengxiaHead);
        heroNameView = (TextView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.tvReviewNameDetail);
        heroFamilyView = (TextView) rootView
                .findViewById(com.brabera.zaishengzhan.R.id.tvServerFamilyDetail);
        dividerLine = rootView.findViewById(com.brabera.zaishengzhan.R.id.line);
        reviewButton = (Button) rootView.findViewById(com.brabera.zaishengzhan.R.id.btnReview);
        nextArrowView = (ImageView) rootView.findViewById(com.brabera.zaishengzhan.R.id.ivNext);

        appointmentTimeLayout.setOnClickListener(this);
        heroContainer.setOnClickListener(this);
        afterSevenButton.setOnClickListener(this);
    }

    /**
     * Places a ServiceReviewFragment with taskType "2" in the review container; replace with a
     * fixed tag keeps a single fragment there.
     */
    private void addReviewFragment() {
        ServiceReviewFragment serviceFragment = new ServiceReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("taskType", "2");
        serviceFragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        t.replace(com.brabera.zaishengzhan.R.id.flReviewContent, serviceFragment,
                "RecoveryWasteActivity").commit();
    }

    private void bindData() {
        // An empty call date means no pickup is booked, so the appointment row is shown and the
        // schedule request goes out. The reply arrives after this method returns, so isCalled is
        // already false when scheduleListener checks it and opens the picker.
        if (TextUtils.isEmpty(recoveryPeriod.callRecyclemanDateStr)) {
            progressDialog.show(this);
            appointmentTimeLayout.setVisibility(View.VISIBLE);
            requestQueue.add(RecycleRequests.changeRecycleManSchedule(
                    scheduleListener, getToken(), errorListener));
            isCalled = false;
        } else {
            // With a date on record, the appointment row is hidden, the date is shown and kept in
            // callDateStr for the cancel dialog, and the button switches to the
            // un_call_regeneration label.
            isCalled = true;
            appointmentTimeLayout.setVisibility(View.GONE);
            recoveryTimeView.setText(recoveryPeriod.callRecyclemanDateStr);
            callDateStr = recoveryPeriod.callRecyclemanDateStr;
            afterSevenButton.setText(getString(com.brabera.zaishengzhan.R.string.un_call_regeneration));
        }

        // Service time and status become visible only when a call date exists, and recycleInfo is
        // read only in that branch; the tip view is hidden in both branches.
        if (TextUtils.isEmpty(recoveryPeriod.callRecyclemanDateStr)) {
            serviceTimeView.setVisibility(View.GONE);
            serviceTipView.setVisibility(View.GONE);
            serviceStatusLayout.setVisibility(View.GONE);
            wasteDivider.setVisibility(View.GONE);
        } else {
            serviceTimeView.setVisibility(View.VISIBLE);
            serviceTipView.setVisibility(View.GONE);
            wasteDivider.setVisibility(View.VISIBLE);
            serviceTimeView.setText(recoveryPeriod.recycleInfo.text);
            if (!TextUtils.isEmpty(recoveryPeriod.recycleInfo.serviceStatusText)) {
                serviceStatusView.setText(recoveryPeriod.recycleInfo.serviceStatusText);
                serviceStatusLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(recoveryPeriod.recycleInfo.serviceStatusColor)) {
                    serviceStatusView.setTextColor(FormatUtils.parseColorOrDefault(recoveryPeriod.recycleInfo.serviceStatusColor));
                }
            } else {
                serviceStatusLayout.setVisibility(View.GONE);
            }
        }

        // 再生侠信息存在时显示
        if (recoveryPeriod.tagInfo.heroInfo != null
                && !TextUtils.isEmpty(recoveryPeriod.tagInfo.heroInfo.userId)) {
            // The photo URL is resolved through ApiConfig before loading, and serviceNum is joined
            // with an empty string to turn it into text.
            ImageLoader.getInstance()
                    .displayImage(
                            ApiConfig
                                    .resolveImageUrl(recoveryPeriod.tagInfo.heroInfo.photo,
                                            true), heroHeadView,
                            ImageOptions.getInstance().zaishengxiaHeadOptions);
            heroTitleView.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            heroContainer.setVisibility(View.VISIBLE);
            heroTitleView.setText(getString(com.brabera.zaishengzhan.R.string.zaishengxia_head_title));
            heroNameView.setText(recoveryPeriod.tagInfo.heroInfo.name);
            heroFamilyView.setText(recoveryPeriod.tagInfo.heroInfo.serviceNum
                    + "");
        } else {
            // Without hero info the title, divider and container are all hidden, which also keeps
            // onClick from reaching the branch that reads heroInfo.userId.
            heroTitleView.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            heroContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Takes one of three paths: with a call on record it asks to cancel, with no time chosen it
     * says why, and otherwise it sends the chosen date and slot for verification.
     */
    private void submitCall() {
        if (isCalled) {
            final CommonDialog dialog = CommonDialog.create(this);
            dialog.setTitleRes(com.brabera.zaishengzhan.R.string.success_operating);
            // The dialog text joins callDateStr with the will_be_come string; the confirm button
            // sends the cancel request with "1", and cancelListener handles the reply.
            dialog.setDescriptions(callDateStr
                            + ""
                            + getString(com.brabera.zaishengzhan.R.string.will_be_come),
                    getString(com.brabera.zaishengzhan.R.string.be_un_call));
            dialog.setButtonRes(com.brabera.zaishengzhan.R.string.dlg_cancel,
                    com.brabera.zaishengzhan.R.string.dlg_confirm);
            dialog.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show(RecoveryWasteActivity.this);
                    requestQueue.add(RecycleRequests.cancelCallRecycleMan(
                            cancelListener, getToken(), "1",
                            errorListener));
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (FormatUtils.isBlank(recoveryTimeView.getText().toString())) {
            // With no schedule or after the unavailable-slot error, the picker had no usable
            // slots, so the stored server message is shown instead of the select prompt.
            if (slotUnavailable || scheduleResponse == null) {
                ToastUtils.showToast(RecoveryWasteActivity.this, errorMessage);
            } else {
                ToastUtils.showToastById(RecoveryWasteActivity.this,
                        com.brabera.zaishengzhan.R.string.expected_time_home_select);
            }
        } else {
            progressDialog.show(RecoveryWasteActivity.this);
            // For example, a chosen date D and slot S are sent as the single string "D S", and
            // callListener handles the reply.
            requestQueue.add(RecycleRequests.verifyCallDate(callListener,
                    getToken(), appointmentDate + " " + appointmentSlot,
                    errorListener));
        }
    }

    private void showTimePicker() {
        // Nothing happens unless the last schedule reply succeeded. The dialog gets the week's
        // time slots and preselects the preset day and slot from the server.
        if (scheduleResponse != null && scheduleResponse.success) {
            timeSlotDialog.setWeekSchedule(scheduleResponse.obj.timeQuantumList);
            timeSlotDialog
                    .selectSlot(scheduleResponse.obj.presetDay,
                            scheduleResponse.obj.presetTimeQuantum);

            timeSlotDialog
                    .setOnConfirmListener(new SelectScheduleDialog.OnScheduleSelectedListener() {

                        @Override
                        public void onScheduleSelected(String chooseDate,
                                                       String dayOfWeek, String slot) {
                            // Picking a slot stores it, shows it and calls submitCall at once;
                            // since isCalled is false and the time text is now non-empty, that
                            // call goes straight to verification.
                            appointmentDate = chooseDate;
                            appointmentSlot = slot;
                            recoveryTimeView.setText(chooseDate + " " + slot);
                            submitCall();
                        }
                    });
            // The dialog is not shown once the activity is finishing, since a dialog needs a live
            // window to attach to.
            if (!RecoveryWasteActivity.this.isFinishing()) {
                timeSlotDialog.show();
            }
        }
    }

    @Override
    protected void loadData() {
        // The task id comes from the intent and is null if the extra is missing; the task type is
        // fixed to "2" in the request.
        taskId = getIntent().getStringExtra("task_id");
        initTitleBar();
        titleBar.setCenterTitle(getString(com.brabera.zaishengzhan.R.string.main_recycling));
        requestQueue.add(ApiRequestFactory.newRecycleTwoPageRequest(
                loadCallback, ZaishenghuoApplication.instance.getToken(),
                taskId,
                "2", "1", "BaseActivity"));
    }

    @Override
    protected View createContentView() {
        // Order matters: onRefresh sets the view fields, the fragment is added, and then bindData
        // fills the views and may start the schedule request.
        rootView = LayoutInflater.from(this).inflate(
                com.brabera.zaishengzhan.R.layout.activity_recovery_waste, null);
        onRefresh();
        addReviewFragment();
        bindData();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case com.brabera.zaishengzhan.R.id.rlAppointmentTime:
                showTimePicker();
                break;
            case com.brabera.zaishengzhan.R.id.btnAfterSeven:
                submitCall();
                break;
            case com.brabera.zaishengzhan.R.id.rlZaishengxiaContainer:
                // The hero id is read at click time; the container is visible only when heroInfo
                // has a non-empty userId.
                intent = new Intent(this, ZaiShengXiaMainActivity.class);
                intent.putExtra("zai_sheng_xia_id",
                        recoveryPeriod.tagInfo.heroInfo.userId);
                intent.putExtra("taskType", "2");
                startActivity(intent);
                break;
        }
    }
}
