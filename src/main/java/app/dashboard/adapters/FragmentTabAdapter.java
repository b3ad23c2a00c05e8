/*
 * Holds fragments and their tab titles in two parallel lists and hands them to a
 * FragmentPagerAdapter by position; the page count is the number of fragments added.
 */
package app.dashboard.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FragmentTabAdapter.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> fragmentTitles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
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
        return fragmentTitles.get(position);
    }

    /**
     * Adds a fragment together with its tab title.
     */
    public void addFragment(Fragment fragment, String title) {
        // Both lists grow in the same call, so index i in each refers to the same tab, which
        // getPageTitle relies on.
        fragments.add(fragment);
        fragmentTitles.add(title);
    }
}
