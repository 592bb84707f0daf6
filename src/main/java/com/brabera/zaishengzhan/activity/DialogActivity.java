/*
 * Centered dialog-style activity with a title from the "title" extra, plus cancel and go-shopping
 * buttons. onCreate runs initViews before setupContent, because setDialogTitle attaches the button
 * listeners and needs the views already found.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;

public class DialogActivity extends BaseActivity {
	private TextView titleView;
	
	private TextView descriptionView;
	private Button cancelButton, okButton;
	private View titleLine;

	private void setupContent() {
		// The description keeps whatever text the layout gives it. When that is blank, the
		// description and its divider line are hidden.
		if (FormatUtils.isBlank(descriptionView.getText().toString())) {
			descriptionView.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
		}
		setDialogTitle(getIntent().getStringExtra("title"));
	}

	private void initViews() {
		getWindow().getAttributes().gravity = Gravity.CENTER;

		// The width is the screen minus one seventh with integer division. For example, 1080 - 154
		// = 926.
		getWindow().getAttributes().width = DeviceUtils.getScreenWidth()
				- (DeviceUtils.getScreenWidth() / 7);

		titleView = (TextView) findViewById(R.id.tvDialogTitle);
		
		descriptionView = (TextView) findViewById(R.id.tvDescription1);
		titleLine = findViewById(R.id.titleLine);

		cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton = (Button) findViewById(R.id.btnOK);

		setDialogButtons(getString(R.string.dlg_cancel),
				getString(R.string.go_shopping));
	}

	public void setDialogTitle(String text) {
		titleView.setText(text);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes, and then opens the shopping cart unless the caller set "is_shoppingCart"
				// to true.
				finish();
				if (!getIntent().getBooleanExtra("is_shoppingCart", false)) {
					Intent intent = new Intent(DialogActivity.this,
							ShoppingCartActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	public void setDialogButtons(String cancelText, String okText) {
		cancelButton.setText(cancelText);
		// A null okText hides the OK button.
		if (okText != null) {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText(okText);
		} else {
			okButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		initViews();
		setupContent();
	}
}
