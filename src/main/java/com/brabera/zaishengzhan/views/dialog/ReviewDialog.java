/*
 * Shows a prompt with a service provider's icon, name and prices, and reports the confirm button
 * to a listener. The constructor builds and wires the whole dialog; loadIcon() and
 * setServicerInfo() fill it afterwards, in any order. Cancel dismisses the dialog, while closing
 * after confirm is left to the listener.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReviewDialog extends Dialog {

  private Button cancelButton;
  private Button confirmButton;
  private ImageView iconView;
  private TextView recPriceView;
  private TextView redPriceView;
  private TextView servicerNameView;
  private ConfirmListener listener;

  public ReviewDialog(Context context) {
    super(context, R.style.CustomProgressDialog);
    initViews();
  }

  private void initViews() {
    setContentView(R.layout.dialog_go_review);
    getWindow().getAttributes().gravity = Gravity.CENTER;
    // Sized like the edit dialog, at the screen width less a quarter by integer division.
    getWindow().getAttributes().width = DeviceUtils.getScreenWidth() - DeviceUtils.getScreenWidth() / 4;

    cancelButton = (Button) findViewById(R.id.btnCancel);
    confirmButton = (Button) findViewById(R.id.btnOK);
    iconView = (ImageView) findViewById(R.id.ivCycleIcon);
    recPriceView = (TextView) findViewById(R.id.tvRecPrice);
    redPriceView = (TextView) findViewById(R.id.tvRedPrice);
    servicerNameView = (TextView) findViewById(R.id.tvServicerName);

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirm does nothing without a listener and never dismisses on its own.
        if (listener != null) {
          listener.onConfirm();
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

  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  public void loadIcon(String imageUrl, String link) {
    // An empty or null URL leaves the layout's default image. Otherwise the path goes through
    // ApiConfig.resolveImageUrl, and ImageLoader loads the result into the view asynchronously.
    if (!TextUtils.isEmpty(imageUrl)) {
      ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(imageUrl, true), iconView);
    }

    if (!TextUtils.isEmpty(link)) {
      iconView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    }
  }

  public void setServicerInfo(String recPrice, String servicerName, float redPrice) {
    recPriceView.setText(recPrice);
    servicerNameView.setText(servicerName);
    // The float is formatted to two decimals by FormatUtils and inserted into the
    // review_red_format string. The recommended price already arrives as text and is shown
    // unchanged.
    redPriceView.setText(getContext().getString(R.string.review_red_format, FormatUtils.formatTwoDecimals(redPrice)));
  }

  public interface ConfirmListener {
    void onConfirm();
  }
}
