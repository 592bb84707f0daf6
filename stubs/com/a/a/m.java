// Stand-in for the obfuscated Glide 3.x GlideBuilder (com.a.a.m) that helper/GlideModelConfig tunes.
// Loads go through universal-image-loader's own configuration, so these settings are taken and unused.
package com.a.a;

public class m {
    public m a(com.a.a.d.b.b.g diskCache) {
        return this;
    }

    public m a(com.a.a.d.b.b.f diskCache) {
        return this;
    }

    public m a(com.a.a.d.b.b.h memoryCache) {
        return this;
    }

    public m a(com.a.a.d.b.a.f bitmapPool) {
        return this;
    }

    public m a(com.a.a.d.a_2 decodeFormat) {
        return this;
    }
}
