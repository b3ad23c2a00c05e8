/*
 * Supplies a ViewPager with fragment pages and their tab titles from two parallel lists filled
 * through addFragment. Index i in both lists describes the same page, and the page count is the
 * number of fragments.
 */
package app.content2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Kept at the same index as titles. Adding only through addFragment keeps both lists the same
     * length.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public AttachmentPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // An index with no title throws IndexOutOfBoundsException, so titles must never fall
        // behind fragments.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int i)
    {
        return fragments.get(i);
    }

    public void addFragment(Fragment fragment, String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }
}
