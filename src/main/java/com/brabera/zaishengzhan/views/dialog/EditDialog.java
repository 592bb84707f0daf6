/*
 * Asks the user for one line of text under a title that can be set, and hands the text to a
 * listener. The constructor loads the layout, sizes the window and wires both buttons.
 * setTitleRes() and setListener() can be called at any point after construction.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;

public class EditDialog extends Dialog {

  private Button cancelButton;
  private Button confirmButton;
  private EditText inputView;
  private InputListener listener;
  private TextView titleView;

  public EditDialog(Context context) {
    super(context, R.style.CustomProgressDialog);
    initViews();
  }

  private void initViews() {
    setContentView(R.layout.dialog_editview);
    getWindow().getAttributes().gravity = Gravity.CENTER;
    // The width is three quarters of the screen by integer division: 800 px gives 800 - 200 = 600
    // px.
    getWindow().getAttributes().width = DeviceUtils.getScreenWidth() - DeviceUtils.getScreenWidth() / 4;

    titleView = (TextView) findViewById(R.id.tvDialogTitle);
    inputView = (EditText) findViewById(R.id.etEmailAddress);
    cancelButton = (Button) findViewById(R.id.btnCancel);
    confirmButton = (Button) findViewById(R.id.btnOK);

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirm does not dismiss, so closing after a valid input is up to the listener. With no
        // listener set, confirm does nothing. The text is passed exactly as typed and may be
        // empty.
        if (listener != null) {
          listener.onConfirm(inputView.getText().toString());
        }
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void setTitleRes(int titleRes) {
    titleView.setText(getContext().getString(titleRes));
  }

  public void setListener(InputListener listener) {
    this.listener = listener;
  }

  public interface InputListener {
    void onConfirm(String inputString);
  }
}
