package com.cytezo.shareall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cytezo.shareall.fragments.ImagesFragment;
import com.cytezo.shareall.fragments.VideosFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the send and apps backup screens, one titled fragment each. getItem returns the
 * stored instance, so the activity reaches the live tabs through it.
 */
public class Pager extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public Pager(FragmentManager fm) {
        super(fm);
    }

    public void add(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a recreation the fragment manager hands back its restored instance: keep that one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public int findImageFragment() {
        for (int i = 0; i < fragments.size(); i++)
            if (fragments.get(i) instanceof ImagesFragment)
                return i;
        return -1;
    }

    public int findVideoFragment() {
        for (int i = 0; i < fragments.size(); i++)
            if (fragments.get(i) instanceof VideosFragment)
                return i;
        return -1;
    }
}
