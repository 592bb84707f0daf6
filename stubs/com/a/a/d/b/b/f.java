// Stand-in for an obfuscated Glide 3.x disk-cache factory (com.a.a.d.b.b.f), passed to com.a.a.m.
package com.a.a.d.b.b;

import android.content.Context;

public class f {
    public f(Context context, String dirName, int sizeBytes) {
    }
}
