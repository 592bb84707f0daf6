/*
 * Shows short, centered text toasts through one shared toast built lazily on the application
 * context. getInstance() creates the toast and its custom layout on first use and then keeps
 * returning the same object. showText() swaps in the new text and shows it, so each call reuses
 * the existing view instead of building another toast.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.DeviceUtils;

public class CustomToast extends Toast {
  private static Context appContext;
  private static CustomToast instance;
  private static TextView textView;
  private static RelativeLayout layout;

  public CustomToast(Context context) {
    super(context);
  }

  /**
   * The context argument is ignored; the application instance is always used instead.
   */
  public static CustomToast getInstance(Context context) {
    appContext = ZaishenghuoApplication.instance;
    if (instance == null) {
      instance = new CustomToast(ZaishenghuoApplication.instance);
      initView();
    }

    return instance;
  }

  private static void initView() {
    layout = (RelativeLayout) LayoutInflater.from(appContext).inflate(R.layout.custom_toast_layout, null);
    textView = (TextView) layout.findViewById(R.id.toast_text);
    // The text box is two thirds of the screen width and a fifth of that in height: on a 1080 px
    // screen, that is 720 by 144 px.
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams((int) (DeviceUtils.getScreenWidth() / 1.5), (int) (DeviceUtils.getScreenWidth() / 1.5 / 5));
    textView.setLayoutParams(layoutParams);
    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    instance.setGravity(Gravity.CENTER, 0, 0);
    instance.setDuration(Toast.LENGTH_SHORT);
    instance.setView(layout);
  }

  public void showText(int textRes) {
    textView.setText(appContext.getString(textRes));
    show();
  }

  public void showText(String textString) {
    textView.setText(textString);
    show();
  }
}
