/*
 * Turns an activity into a three-page swipeable guide and leaves it for another screen when the
 * button on the last page is pressed. showGuide clears the fullscreen window flags and builds
 * three pages from the same guide_page layout with different drawables. It then hands them to a
 * ViewPagerAdapter. The start button on the third page calls jumpAndFinish, which opens the target
 * activity, drops the page references, releases the three images through BitmapLoader and finishes
 * the activity.
 */
package com.brabera.zaishengzhan.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.ViewPagerAdapter;
import com.brabera.zaishengzhan.utils.BitmapLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class GuideActivityHelper {
    private ViewPager pager;
    private ViewGroup rootView;
    private ArrayList<View> pageViews;
    private ImageView image1, image2, image3;
    private Button startButton;
    private Window window;

    public void showGuide(final Activity activity, final Class<?> targetClass, boolean showButton) {
        window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clearing the bit only changes the attributes object; setAttributes on the next line
        // applies it to the window.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.setContentView(R.layout.guide_layout);

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        pageViews = new ArrayList<View>();
        View view1 = layoutInflater.inflate(R.layout.guide_page, null);
        View view2 = layoutInflater.inflate(R.layout.guide_page, null);
        View view3 = layoutInflater.inflate(R.layout.guide_page, null);
        image1 = (ImageView) view1.findViewById(R.id.ivGuide);
        image2 = (ImageView) view2.findViewById(R.id.ivGuide);
        image3 = (ImageView) view3.findViewById(R.id.ivGuide);
        image1.setImageResource(R.drawable.welcome_one);
        image2.setImageResource(R.drawable.welcome_two);
        image3.setImageResource(R.drawable.welcome_three);
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);

        // Only the third page's button is looked up and shown, so the guide can be left only from
        // its last page.
        startButton = (Button) view3.findViewById(R.id.btnNextAct);
        startButton.setVisibility(View.VISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {
            //跳转
            @Override
            public void onClick(View v) {
                jumpAndFinish(activity, targetClass);
            }
        });

        // This second inflation of guide_layout replaces the content set above. The pager is taken
        // from it so that the adapter goes to the pager actually on screen.
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.guide_layout, null);
        pager = (ViewPager) rootView.findViewById(R.id.guidePages);
        activity.setContentView(rootView);
        pager.setAdapter(new ViewPagerAdapter(pageViews));
    }

    protected void jumpAndFinish(Activity activity, Class<?> targetClass) {
        // With a null target the guide just finishes without opening anything.
        if (targetClass != null) {
            Intent intent = new Intent(activity, targetClass);
            activity.startActivity(intent);
        }
        pager = null;
        pageViews = null;
        // The images are released after the next activity is started but before finish().
        BitmapLoader.releaseImage(image1);
        BitmapLoader.releaseImage(image2);
        BitmapLoader.releaseImage(image3);
        activity.finish();
    }

}
