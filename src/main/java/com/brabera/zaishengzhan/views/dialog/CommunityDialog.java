/*
 * Asks the user for a community name and submits it to the server. create() builds the dialog and
 * binds its views into static fields, so only the latest dialog's views can be reached.
 * setRequestQueue() and setListener() must both be called before OK does anything useful;
 * setListener() is what wires OK to send ApiRequests.setAddress with the app token and the typed
 * name. The response listener closes the dialog and calls the success listener only on a parsed
 * success. Other outcomes show a toast and leave the dialog open.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.BaseResultJson;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

public class CommunityDialog extends Dialog {

  private static CommunityDialog instance = null;
  private static EditText communityInput;
  private static Button cancelButton;
  private static Button okButton;
  /**
   * The field is static, so one queue is shared by every CommunityDialog; a null queue makes the
   * OK click throw once a name is entered.
   */
  private static RequestQueue requestQueue;
  private SuccessListener listener;

  public CommunityDialog(Context context, int theme) {
    super(context, theme);
  }

  public static CommunityDialog create(Context context) {
    instance = new CommunityDialog(context, R.style.CustomProgressDialog);
    instance.setContentView(R.layout.dialog_no_here);
    instance.getWindow().getAttributes().gravity = Gravity.CENTER;
    instance.getWindow().getAttributes().width = DeviceUtils.getScreenWidth() -
                                                 DeviceUtils.getScreenWidth() / 7;
    bindViews();

    return instance;
  }


  private static void bindViews() {
    communityInput = (EditText) instance.findViewById(R.id.etCommunity);
    cancelButton = (Button) instance.findViewById(R.id.btnCancel);
    okButton = (Button) instance.findViewById(R.id.btnOK);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        instance.dismiss();
      }
    });
  }

  public void setRequestQueue(RequestQueue requestQueue) {
    CommunityDialog.requestQueue = requestQueue;
  }

  public void setListener(SuccessListener listener) {
    this.listener = listener;

    // The listener is registered here rather than in bindViews, so OK stays inert until a success
    // listener exists.
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A blank name only shows a prompt toast, and no request goes out.
        if (FormatUtils.isBlank(communityInput.getText().toString())) {
          ToastUtils.showToastById(getContext(), R.string.input_community_name);
        } else {
          requestQueue.add(ApiRequests.setAddress(responseListener, ZaishenghuoApplication.instance.getToken(),
                                                  communityInput.getText().toString(),
                                                  errorListener));
        }
      }
    });
  }

  private Response.Listener<String> responseListener = new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
      // An empty body is treated as a network failure.
      if (FormatUtils.isBlank(response)) {
        ToastUtils.showToastById(getContext(), R.string.net_error);
      } else {
        BaseResultJson baseResultJson = JsonParser.parseBaseResult(response);

        // When the parser returns null, no toast is shown and the dialog stays open.
        if (baseResultJson != null) {
          if (baseResultJson.success) {
            dismiss();
            // Dismiss runs before the callback, so the callback sees a closed dialog.
            listener.onSuccess();
          } else {
            ToastUtils.showToast(getContext(), baseResultJson.msg);
          }
        }
      }
    }
  };

  /**
   * Any Volley failure, such as a timeout or an HTTP error, shows a generic operation-error toast
   * and leaves the dialog open.
   */
  protected Response.ErrorListener errorListener = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      ToastUtils.showToastById(getContext(), R.string.error_operating);
    }
  };

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (instance == null) {
      return;
    }
  }

  public interface SuccessListener {
    void onSuccess();
  }

}
