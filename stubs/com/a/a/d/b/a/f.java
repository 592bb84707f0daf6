// Stand-in for the obfuscated Glide 3.x bitmap pool (com.a.a.d.b.a.f), passed to com.a.a.m.
package com.a.a.d.b.a;

public class f {
    public f(int sizeBytes) {
    }
}
