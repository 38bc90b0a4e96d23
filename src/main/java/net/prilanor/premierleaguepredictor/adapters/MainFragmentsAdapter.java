package net.prilanor.premierleaguepredictor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager: the given fragments, titled by the names at the same positions.
 */
public class MainFragmentsAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] names;

    public MainFragmentsAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] names) {
        super(fragmentManager);
        this.fragments = fragments;
        this.names = names;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names[position];
    }
}
