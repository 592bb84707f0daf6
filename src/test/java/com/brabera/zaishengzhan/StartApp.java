/*
 * Drives the app's first launch one screen at a time through AppHost. It starts the replacement
 * server and captures the splash before it is started. It then lets the guide pager show, jumps to
 * its last page, taps the button that leaves it and follows the started activity to the tab
 * screen. Each print call writes the screen to a PNG and lists its visible texts on standard
 * output.
 */
package com.brabera.zaishengzhan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brabera.zaishengzhan.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as the README runs it (not part of the test run): the launcher screen under Robolectric,
 * the app's host here, against the replacement server; the guide on a fresh install, then each of
 * the four tabs. Prints what each screen shows and writes target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        // Only create() has run here, so the first capture shows the splash before start and
        // resume do anything.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        Activity splash = controller.get();
        print("start-1-splash", splash);
        controller.start().postCreate(null).resume().visible();
        AppHost.run(splash, 500);
        print("start-2-guide", splash);
        ((android.support.v4.view.ViewPager) splash.findViewById(R.id.guidePages)).setCurrentItem(2);
        AppHost.run(splash, 500);
        print("start-2-guide-last", splash);
        AppHost.click(splash, R.id.btnNextAct);
        Activity tabs = AppHost.next(splash);
        AppHost.run(tabs, 1000);
        print("start-3-recycling", tabs);
        // Draining these starts leaves only what a tab click starts for the peek in the loop
        // below.
        for (Intent next; (next = shadowOf(tabs).getNextStartedActivity()) != null; ) {
            System.out.println("   (the first launch also opens " + next.getComponent().getShortClassName() + ")");
        }
        int[] tabIds = {R.id.rbMainStore, R.id.rbMainService, R.id.rbMainMe};
        String[] names = {"start-4-market", "start-5-services", "start-6-me"};
        for (int i = 0; i < tabIds.length; i++) {
            tabs.findViewById(tabIds[i]).performClick();
            AppHost.run(tabs, 2000);
            // A tab can start another activity instead of switching in place; that screen is then
            // opened and captured in place of the tab screen.
            print(names[i], shadowOf(tabs).peekNextStartedActivity() == null ? tabs : AppHost.next(tabs));
        }
    }

    /**
     * name serves both as the printed heading and as the PNG file name under target.
     */
    private static void print(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): "
                + AppHost.show(activity, name));
    }
}
