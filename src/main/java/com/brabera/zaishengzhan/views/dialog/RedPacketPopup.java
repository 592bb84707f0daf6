/*
 * Shows a red-packet card in a centered PopupWindow over a dimmed activity and opens the packet on
 * the server. show fills the front side, dims the host window to half alpha and wires the open
 * button. Tapping that button flips the card, disables the button and queues an open request with
 * Volley; a successful parsed response fills the back side, reveals two buttons and counts the
 * amount up. Dismissing restores the window alpha and, once the packet has opened, notifies the
 * DismissListener. The context must be an Activity, because it is cast to one to reach the window
 * and to finish it.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.data.json.OpenRedPacketJson;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.Rotatable;
import com.brabera.zaishengzhan.views.RiseNumberTextView;

/**
 * 红包的弹出框.
 */
public class RedPacketPopup {
    private Context context;

    private PopupWindow popupWindow;

    private View contentView;

    private Button closeButton;

    private RelativeLayout frontLayout;

    private RelativeLayout backLayout;

    /**
     * Becomes true only when a successful result arrives, and decides whether onDismissed calls
     * the DismissListener.
     */
    private boolean opened = false;

    private TextView redPacketText;

    private Button openButton;

    private TextView successText1;

    private TextView successText2;

    @SuppressWarnings("unused") private TextView successText3;

    private RiseNumberTextView priceView;

    private Button seeDetailButton;

    private Button goForUseButton;

    /**
     * Supplied by each show call and read when the open button is tapped.
     */
    private RequestQueue requestQueue;

    /**
     * Volley delivers responses on the main thread, so views can be updated here. A reply that
     * does not parse or lacks success changes nothing, leaving the card flipped with the open
     * button disabled.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            OpenRedPacketJson result = JsonParser.parseAs(response, OpenRedPacketJson.class);
            if (result != null && result.success) {
                showResult(result);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
        }
    };

    private boolean isNextUse;//下次再用点击状态

    public RedPacketPopup(Context context) {
        this.context = context;
        initView();
    }

    /**
     * Fills the back side from result.obj, which must be non-null here. Both result buttons get
     * their handlers only now, after opening.
     */
    private void showResult(final OpenRedPacketJson result) {
        opened = true;
        successText1.setText(result.obj.credit_tips);
        successText2.setText(result.obj.original_tips);
        priceView.setText(result.obj.balance);
        seeDetailButton.setVisibility(View.VISIBLE);
        goForUseButton.setVisibility(View.VISIBLE);

        // 看看详情
        seeDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                opened = true;
                popupWindow.dismiss();
            }
        });
        // In next-use mode, the balance string is passed to the UseListener if one is set.
        // Otherwise the host activity is finished and currentTab on the TabMainActivity instance
        // is set to 1.
        goForUseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v2) {
                opened = true;
                popupWindow.dismiss();
                if (isNextUse) {//一键购买里面的红包
                    if (useListener != null) {
                        useListener.onUse(result.obj.balance);
                    }
                } else {
                    ((Activity)context).finish();
                    TabMainActivity.getInstance().currentTab = 1;
                }
            }
        });

        // The balance string is parsed into a number for RiseNumberTextView, which animates to it
        // over 2500 ms.
        priceView.withNumber(FormatUtils.parsePrice(result.obj.balance));
        priceView.setDuration(2500L);
        priceView.start();

    }

    private void initView() {

        // Tapping outside or pressing Back dismisses the popup, because it is focusable and
        // outside-touchable with a non-null background. Every dismissal runs onDismissed.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_red_packet, null);
        closeButton = (Button)contentView.findViewById(R.id.btnClose);
        frontLayout = (RelativeLayout)contentView.findViewById(R.id.rlLayoutFront);
        backLayout = (RelativeLayout)contentView.findViewById(R.id.rlLayoutBack);
        redPacketText = (TextView)contentView.findViewById(R.id.tvRedPacketText);
        openButton = (Button)contentView.findViewById(R.id.btnOpenRedPacket);
        successText1 = (TextView)contentView.findViewById(R.id.tvRedPakcetSuccess1);
        successText2 = (TextView)contentView.findViewById(R.id.tvRedPakcetSuccess2);
        successText3 = (TextView)contentView.findViewById(R.id.tvRedPakcetSuccess3);
        priceView = (RiseNumberTextView) contentView.findViewById(R.id.tvRedPakcetPrice);
        seeDetailButton = (Button)contentView.findViewById(R.id.btnSeeDetail);
        goForUseButton = (Button)contentView.findViewById(R.id.btnGoForUse);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is DeviceUtils.scaleWidth(700), so it follows the screen width, while the width
        // wraps the content.
        popupWindow.setHeight(DeviceUtils.scaleWidth(700));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
        // Called last because it sets the camera distance on the contentView inflated above.
        setupCamera();
    }

    @SuppressLint("NewApi")
    private void setupCamera() {
        // The distance grows with density, for example density 3 gives 30000, which keeps
        // perspective distortion small while the card turns.
        float scale = context.getResources().getDisplayMetrics().density;
        float cameraDistance = 10000 * scale;
        contentView.setCameraDistance(cameraDistance);
    }

    /**
     * The back side is pre-rotated 180 degrees on Y so that it reads the right way round once the
     * card turns by -180. Touch rotation is switched off so only this call turns the card.
     */
    private void flipCard() {
        ViewHelper.setRotationY(backLayout, 180f);

        Rotatable rotatable = new Rotatable.Builder(contentView).sides(R.id.rlLayoutFront, R.id.rlLayoutBack)
            .axis(2).edgeScale(1.0f).build();
        rotatable.setTouchEnable(false);
        rotatable.rotate(2, -180f, 1500);
    }

    /**
     * Dismissing the popup always restores full window alpha. The dismiss listener is called only
     * once the open request has succeeded.
     */
    public void onDismissed() {
        if (opened && dismissListener != null) {
            dismissListener.onDismiss2(true);
        }
        //红包消失
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity)context).getWindow().setAttributes(lp);
    }

    /**
     * The open listener is replaced on each call and captures this call's rd_code. The 0.5 alpha
     * set here is undone only in onDismissed.
     */
    public void show(View parent, RequestQueue requestQueue, String buildup_rds, final String rd_code,
        String balance) {
        priceView.setText(balance);
        this.requestQueue = requestQueue;
        redPacketText.setText(buildup_rds);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                flipCard();
                // Disabled immediately so repeated taps cannot queue further open requests.
                openButton.setEnabled(false);
                RedPacketPopup.this.requestQueue.add(ApiRequestFactory.newRedPackOpenRequest(
                    responseListener, ZaishenghuoApplication.instance.getToken(), rd_code, errorListener));
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = 0.5f;
        ((Activity)context).getWindow().setAttributes(lp);
    }

    public DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public UseListener useListener;

    public interface DismissListener {
        /**
         * onDismissed passes only true, since it calls this only after the packet has opened.
         */
        void onDismiss2(boolean openOrNot);
    }

    public void setUseListener(UseListener useListener) {
        this.useListener = useListener;
    }

    public interface UseListener {
        void onUse(String s);
    }

    /**
     * Call after construction, since the buttons come from initView. Besides relabelling the two
     * result buttons, the flag makes goForUse call the UseListener instead of finishing the
     * activity.
     */
    public void setNextUse(boolean isNextUse) {
        this.isNextUse = isNextUse;
        seeDetailButton.setText(context.getString(R.string.next_use));
        goForUseButton.setText(context.getString(R.string.use_now));
    }
}
