// Stand-in for the obfuscated NineOldAndroids ViewHelper (com.a.c.a_2): a(view, degrees) is setRotationY.
package com.a.c;

import android.view.View;

public class a_2 {
    public static void a(View view, float degrees) {
        view.setRotationY(degrees);
    }
}
