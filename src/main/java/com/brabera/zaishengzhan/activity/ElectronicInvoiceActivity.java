/*
 * Shows an invoice image loaded from the "url" extra and lets the user email it for the order in
 * the "order_number" extra. Tapping the image opens the image previewer with that single URL. The
 * email button opens a reusable EditDialog, whose confirm checks the address before queuing the
 * mail request. The server's reply message then appears in a CommonDialog with only an OK button.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.CommonJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.EditDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ElectronicInvoiceActivity extends BaseActivity {

	private ImageView pdfView;
	private EditDialog emailDialog;
	private String invoiceUrl;
	private String orderNumber;

	/**
	 * Depends on invoiceUrl having been read in onCreate before this is called.
	 */
	private void initViews() {
		pdfView = (ImageView) findViewById(R.id.pdfView);
		ImageLoader.getInstance().displayImage(invoiceUrl, pdfView);
		final ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(invoiceUrl);
		pdfView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppNavigator.previewImages(ElectronicInvoiceActivity.this, imageUrls);
			}
		});
	}

	public void onClickListener(View view) {
		switch (view.getId()) {
			case R.id.btnSendInvoiceToEmail:
				// The dialog is created once and reused. Its title and listener are reset on each
				// click, so each click replaces the previous listener.
				if (emailDialog == null) {
					emailDialog = new EditDialog(this);
				}
				emailDialog.setTitleRes(R.string.send_to_email_address);
				emailDialog.setListener(new EditDialog.InputListener() {

					@Override
					public void onConfirm(String content) {
						// Empty input and a malformed address get different toasts. The dialog
						// stays open in both cases so the user can correct the address.
						if (TextUtils.isEmpty(content)) {
							ToastUtils.showToastById(ElectronicInvoiceActivity.this, R.string.input_email_address_hint);
						} else if (!FormatUtils.isEmail(content)) {
							ToastUtils.showToastById(ElectronicInvoiceActivity.this, R.string.input_email_right);
						} else {
							// The dialog closes before the request is queued, and the result shows
							// up later as a separate dialog.
							emailDialog.dismiss();
							requestQueue.add(ApiRequestFactory.newInvoiceMailRequest(new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									// A blank or unparsable reply shows nothing.
									if (!TextUtils.isEmpty(response)) {
										CommonJson common = JsonParser.parseAs(response, CommonJson.class);
										if (common != null) {
											CommonDialog dialog = CommonDialog.create(ElectronicInvoiceActivity.this);
											dialog.setDescriptionOnly(common.msg);
											dialog.showOkOnly();
											dialog.show();
										}
									}
								}
							}, getToken(), orderNumber, content, errorListener));
						}
					}
				});
				// Avoids attaching a dialog window to an activity that is already going away.
				if (!isFinishing()) {
					emailDialog.show();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes an email dialog that is still open, so its window does not outlive the activity.
		if (emailDialog != null && emailDialog.isShowing()) {
			emailDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_electronic_invoice, false);
		// Both extras are required; if either is empty the screen is finished.
		invoiceUrl = getIntent().getStringExtra("url");
		orderNumber = getIntent().getStringExtra("order_number");
		if (TextUtils.isEmpty(invoiceUrl) || TextUtils.isEmpty(orderNumber)) {
			finish();
		}
		initViews();
	}
}
