/*
 * Feeds a ViewPager from a list of fragments, where the page position is the list index. The list
 * is held by reference, not copied, so changes to it show in getItem and getCount.
 */
package com.renlarex.chl.Framework;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SaPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    public SaPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
