/*
 * Books a pickup of a used phone at a chosen day and time, or cancels a booking already made.
 * onCreate reads the phone details from the intent and then sends two requests: one for the
 * available pickup dates and one for the current call status. A successful dates reply shows the
 * call button and allows the day/time picker. The status reply sets isCalling, which decides
 * whether the button books or offers cancellation. Booking and cancel replies are decoded by
 * MyJsonHandler into MyData. A successful booking opens CallAskActivity. A successful cancel
 * returns RESULT_OK and closes.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.data.json.CallStatus;
import com.brabera.zaishengzhan.data.json.CallStatus.CallStatu;
import com.brabera.zaishengzhan.data.json.RecoveryTime;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.TimePicker;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Recovery used phone
 */
public class CallRecoveryPhoneActivity extends BaseActivity {

    /**
     * Read from the "title" extra; it is also passed on to CallAskActivity after a successful
     * booking.
     */
    private String phoneName;
    private String phoneIconUrl;
    /**
     * price is null when the caller sets no "price" extra; it is then sent as an empty string.
     */
    String code, volume, version, price;
    TextView phoneNameView;
    TextView recoveryTimeView;
    TextView before23View;
    TimePicker timePicker;
    Button callButton;
    ImageView phoneIcon;
    RecoveryTime recoveryTime;
    /**
     * Tracks whether the picker is shown, so repeated show or hide calls do not replay the
     * animation.
     */
    private boolean timePickerShown = false;
    /**
     * Set by the status reply or by a successful booking; the call button branches on it.
     */
    boolean isCalling = false;

