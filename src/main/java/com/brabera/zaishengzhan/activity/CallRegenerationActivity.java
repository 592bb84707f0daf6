/*
 * Lets the user book or cancel a pickup time. On create it asks the server whether a booking
 * exists. If there is none, it loads the available schedule and opens a slot picker. If there is
 * one, it shows the booked time and turns the main button into a cancel action. Booking takes two
 * requests: verifyCallDate returns text shown in a confirmation dialog, and only its confirm
 * button sends confirmRecycleCall. Each response listener dismisses the progress dialog and shows
 * a network error on a blank body. On code 401 it logs out and closes, and in most other failure
 * cases it shows the server message as a toast.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.data.json.Schedule2;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.SelectScheduleDialog;

/**
 * 召回再生
 */
public class CallRegenerationActivity extends BaseActivity {
    private TextView recoveryTimeText;
    private TextView hintText;
    private Button summonButton;

    private SelectScheduleDialog timePicker;
    private Schedule2 scheduleData;
    /**
     * Holds the date argument of the picker callback, not its day argument. It is sent with
     * selectedTimeQuantum to both the verify and the confirm request.
     */
    private String selectedDay;
    private String selectedTimeQuantum;
    /**
     * True when the server reports an existing booking or after a booking succeeds. The main
     * button cancels when it is true and books when it is false.
     */
    private boolean isRegenerated = false;
    private String recycleDate;
    /**
     * Message of the last failed schedule response, shown when the user taps the button without a
     * chosen time.
     */
    private String errorMessage;
    /**
     * Set only for schedule error code 50119. It makes the button repeat errorMessage instead of
     * the "select a time" prompt.
     */
    private boolean hasSpecialError = false;

    private void initViews() {
        initTitleBar();
        recoveryTimeText = (TextView) findViewById(R.id.tvRecoveryTime);
        hintText = (TextView) findViewById(R.id.tvBefore23);
        summonButton = (Button) findViewById(R.id.btnSummon);
        timePicker = new SelectScheduleDialog(this);
    }

    private void requestStatus() {
        progressDialog.show(this);
        // The same literal "1" is also passed to the cancel and confirm requests.
        requestQueue.add(RecycleRequests.getCallRecycleDates(statusListener, getToken(), "1", errorListener));
    }

    private void showTimePicker() {
        // Does nothing until a successful schedule response has been stored. Tapping the time row
        // before scheduleListener runs, or after a schedule error, has no effect.
        if (scheduleData != null && scheduleData.success) {
            timePicker.setWeekSchedule(scheduleData.obj.timeQuantumList);
            // Preselects the server's preset day and time quantum before the dialog is shown.
            timePicker.selectSlot(scheduleData.obj.presetDay, scheduleData.obj.presetTimeQuantum);
            timePicker.setOnConfirmListener(new SelectScheduleDialog.OnScheduleSelectedListener() {
                @Override
                public void onScheduleSelected(String date, String day, String timeQuantum) {
                    selectedDay = date;
                    selectedTimeQuantum = timeQuantum;
                    // The label becomes date, a space, then the quantum. The button checks whether
                    // this label is blank to decide if a time was chosen.
                    recoveryTimeText.setText(date + " " + timeQuantum);
                }
            });
            timePicker.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_summon, false);
        initViews();
        requestStatus();
    }

