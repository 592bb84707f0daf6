/*
 * Collects one service address and sends it to the server. The community comes back from
 * SearchCommunityActivity through onActivityResult. The building comes from a server list shown as
 * a dialog, and the unit and door number are typed. The name and code fields, isStop and the
 * parsed building list are shared between that result, the dialog and submitListener, so each step
 * reads what the one before it left. On a successful submit the address is written to UserPrefs
 * before the screen finishes, so later screens and a later edit read the new values.
 */
package com.brabera.zaishengzhan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.AddressItemJson;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

/**
 * 服务地址: community (through SearchCommunityActivity), building, unit and door number. Extras
 * "is_edit", "has_time", "is_new_user", "phone"; without a recycle time the user goes on to
 * RegistRecoveryTimeActivity, unless a new user only edits the address ("is_edit").
 */
public class RegistAddressActivity extends BaseActivity {

    private TextView communityText;
    private TextView buildingText;
    private EditText unitEdit;
    private EditText houseNumberEdit;

    private boolean isEdit;
    private boolean hasTime;
    private boolean isNewUser;
    private boolean isStop;
    /**
     * Codes are what the server receives, while names are only shown and stored; each picker sets
     * a name and its code together. They stay null until a pick or the edit-mode preload sets
     * them.
     */
    private String districtName, districtCode, communityName, communityCode, buildingName, buildingCode;
    /**
     * Kept as a field because the dialog's click listener reads it by index after buildingListener
     * has returned.
     */
    private AddressItemJson buildings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_regist_address, false);
        initTitleBar();
        titleBar.setCenterTitle(getString(R.string.registration_information));
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        hasTime = getIntent().getBooleanExtra("has_time", false);
        isNewUser = getIntent().getBooleanExtra("is_new_user", false);
        communityText = (TextView) findViewById(R.id.tvCommunity);
        buildingText = (TextView) findViewById(R.id.tvBuilding);
        unitEdit = (EditText) findViewById(R.id.etUnit);
        houseNumberEdit = (EditText) findViewById(R.id.etHouseNumber);
        // The preload lets a submit without any new pick resend the stored codes and stop state
        // unchanged.
        if (isEdit) {
            // The current address as RegistRecoveryTimeActivity last stored it.
            UserPrefs prefs = UserPrefs.getInstance(this);
            districtName = prefs.getDistrict();
            districtCode = prefs.getDistrictCode();
            communityName = prefs.getCommunity();
            communityCode = prefs.getCommunityCode();
            buildingName = prefs.getBuilding();
            buildingCode = prefs.getBuildingCode();
            isStop = prefs.isStop();
            communityText.setText(communityName);
            buildingText.setText(buildingName);
            unitEdit.setText(prefs.getUnit());
            houseNumberEdit.setText(prefs.getDoorNum());
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCommunity:
                // onActivityResult does not check the request code, so 0 only matters if another
                // result request is added.
                startActivityForResult(new Intent(this, SearchCommunityActivity.class), 0);
                break;
            case R.id.tvBuilding:
                // A building list is always asked for a community, so a building can't be chosen
                // before one is picked.
                if (FormatUtils.isBlank(communityCode)) {
                    ToastUtils.showToastById(this, R.string.input_community_name);
                } else {
                    // Each response listener dismisses this dialog as its first step, whether the
                    // reply is blank, unparsable or a failure.
                    progressDialog.show(this);
                    requestQueue.add(ApiRequests.getBuildingList(buildingListener, getToken(), communityCode, errorListener));
                }
                break;
            case R.id.btnSubmit:
                // The unit is not checked, so it may be sent empty; the test's address without a
                // unit relies on this.
                if (FormatUtils.isBlank(communityCode) || FormatUtils.isBlank(buildingCode)
                        || FormatUtils.isBlank(houseNumberEdit.getText().toString())) {
                    ToastUtils.showToastById(this, R.string.input_right_address);
                } else {
                    progressDialog.show(this);
                    requestQueue.add(ApiRequests.editHouseRecycleInfo(submitListener, getToken(), districtCode,
                            communityCode, buildingCode, unitEdit.getText().toString(),
                            houseNumberEdit.getText().toString(), isStop, -1, errorListener));
                }
                break;
        }
    }

    private Response.Listener<String> buildingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(RegistAddressActivity.this, R.string.net_error);
                return;
            }
            // A null parse ends the listener with no toast and no dialog, since the progress
            // dialog is already gone.
            buildings = JsonParser.parseAddressItems(s);
            if (buildings == null) {
                return;
            }
            if (!buildings.success) {
                ToastUtils.showToast(RegistAddressActivity.this, buildings.msg);
                return;
            }
            // The names keep the list's order, so the tapped index maps straight back; tapping the
            // third row gives which = 2 and mDistrict.get(2).
            String[] names = new String[buildings.mDistrict.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = buildings.mDistrict.get(i).name;
            }
            new AlertDialog.Builder(RegistAddressActivity.this).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    buildingName = buildings.mDistrict.get(which).name;
                    buildingCode = buildings.mDistrict.get(which).code;
                    buildingText.setText(buildingName);
                }
            }).show();
        }
    };

    private Response.Listener<String> submitListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(s)) {
                ToastUtils.showToastById(RegistAddressActivity.this, R.string.net_error);
                return;
            }
            CommonJson result = JsonParser.parseCommon(s);
            if (result == null) {
                return;
            }
            // The prefs are written before the next screen starts, so it can read the new address
            // from them.
            if (result.success) {
                UserPrefs prefs = UserPrefs.getInstance(RegistAddressActivity.this);
                prefs.setDistrict(districtName, districtCode);
                prefs.setCommunity(communityName, communityCode);
                prefs.setBuilding(buildingName, buildingCode);
                prefs.setUnit(unitEdit.getText().toString());
                prefs.setDoorNum(houseNumberEdit.getText().toString());
                prefs.setStop(isStop);
                // The pieces are joined with single spaces, so an empty unit leaves two spaces,
                // e.g. "D C B  301".
                prefs.setAddress(districtName + " " + communityName + " " + buildingName + " "
                        + unitEdit.getText() + " " + houseNumberEdit.getText());
                // At most one toast is shown: addressMsg wins, message is the fallback, and with
                // both blank nothing is shown.
                if (!FormatUtils.isBlank(result.addressMsg)) {
                    ToastUtils.showToast(RegistAddressActivity.this, result.addressMsg);
                } else if (!FormatUtils.isBlank(result.message)) {
                    ToastUtils.showToast(RegistAddressActivity.this, result.message);
                }
                // The step is skipped when a time exists. Otherwise it is skipped only for a new
                // user who is editing: new user and not editing goes on, and an existing user goes
                // on either way.
                if (!hasTime && (!isNewUser || !isEdit)) {
                    Intent intent = new Intent(RegistAddressActivity.this, RegistRecoveryTimeActivity.class);
                    intent.putExtra("community_code", communityCode);
                    intent.putExtra("isStop", isStop);
                    intent.putExtra("is_edit", isEdit);
                    // The phone is passed on from this screen's own starting intent, not from a
                    // field here.
                    intent.putExtra("phone", getIntent().getStringExtra("phone"));
                    startActivity(intent);
                }
                // The caller gets RESULT_OK whether or not the recovery-time screen was started.
                setResult(RESULT_OK);
                finish();
            } else if (result.errorCode == 401) {
                ZaishenghuoApplication.instance.logout();
                ToastUtils.showToast(RegistAddressActivity.this, result.msg);
                finish();
            } else {
                ToastUtils.showToast(RegistAddressActivity.this, result.msg);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the earlier community, building and stop state as they were.
        if (resultCode == RESULT_OK) {
            districtName = data.getStringExtra("districtName");
            districtCode = data.getStringExtra("districtCode");
            communityName = data.getStringExtra("name");
            communityCode = data.getStringExtra("code");
            isStop = data.getBooleanExtra("isStop", false);
            communityText.setText(communityName);
            // The old building belongs to the previous community, so it is cleared and submit
            // refuses until a new one is picked.
            buildingName = null;
            buildingCode = null;
            buildingText.setText("");
        }
    }
}
