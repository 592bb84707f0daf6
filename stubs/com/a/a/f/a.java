// Stand-in for the obfuscated Glide 3.x GlideModule interface (com.a.a.f.a), which GlideModelConfig implements.
package com.a.a.f;

import android.content.Context;

import com.a.a.l;
import com.a.a.m;

public interface a {
    void a(Context context, m builder);

    void a(Context context, l glide);
}
