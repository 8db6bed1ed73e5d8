/*
 * Serves pages straight from the list it was given, held by reference: page i is fragments.get(i)
 * and the page count is the list size, so a changed list appears only after the pager is told of
 * the change.
 */
package com.raltazo.intell.sra.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;

    public FragmentViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
