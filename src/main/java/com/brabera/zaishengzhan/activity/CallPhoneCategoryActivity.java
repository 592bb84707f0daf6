/*
 * Shows phone categories from the server in a four-column grid inside a pull-to-refresh scroll
 * view, and opens the phone list for a tapped category. onCreate sets the layout, builds the views
 * and then loads. The first load and each pull-to-refresh send the same request. responseListener
 * refills the categories list that the adapter was built on and then notifies the adapter. When a
 * child screen returns RESULT_OK, this screen passes RESULT_OK up and closes, so a finished flow
 * unwinds the whole chain.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.CallPhoneCategoryAdapter;
import com.brabera.zaishengzhan.data.json.PhoneCategorys;
import com.brabera.zaishengzhan.data.json.PhoneCategorys.PhoneCategory;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;

import java.util.ArrayList;

public class CallPhoneCategoryActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {

	private CustomGridView4ScrollView gridView;

	CallPhoneCategoryAdapter adapter;

	PhoneCategorys phoneCategorys;

	ArrayList<PhoneCategory> categories;

	private Listener<String> responseListener = new Listener<String>() {

		@Override
		public void onResponse(String response) {
			// The dialog and the refresh indicator are stopped before parsing, so they end even
			// when the reply is not a JSON object or reports failure.
			progressDialog.dismissDialog();
			refreshScrollView.finishRefresh();
			// A reply that does not start with "{" is ignored, and the grid keeps its current
			// items.
			if (response.startsWith("{")) {
				phoneCategorys = PhoneCategorys.parseJson(response);
				if (phoneCategorys.success) {
					// A successful reply with no list keeps the old items instead of emptying the
					// grid.
					if (phoneCategorys.list == null)
						return;
					// categories is the same list instance handed to the adapter in initViews, so
					// it is cleared and refilled in place; assigning a new list would leave the
					// adapter showing the old data.
					categories.clear();
					categories.addAll(phoneCategorys.list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from CallPhoneListActivity means the flow completed further down, so it is
		// passed on and this screen closes as well.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * handle item click
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter's items are PhoneCategory objects, so the cast holds; the code extra
			// decides which phones the next screen loads.
			PhoneCategory phoneCategory = (PhoneCategory) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(CallPhoneCategoryActivity.this,
					CallPhoneListActivity.class);
			intent.putExtra("code", phoneCategory.code);
			startActivityForResult(intent, 0);
		}
	};

	private void initViews() {
		initTitleBar();
		titleBar.setCenterTitle(getString(R.string.call_service_phone));
		gridView = new CustomGridView4ScrollView(this);
		gridView.setBackgroundColor(getResources().getColor(android.R.color.white));
		// The cache colour hint of 0 and the transparent selector remove the grid's default scroll
		// tint and press highlight.
		gridView.setCacheColorHint(0);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(4);
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		refreshScrollView.addInnerView(gridView);
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);

		// The list must exist before loadData runs, because responseListener writes into it; this
		// is why onCreate calls initViews first.
		categories = new ArrayList<PhoneCategory>();
		adapter = new CallPhoneCategoryAdapter(this, categories);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void loadData() {
		super.loadData();
		progressDialog.show(this);
		// The reply goes to responseListener and failures go to the inherited errorListener.
		requestQueue.add(RecycleRequests.getPhoneCategories(responseListener, getToken(), errorListener));
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the full load, which shows the progress dialog again.
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.refresh_green, false);
		initViews();
		loadData();
	}
}
