/*
 * A ViewPager page-change listener type that adds no methods of its own.
 */
package com.brabera.zaishengzhan.views;

import android.support.v4.view.ViewPager;

public interface GuidePageChangeListener extends ViewPager.OnPageChangeListener {
}
