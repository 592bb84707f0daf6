package com.brabera.zaishengzhan.activity;

import android.os.Bundle;

import com.brabera.zaishengzhan.R;

/**
 * 促销活动: the products of the promotion whose code the caller passes as "code", listed as in
 * ProductListActivity under the promotions title.
 */
public class PromotionsActivity extends ProductListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the extra is already present while ProductListActivity's
		// onCreate runs.
		getIntent().putExtra("title", getString(R.string.promotions2));
		super.onCreate(savedInstanceState);
	}
}
