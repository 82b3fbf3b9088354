package com.norvovan.xfmradio.ypylibs.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The pages of the tabs, one fragment each.
 */
public class YPYFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public YPYFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ViewPager viewPager) {
        // Only the shown page is resumed, so the onResume load of YPYFragment runs as each tab is
        // first shown.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        // pages that the fragment manager restored are dropped, so that the screen's own instances
        // (which it also holds in fields, e.g. for the play-time tick) are the pages shown
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            String tag = fragment.getTag();
            // The tag that FragmentPagerAdapter gives its pages, as in "android:switcher:<pager
            // id>:<position>".
            if (tag != null && tag.startsWith("android:switcher:" + viewPager.getId() + ":")) {
                transaction.remove(fragment);
            }
        }
        // Committed at once, so stale pages are gone before the pager asks for its first item,
        // even if state was already saved.
        transaction.commitNowAllowingStateLoss();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
