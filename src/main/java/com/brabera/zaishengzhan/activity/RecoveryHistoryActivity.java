/*
 * Shows the user's recycling totals and a pull-to-refresh list of past recovery records. onCreate
 * sets the layout and calls initViews, which wires the views and reads cached user info from
 * UserPrefs. It then calls loadData, which fills the totals from that cache or from a person-main
 * request, and always requests the recycle log. The two Volley listeners write into the shared
 * view fields, dismiss the progress dialog and end the refresh gesture. On error code 401 each
 * listener logs the user out.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ServiceReviewAdapter2;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.data.json.RecoveryHistorys;
import com.brabera.zaishengzhan.data.json.UserInfo;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CustomListView4ScrollView;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.LoadingFailView;

import java.util.ArrayList;

public class RecoveryHistoryActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {
	/**
	 * Same list instance the adapter was built with. It is only cleared and refilled, never
	 * reassigned, so notifyDataSetChanged sees the new rows.
	 */
	private ArrayList<RecoveryHistorys.History> histories;
	private TextView nameText;
	private TextView recycleCountText;
	private TextView carbonText;
	private TextView bottleText;
	private TextView bagText;
    private TextView paperText;
    private TextView electronicText;
    private TextView clothesText;
	private CustomListView4ScrollView historyListView;
	private ServiceReviewAdapter2 adapter;
	/**
	 * Cached or fetched user info; null makes loadData request it. Once set it survives refreshes,
	 * so later pull-to-refresh calls reuse it and reload only the history.
	 */
	private UserInfo userInfo;
	private TextView emptyText;
	private TextView emptyTipDateText;
	private Button goShoppingButton;

	/**
	 * Handles the recycle-log reply. A blank body shows a network-error toast and a null parse
	 * result is ignored. Success replaces the rows. A failure shows the server message and, for
	 * errorCode 401, also logs out and closes this screen.
	 */
	private Response.Listener<String> historyListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			progressDialog.dismiss();
			refreshScrollView.finishRefresh();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(RecoveryHistoryActivity.this, R.string.net_error);
			} else {
				RecoveryHistorys recoveryHistory = JsonParser.parseRecoveryHistorys(response);
				if (recoveryHistory != null) {
					if (recoveryHistory.success) {
						histories.clear();
						histories.addAll(recoveryHistory.mHistorys);
						if (histories.isEmpty()) {
							emptyText.setVisibility(android.view.View.VISIBLE);
							emptyTipDateText.setVisibility(android.view.View.VISIBLE);
							// userInfo can still be null here while the person-main request is
							// pending or after it failed; the catch then leaves the tip visible
							// with its previous text.
							try {
								emptyTipDateText.setText("再生侠将于" + userInfo.nextRecycleDate + "为您服务");
							} catch (Exception e) { }
						} else {
							emptyText.setVisibility(android.view.View.GONE);
							emptyTipDateText.setVisibility(android.view.View.GONE);
						}
						adapter.notifyDataSetChanged();
					} else {
						if (recoveryHistory.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
							ToastUtils.showToast(RecoveryHistoryActivity.this, recoveryHistory.msg);
							finish();
						} else {
							ToastUtils.showToast(RecoveryHistoryActivity.this, recoveryHistory.msg);
						}
					}
				}
			}
		}
	};

	/**
	 * Handles the person-main reply. On success it renders the name, recycle count, carbon figure
	 * and five item totals, then saves the object to UserPrefs so a later visit can skip this
	 * request.
	 */
	private Response.Listener<String> userInfoListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			refreshScrollView.finishRefresh();
			progressDialog.dismiss();
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(RecoveryHistoryActivity.this, R.string.net_error);
			} else {
				userInfo = JsonParser.parseUserInfo(response);
				if (userInfo != null) {
					if (userInfo.success) {
						nameText.setText(userInfo.name);
						recycleCountText.setText(userInfo.recycleTimes + getString(R.string.times));
						carbonText.setText(userInfo.carbonEmissions + getString(R.string.kg));
						bottleText.setText(FormatUtils.formatNumber(userInfo.totalBottle) + getString(R.string.number));
						bagText.setText(FormatUtils.formatNumber(userInfo.totalBag) + getString(R.string.number));
						paperText.setText(FormatUtils.formatNumber(userInfo.totalPaper) + getString(R.string.kg));
						electronicText.setText(FormatUtils.formatNumber(userInfo.totalElectronic) + getString(R.string.number));
						clothesText.setText(FormatUtils.formatNumber(userInfo.totalClothes) + getString(R.string.kg));
						
						UserPrefs.getInstance(RecoveryHistoryActivity.this).setUserInfo(userInfo);
					} else {
						if (userInfo.errorCode == 401) {
							ZaishenghuoApplication.instance.logout();
                            ToastUtils.showToast(RecoveryHistoryActivity.this,
                                    userInfo.msg);
                            Intent intent = new Intent(
                                    RecoveryHistoryActivity.this,
                                    LoginAcitivty.class);
                            startActivity(intent);
						}
						// The failed parse result was already stored at the top; clearing it makes
						// the next loadData fetch user info again instead of rendering an
						// unsuccessful object.
						userInfo = null;
					}
				}
			}
		}
	};

	/**
	 * Must run before loadData, because it assigns refreshScrollView, the text views and the
	 * adapter that loadData and both listeners use.
	 */
	private void initViews() {
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		refreshScrollView.finishRefresh();
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.activity_recovery_history, null);
		refreshScrollView.addInnerView(contentView);
		refreshScrollView.setonRefreshListener(this);

		initTitleAndLoading();
		titleBar.setCenterTitle(getString(R.string.recovery_history));

		userInfo = UserPrefs.getInstance(this).getUserInfo();

		nameText = (TextView) findViewById(R.id.tvName);
		recycleCountText = (TextView) findViewById(R.id.tvRecoveryCount);
		carbonText = (TextView) findViewById(R.id.tvReduceCarbon);
		bottleText = (TextView) findViewById(R.id.tvSumBottle);
		bagText = (TextView) findViewById(R.id.tvSumBag);
        paperText = (TextView) findViewById(R.id.tvSumPaper);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        emptyTipDateText = (TextView) findViewById(R.id.tvEmptyTipDate);
        electronicText = (TextView) findViewById(R.id.tvSumElectronic);
        clothesText = (TextView) findViewById(R.id.tvSumClothes);
		historyListView = (CustomListView4ScrollView) findViewById(R.id.clvHistory);
		
		goShoppingButton = (Button) findViewById(R.id.btnGoShopping);

		loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {

			@Override
			public void onReload() {
				loadData();
			}
		});

		histories = new ArrayList<RecoveryHistorys.History>();
		adapter = new ServiceReviewAdapter2(this, histories);
		historyListView.setAdapter(adapter);

		goShoppingButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// With no live TabMainActivity a new one is started. Otherwise its currentTab is
				// set to 1 and this screen finishes, returning to that instance.
				if (TabMainActivity.getInstance() == null) {
					Intent intent = new Intent(RecoveryHistoryActivity.this, TabMainActivity.class);
					startActivity(intent);
					finish();
				} else {
					TabMainActivity.getInstance().currentTab = 1;
					finish();
				}
			}
		});
	}

	@Override
	protected void loadData() {
		progressDialog.show(this);
		if (userInfo == null) {
			requestQueue.add(ApiRequests.getPersonMain(userInfoListener, getToken(), errorListener));
		} else {
			nameText.setText(userInfo.name);
			recycleCountText.setText(userInfo.recycleTimes + getString(R.string.times));
			carbonText.setText(userInfo.carbonEmissions + getString(R.string.kg));
			bottleText.setText(FormatUtils.formatNumber(userInfo.totalBottle) + getString(R.string.number));
			bagText.setText(FormatUtils.formatNumber(userInfo.totalBag) + getString(R.string.number));
			paperText.setText(FormatUtils.formatNumber(userInfo.totalPaper) + getString(R.string.kg));
			electronicText.setText(FormatUtils.formatNumber(userInfo.totalElectronic) + getString(R.string.number));
            clothesText.setText(FormatUtils.formatNumber(userInfo.totalClothes) + getString(R.string.kg));
		}
		requestQueue.add(ApiRequests.getRecycleLog(historyListener, getToken(), errorListener));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.refresh_white_back, true);
		initViews();
		loadData();
	}

	@Override
	public void onRefresh() {
		loadData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from a child screen triggers a reload; other results leave the list as it
		// is.
		if (resultCode == RESULT_OK) {
			onRefresh();
		}
	}
}
