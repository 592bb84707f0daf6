/*
 * Wraps a CommonPicker in a bottom-anchored, full-width dialog with no title, for choosing one of
 * a list of display strings. create must be called first, because it fills the static instance and
 * picker that every other method uses. All state is static, so each new create replaces what
 * earlier dialogs pointed at. A static shown flag tracks visibility, so toggle knows whether to
 * show the dialog or to animate the picker out and hide it.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.views.CommonPicker;

public class PickerDialog extends Dialog {

	private static PickerDialog instance = null;
	private static CommonPicker picker;
	private static View.OnClickListener cancelListener;
	private static View.OnClickListener confirmListener;
	private static boolean shown = false;

	public PickerDialog(Context context, int theme) {
		super(context, theme);
	}

	public static PickerDialog create(Context context) {
		instance = new PickerDialog(context, 0);
		shown = false;
		instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance.setContentView(R.layout.dialog_select);
		picker = (CommonPicker) instance.findViewById(R.id.tpCommonPicker);
		instance.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		instance.getWindow().getAttributes().width = DeviceUtils
				.getScreenWidth();
		return instance;
	}

	private void bindListeners() {
		picker.setOnBtnCancelClickListener(cancelListener);
		picker.setOnBtnConfirmClickListener(confirmListener);
	}

	public String getSelectedValue() {
		return picker.getSelect();
	}

	public void setButtonListeners(View.OnClickListener cancelListener,
			View.OnClickListener confirmListener) {
		PickerDialog.cancelListener = cancelListener;
		PickerDialog.confirmListener = confirmListener;
		bindListeners();
	}

	public void setDisplayValues(String[] displayValues) {
		// The range runs from 0 to length minus one, so three values give 0..2, and
		// getSelectedPosition returns an index into displayValues.
		picker.setRange(0, displayValues.length - 1);
		picker.setDayPickerDisplayValues(displayValues);
	}

	public int getSelectedPosition() {
		return picker.getSelectPosition();
	}

	public void toggle() {
		if (shown == false) {
			picker.setVisibility(View.VISIBLE);
			instance.show();
			shown = true;
		} else if (shown == true) {
			Animation a = AnimationUtils.loadAnimation(getContext(),
					R.anim.timepicker_pop_out);
			picker.startAnimation(a);
			picker.setVisibility(View.GONE);
			instance.hide();
			shown = false;
		}
	}

	@Override
	public void show() {
		// An exception from the platform show is swallowed, and shown keeps its old value.
		try {
			super.show();
			shown = true;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the current instance resets the flag, so stopping a dialog that a later create
		// replaced does not clear it.
		if (this == instance) {
			shown = false;
		}
	}

}
