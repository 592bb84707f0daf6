/*
 * Both helpers hand the message to the CustomToast instance obtained for the context, one as
 * literal text and one as a string resource id.
 */
package com.brabera.zaishengzhan.utils;

import android.content.Context;

import com.brabera.zaishengzhan.views.dialog.CustomToast;

/**
 * Shows messages in the app's one shared CustomToast.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        CustomToast.getInstance(context).showText(text);
    }

    public static void showToastById(Context context, int textRes) {
        CustomToast.getInstance(context).showText(textRes);
    }
}
