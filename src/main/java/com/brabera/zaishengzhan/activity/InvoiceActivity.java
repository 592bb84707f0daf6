/*
 * Lets the user choose an invoice kind (none, personal or company), a detail entry from a
 * string-array resource and, for a company invoice, a company name, then hands them back to the
 * caller as a result Intent. onCreate calls initViews, which wires the listeners and restores an
 * earlier choice from the "invoice_type", "invoice_detail" and "company_name" extras.
 * onCheckedChanged makes the two check boxes mutually exclusive and keeps isCompanyInvoice and the
 * company-name field in step with them. The detail picker is shown and hidden through
 * setPickerVisible. Its confirm button copies the picked option into invoiceDetailView, which the
 * confirm button later reads into the result.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.CommonPicker;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;

public class InvoiceActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private CheckBox personalCheckBox;
	private CheckBox companyCheckBox;
	private EditText companyNameInput;
	private TextView invoiceDetailView;
	private Button confirmButton;
	private CommonPicker detailPicker;
	/**
	 * True only while the company box is checked; it decides which result branch the confirm
	 * button takes.
	 */
	private boolean isCompanyInvoice = false;
	private LinearLayout invoiceDetailLayout;
	/**
	 * Filled from the invoice_detail array in initViews; index 0 is the default detail, and picker
	 * positions index into this array.
	 */
	private String[] invoiceDetailOptions;
	/**
	 * Tracks the picker state so that repeated show or hide requests do not replay the animation.
	 */
	private boolean pickerVisible = false;
	/**
	 * Read from the launching Intent: 1 restores a company invoice, 2 a personal one, and any
	 * other value leaves both boxes as the layout sets them.
	 */
	private int invoiceType = 0;
	private String invoiceDetail;
	private String companyName;
	private TextView electronicInvoicesDesc;
	/**
	 * Single handler for the confirm button, the electronic-invoice description text and the
	 * detail row.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnconfirm:

				// Company invoice: a blank name stops here with a toast, and the activity stays
				// open.
				if (isCompanyInvoice) {
					if (FormatUtils.isBlank(companyNameInput.getText()
							.toString())) {
						ToastUtils.showToast(InvoiceActivity.this,
								getString(R.string.invoice_empty));
						return;
					}
					Intent intent = new Intent();
					// Type 1 carries the shown detail and the typed company name.
					intent.putExtra("invoice_type", 1);
					intent.putExtra("invoice_detail",
							invoiceDetailView.getText().toString());
					intent.putExtra("company_name", companyNameInput.getText()
							.toString());
					setResult(RESULT_OK, intent);

				} else {
					// Reached when the company box is not selected; if personal is checked the
					// result is type 2, with the personal label in place of a company name.
					if (personalCheckBox.isChecked()
							|| companyCheckBox.isChecked()) {
						Intent intent = new Intent();
						intent.putExtra("invoice_type", 2);
						intent.putExtra("invoice_detail",
								invoiceDetailView.getText().toString());
						intent.putExtra("company_name",
								getString(R.string.personal));
						setResult(RESULT_OK, intent);
					} else {
						// No box checked gives type 0 with an empty name and detail, so the caller
						// can clear an earlier choice.
						Intent intent = new Intent();
						intent.putExtra("invoice_type", 0);
						intent.putExtra("company_name", "");
						intent.putExtra("invoice_detail", "");
						setResult(RESULT_OK, intent);
					}
				}
				// Each branch that gets this far has set RESULT_OK, so the caller gets a result
				// whenever confirm passes validation.
				finish();
				break;
			case R.id.tvElectronicInvoicesDesc: {
				CommonDialog	commonDialog = CommonDialog.create(InvoiceActivity.this);
				commonDialog.setTitleText(getString(R.string.electronic_invoices_description_title));
				commonDialog.setDescriptionOnly(getString(R.string.electronic_invoices_description_info));
				commonDialog.showOkOnly();
				commonDialog.show();
				break;
			}
			case R.id.llInvoiceDetail:
				setPickerVisible(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Matches the incoming detail text against the options and moves both the label and the picker
	 * to it; text not in the array leaves the defaults from initViews.
	 */
	private void selectInvoiceDetail(String invoice) {
		for (int i = 0; i < invoiceDetailOptions.length; i++) {
			if (invoiceDetailOptions[i].equals(invoice)) {
				invoiceDetailView.setText(invoiceDetailOptions[i]);
				detailPicker.setCurrentValue(i, 0);
				break;
			}
		}
	}

	/**
	 * The flag makes show and hide idempotent. When hiding, the pop-out animation starts and the
	 * view is set GONE in the same step.
	 */
	private void setPickerVisible(boolean visible) {
		if (visible) {
			if (!pickerVisible) {
				detailPicker.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.timepicker_pop_in);
				detailPicker.startAnimation(animation);
				pickerVisible = true;
			}
		} else {
			if (pickerVisible) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.timepicker_pop_out);
				detailPicker.startAnimation(animation);
				detailPicker.setVisibility(View.GONE);
				pickerVisible = false;
			}
		}
	}

	private void initViews() {
		initTitleBar();

		personalCheckBox = ((CheckBox) findViewById(R.id.rbPersonal));
		companyCheckBox = ((CheckBox) findViewById(R.id.rbCompany));
		companyNameInput = ((EditText) findViewById(R.id.etCompanyName));
		confirmButton = (Button) findViewById(R.id.btnconfirm);
		invoiceDetailView = ((TextView) findViewById(R.id.tvInvoiceDetail));
		invoiceDetailOptions = getResources().getStringArray(
				R.array.invoice_detail);
		detailPicker = (CommonPicker) findViewById(R.id.tpCommonPicker);
		invoiceDetailLayout = (LinearLayout) findViewById(R.id.llInvoiceDetail);
		electronicInvoicesDesc = (TextView) findViewById(R.id.tvElectronicInvoicesDesc);
		// The first option is shown by default, so a detail is returned even if the picker is
		// never opened.
		invoiceDetailView.setText(invoiceDetailOptions[0]);
		detailPicker.setPickerValues(invoiceDetailOptions);
		confirmButton.setOnClickListener(clickListener);
		invoiceDetailLayout.setOnClickListener(clickListener);
		electronicInvoicesDesc.setOnClickListener(clickListener);
		personalCheckBox.setOnCheckedChangeListener(this);
		companyCheckBox.setOnCheckedChangeListener(this);
		setPickerListeners();

		// Listeners are attached above, so the setChecked calls below also run onCheckedChanged.
		invoiceType = getIntent().getIntExtra("invoice_type", 0);
		invoiceDetail = getIntent().getStringExtra("invoice_detail");
		companyName = getIntent().getStringExtra("company_name");
		if (invoiceType == 1) {
			companyCheckBox.setChecked(true);
			personalCheckBox.setChecked(false);
			companyNameInput.setVisibility(View.VISIBLE);
			isCompanyInvoice = true;
			// An empty or missing name leaves the field as it is.
			if (!TextUtils.isEmpty(companyName)) {
				companyNameInput.setText(companyName);
			}
		} else if (invoiceType == 2) {
			companyCheckBox.setChecked(false);
			personalCheckBox.setChecked(true);
			companyNameInput.setVisibility(View.GONE);
			isCompanyInvoice = false;
		}

		if (!TextUtils.isEmpty(invoiceDetail)) {
			selectInvoiceDetail(invoiceDetail);
		}
	}

	private void setPickerListeners() {
		detailPicker.setOnBtnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setPickerVisible(false);
			}
		});
		detailPicker.setOnBtnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setPickerVisible(false);
				// getSelectPosition indexes invoiceDetailOptions, which relies on the picker
				// having been given the same array in initViews.
				invoiceDetailView.setText(invoiceDetailOptions[detailPicker
						.getSelectPosition()]);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_invoice, false);
		initViews();
	}

	/**
	 * Checking one box unchecks the other, and that call re-enters this method with isChecked
	 * false. Unchecking personal changes nothing else. Unchecking company hides the name field and
	 * clears isCompanyInvoice.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.rbPersonal:
			if (isChecked) {
				companyNameInput.setVisibility(View.GONE);
				isCompanyInvoice = false;
				companyCheckBox.setChecked(false);
			}

			break;
		case R.id.rbCompany:
			if (isChecked) {
				companyNameInput.setVisibility(View.VISIBLE);
				isCompanyInvoice = true;
				personalCheckBox.setChecked(false);
			} else {
				companyNameInput.setVisibility(View.GONE);
				isCompanyInvoice = false;
			}
			break;
		default:
			break;
		}

	}

}
