/*
 * Shows a search screen whose pager holds a feed search page and, unless
 * "extra_show_global_search" is true, a user search page with a visible tab strip. onCreate reads
 * that flag, a feed tab id and a screen type from the arguments; setupViews uses the tab id, or
 * else the screen type, to choose the query hint and the first tab's title. Text changes are held
 * back by an 800 ms Handler post, and the search goes to the page that was current when the text
 * was typed. Each page's last searched text is kept and put back into the SearchView when the user
 * swipes to that page.
 */
package anniversary;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.base.BaseFragment2;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;

public class TabbedSearchFragment extends BaseFragment2<FeedDetailViewModel> implements SearchView.OnQueryTextListener {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SearchView searchView;

    Toolbar toolbar;
    private FragmentTabAdapter pagerAdapter;
    GlobalSearchFragment feedSearchFragment;
    UserSearchFragment userSearchFragment;
    private Bundle arguments;
    /**
     * One handler carries searchRunnable, so removing callbacks before each post leaves at most
     * one search waiting.
     */
    private Handler handler = new Handler();
    private long searchDelay = 800, lastQueryTime = 0;
    /**
     * When true, only the feed page exists and the tab strip is hidden.
     */
    private boolean showGlobalSearch;
    /**
     * feedQuery and userQuery are written only by searchRunnable, so text typed but not yet
     * searched is not restored on a page switch.
     */
    private String feedQuery;
    private String userQuery;
    private String currentQuery;
    /**
     * Set in onQueryTextChange to the pager position at the latest keystroke.
     */
    private int queryPage;
    /**
     * tabId and screenType become -1 for missing keys only when arguments exist; without arguments
     * they keep Java's default 0, which setupViews takes as a set tab id.
     */
    private int tabId;
    private int screenType;

    Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            // Only search when no newer query arrived within the delay
            if (System.currentTimeMillis() > lastQueryTime + searchDelay - 500) {

                try {
                    // The search runs on the page the query was typed on, even if the user has
                    // swiped to the other page since.
                    Fragment fragment = pagerAdapter.getItem(queryPage);
                    if (fragment instanceof GlobalSearchFragment) {
                        // The text is recorded for a page only when a search is actually sent to
                        // it.
                        feedQuery = currentQuery;
                        feedSearchFragment.search(currentQuery);
                    } else if (fragment instanceof
                            UserSearchFragment) {
                        userQuery = currentQuery;
                        userSearchFragment.onSearchTextChanged(currentQuery);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    };

    /**
     * The extras become the arguments read in onCreate and passed on to the feed search page.
     */
    public static TabbedSearchFragment newInstance(Bundle extras) {
        TabbedSearchFragment fragment = new TabbedSearchFragment();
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
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            arguments = getArguments();
            // Missing keys fall back to false and -1; -1 marks the tab id or the screen type as
            // unset for setupViews.
            showGlobalSearch = getArguments().getBoolean("extra_show_global_search", false);
            tabId = getArguments().getInt("extra_tab_id", -1);
            screenType = getArguments().getInt("type_to_open_screen", -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ActionHelper.applyActivityTheme(getActivity(), AppPreferences.getActivityTheme(getActivity()));
        try {
            // If setupViews throws partway, applyTheme is skipped and the partly built rootView is
            // still returned.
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
        this.currentQuery = query;
        this.queryPage = viewPager.getCurrentItem();
        // Typing "news" quickly posts four times, but each post cancels the one before it, so only
        // one search runs, 800 ms after the "s".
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
     * A set tabId chooses both the title and the hint by feed type. Otherwise a set screenType of
     * 0, 8 or 7 changes only the hint. Example: tabId -1 and screenType 8 keep the post_new title
     * and use hint_feed_search_new; unmatched values keep the defaults chosen at the top.
     */
    private void setupViews() throws Exception {
        searchView = rootView.findViewById(ViewIds.searchView);
        toolbar = rootView.findViewById(ViewIds.app_bar);
        toolbar.setBackgroundColor(getToolbarBgColor());

        String title_search = getString(StringResourceIds.title_caption_posted_new);
        String fragTitle = getString(StringResourceIds.post_new);

        if (tabId != -1) {
            if (tabId == SessionManager.FeedType.CONTENT.getId()) {
                fragTitle = getString(StringResourceIds.post_new);
                title_search = getString(StringResourceIds.title_caption_posted_new);
            } else if (tabId == SessionManager.FeedType.SOCIAL.getId()) {
                fragTitle = getString(StringResourceIds.social);
                title_search = getString(StringResourceIds.hint_feed_search_new);
            } else if (tabId == SessionManager.FeedType.RECOGNITION.getId()) {
                fragTitle = getString(StringResourceIds.recognition);
                title_search = getString(StringResourceIds.title_caption_posted);
            }
        } else if (screenType != -1)
        {
            if (screenType == 0)
            {
                title_search = getString(StringResourceIds.title_caption_posted_new);
            }
            else if (screenType == 8)
            {
                title_search = getString(StringResourceIds.hint_feed_search_new);
            }
            else if (screenType == 7)
            {
                title_search = getString(StringResourceIds.title_caption_posted);
            }
        }

        searchView.setQueryHint(title_search);
        searchView.setOnQueryTextListener(this);
        searchView.setBackgroundColor(getToolbarBgColor());

        styleSearchView(searchView);

        viewPager = rootView.findViewById(ViewIds.viewPager);
        tabLayout = rootView.findViewById(ViewIds.tabLayout);

        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());

        feedSearchFragment = GlobalSearchFragment.newInstance(arguments);
        // Always created in search-only mode, but added to the pager only when tabs are shown.
        userSearchFragment = UserSearchFragment.newInstance(UserListActivity.Mode.SEARCH_ONLY);

        // The feed page is always at position 0, which onPageSelected relies on.
        pagerAdapter.addFragment(feedSearchFragment, fragTitle);

        if (showGlobalSearch) {
            tabLayout.setVisibility(View.GONE);
        } else {

            pagerAdapter.addFragment(userSearchFragment, getResources().getString(StringResourceIds.title_users));

            tabLayout.setVisibility(View.VISIBLE);
            // The TabLayout follows the pager's adapter, which is attached at the end of this
            // method.
            tabLayout.setupWithViewPager(viewPager);

            updateTabAlpha(0);

            tabLayout.setSelectedTabIndicatorColor(getToolbarFgColor());

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateTabAlpha(position);
                    // The listener is detached while setQuery writes the saved text, so the
                    // restore does not trigger onQueryTextChange and start a new search; it is
                    // reattached below.
                    searchView.setOnQueryTextListener(null);

                    // Position 0 is the feed page and any other position is the user page; a null
                    // or empty saved query clears the box.
                    if (position == 0) {
                        searchView.setQueryHint(getString(StringResourceIds.hint_global_search_new));
                        searchView.setQuery(!TextUtils.isEmpty(feedQuery) ? feedQuery : "", false);
                    } else {
                        searchView.setQueryHint(getString(StringResourceIds.hint_user_search_new));
                        searchView.setQuery(!TextUtils.isEmpty(userQuery) ? userQuery : "", false);
                    }

                    searchView.setOnQueryTextListener(TabbedSearchFragment.this);
                }

                @Override
                public void onPageScrolled(int i1, float v, int i11) {
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                }
            });
        }

        viewPager.setAdapter(pagerAdapter);
    }

    // Shows the selected tab's title fully opaque and dims the others
    private void updateTabAlpha(int position) {
        try {
            // Relies on the TabLayout's view tree: its first child holds the tab views, and each
            // tab is a LinearLayout whose child at index 1 is the title TextView. Any other shape
            // throws and is logged. Example: with two tabs and position 1, tab 0 gets alpha 0.6
            // and tab 1 gets 1.
            for (int i1 = 0; i1 < tabLayout.getTabCount(); i1++) {
                if (i1 == position) {
                    ((TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i1)).getChildAt(1)).setAlpha(1);
                } else {
                    ((TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i1)).getChildAt(1)).setAlpha((float) 0.6);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    // Gives the search plate a rounded background and recolors its text field and icons
    private void styleSearchView(SearchView searchView) {
        try {
            // The first child of the SearchView is treated as the search plate; only its direct
            // children are recolored, and a non-LinearLayout plate gets only the rounded
            // background.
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
     * Null checks make this a no-op for views not yet assigned when onThemeChanged arrives early.
     * Only Resources.NotFoundException is caught here; other exceptions reach the callers' catch
     * blocks.
     */
    private void applyTheme() {

        try {

            if (toolbar != null) {
                toolbar.setBackgroundColor(getToolbarBgColor());
            }

            // This runs after styleSearchView in onCreateView, so the query text color set here
            // replaces the black set there.
            if (searchView != null) {
                searchView.setBackgroundColor(getToolbarBgColor());
                ((EditText) searchView.findViewById(ViewIds.search_src_text)).setHintTextColor(Color.LTGRAY);
                ((EditText) searchView.findViewById(ViewIds.search_src_text)).setTextColor(getResources().getColor(ColorIds.text_color));
            }

            if (tabLayout != null) {
                tabLayout.setBackgroundColor(getToolbarBgColor());
                // Tab titles share one text color, so the selected tab is told apart only by the
                // alpha from updateTabAlpha and the indicator.
                tabLayout.setTabTextColors(getToolbarFgColor(), getToolbarFgColor());
            }

        } catch (Resources.NotFoundException e) {
            logError(e);
        }
    }
}
