/*
 * Builds a reusable message or confirm dialog whose views are kept in static fields. create()
 * makes a new dialog, sets its layout and width, and binds the views, replacing whatever the
 * previous create() stored. Callers then fill in title, descriptions, button texts and listeners
 * on the returned dialog, and finally call show(). Because the setters write through the static
 * views, they act on the dialog from the most recent create(), whichever object they are called
 * on. show() uses the okOnly flag and the current texts to decide whether to display at all, and
 * displays only for an Activity that is not finishing.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;

public class CommonDialog extends Dialog {

  private static CommonDialog instance = null;
  private static TextView titleView;
  private static TextView description1View;
  private static TextView description2View;
  private static TextView description3View;
  private static TextView description3TitleView;
  private static TextView description4View;
  private static TextView description4TitleView;
  private static LinearLayout description4Layout;
  private static TextView description6View;
  private static TextView description6TitleView;
  private static LinearLayout description6Layout;
  private static Button cancelButton;
  private static Button okButton;
  private static Context ownerContext;
  private static ImageView titleBackground;
  private static View titleLine;
  /**
   * Set by showOkOnly() and reset by every create(); show() reads it to skip an OK-only dialog
   * with no text.
   */
  private static boolean okOnly = false;

  public CommonDialog(Context context, int theme) {
    super(context, theme);
  }

  public static CommonDialog create(Context context) {
    okOnly = false;
    ownerContext = context;
    instance = new CommonDialog(context, R.style.CustomProgressDialog);
    instance.setContentView(R.layout.dialog_common);
    instance.getWindow().getAttributes().gravity = Gravity.CENTER;
    // The width is the screen less a seventh, using integer division: a 700 px screen gives 700 -
    // 100 = 600 px.
    instance.getWindow().getAttributes().width = DeviceUtils.getScreenWidth() -
                                                 DeviceUtils.getScreenWidth() / 7;
    bindViews();

    return instance;
  }

  private static void bindViews() {
    titleView = (TextView) instance.findViewById(R.id.tvDialogTitle);
    description1View = (TextView) instance.findViewById(R.id.tvDescription1);
    description2View = (TextView) instance.findViewById(R.id.tvDescription2);
    description3TitleView = (TextView) instance.findViewById(R.id.tvDescription3title);
    description3View = (TextView) instance.findViewById(R.id.tvDescription3);
    description4TitleView = (TextView) instance.findViewById(R.id.tvDescription4title);
    description4View = (TextView) instance.findViewById(R.id.tvDescription4);
    description4Layout = (LinearLayout) instance.findViewById(R.id.llDescription4);
    description6TitleView = (TextView) instance.findViewById(R.id.tvDescription6title);
    description6View = (TextView) instance.findViewById(R.id.tvDescription6);
    description6Layout = (LinearLayout) instance.findViewById(R.id.llDescription6);
    titleBackground = (ImageView) instance.findViewById(R.id.ivTitleBG);
    cancelButton = (Button) instance.findViewById(R.id.btnCancel);
    okButton = (Button) instance.findViewById(R.id.btnOK);
    titleLine = instance.findViewById(R.id.titleLine);
    // The default left-button action is to dismiss. setCancelListener and setButtonListeners
    // replace it rather than add to it, so a replacement that should close the dialog must dismiss
    // it itself. The OK button starts with no listener.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        instance.dismiss();
      }
    });
  }

  public void applyRedTheme() {
    titleBackground.setBackgroundColor(getContext().getResources().getColor(R.color.app_red_titlebar_color));
    titleView.setTextColor(getContext().getResources().getColor(R.color.app_red_titlebar_color));
  }


  public void setTitleRes(int resId) {
    setTitleText(ownerContext.getString(resId));
  }

  public void setButtonRes(int leftResId, int rightResId) {
    // A right id of 0 means there is no right button, and setButtonTexts then hides OK. The left
    // id is always resolved, so it must be a valid string resource.
    if (rightResId == 0) {
      setButtonTexts(getContext().getString(leftResId), null);
    } else {
      setButtonTexts(getContext().getString(leftResId), getContext().getString(rightResId));
    }
  }

  public void setCancelListener(View.OnClickListener listener) {
    // A null listener keeps the current handler, which by default dismisses, instead of clearing
    // it.
    if (listener != null) {
      cancelButton.setOnClickListener(listener);
    }
  }

  public void setButtonListeners(View.OnClickListener cancelListener, View.OnClickListener okListener) {
    if (cancelListener != null) {
      cancelButton.setOnClickListener(cancelListener);
    }
    if (okListener != null) {
      okButton.setOnClickListener(okListener);
    }
  }


  public void setTitleText(String title) {
    titleView.setText(title);
  }


  public void setDescriptions(String desc1, String desc2) {
    description1View.setText(desc1);
    description2View.setText(desc2);
    // Forces the second line visible, whatever its previous state.
    description2View.setVisibility(View.VISIBLE);
  }

  public void setFullDescriptions(String title, String desc1, String desc4Title, String desc4,
                                  String desc6Title, String desc6) {
    setTitleText(title);
    description1View.setText(desc1);
    description4TitleView.setText(desc4Title);
    description4View.setText(desc4);
    // Only the fourth and sixth rows are made visible here; the third description views bound in
    // bindViews are left untouched.
    description4Layout.setVisibility(View.VISIBLE);
    description6TitleView.setText(desc6Title);
    description6View.setText(desc6);
    description6Layout.setVisibility(View.VISIBLE);
  }

  // When not dismissible, neither an outside touch nor the back key closes the dialog.
  public void setDismissible(boolean dismissible) {
    // Passing true does nothing, so it cannot undo an earlier false.
    if (!dismissible) {
      this.setCanceledOnTouchOutside(false);
      this.setOnKeyListener(new OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
          } else {
            return false;
          }
        }
      });
    }
  }

  public void showOkOnly() {
    okOnly = true;
    // The one remaining button is the cancel button relabelled OK, so a click still dismisses
    // unless a cancel listener was set.
    setButtonTexts(getContext().getString(R.string.dlg_ok), null);
    cancelButton.setBackgroundResource(R.drawable.btn_green_new_selector);
  }

  public void setDescriptionOnly(String description) {
    // The title is read at call time, so it must be set before this call to stay visible.
    if (FormatUtils.isBlank(titleView.getText().toString())) {
      titleView.setVisibility(View.GONE);
    }

    description1View.setText(description);
  }

  public void setButtonTexts(String leftText, String rightText) {
    cancelButton.setText(leftText);
    // Null, not an empty string, hides the OK button; an empty string leaves it visible with no
    // text.
    if (rightText != null) {
      okButton.setVisibility(View.VISIBLE);
      okButton.setText(rightText);
    } else {
      okButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (instance == null) {
      return;
    }
  }

  @Override
  public void show() {
    // Showing is skipped only when okOnly is set and both the title and the first description are
    // blank. For example, showOkOnly() with no texts shows nothing. A dialog that is not OK-only
    // is always attempted.
    if (!okOnly || !FormatUtils.isBlank(titleView.getText().toString()) ||
        !FormatUtils.isBlank(description1View.getText().toString())) {
      try {
        // The owner must be an Activity: any other Context type throws ClassCastException here,
        // the catch swallows it, and the dialog does not appear.
        if (ownerContext != null && !((Activity) ownerContext).isFinishing()) {
          super.show();
        }
      } catch (Exception e) {
      }

      // This runs whether or not super.show() ran, hiding a blank first description together with
      // its line.
      if (FormatUtils.isBlank(description1View.getText().toString())) {
        description1View.setVisibility(View.GONE);
        titleLine.setVisibility(View.GONE);
      }
    }
  }

}
