package net.prilanor.premierleaguepredictor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager: the given fragments, titled by the names at the same positions. Where the
 * fragment manager restores a page's fragment (after a rotation or process restore), the list
 * takes that fragment in place of the given one, so callers reach the page that is shown.
 */
public class MainFragmentsAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] names;

    /**
     * fragments must be a modifiable list, since instantiateItem writes to it. names needs at
     * least as many entries as fragments has.
     */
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
    public Object instantiateItem(ViewGroup container, int position) {
        // This gives back the fragment the manager already holds for this position, if there is
        // one. getItem is called only when there is none.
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
        return names[position];
    }
}
