package com.brabera.zaishengzhan.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Phone models of one brand, shown with the same picture-and-name cell as the brands.
 */
public class CallPhoneListAdapter extends CallPhoneCategoryAdapter {

	public CallPhoneListAdapter(Context context, ArrayList<?> phones) {
		// These elements must also be PhoneCategorys.PhoneCategory, because the inherited getView
		// casts them.
		super(context, phones);
	}
}
