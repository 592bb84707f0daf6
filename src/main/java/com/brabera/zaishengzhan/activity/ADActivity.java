/*
 * Shows up to three server-supplied promotional images at the top, middle and bottom of a screen
 * whose title comes from the launching intent. onCreate inflates the layout, binds the views and
 * calls loadData, which queues a request tagged with TAG. adListener parses the reply and, for
 * each section present, loads its image with Glide and makes that view visible. onDestroy cancels
 * any request still pending under TAG. When a started activity returns, this screen either reloads
 * or closes.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.request.RecycleRequests;
import com.brabera.zaishengzhan.data.json.RecycleExplainList;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.utils.HttpUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class ADActivity extends BaseActivity {

	private static final String TAG = "ADActivity";
	private ImageView headerImage;
	private ImageView middleImage;
	private ImageView footerImage;

	private void initViews() {
		initTitleBar();
		headerImage = (ImageView) findViewById(R.id.ivTopImage);
		middleImage = (ImageView) findViewById(R.id.ivMiddleImage);
		footerImage = (ImageView) findViewById(R.id.ivBottomImage);
		// The title is whatever the launcher put in the "title" extra.
		titleBar.setCenterTitle(getIntent().getStringExtra("title"));
	}

	@Override
	protected void loadData() {
		// Only sends the request when a network is available; otherwise a network-error toast
		// is shown and nothing is retried automatically.
		if (HttpUtils.isNetworkConnected(this)) {
			// Tagging the request with TAG lets onDestroy cancel it if the screen closes before
			// the reply arrives.
			requestQueue.add(RecycleRequests.requestAdList(adListener, 0, getToken(),
					errorListener, TAG));
		} else {
			ToastUtils.showToastById(this, R.string.net_error);
		}
	}

	private Response.Listener<String> adListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			RecycleExplainList explainList = JsonParser
					.parseAs(response, RecycleExplainList.class);
			// When parsing yields null, nothing happens at all: no toast and no retry.
			if (explainList != null) {
				if (explainList.success) {
					Intent i = new Intent(ADActivity.this, WebViewActivity.class);
					// Each section is handled on its own, so a missing one leaves its view
					// untouched while the others still show.
					if (explainList.obj.header != null) {
						Glide.with(ADActivity.this)
								.load(ApiConfig
										.resolveImageUrl(explainList.obj.header.imageUrl,
												true))
								.into(headerImage);
						// Only a non-empty link is stored under "code". A later section with a
						// link overwrites the value an earlier one put there.
						if (!TextUtils.isEmpty(explainList.obj.header.linkUrl)) {
							i.putExtra("code", explainList.obj.header.linkUrl);
						}
						headerImage.setVisibility(View.VISIBLE);
					}
					if (explainList.obj.middle != null) {
						Glide.with(ADActivity.this)
								.load(ApiConfig
										.resolveImageUrl(explainList.obj.middle.imageUrl,
												true))
								.into(middleImage);
						if (!TextUtils.isEmpty(explainList.obj.middle.linkUrl)) {
							i.putExtra("code", explainList.obj.middle.linkUrl);
						}
						middleImage.setVisibility(View.VISIBLE);
					}
					if (explainList.obj.footer != null) {
						Glide.with(ADActivity.this)
								.load(ApiConfig
										.resolveImageUrl(explainList.obj.footer.imageUrl,
												true))
								.into(footerImage);
						if (!TextUtils.isEmpty(explainList.obj.footer.linkUrl)) {
							i.putExtra("code", explainList.obj.footer.linkUrl);
						}
						footerImage.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtils.showToast(ADActivity.this,explainList.msg);
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from any started activity reloads the ads; any other result, including a
		// cancel, closes this screen.
		if (resultCode == RESULT_OK) {
			loadData();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		initViews();
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestQueue.cancelAll(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started, so each visit is counted as one page
		// session.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
