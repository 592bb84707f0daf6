/*
 * Shows a list of account entries fetched for the signed-in user. onCreate binds an adapter to the
 * shared details list and then calls loadData, which picks the frozen-entries request or the
 * income-and-payment request from the "freezepay" extra. detailsListener refills that same list
 * and refreshes the adapter, or on a 401 logs the user out and closes the screen.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.AccountDetailsAdapter;
import com.brabera.zaishengzhan.data.json.AccountDetails;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 账目明细: the frozen entries with extra "freezepay" true, otherwise the income and payment entries.
 */
public class AccountDetailActivity extends BaseActivity {

    /**
     * The adapter keeps this very list, so it is only cleared and refilled, never replaced.
     */
    private ArrayList<AccountDetails.Detail> details = new ArrayList<AccountDetails.Detail>();
    private AccountDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_detail, false);
        // The adapter must exist before loadData runs, because detailsListener calls
        // notifyDataSetChanged on it.
        adapter = new AccountDetailsAdapter(this, details);
        ((ListView) findViewById(R.id.lvDetails)).setAdapter(adapter);
        loadData();
    }

    @Override
    protected void loadData() {
        progressDialog.show(this);
        if (getIntent().getBooleanExtra("freezepay", false)) {
            requestQueue.add(ApiRequests.freezePay(detailsListener, getToken(), errorListener));
        } else {
            requestQueue.add(ApiRequests.pay(detailsListener, getToken(), errorListener));
        }
    }

    private Response.Listener<String> detailsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The dialog shown by loadData is closed first on every path, including a blank reply.
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(AccountDetailActivity.this, R.string.net_error);
                return;
            }
            AccountDetails result = JsonParser.parseAccountDetails(response);
            if (result.success) {
                details.clear();
                // A successful reply with no entries leaves the list empty, so the screen shows no
                // rows.
                if (result.mDetails != null) {
                    details.addAll(result.mDetails);
                }
                adapter.notifyDataSetChanged();
            } else if (result.errorCode == 401) {
                ZaishenghuoApplication.instance.logout();
                ToastUtils.showToast(AccountDetailActivity.this, result.msg);
                finish();
            } else {
                ToastUtils.showToast(AccountDetailActivity.this, result.msg);
            }
        }
    };
}
