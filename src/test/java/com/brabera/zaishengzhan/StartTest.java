/*
 * Drives the app from a fresh start through the splash screen and its guide pages into the tab
 * screen, checking that the area list and the home texts came from the test server. A second
 * splash run points the admin URL at a path that fails, and a finally block restores it so later
 * tests see the original value.
 */
package com.brabera.zaishengzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.brabera.zaishengzhan.activity.SplashActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.display.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The launcher screen, the first-use guide, then the tabs with the recycling home from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void opensFromSplashThroughTheGuideToTheRecyclingHome() throws Exception {
        AppHost.startServer();
        ZaishenghuoApplication.instance.logout(); // a fresh install: no login left by an earlier test
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.run(splash, 500);
        // The area list is read only after 500 ms of splash time, so the server reply must have
        // been parsed by then.
        assertEquals("北京", ZaishenghuoApplication.instance.getAddressList().get(0).areaName);
        ((ViewPager) splash.findViewById(R.id.guidePages)).setCurrentItem(2);
        AppHost.run(splash, 300);
        AppHost.click(splash, R.id.btnNextAct);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash started is passed in, so the tab screen receives whatever extras
        // the splash set.
        Activity tabs = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
        AppHost.run(tabs, 1000);
        List<String> texts = AppHost.show(tabs, "test-recycling-home");
        assertTrue(texts.toString(), texts.contains("本周六社区环保日，旧衣物回收加倍返现"));
        assertTrue(texts.toString(), texts.contains("登录后即可预约上门回收"));

        // a failed area reply still lets the splash move on to the app
        String adminUrl = ApiConfig.adminUrl;
        // Appending a segment sends the area request to a path the test server fails on.
        ApiConfig.adminUrl = adminUrl + "missing/";
        try {
            Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppHost.run(again, 500);
            // No guide click happens here, so the splash must finish by itself within 500 ms.
            assertTrue(again.isFinishing());
            assertEquals(TabMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ApiConfig.adminUrl = adminUrl;
        }
    }
}
