/*
 * Shows one user's recognitions in two tabs, received first and posted second, each a
 * ContentListFragment configured through its own arguments bundle. onViewCreated reads the user
 * id, name and title from the arguments, sets the toolbar title and then builds the tabs, logging
 * any exception. The tab strip takes the toolbar colors, and the selected tab's title is drawn
 * fully opaque while the others are faded.
 */
package app.contentlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.content3.DefaultViewModel;
import app.dashboard.adapters.FragmentTabAdapter;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.base.BaseFragment2;
import com.cybenex.util.Utilities;

public class UserRecognitionsFragment extends BaseFragment2<DefaultViewModel> {

    public View contentView;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FragmentTabAdapter tabsAdapter;
    /**
     * Set to -1 when the arguments lack the user id key; it stays 0 when there are no arguments at
     * all.
     */
    public int userId;
    public String label;
    public String userName;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_user_recognitions;
    }

    public static UserRecognitionsFragment newInstance(final Bundle bundle) {
        UserRecognitionsFragment fragment = new UserRecognitionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Class<DefaultViewModel> getViewModelClass() {
        return DefaultViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    @Override
    public void onThemeUpdated() {

    }

    @Override
    public void retry() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        contentView = view;
        try {
            readArguments();
            setToolbarTitle(label);
            setupTabs();
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * When arguments exist, a missing or empty name is replaced by an empty string, so both tab
     * bundles carry a non-null name.
     */
    public final void readArguments() throws Exception {
        if (getArguments() != null) {
            userId = getArguments().getInt("extra_content_filter_userid", -1);
            userName = getArguments().getString("extra_user_name");
            label = getArguments().getString("extra_label");
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            }
        }
    }

    public final void setupTabs() throws Exception {
        viewPager = contentView.findViewById(ViewIds.viewPager);

        tabLayout = contentView.findViewById(ViewIds.tabLayout);
        tabsAdapter = new FragmentTabAdapter(getChildFragmentManager());

        /*Posted tab*/
        Bundle postedBundle = new Bundle();
        int postedStringId = StringResourceIds.posted;
        postedBundle.putString("extra_label", getString(postedStringId));
        postedBundle.putString("extra_user_name", userName);
        // The posted tab uses filter value 1 and the received tab 2; the two bundles otherwise
        // share the same settings.
        postedBundle.putInt("extra_content_filter", 1);
        postedBundle.putInt("extra_posted_by", 0);
        postedBundle.putBoolean("extra_from_user_recognition", true);
        // Only a zero id is left out, so the -1 default from readArguments is still passed on.
        if (userId != 0) {
            postedBundle.putInt("extra_content_filter_userid", userId);
        }
        ContentListFragment postedFragment = ContentListFragment.newInstanceFromBundle(postedBundle);


        /*received tab*/
        Bundle receivedBundle = new Bundle();
        int receivedStringId = StringResourceIds.received;
        receivedBundle.putString("extra_label", getString(receivedStringId));
        receivedBundle.putString("extra_user_name", userName);
        receivedBundle.putInt("extra_content_filter", 2);
        receivedBundle.putInt("extra_posted_by", 0);
        receivedBundle.putBoolean("extra_from_user_recognition", true);
        if (userId != 0) {
            receivedBundle.putInt("extra_content_filter_userid", userId);
        }
        ContentListFragment receivedFragment = ContentListFragment.newInstanceFromBundle(receivedBundle);

        // Adding order sets tab order: received is tab 0 and posted is tab 1, so
        // highlightSelectedTab(0) below marks the received tab at start.
        tabsAdapter.addFragment(receivedFragment, getString(receivedStringId));
        tabsAdapter.addFragment(postedFragment, getString(postedStringId));

        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getToolbarBgColor());
        tabLayout.setTabTextColors(getToolbarFgColor(), getToolbarFgColor());
        tabLayout.setSelectedTabIndicatorColor(getToolbarFgColor());
        highlightSelectedTab(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                highlightSelectedTab(i);
            }
        });
    }

    /**
     * Reaches the title views through TabLayout's child layout: child 0 is expected to hold one
     * LinearLayout per tab, with that tab's TextView at index 1. The selected tab gets alpha 1.0
     * and the rest 0.6. A layout that does not fit these casts throws, and the exception is
     * logged.
     */
    public final void highlightSelectedTab(int position) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout linearLayout = (LinearLayout) viewGroup.getChildAt(i);
                TextView textView = (TextView) linearLayout.getChildAt(1);

                if (i == position) {
                    textView.setAlpha(1.0f);
                } else {
                    textView.setAlpha(0.6f);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }
}
