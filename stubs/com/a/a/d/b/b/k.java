// Stand-in for the obfuscated Glide 3.x memory size calculator (com.a.a.d.b.b.k): a() a bitmap pool of
// four screens of ARGB pixels, b() two screens.
package com.a.a.d.b.b;

import android.content.Context;
import android.util.DisplayMetrics;

public class k {
    private final int screenBytes;

    public k(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenBytes = metrics.widthPixels * metrics.heightPixels * 4;
    }

    public int a() {
        return screenBytes * 4;
    }

    public int b() {
        return screenBytes * 2;
    }
}
