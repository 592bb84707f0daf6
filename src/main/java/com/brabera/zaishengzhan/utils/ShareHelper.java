package com.brabera.zaishengzhan.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a page through the system share sheet (the UMeng share panel is not available): the
 * title, text and link are sent as plain text; the image is not attached.
 */
public class ShareHelper {

    private final Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper getInstance(Context context) {
        // A new helper on every call, holding the context it is given.
        return new ShareHelper(context);
    }

    public void shareWithImageUrl(String title, String content, String url, String imageUrl) {
        // imageUrl is accepted but not used; only title, content and url are shared.
        share(title, content, url);
    }

    public void shareWithResImage(String title, String content, String url, int imageRes) {
        share(title, content, url);
    }

    private void share(String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Content and link go in one text body, on two lines.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
