/*
 * Shows a list of recycling entries fetched from the server and opens a screen for the tapped
 * entry. loadData sets the title and queues the fetch. dataCallback stores a non-empty result and
 * marks the pager succeeded, and createContentView builds the list adapter on recyclingDataList.
 * Requests carry the class name as their tag so onDestroy can cancel them.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.RecyclingDataAdapter;
import com.brabera.zaishengzhan.data.json.RecyclingData;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.views.LoadingPager;

import java.util.ArrayList;

/**
 * 可回收物数据
 */
public class RecoveryDataActivity extends BaseActivityNew {

	private ArrayList<RecyclingData> recyclingDataList;
	private RecyclingDataAdapter dataAdapter;
	private ListView dataListView;
	private boolean initialLoad = true;

	ApiResponseHandler<ArrayList<RecyclingData>> dataCallback = new ApiResponseHandler<ArrayList<RecyclingData>>(
			this) {

		@Override
		public void onSuccess(ArrayList<RecyclingData> dataList) {
			// A null or empty result shows the empty state instead.
			if (dataList != null && dataList.size() > 0) {
				recyclingDataList = dataList;
				loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
			} else {
				loadingPager.setState(LoadingPager.LoadingState.EMPTY, 0);
			}
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Intent intent;
			// 如果type值是0，跳转到分享界面
			if (recyclingDataList.get(position).type == 0) {
				intent = new Intent(RecoveryDataActivity.this,
						ShareActivity.class);
			} else {
				intent = new Intent(RecoveryDataActivity.this,
						WebViewActivity.class);
				intent.putExtra("code", recyclingDataList.get(position).skipUrl);
			}
			startActivity(intent);

		}
	};

	@Override
	protected void loadData() {
		titleBar.setCenterTitle(getString(R.string.activity));
		requestQueue.add(ApiRequestFactory.newRecycleHomePageRequest(
				dataCallback,
				ZaishenghuoApplication.instance.getToken(),
				RecoveryDataActivity.class.getSimpleName()));

	}

	@Override
	protected View createContentView() {
		View contentView = View.inflate(this, R.layout.activity_recycling_data,
				null);
		dataListView = (ListView) contentView.findViewById(R.id.lvRecyclingData);
		dataAdapter = new RecyclingDataAdapter(this, recyclingDataList);
		dataListView.setAdapter(dataAdapter);

		dataListView.setOnItemClickListener(itemClickListener);

		return contentView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding requests tagged with this class name when the screen is destroyed.
		requestQueue
				.cancelAll(RecoveryDataActivity.class.getSimpleName());
	}
}
