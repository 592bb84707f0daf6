// Stand-in for the obfuscated Glide 3.x memory cache (com.a.a.d.b.b.h), passed to com.a.a.m.
package com.a.a.d.b.b;

public class h {
    public h(int sizeBytes) {
    }
}
