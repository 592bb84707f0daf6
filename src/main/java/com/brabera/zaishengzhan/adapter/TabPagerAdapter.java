/*
 * Feeds a ViewPager with fragments and matching tab titles supplied by the caller. The page count
 * comes from titles, so the fragment list needs at least as many entries as there are titles.
 */
package com.brabera.zaishengzhan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brabera.zaishengzhan.fragment.PagerFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private List<PagerFragment> fragments;

    public TabPagerAdapter(FragmentManager fm, String[] titles, List<PagerFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // so replaced fragments or titles show up.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
