/*
 * Shows a centred dialog with a title, a single-choice radio list built at runtime from strings,
 * and OK and Cancel buttons. setItems rebuilds the buttons, and the chosen index is recorded as
 * the user checks one. OK reports that index to the SelectListener, or shows a toast when nothing
 * is chosen. setItems must run before checkItem, and a listener must be set before OK is pressed
 * with a choice made.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

public class RadioSelectDialog extends Dialog {

	private TextView titleView;

	private RadioGroup radioGroup;
	private Button okButton;
	private Button cancelButton;

	private SelectListener listener;

	/**
	 * -1 means nothing chosen yet; it is reset by setItems, so an old choice does not survive new
	 * items.
	 */
	private int selectedIndex = -1;

	public RadioSelectDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_radiogroup);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// The dialog is 100 scaled units narrower than the screen and is centred.
		getWindow().getAttributes().width = DeviceUtils.getScreenWidth()
				- DeviceUtils.scaleWidth(100);

		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvDialogTitle);
		radioGroup = (RadioGroup) findViewById(R.id.rgItemBox);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedIndex == -1) {
					ToastUtils.showToastById(getContext(),
							R.string.choose_reason);
				} else {
					// The dialog closes first and then reports the choice. setSelectListener must
					// have been called before this, because listener is used here without a check.
					dismiss();
					listener.onItemSelected(selectedIndex);
				}
			}
		});
	}

	/**
	 * position must be a child index from the last setItems call. Checking the button fires its
	 * listener, which sets selectedIndex.
	 */
	public void checkItem(int position) {
		RadioButton radioButton = (RadioButton) radioGroup
				.getChildAt(position);
		radioButton.setChecked(true);
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	public void setItems(String title, String[] items) {
		titleView.setText(title);
		radioGroup.removeAllViews();
		selectedIndex = -1;
		for(int j = 0; j < items.length; j++){
			final int i = j;
			
			// The button is inflated against the group with attachToRoot false, so it gets the
			// group's layout params; addView below attaches it.
			final RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radiobutton_select_dialog, radioGroup,false);
			radioButton.setText(items[i]);
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecked events are ignored. When another button is checked, the group
					// unchecks the old one, and only the new button's index is kept.
					if(isChecked){
						selectedIndex = i;
					}
				}
			});
			radioGroup.addView(radioButton);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	public interface SelectListener {
		public void onItemSelected(int selectedIndex);
	}
}
