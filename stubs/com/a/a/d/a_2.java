// Stand-in for the obfuscated Glide 3.x DecodeFormat (com.a.a.d.a_2), passed to com.a.a.m.
package com.a.a.d;

public enum a_2 {
    PREFER_ARGB_8888
}