    /**
     * Does nothing when the picker is already in the requested state; only a real change starts
     * the pop-in or pop-out animation.
     */
    private void setTimePickerVisible(boolean show) {
        if (show) {
            if (!timePickerShown) {
                timePicker.setVisibility(View.VISIBLE);
                Animation pickerAnimationIn = AnimationUtils.loadAnimation(this,
                        R.anim.timepicker_pop_in);
                timePicker.startAnimation(pickerAnimationIn);
                timePickerShown = true;
            }
        } else {
            if (timePickerShown) {
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.timepicker_pop_out);
                timePicker.startAnimation(animation);
                // The view is set to GONE right after the pop-out animation starts, in the same
                // call.
                timePicker.setVisibility(View.GONE);
                timePickerShown = false;
            }
        }
    }

    private Listener<String> recoveryTimesListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                recoveryTime = RecoveryTime.parseJson(response);
                // The call button stays hidden until a successful dates reply arrives;
                // recoveryTime also gates the picker in onClickListener.
                if (recoveryTime.success) {
                    callButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    Listener<String> callSubmitListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                MyJsonHandler handler = new MyJsonHandler(response);
                MyData data = handler.handle();
                // The two error codes are checked before the success flag, so each shows its own
                // message whatever success says.
                if ("E_10701".equals(data.errorCode)) {
                    ToastUtils.showToastById(CallRecoveryPhoneActivity.this, R.string.has_call_waster_service);
                } else if ("E_10801".equals(data.errorCode)) {
                    ToastUtils.showToastById(CallRecoveryPhoneActivity.this, R.string.illegal_phone_info);
                } else if (data.success) {
                    ToastUtils.showToastById(CallRecoveryPhoneActivity.this, R.string.call_service_success);
                    finish();
                } else {
                    ToastUtils.showToastById(CallRecoveryPhoneActivity.this, R.string.call_service_failed);
                }
            }
        }
    };

    private Listener<String> callCancelListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                MyJsonHandler handler = new MyJsonHandler(response);
                MyData data = handler.handle();
                // When this screen was opened from CallPhonePriceActivity, RESULT_OK makes that
                // screen, the phone list and the category screen each pass it on and close.
                if (data.success) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    };

    Listener<String> callResultListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                MyJsonHandler handler = new MyJsonHandler(response);
                MyData data = handler.handle();
                // After a booking succeeds, the reply's data text and the phone name go to
                // CallAskActivity as type 2. This screen then closes without a result, so the
                // screens behind it stay open.
                if (data.success) {
                    isCalling = true;
                    callButton.setText(getString(R.string.un_call_sure));
                    Intent intent = new Intent(CallRecoveryPhoneActivity.this,
                            CallAskActivity.class);
                    intent.putExtra("data", data.data);
                    intent.putExtra("name", phoneName);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showToastById(CallRecoveryPhoneActivity.this, R.string.call_service_failed);
                }
            }
        }
    };

    /**
     * query the call status
     */
    Listener<String> callStatusListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                CallStatus status = JsonParser.parseCallStatus(response);
                // A failed or non-JSON status reply leaves isCalling false, so the button offers
                // booking.
                if (status.success) {
                    List<CallStatu> statues = status.mCallStatu;
                    for (CallStatu statu : statues) {
                        // Only the phone call (type 2) counts. parseInt throws on a status that is
                        // not a number. Status 2 opens the ask screen and stops the loop; status 3
                        // closes this screen. Any other value clears isCalling.
                        if (Integer.parseInt(statu.type) != 2) {
                            continue;
                        }
                        if (Integer.parseInt(statu.status) == 2) {
                            isCalling = true;
                            callButton.setText(getString(R.string.un_call_sure));
                            Intent intent = new Intent(
                                    CallRecoveryPhoneActivity.this,
                                    CallAskActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("name", phoneNameView.getText()
                                    .toString());
                            startActivity(intent);
                            break;
                        } else if (Integer.parseInt(statu.status) == 3) {
                            isCalling = true;
                            finish();
                        } else {
                            isCalling = false;
                        }
                    }
                }
            }
        }
    };

    final void showTimePicker() {
        // The day range is 0 to count-1 of the date entries; for example, 3 dates give 0..2.
        timePicker.setDayRange(0, recoveryTime.recoveryTimes.size() - 1);
        timePicker.setDayPickerDisplayValues(getDayPickerValues());
        // The time slots are looked up in recoveryTimes by the day label the picker reports. A day
        // with 4 slots gives a time range of 0..3.
        timePicker.setTimeRange(0, recoveryTime.recoveryTimes.get(
                timePicker.getDate()).length - 1);
        timePicker.setTimePickerDisplayValues(recoveryTime.recoveryTimes
                .get(timePicker.getDate()));
        timePicker.setOnDayPickerListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int previousDay,
                    int newDay) {
                // When the day changes, the time range and labels are rebound to that day's slots,
                // so the time index stays within the new day's array.
                timePicker.setTimeRange(0, recoveryTime.recoveryTimes.get(
                        timePicker.getDate()).length - 1);
                timePicker.setTimePickerDisplayValues(recoveryTime.recoveryTimes
                        .get(timePicker.getDate()));
            }
        });
        timePicker
                .setOnBtnCancelClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setTimePickerVisible(false);
                    }
                });
        timePicker
                .setOnBtnConfirmClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The text is "<day> <time>"; the booking click splits it at the last
                        // space, so a day label may contain spaces but a time label may not.
                        recoveryTimeView.setText(timePicker.getDate() + " " + timePicker.getTime());
                        setTimePickerVisible(false);
                    }
                });
        setTimePickerVisible(true);
    }

    /**
     * Orders the day labels: tomorrow, the day after tomorrow, then the
     * remaining days.
     */
    private String[] getDayPickerValues() {
        // A tomorrow or day-after key that is missing is skipped, so the array holds only the
        // days that are present.
        String[] values = null;
        // The first pass only records which of the two special labels occur among the keys.
        String tomorrow = null, afterTomorrow = null;
        List<String> date = new ArrayList<String>();
        for (Map.Entry<String, String[]> entry : recoveryTime.recoveryTimes
                .entrySet()) {
            if (getString(R.string.tommorrow).equals(
                    entry.getKey())) {
                tomorrow = entry.getKey();
            } else if (getString(R.string.after_tommorrow).equals(
                    entry.getKey())) {
                afterTomorrow = entry.getKey();
            }
        }
        // The second pass collects every other key, in the order the map yields them.
        for (Map.Entry<String, String[]> entry : recoveryTime.recoveryTimes
                .entrySet()) {
            if (!getString(R.string.tommorrow).equals(
                            entry.getKey())
                    && !getString(R.string.after_tommorrow).equals(
                            entry.getKey())) {
                date.add(entry.getKey());
            }
        }
        // For example, keys tomorrow, "Fri" and "Sat" give [tomorrow, "Fri", "Sat"]. The array
        // length equals the number of keys, which matches the day range in showTimePicker.
        List<String> ordered = new ArrayList<String>();
        if (tomorrow != null) {
            ordered.add(tomorrow);
        }
        if (afterTomorrow != null) {
            ordered.add(afterTomorrow);
        }
        ordered.addAll(date);
        values = ordered.toArray(new String[ordered.size()]);
        return values;
    }

    private void initViews() {
        // The extras come from CallPhonePriceActivity. CallStatusActivity starts this screen with
        // no extras, so there these fields are null and the name and icon stay unset.
        phoneName = getIntent().getStringExtra("title");
        phoneIconUrl = getIntent().getStringExtra("url");
        code = getIntent().getStringExtra("code");
        volume = getIntent().getStringExtra("volume");
        version = getIntent().getStringExtra("version");
        price = getIntent().getStringExtra("price");
        initTitleBar();
        phoneNameView = (TextView) findViewById(R.id.tvPhoneName);
        recoveryTimeView = (TextView) findViewById(R.id.tvRecoveryTime);
        before23View = (TextView) findViewById(R.id.tvBefore23);
        timePicker = (TimePicker) findViewById(R.id.tpTimePicker);
        callButton = (Button) findViewById(R.id.btnCall);
        phoneIcon = (ImageView) findViewById(R.id.ivPhoneIcon);
        phoneIcon.setLayoutParams(new LinearLayout.LayoutParams((int) (DeviceUtils
                .getScreenWidth() / 3.5), (int) (DeviceUtils.getScreenWidth() / 3.5)));
        if (!FormatUtils.isBlank(phoneName)) {
            phoneNameView.setText(phoneName);
            // The icon loads only when both the name and the image URL are non-blank.
            if (!FormatUtils.isBlank(phoneIconUrl)) {
                ImageLoader
                        .getInstance()
                        .displayImage(ApiConfig.resolveImageUrl(phoneIconUrl, false),
                                phoneIcon, ImageOptions.getInstance().detailOptions);
            }
        }
    }

    private void requestRecoveryTimes() {
        progressDialog.show(this);
        // "2" is the same type value the status loop treats as the phone service.
        requestQueue.add(RecycleRequests.getCallRecycleDates(recoveryTimesListener, getToken(), "2", errorListener));
    }

    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.llRecoveryTime: {  //show the time picker
                // recoveryTime is null until the dates reply arrives, so taps before then do
                // nothing.
                if (recoveryTime != null) {
                    if (recoveryTime.success) {
                        showTimePicker();
                    }
                }
            }
                break;
            case R.id.btnCall: {
                // An active booking turns the button into a cancel prompt; otherwise it books.
                if (isCalling) {
                    CommonDialog dialog = CommonDialog
                            .create(this);
                    dialog.setTitleRes(R.string.un_call_sure);
                    dialog.setDescriptions(getString(R.string.will_be_come),
                            getString(R.string.be_un_call));
                    dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                    // Only the confirm button has a listener, and only it sends the cancel
                    // request.
                    dialog.setButtonListeners(null, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            progressDialog.show(CallRecoveryPhoneActivity.this);
                            requestQueue.add(RecycleRequests
                                    .cancelCallRecycleMan(callCancelListener, getToken(), "2",
                                            errorListener));
                        }
                    });
                    dialog.show();
                } else {
                    // A booking needs a chosen time; while the time text is blank, a toast is
                    // shown and nothing is sent.
                    if (FormatUtils.isBlank(recoveryTimeView.getText()
                            .toString())) {
                        ToastUtils
                                .showToastById(this,
                                        R.string.expected_time_home_select);
                        return;
                    }
                    CommonDialog dialog = CommonDialog
                            .create(this);
                    dialog.setFullDescriptions(getString(R.string.call_regeneration_service),
                            null, getString(R.string.expected_time_home),
                            recoveryTimeView.getText().toString(),
                            getString(R.string.confirm_call), null);
                    dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                    dialog.setButtonListeners(null, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String time = recoveryTimeView.getText()
                                    .toString();
                            progressDialog.show(CallRecoveryPhoneActivity.this);
                            // The time text is split at its last space: for example, "Tomorrow
                            // 09:00" sends date "Tomorrow" and time "09:00". The version, volume
                            // and code come from the intent extras.
                            requestQueue.add(RecycleRequests
                                    .confirmRecycleCall(callResultListener,
                                            getToken(), time.substring(0, time.lastIndexOf(' ')),
                                            time.substring(time.lastIndexOf(' ') + 1), "2",
                                            version, volume, code, price == null ? "" : price, errorListener));
                        }
                    });
                    dialog.show();
                }
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_recovery_phone);
        initViews();
        // Both requests are in flight together and their replies can arrive in either order; each
        // listener dismisses the progress dialog that requestRecoveryTimes showed.
        requestRecoveryTimes();
        requestQueue.add(RecycleRequests.getCallInfo(callStatusListener, getToken(), errorListener));
    }

    /**
     * Reply of the booking calls: errorCode is kept as text ("E_10701"...), data is obj as text.
     */
    static class MyData {
        boolean success;
        String errorCode;
        /**
         * The raw JSON value of the reply's obj member, whatever its kind.
         */
        JsonElement obj;
        /**
         * Filled from obj by handle, not by the parser.
         */
        String data;
    }

    static class MyJsonHandler {
        private final String json;

        MyJsonHandler(String json) {
            this.json = json;
        }

        /**
         * If the parser throws or returns null, handle returns an empty MyData (success false,
         * errorCode null), so callers can read its fields without null checks. A primitive obj
         * becomes its string, and an object or array becomes its JSON text; for example, obj 123
         * gives "123" and obj {"id":1} gives "{\"id\":1}".
         */
        MyData handle() {
            MyData result = null;
            try {
                result = JsonParser.getGson().fromJson(json, MyData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                return new MyData();
            }
            if (result.obj != null && !result.obj.isJsonNull()) {
                result.data = result.obj.isJsonPrimitive() ? result.obj.getAsString() : result.obj.toString();
            }
            return result;
        }
    }
}
