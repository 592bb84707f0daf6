/*
 * Drop-down list of area names shown in a PopupWindow below a button or a text view. Choosing an
 * entry writes its name to the anchor, with its code as the tag. It then stores both in app
 * preferences unless skipSave is set, calls the listener given to the show method and hides the
 * popup. The show methods toggle, so a second call while open closes the popup. The listener is
 * called without a null check, so a non-null one must be passed.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.json.AppPreferences;

import java.util.ArrayList;

/**
 * 地区选择弹出框
 */
public class AreaPopup {
    private ListView listView;
    private PopupWindow popupWindow;
    private ArrayList<AddressItem> items;
    private Context context;
    private TextView anchorText;
    /**
     * Set by the show methods and cleared only by hide. A dismissal by touching outside leaves it
     * true, which is why the toggle also asks the PopupWindow.
     */
    private boolean isShowing = false;
    private boolean skipSave = false; //是否跳过保存
    private int itemHeight;
    private int popupWidth;
    private Button anchorButton;

    private OnPopupDismissListener dismissCallback;

    /**
     * Area names are copied into an array here, so later changes to the items list do not change
     * the shown entries, while clicks still index items by position.
     */
    public AreaPopup(Context context, ArrayList<AddressItem> items, int popupWidth, int itemHeight) {
        this.context = context;
        this.items = items;

        this.popupWidth = popupWidth;
        this.itemHeight = itemHeight;

        initList();
        initPopup();
        afterInit();
    }

    /**
     * skipSave 为 true 时不保存所选地区
     */
    public AreaPopup(Context context, ArrayList<AddressItem> items, int popupWidth, int itemHeight, boolean skipSave) {
        this.context = context;
        this.items = items;

        this.popupWidth = popupWidth;
        this.itemHeight = itemHeight;
        this.skipSave = skipSave;

        initList();
        initPopup();
        afterInit();
    }

    private void initList() {
        listView = new ListView(context);

        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).areaName;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_city, names);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The list is one itemHeight tall per entry, so 5 areas at 48 px give 240 px.
        listView.setLayoutParams(new RelativeLayout.LayoutParams(popupWidth, itemHeight * items.size()));
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initPopup() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
        }
        popupWindow.setContentView(listView);
        popupWindow.setWidth(popupWidth);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Together with the background drawable set below, this lets a touch outside the window
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
    }

    private void afterInit() {
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A button anchor, once set, is never cleared and takes precedence over the text
            // anchor.
            if (anchorButton != null) {
                anchorButton.setText(items.get(position).areaName);
                anchorButton.setTag(items.get(position).areaCode);
            } else if (anchorText != null) {
                final String newCity = items.get(position).areaName;
                // The area is flagged as changed only when the current text does not already
                // contain the new name, so reselecting the shown area leaves the flag untouched.
                if (!anchorText.getText().toString().contains(newCity)) {
                    ZaishenghuoApplication.instance.setAreaChanged(true);
                }
                anchorText.setText(items.get(position).areaName);
                anchorText.setTag(items.get(position).areaCode);
            }

            // Saving does not depend on which anchor was updated; only skipSave turns it off.
            if (!skipSave) {
                //保存新城市
                AppPreferences.getInstance(context).putString("area_name", items.get(position).areaName);
                AppPreferences.getInstance(context).putString("area_code", items.get(position).areaCode);
            }

            // Called before hide, so the listener runs while the popup is still showing.
            dismissCallback.onDismiss();//设置城市后，回调
            hide();
        }
    };

    /**
     * 隐藏弹出窗口
     */
    public void hide() {
        isShowing = false;
        popupWindow.dismiss();
    }

    /**
     * 显示到按钮下方
     */
    public void showBelowButton(Button anchor, OnPopupDismissListener afterCallback) {
        // 是否已显示
        if (isShowing && popupWindow.isShowing()) {
            // Tapping the anchor again while the popup is open closes it and keeps the previous
            // listener.
            hide();
        } else {
            this.dismissCallback = afterCallback;
            anchorButton = anchor;
            isShowing = true;
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * 显示到文本下方
     */
    public void showBelowTextView(TextView anchor, OnPopupDismissListener afterCallback) {
        // 是否已显示
        if (isShowing && popupWindow.isShowing()) {
            hide();
        } else {
            this.dismissCallback = afterCallback;
            if (!anchor.equals(anchorText)) {
                anchorText = anchor;
            }

            isShowing = true;
            popupWindow.showAsDropDown(anchor);
        }
    }

    public interface OnPopupDismissListener {
        void onDismiss();
    }
}
