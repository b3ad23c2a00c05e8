/*
 * Shows a one-page search screen for either birthdays or anniversaries, chosen by the
 * "milestone_type" integer in the arguments bundle. onCreate keeps the arguments, and onCreateView
 * builds the toolbar, the SearchView and a ViewPager holding a single child fragment, then applies
 * theme colors. Each text change restarts an 800 ms delay on a main-thread Handler. When the delay
 * ends, the latest text goes to whichever child the pager shows. The tab strip stays hidden, and
 * both child fragments are built from the same arguments bundle.
 */
package anniversary;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.dashboard.FeedDetailViewModel;
import app.dashboard.adapters.FragmentTabAdapter;
import app.res.ColorIds;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.base.BaseFragment2;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.util.ActionHelper;

import preferences.AppPreferences;

public class MilestoneSearchFragment extends BaseFragment2<FeedDetailViewModel> implements SearchView.OnQueryTextListener {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SearchView searchView;

    Toolbar toolbar;
    private FragmentTabAdapter pagerAdapter;
    BirthdayFragment globalSearchFragment;
    AnniversaryFragment resultsFragment;
    private Bundle arguments;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * searchRunnable is posted to and removed from this one handler, so at most one search waits
     * at a time.
     */
    private Handler handler = new Handler();
    /**
     * searchDelay is the wait in milliseconds after the last keystroke; lastQueryTime holds the
     * wall-clock time of that keystroke and is compared in searchRunnable.
     */
    private long searchDelay = 800, lastQueryTime = 0;
    boolean isBirthday;
    /**
     * Holds the newest text from onQueryTextChange; searchRunnable reads it when it fires, so the
     * search uses the latest text, not the text present when the post was made.
     */
    private String query;

    Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            // Only search when no newer query arrived within the delay
            if (System.currentTimeMillis() > lastQueryTime + searchDelay - 500) {

                try {
                    // setupViews adds exactly one fragment, so position 0 is the only page; the
                    // instanceof checks decide which child receives the query and through which
                    // method.
                    Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof BirthdayFragment) {
                        globalSearchFragment.onSearchQueryChanged(query);
                    } else if (fragment instanceof
                            AnniversaryFragment) {
                        resultsFragment.search(query);
                    }
                } catch (Exception e) {
                    // Any exception from the lookup or the child search is logged and that search
                    // is dropped; the next keystroke schedules a new attempt.
                    logError(e);
                }
            }
        }
    };

    /**
     * The extras become the arguments that onCreate stores and setupViews reads.
     */
    public static MilestoneSearchFragment newInstance(Bundle extras) {
        MilestoneSearchFragment fragment = new MilestoneSearchFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public Class getViewModelClass() {
        return FeedDetailViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_search;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options-menu participation is turned on, while onCreateOptionsMenu adds no items.
        setHasOptionsMenu(true);
        // arguments stays null when getArguments() is null. setupViews reads arguments without a null check,
        // so it expects them to be set.
        if (getArguments() != null) {
            arguments = getArguments();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is a base-class field, and setupViews finds every view through it, so the base
        // call runs first.
        super.onCreateView(inflater, container, savedInstanceState);

        // This call is outside the try block, so an exception here is not caught by the logging
        // below.
        ActionHelper.applyActivityTheme(getActivity(), AppPreferences.getActivityTheme(getActivity()));
        // setupViews and applyTheme share one try: if setupViews throws partway, applyTheme is
        // skipped and the partly built rootView is still returned.
        try {
            setupViews();
            applyTheme();
        } catch (Exception e) {
            logError(e);
        }

        return rootView;
    }

    @Override
    public void onLoadData() throws Exception {
    }

    @Override
    public void onRefreshData() throws Exception {
    }

    @Override
    public void onThemeChanged() {
        try {
            applyTheme();
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void retry() {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; searches run only from text
        // changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.query = query;
        // Cancelling before reposting means fast typing posts once per letter, but only the post
        // made after the final letter runs, 800 ms later.
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(searchRunnable, searchDelay);
        return false;
    }

    @Override
    public void showMessage(int msgId) {

    }

    @Override
    public boolean shouldShowToast() {
        return false;
    }

    /**
     * Throws if a view is missing or arguments is null; onCreateView logs the failure.
     */
    private void setupViews() throws Exception {
        searchView = rootView.findViewById(ViewIds.searchView);
        toolbar = rootView.findViewById(ViewIds.app_bar);
        toolbar.setBackgroundColor(getToolbarBgColor());

        String title_search = getString(StringResourceIds.hint_global_search_new);
        String fragTitle = getString(StringResourceIds.birthday);

        searchView.setOnQueryTextListener(this);
        searchView.setBackgroundColor(getToolbarBgColor());

        styleSearchView(searchView);

        viewPager = rootView.findViewById(ViewIds.viewPager);
        tabLayout = rootView.findViewById(ViewIds.tabLayout);

        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());

        // Both children are always created, but only one is added to the pager; searchRunnable
        // calls them through these fields.
        globalSearchFragment = BirthdayFragment.newInstance(arguments);
        resultsFragment = AnniversaryFragment.newInstance(arguments);

        // With one page there are no tabs to show.
        tabLayout.setVisibility(View.GONE);

        // A missing key reads as -1; any value other than the birthday type's value takes the
        // anniversary branch.
        int type = arguments.getInt("milestone_type", -1);
        if (type == DeepLinkHelper.MilestoneType.Birthday.getValue()) {
            isBirthday = true;
            searchView.setQueryHint(getString(StringResourceIds.search) + " " + getString(StringResourceIds.birthday_title));
        } else {
            searchView.setQueryHint(getString(StringResourceIds.search) + " " + getString(StringResourceIds.anniversary_title));
        }

        // isBirthday is only ever set to true above, so it keeps its false default on the
        // anniversary path; either child is added under the same fragTitle.
        if (isBirthday) {
            pagerAdapter.addFragment(globalSearchFragment, fragTitle);
        } else {
            pagerAdapter.addFragment(resultsFragment, fragTitle);
        }

        viewPager.setAdapter(pagerAdapter);
    }

    // Gives the search plate a rounded background and recolors its text field and icons
    private void styleSearchView(SearchView searchView) {
        try {
            // The first child of the SearchView is treated as the search plate; only its direct
            // children are recolored, EditTexts to black text with a light-gray hint and
            // ImageViews tinted light gray with SRC_IN.
            View searchPlate = searchView.getChildAt(0);
            searchPlate.setBackgroundResource(DrawableRes.bg_white_rounded);

            if (searchPlate instanceof LinearLayout) {
                for (int i1 = 0; i1 < ((LinearLayout) searchPlate).getChildCount(); i1++) {
                    if (((LinearLayout) searchPlate).getChildAt(i1) instanceof EditText) {
                        EditText editText = ((EditText) ((LinearLayout) searchPlate).getChildAt(i1));
                        editText.setTextColor(Color.BLACK);
                        editText.setHintTextColor(Color.LTGRAY);
                    } else if (((LinearLayout) searchPlate).getChildAt(i1) instanceof ImageView) {
                        ((ImageView) ((LinearLayout) searchPlate).getChildAt(i1)).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        } catch (Exception ex) {
            // A styling failure is logged and the SearchView keeps its default look.
            logError(ex);
        }
    }

    /**
     * Each view is null-checked, so a call from onThemeChanged before setupViews has assigned the
     * views changes nothing. Only Resources.NotFoundException is caught here; other exceptions
     * reach the callers' catch blocks.
     */
    private void applyTheme() {

        try {

            if (toolbar != null) {
                toolbar.setBackgroundColor(getToolbarBgColor());
            }

            // In onCreateView this runs after styleSearchView, so the query text color set here
            // replaces the black set there.
            if (searchView != null) {
                searchView.setBackgroundColor(getToolbarBgColor());
                ((EditText) searchView.findViewById(ViewIds.search_src_text)).setHintTextColor(Color.LTGRAY);
                ((EditText) searchView.findViewById(ViewIds.search_src_text)).setTextColor(getResources().getColor(ColorIds.text_color));
            }

            if (tabLayout != null) {
                tabLayout.setBackgroundColor(getToolbarBgColor());
                // Selected and unselected tabs get the same text color.
                tabLayout.setTabTextColors(getToolbarFgColor(), getToolbarFgColor());
            }

        } catch (Resources.NotFoundException e) {
            logError(e);
        }
    }
}