    /**
     * Handles both the time row and the main button. The button's behavior depends on
     * isRegenerated.
     */
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.llRecoveryTime: {
                showTimePicker();
            }
            break;
            case R.id.btnSummon: {
                // An existing booking leads to a cancel confirmation. The progress dialog is shown
                // first. The dialog's cancel button dismisses both. Its confirm button shows
                // progress again and sends the cancel request, and cancelListener dismisses that
                // progress.
                if (isRegenerated) {
                    progressDialog.show(this);
                    final CommonDialog dialog = CommonDialog.create(this);
                    dialog.setTitleRes(R.string.success_operating);
                    dialog.setDescriptions(recycleDate + "" + getString(R.string.will_be_come), getString(R.string.be_un_call));
                    dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);

                    dialog.setButtonListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressDialog.dismissDialog();
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressDialog.show(CallRegenerationActivity.this);
                            requestQueue.add(RecycleRequests.cancelCallRecycleMan(cancelListener, getToken(), "1", errorListener));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // No time chosen yet. The prompt toast appears only if the schedule loaded and
                    // code 50119 was not seen; otherwise the stored errorMessage is toasted. For
                    // example, after a 50119 schedule error the server's message is repeated here.
                    if (FormatUtils.isBlank(recoveryTimeText.getText().toString())) {
                        if (!hasSpecialError && scheduleData != null) {
                            ToastUtils.showToastById(this, R.string.expected_time_home_select);
                        } else {
                            ToastUtils.showToast(this, errorMessage);
                        }

                        return;
                    }
                    progressDialog.show(this);
                    // This request only checks the slot, sent as "date quantum". The actual
                    // booking is sent from the dialog that regenerateListener opens.
                    requestQueue.add(RecycleRequests.verifyCallDate(regenerateListener, getToken(), selectedDay + " " + selectedTimeQuantum, errorListener));
                }
            }
            break;
        }
    }

    private Response.Listener<String> statusListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(CallRegenerationActivity.this, R.string.net_error);
            } else {
                CommonJson commonJson = JsonParser.parseCommon(s);

                if (commonJson != null) {
                    if (commonJson.success) {
                        //没有数据
                        if (FormatUtils.isBlank(commonJson.callRecyclemanDateStr)) {
                            // A blank date means there is no booking, so a second request fetches
                            // the schedule and its listener opens the picker. Progress is shown
                            // again because it was dismissed at the top of this listener.
                            progressDialog.show(CallRegenerationActivity.this);
                            requestQueue.add(RecycleRequests.changeRecycleManSchedule(scheduleListener, getToken(), errorListener));
                            isRegenerated = false;
                            hintText.setVisibility(View.GONE);
                        } else {
                            // A booking exists: show its date, keep it for the cancel dialog text,
                            // and relabel the button as cancel.
                            isRegenerated = true;
                            hintText.setVisibility(View.VISIBLE);
                            recoveryTimeText.setText(commonJson.callRecyclemanDateStr);
                            recycleDate = commonJson.callRecyclemanDateStr;
                            summonButton.setText(getString(R.string.un_call_regeneration));
                        }
                    } else if (commonJson.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        ToastUtils.showToast(CallRegenerationActivity.this, commonJson.msg);
                        finish();
                    } else {
                        ToastUtils.showToast(CallRegenerationActivity.this, commonJson.msg);
                    }
                }
            }
        }
    };

    private Response.Listener<String> scheduleListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(CallRegenerationActivity.this, R.string.net_error);
            } else {
                // The parsed result is stored even on failure. showTimePicker checks its success
                // flag, and the button branch checks that it is non-null.
                scheduleData = JsonParser.parseAs(s, Schedule2.class);

                if (scheduleData != null) {
                    if (scheduleData.success) {
                        // The picker opens by itself only when no booking exists.
                        if (!isRegenerated) {
                            showTimePicker();
                        }
                    } else if (scheduleData.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        ToastUtils.showToast(CallRegenerationActivity.this, scheduleData.msg);
                        finish();
                    } else if (scheduleData.errorCode == 50119) {
                        hasSpecialError = true;
                        ToastUtils.showToast(CallRegenerationActivity.this, scheduleData.msg);
                        errorMessage = scheduleData.msg;
                    } else {
                        errorMessage = scheduleData.msg;
                        ToastUtils.showToast(CallRegenerationActivity.this, scheduleData.msg);
                    }
                }
            }
        }
    };

    private Response.Listener<String> regenerateListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(CallRegenerationActivity.this, R.string.net_error);
            } else {
                BaseResultJson baseResultJson = JsonParser.parseBaseResult(s);
                if (baseResultJson != null) {
                    if (baseResultJson.success) {
                        final CommonDialog dialog = CommonDialog.create(CallRegenerationActivity.this);
                        dialog.setTitleText(getString(R.string.call_regeneration_service));
                        // The success payload's obj is read as a string and shown as the dialog
                        // text.
                        dialog.setDescriptionOnly(baseResultJson.obj.getAsString());
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);

                        dialog.setButtonListeners(null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                progressDialog.show(CallRegenerationActivity.this);
                                // Books the slot with the separately stored day and time quantum.
                                // The "1" and the four empty strings are fixed arguments of this
                                // call.
                                requestQueue.add(RecycleRequests.confirmRecycleCall(summonListener, getToken(), selectedDay, selectedTimeQuantum, "1", "", "", "", "", errorListener));
                            }
                        });
                        dialog.show();
                    } else if (baseResultJson.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        ToastUtils.showToast(CallRegenerationActivity.this, baseResultJson.msg);
                        finish();
                    } else {
                        progressDialog.dismissDialog();
                        ToastUtils.showToast(CallRegenerationActivity.this, baseResultJson.msg);
                    }
                } else
                    progressDialog.dismissDialog();
            }
        }
    };
    private Response.Listener<String> summonListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(CallRegenerationActivity.this, R.string.net_error);
            } else {
                BaseResultJson baseResultJson = JsonParser.parseBaseResult(s);
                if (baseResultJson != null) {
                    // The server message is toasted for any parsed response. Success marks the
                    // booking done and closes the screen.
                    ToastUtils.showToast(CallRegenerationActivity.this, baseResultJson.msg);
                    if (baseResultJson.success) {
                        isRegenerated = true;
                        finish();
                    } else if (baseResultJson.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        ToastUtils.showToast(CallRegenerationActivity.this, baseResultJson.msg);
                        finish();
                    }
                }
            }
        }
    };
    private Response.Listener<String> cancelListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(CallRegenerationActivity.this, R.string.net_error);
            } else {
                BaseResultJson baseResultJson = JsonParser.parseBaseResult(s);
                if (baseResultJson != null) {
                    ToastUtils.showToast(CallRegenerationActivity.this, baseResultJson.msg);
                    if (baseResultJson.success) {
                        // The UI is reset and the screen closed only when both success is true and
                        // errorCode is 0. Success with any other code only shows the toast.
                        if (baseResultJson.errorCode == 0) {
                            recoveryTimeText.setText("");
                            hintText.setText("");
                            summonButton.setText(getString(R.string.call_regeneration));
                            isRegenerated = false;
                            finish();
                        }
                    } else if (baseResultJson.errorCode == 401) {
                        ZaishenghuoApplication.instance.logout();
                        ToastUtils.showToast(CallRegenerationActivity.this, baseResultJson.msg);
                        finish();
                    }
                }
            }
        }
    };
}
