/*
 * Shows the user's notifications as a paged list with pull-to-refresh, endless scrolling,
 * long-press multi-select deletion, swipe-to-delete and delete-all, and sends taps on a
 * notification to the screen its payload describes. setupViews builds the list, the adapter and
 * the shared notifications, selectedNotifications and deletedIds lists. The observers that
 * onViewCreated then registers apply each NotificationViewModel result to those lists: new pages
 * are appended, delete results remove rows, and errors put a swiped row back. pageIndex and
 * sublistStart are the paging cursors: pages are requested one at a time, and rows the user has
 * scrolled past are handed to EventViewModel in contiguous slices. A delete is queued in
 * deletedIds with deleteAllPending choosing its scope, and buildDeleteRequest reads both when the
 * request is sent.
 */
package anniversary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import actionlist.ActionListFragment;
import app.dashboard.adapters.NotificationAdapter;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.PluralIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.contentlist.ContentDetailFragment;
import app.contentlist.RecognitionDetailFragment;
import errors.ErrorType;
import errors.NoContentException;
import errors.NotificationException;
import events.EventViewModel;
import item.ItemState;
import item.TourOverlayHelper;
import preferences.AppPreferences;
import actions.ProfileActionListener;
import listeners.RecyclerItemClickListener;
import app.torbefen.ClaimedRewardDetailFragment;
import app.torbefen.TangoRewardFragment;
import scanner.ScanLauncher;
import app.recycler.EndlessScrollListener;
import notificationconfig.NotificationConfigurationFragment;
import swipe.SwipeListener;
import app.theme.ThemeHelper;
import app.dashboard.ActivityHostedViewModelFactory;
import app.dashboard.DashboardViewModel;
import app.dashboard.NotificationViewModel;

import com.cybenex.app.fragments.ReferralCodeFragment;
import com.cybenex.app.model.AppReferral;
import com.cybenex.appactivitytrackor.models.AppActivityType;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseFragment2;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteResult;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.network.LoadingState;
import com.cybenex.notifications.views.ActionGridView;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import transition.ElementPair;
import androidx.appcompat.view.ActionMode;

public class NotificationsFragment extends BaseFragment2<NotificationViewModel> implements SwipeRefreshLayout.OnRefreshListener, SwipeListener,
        ProfileActionListener, ActionGridView.OnActionItemClickListener {


    /**
     * Static, so its value is shared by every instance of this fragment. It is true from the first
     * long press until onDestroyActionMode, and the tap listener, onScrolledToTop,
     * observeLoadError and removeSelectedNotifications all branch on it.
     */
    public static boolean selectionMode;
    /**
     * The list the adapter shows. It is cleared and refilled in place by observeNotifications, and
     * swipe and delete results remove rows from it. Several methods treat a non-empty list as
     * "rows are on screen" (see shouldShowToast).
     */
    public ArrayList<Notification> notifications;
    public EndlessScrollListener scrollListener;
    /**
     * Rows picked in selection mode. The long press and onDestroyActionMode replace it with a new
     * empty list, and updateSelectionUi then assigns the current reference back to the adapter.
     */
    public ArrayList<Notification> selectedNotifications;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayoutManager layoutManager;
    /**
     * Index of the row removed by the last swipe. observeLoadError reinserts the row at this index
     * if the delete fails.
     */
    public int clickedPosition;
    public EventViewModel eventViewModel;
    public DashboardViewModel contentViewModel;
    public NotificationAdapter adapter;
    public android.app.AlertDialog dialog;
    public ActionMode actionMode;
    /**
     * Last page requested from the view model. onLoadMore raises it, and onRefresh and
     * onHiddenChanged reset it to 0. A value of 0 also tells observeNotifications to replace the
     * list instead of appending to it.
     */
    public int pageIndex = 0;
    /**
     * Exclusive end of the slice that loadItemsUpTo last tried to send.
     */
    public int endIndex = 0;
    /**
     * Index of the first row not yet passed to eventViewModel.loadItems. It is reset to 0 whenever
     * page 0 is requested, so item loading starts again from the top.
     */
    public int sublistStart = 0;
    /**
     * Adapter position of the last tapped notification. observeNotificationDetails uses it to pick
     * the row that ActionListFragment opens with.
     */
    public int itemPosition;
    public int tabPosition;
    /**
     * Row removed by the last swipe, kept until the delete result or error arrives so that it can
     * be put back on failure.
     */
    public Notification selectedNotification;
    /**
     * True when the user chose delete-all. It switches the dialog message, makes
     * buildDeleteRequest leave the ids unset, and makes removeSelectedNotifications clear the
     * whole list.
     */
    public boolean deleteAllPending;
    /**
     * Ids queued for the next delete request. They are emptied on a delete result, on a load
     * error, and when the dialog is answered No or cancelled.
     */
    public List<Integer> deletedIds;
    public LocalBroadcastManager broadcastManager;

    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("extra_user_edit_action", -1);
        }
    };

    /**
     * Contextual action bar used during multi-select. The mode it starts is kept in actionMode
     * until onDestroyActionMode clears it.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(MenuIds.menu_delete, menu);

            // set inverse color theme for action mode
            try {

                // The light-status-bar flag exists only from API 23. It turns the status bar icons
                // dark so they stay visible on the white bar set below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Set view background white
                    ((AppCompatActivity) getContext())
                            .getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                //Set Status bar color white
                ((AppCompatActivity) getContext()).getWindow().setStatusBarColor(getResources().getColor(ColorIds.white));

                // Locks the navigation drawer closed while rows are being selected, so an edge
                // swipe cannot open it. onDestroyActionMode unlocks it.
                if (getActivity() instanceof BaseActivity) {

                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null && activity.getDrawerLayout() != null) {
                        activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }

                }

            } catch (Exception e) {
                // A failure while restyling is only logged; the method still returns true, so the
                // action mode starts anyway.
                logError(e);
            }
            // Returning true lets the action mode start; false would abort it.
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == ViewIds.action_delete) {
                deleteAllPending = false;

                // Appends the id of every selected row to deletedIds. The confirmation dialog is
                // shown only when at least one id ends up queued.
                collectSelectedIds();
                if (deletedIds != null && !deletedIds.isEmpty()) {
                    deleteAllPending = false;
                    showDeleteConfirmation();

                }
                return true;
            }
            // Other menu items are not handled here.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            //Reset the status bar text components
            ((AppCompatActivity) getContext())
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            //Restore the status bar color
            ((AppCompatActivity) getContext()).getWindow().setStatusBarColor(getDefaultStatusBarColor());

            // Clearing actionMode lets the next long press start a new mode. The selection state
            // is reset, and updateSelectionUi(false) reactivates swipe refresh and tells the
            // adapter that selection has ended.
            actionMode = null;
            selectionMode = false;
            selectedNotifications = new ArrayList<>();
            updateSelectionUi(selectionMode);

            if (getActivity() instanceof BaseActivity) {

                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null && activity.getDrawerLayout() != null) {
                    // LOCK_MODE_UNDEFINED returns the drawer to its default lock behaviour.
                    activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                }
            }

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is not changed after onCreateActionMode, so false reports that nothing was
            // updated.
            return false;
        }
    };

    public static NotificationsFragment newInstance(int tabPosition) {
        // The tab position is read in onCreate. Tab 0 loads notifications as soon as its views are set
        // up.
        Bundle args = new Bundle();
        args.putInt("tab_position", tabPosition);
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments are set, so tabPosition stays 0 and this instance loads notifications as soon
     * as its views are set up.
     */
    public static NotificationsFragment createFragment() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments tabPosition keeps its default of 0.
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tab_position");
        }
        // Needed for the host to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);

    }


    //**************************************************************************************************************
    //
    // User interface
    //
    //**************************************************************************************************************
    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_notifications;
    }

    @Override
    public Class<NotificationViewModel> getViewModelClass() {
        return NotificationViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives both the Application and the hosting activity. getActivity() must
        // be non-null here, or the call throws.
        return new ActivityHostedViewModelFactory(getActivity().getApplication(), getActivity());
    }


    /**
     * Set up UI components
     *
     * @param view Parent view reference
     */
    public final void setupViews(View view) throws Exception {
        // Returns before any view field is set, so the null checks on swipeRefreshLayout, toolbar
        // and progressBar elsewhere cover this case.
        if (getActivity() == null || view == null) {
            return;
        }

        // Toolbar
        toolbar = view.findViewById(ViewIds.app_bar);
        // onThemeUpdated repeats this call with the same title and tab position after a theme
        // change.
        ThemeHelper.setupInteractionToolbar(this, toolbar, getResources()
                .getString(StringResourceIds.notifications), tabPosition);

        // Handles the toolbar's own menu items; onOptionsItemSelected holds the same branches for
        // items that arrive through the activity menu.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == ViewIds.action_all_delete) {
                    // The flag is set even when the list is empty, but the dialog only opens when
                    // there are rows to delete.
                    deleteAllPending = true;
                    if (notifications != null && !notifications.isEmpty()) {

                        showDeleteConfirmation();
                    }
                }  else if (menuItem.getItemId() == ViewIds.action_settings) {

                    // The configuration screen opens only while system notifications are enabled.
                    // Otherwise the dialog offers app settings, and the result comes back to
                    // onActivityResult with request code 104.
                    if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                        ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                        navigator.navigate(NotificationConfigurationFragment.newInstance(false), elements);
                    } else {
                        showEnableNotificationDialog();
                    }
                }
                // Returns true for every toolbar item, so none of them falls through to another
                // handler.
                return true;
            }
        });

        // To listen broadcast from activity
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroy. The receiver reads the action extra but does not
        // act on it.
        broadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));

        //Swipe to refresh
        swipeRefreshLayout = view.findViewById(ViewIds.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Progress bar
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // Tints the spinner with the same colour as the status bar.
            progressBar.getIndeterminateDrawable().setColorFilter(getDefaultStatusBarColor(),
                    PorterDuff.Mode.SRC_IN);
        }

        // Setup recycler view
        recyclerView = view.findViewById(ViewIds.rvNotifications);

        // Create linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());

        // Attach linear layout to recycler view
        recyclerView.setLayoutManager(layoutManager);

        // Create infinite scroll listener
        scrollListener = createScrollListener(layoutManager);

        // Set scroll listener
        recyclerView.addOnScrollListener(scrollListener);

        // Create and attach adapter to recycler view
        notifications = new ArrayList<>();
        // These three lists are created only here. Any observer or listener that runs before
        // setupViews sees them as null.
        selectedNotifications = new ArrayList<>();
        deletedIds = new ArrayList<>();
        // The adapter receives the same list instances, so in-place changes to notifications
        // appear after notifyDataSetChanged.
        adapter = new NotificationAdapter(getActivity(), notifications, selectedNotifications, this, this);
        adapter.setSelectionMode(false);
        recyclerView.setAdapter(adapter);
        // Scoped to this fragment. It receives slices of visible rows through loadItemsUpTo.
        eventViewModel = ViewModelProviders.of(this).get(EventViewModel.class);

        // Only the first tab loads notifications when its views are set up. Other tabs load when
        // they are shown, in onHiddenChanged.
        if (tabPosition == 0) {
            // Requests the first page and restarts item loading from row 0.
            viewModel.loadNotifications(pageIndex);
            sublistStart = 0;
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Single taps toggle rows only during selection mode. Outside it they reach
                // onProfileAction through the adapter.
                if (selectionMode) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // The first long press enters selection mode. It disables pull-to-refresh so the
                // list cannot reload mid-selection, starts with an empty selection and opens the
                // action bar once.
                if (!selectionMode) {

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setActivated(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                    selectedNotifications = new ArrayList<>();
                    selectionMode = true;
                    // Start the CAB using the ActionMode.Callback defined above
                    if (actionMode == null && (getActivity() instanceof BaseActivity)) {
                        actionMode = ((AppCompatActivity) getActivity())
                                .startSupportActionMode(actionModeCallback);
                    }
                }
                // Runs on every long press, both the one that opens selection mode and later ones,
                // so the pressed row is marked or unmarked.
                toggleSelection(position);
            }
        }));

    }

    /**
     * Paging and pull-to-refresh gating both depend on scroll position, and this listener links
     * that position to the fragment's state.
     */
    public final EndlessScrollListener createScrollListener(final LinearLayoutManager layoutManager) {
        return new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                try {
                    // pageIndex is raised before the request, so observeNotifications sees a
                    // non-zero page and appends the result instead of clearing the list.
                    pageIndex++;
                    ((NotificationViewModel) viewModel).loadNotifications(pageIndex);
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScrolledAwayFromTop() {
                try {
                    // Pull-to-refresh is turned off while away from the top. A refresh already in
                    // progress is left alone.
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setEnabled(false);
                        swipeRefreshLayout.setActivated(false);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onScrolledToTop() {
                try {
                    // Re-enabled at the top only outside selection mode, so pull-to-refresh stays
                    // off while rows are being selected.
                    if (!selectionMode && swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setActivated(true);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public boolean hasMore() {
                // Further pages are requested only while the view model reports more
                // notifications.
                return ((NotificationViewModel) viewModel).isHasMoreNotifications();
            }

            @Override
            public void onScrollStopped() {
                try {
                    // Sends rows up to the furthest visible one. For visible positions 3 to 7 this
                    // calls loadItemsUpTo(7), so endIndex becomes 8. An empty position set makes
                    // Collections.max throw, and the exception is only logged.
                    loadItemsUpTo(Collections.max(scrollListener.getVisiblePositions()));
                } catch (Exception e) {
                    logError(e);
                }
            }

            @Override
            public void onLastItemVisible() {

            }
        };
    }

    public final void toggleSelection(int position) {

        // Guards against a missing action mode, a position past the end or a null row.
        if (actionMode != null && notifications.size() > position && notifications.get(position) != null) {

            // contains and remove match rows through Notification.equals.
            if (selectedNotifications.contains(notifications.get(position))) {

                selectedNotifications.remove(notifications.get(position));
            } else {
                selectedNotifications.add(notifications.get(position));
            }

            if (selectedNotifications.size() > 0) {

                // The title is the count followed by the selected string, for example 3 and then
                // the text for selected.
                actionMode.setTitle(selectedNotifications.size() + " " + getString(StringResourceIds.selected));
            } else {

                // if selected items are 0, close action mode
                if (swipeRefreshLayout != null) {
                    // Deselecting the last row ends selection: refresh is turned back on, and
                    // finishing the mode runs onDestroyActionMode, which resets the selection
                    // state.
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setActivated(true);
                }

                if (actionMode != null) {
                    actionMode.finish();
                }
            }

            // Pushes the current selection list and mode to the adapter and redraws it.
            updateSelectionUi(selectionMode);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the toolbar's own menu rather than the menu passed in. observeNotifications and
        // onHiddenChanged also call this method directly, so the menu is cleared first to keep
        // items from piling up.
        try {
            if (toolbar != null) {

                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().clear();
                }

                // Inflate the toolbar menu
                toolbar.inflateMenu(MenuIds.menu_all_delete);
                if (toolbar.getMenu() != null) {
                    tintMenuIcons(toolbar.getMenu());
                }

                // Delete-all is shown only while there are rows; it is re-evaluated after each
                // page load and after the activity menu is invalidated.
                MenuItem allDeleteMenuItem = toolbar.getMenu().findItem(ViewIds.action_all_delete);
                if (notifications != null && !notifications.isEmpty()) {
                    allDeleteMenuItem.setVisible(true);
                } else {
                    allDeleteMenuItem.setVisible(false);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }


    @Override
    public void onPermissionDenied(int eventId) {

        // Only eventId 4 is handled: it sets the global permission-denied preference and hands
        // control to SessionManager. Other ids are ignored.
        if (eventId == 4) {

            AppPreferences.permissionDenied = true;
            SessionManager.handlePermissionDenied(getActivity());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activity menu item clicked

        // Check menu item id
        int itemId = item.getItemId();
        // Same handling as the toolbar listener, for items delivered through the activity's
        // options menu.
        if (itemId == ViewIds.action_all_delete) {
            deleteAllPending = true;
            if (notifications != null && !notifications.isEmpty()) {
                showDeleteConfirmation();
            }
        } else if (itemId == ViewIds.action_settings) {
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                navigator.navigate(NotificationConfigurationFragment.newInstance(false), elements);
            } else {
                showEnableNotificationDialog();
            }
        }

        // The item is always passed on to super as well, whichever branch ran.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onThemeUpdated() {
        try {
            if (getActivity() != null && toolbar != null) {
                // Reapplies the toolbar styling and the refresh spinner colour; onViewCreated also
                // calls this once after setupViews.
                ThemeHelper.setupInteractionToolbar(this, toolbar, getResources().getString(StringResourceIds.notifications), tabPosition);
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(getDefaultStatusBarColor());
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // The order matters. The theme is applied and contentViewModel obtained before
            // setupViews, and the views and adapter exist before any observer runs. An exception
            // at any step is logged and the steps after it are skipped.
            ActionHelper.applyAppTheme(getActivity(), AppPreferences.getAppTheme(getActivity()));
            contentViewModel = ViewModelProviders.of(NotificationsFragment.this).get(DashboardViewModel.class);
            setupViews(view);
            onThemeUpdated();
            observeFetchStatus();
            observeLoadingState();
            observeFetchError();
            observeLoadError();
            observeDeleteResult();
            observeNotifications();
            observeNotificationDetails();
            observeTodayWish();
            observeContentError();
        } catch (Exception e) {
            logError(e);
        }
    }

    /*
     * Observe todays wish
     * */
    public final void observeTodayWish() {
        // Receives content loaded for a deep-link tap in onProfileAction and passes it to
        // Utilities.showTodayWish as a one-element list.
        contentViewModel.getContentLiveData().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content content) {
                ArrayList<Content> contents = new ArrayList<>();
                contents.add(content);
                Utilities.showTodayWish(contents);
            }
        });
    }

    public final void observeContentError() {
        contentViewModel.getContentListErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {

            }
        });
    }

    /**
     * Routes a tapped notification's details. With no actions and no items nothing opens. Exactly
     * one action and no items goes to handleCampaignActionType, and exactly one item and no
     * actions goes to handleCampaignItemType. Any other mix, such as two actions, opens
     * ActionListFragment for the row at itemPosition.
     */
    public final void observeNotificationDetails() {
        ((NotificationViewModel) viewModel).getNotificationDetails()
                .observe(this, new Observer<NotificationDetails>() {
                    @Override
                    public void onChanged(NotificationDetails details) {

                        if (details != null) {
                            try {
                                // Runs for every non-null details value, before the routing below.
                                refreshDashboard();

                                if (details.getActions() == null
                                        && details.getItems() == null) {
                                    return;
                                }

                                if (details.getActions() != null
                                        && details.getActions().size() == 1
                                        && details.getItems() == null) {
                                    handleCampaignActionType(details.getActions().get(0));
                                } else if (details.getItems() != null
                                        && details.getItems().size() == 1
                                        && details.getActions() == null) {
                                    handleCampaignItemType(details.getItems().get(0));
                                } else if (notifications != null && notifications.size() > itemPosition) {
                                    ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                                    navigator.navigate(ActionListFragment.newInstance
                                                    (notifications.get(itemPosition).getType(),
                                                            notifications.get(itemPosition).getId(),
                                                            ((NotificationViewModel) viewModel)
                                                                    .isHasMoreData(), details),
                                            elements);

                                }
                            } catch (Exception e) {
                                logError(e);
                            }
                        }
                    }
                });
    }

    /**
     * Applies each page result. A result for page 0, or one that arrives during a pull-to-refresh,
     * replaces the list; later pages are appended. For example, a first page of 10 rows with more
     * available leaves 10 rows plus the loading footer.
     */
    public final void observeNotifications() throws Exception {
        ((NotificationViewModel) viewModel).getNotifications()
                .observe(this, new Observer<ArrayList<Notification>>() {
                    @Override
                    public void onChanged(ArrayList<Notification> notificationArrayList) {
                        try {
                            if (swipeRefreshLayout != null && (swipeRefreshLayout.isRefreshing() || pageIndex == 0)) {
                                refreshDashboard();
                                notifications.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // The footer is removed before new rows are appended and added back
                            // after them, so it always sits at the end.
                            adapter.removeLoadingItem();

                            if (notificationArrayList != null
                                    && !notificationArrayList.isEmpty()) {
                                notifications.addAll(notificationArrayList);
                                hideEmptyState();
                            }

                            if (((NotificationViewModel) viewModel).isHasMoreNotifications()) {
                                adapter.addLoadingItem();
                            }

                            adapter.notifyDataSetChanged();

                            if (pageIndex == 0) {
                                // After the first page, scrolls to the top and waits 1000 ms
                                // before sending the visible rows. Before layout,
                                // findLastVisibleItemPosition returns NO_POSITION (-1), and
                                // loadItemsUpTo(-1) would send nothing.
                                layoutManager.scrollToPosition(0);

                                new Handler(Looper.getMainLooper())
                                        .postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Utilities.logDebug("LastVisibleItemPosition",
                                                            String.valueOf(layoutManager.findLastVisibleItemPosition()));
                                                    loadItemsUpTo(layoutManager.findLastVisibleItemPosition());
                                                } catch (Exception e) {
                                                    logError(e);
                                                }
                                            }
                                        }, 1000);
                            }


                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            try {
                                // Rebuilds the menu so that delete-all visibility follows the new
                                // row count.
                                getActivity().invalidateOptionsMenu();
                                onCreateOptionsMenu(toolbar.getMenu(),
                                        getActivity().getMenuInflater());

                                // The tutorial overlay is considered only for the first page, when
                                // the dashboard has more than one tab and this fragment is not
                                // hidden. A null tab list value throws here and is only logged.
                                if (pageIndex == 0
                                        && ((DashboardActivity) getActivity()).getDashboardViewModel()
                                        .getTabsLiveData() != null && ((ArrayList) ((DashboardActivity) getActivity())
                                        .getDashboardViewModel()
                                        .getTabsLiveData()
                                        .getValue()).size() > 1) {

                                    if (NotificationsFragment.this != null
                                            && !NotificationsFragment.this.isHidden()) {
                                        showTutorialOverlay();
                                    }
                                }

                            } catch (Exception e) {
                                logError(e);
                            }

                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                });
    }

    /**
     * On a request error, queued ids are dropped. A row removed by a single swipe is put back at
     * its old index; for example, a failed swipe of row 2 restores it at index 2. This is skipped
     * in selection mode and for delete-all.
     */
    public final void observeLoadError() {
        ((NotificationViewModel) viewModel).getErrorEvents()
                .observe(this, new Observer<Throwable>() {
                    @Override
                    public void onChanged(Throwable throwable) {

                        try {
                            if (deletedIds != null) {
                                deletedIds.clear();
                            }

                            if (!selectionMode) {
                                if (!deleteAllPending && selectedNotification != null) {
                                    notifications.add(clickedPosition, selectedNotification);
                                    adapter.notifyDataSetChanged();
                                    selectedNotification = null;
                                }
                            }

                            // shouldShowToast is true only when rows exist, so pull-to-refresh is
                            // turned back on only while the list has content.
                            if (shouldShowToast() &&
                                    swipeRefreshLayout != null) {
                                swipeRefreshLayout.setEnabled(true);
                                swipeRefreshLayout.setActivated(true);
                            }

                            showErrorView(throwable);

                        } catch (Exception e) {
                            logError(e);
                        }

                    }
                });
    }

    public final void observeFetchError() {

        ((NotificationViewModel) viewModel)
                .getViewError()
                .observe(this, new Observer<Throwable>() {
                    @Override
                    public void onChanged(Throwable throwable) {
                        // View errors go straight to showErrorView with no state cleanup.
                        showErrorView(throwable);
                    }
                });
    }

    public final void observeFetchStatus() {
        ((NotificationViewModel) viewModel)
                .getBaseLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:

                            // The full-screen loader is shown only when no pull-to-refresh is
                            // running and the list is empty, so existing rows are never covered.
                            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && !shouldShowToast()) {

                                showLoader();
                            }
                            break;
                        case LOADING_COMPLETED:
                            hideLoader();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Tracks a second loading state that only toggles the inline progress bar.
     */
    public final void observeLoadingState() {
        ((NotificationViewModel) viewModel)
                .getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                if (loadingState != null) {
                    try {
                        switch (loadingState) {
                            case LOADING:
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                break;
                            case LOADING_COMPLETED:
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        logError(e);
                    }

                }
            }
        });
    }

    /**
     * Handles a completed delete. Rows are removed before actionMode.finish, because finishing
     * runs onDestroyActionMode, which replaces selectedNotifications with an empty list. In the
     * reverse order nothing would be removed. A swiped row was already removed in onSwipe.
     */
    public final void observeDeleteResult() {
        ((NotificationViewModel) viewModel).getDeleteResult()
                .observe(this, new Observer<NotificationDeleteResult>() {
                    @Override
                    public void onChanged(NotificationDeleteResult deleteResult) {
                        if (deletedIds != null) {
                            deletedIds.clear();
                        }

                        // A null result is ignored apart from the queued ids being cleared.
                        if (deleteResult != null) {
                            removeSelectedNotifications();
                            selectedNotification = null;
                            hideLoader();
                            if (actionMode != null) {
                                actionMode.finish();
                            }

                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setEnabled(true);
                                swipeRefreshLayout.setActivated(true);
                            }
                            adapter.notifyDataSetChanged();

                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                            // Shows the empty state when the delete left no rows.
                            showEmptyStateIfNeeded();
                            refreshDashboard();
                            Toast.makeText(getActivity(),
                                    NotificationsFragment.this.getString(StringResourceIds.deleted_successfully),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean shouldShowToast() {
        // True when rows are on screen. Used as a has-content test: the loader, retry and the
        // refresh re-enable all branch on it.
        return notifications != null && !notifications.isEmpty();
    }

    @Override
    public void retry() {
        // Reloads the current page only when nothing is on screen.
        if (!shouldShowToast()) {
            try {
                viewModel.loadNotifications(pageIndex);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Both cursors go back to 0. The refresh spinner is running, so observeNotifications
            // replaces the list when the first page arrives.
            sublistStart = 0;
            pageIndex = 0;
            viewModel.loadNotifications(0);

        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Utilities.logDebug("Notification", hidden + "");
        // Each time the fragment is shown again, the list is reloaded from the first page and item
        // loading restarts from the first row.
        if (!hidden) {
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }

            pageIndex = 0;
            viewModel.loadNotifications(pageIndex);
            sublistStart = 0;
        }
        // Hiding the fragment finishes the action mode, which clears the selection.
        if (hidden) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        try {

            // If the toolbar menu has no visible items once the fragment is shown again, it is
            // rebuilt through onCreateOptionsMenu.
            if (!hidden && getActivity() != null && toolbar != null &&
                    (toolbar.getMenu() == null
                            || (toolbar.getMenu() != null
                            && !toolbar.getMenu()
                            .hasVisibleItems()))) {

                Utilities.logDebug("Notifications Fragment", "Menu was null.. Calling OnCreateOptionsMenu Again");

                try {
                    getActivity().invalidateOptionsMenu();

                    onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
                } catch (Exception e) {
                    logError(e);
                }

            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Asks before a delete-all or multi-select delete; swipe deletes skip this dialog. The message
     * is the delete-all string or a plural picked by the number of selected rows. Any earlier
     * dialog is dismissed first, so only one is open at a time.
     */
    public final void showDeleteConfirmation() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), StyleIds.AlertDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity(), StyleIds.Theme_AlertDialog);
        }

        builder.setMessage(deleteAllPending ? getResources().getString(StringResourceIds.delete_all_notifications)
                : getResources().getQuantityString(PluralIds.numberOfNotificationsAvailable,
                selectedNotifications.size()));
        builder.setPositiveButton(getString(StringResourceIds.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes sends the queued ids; they are cleared when the result or an error arrives.
                sendDeleteRequest();
            }
        });
        builder.setNegativeButton(getString(StringResourceIds.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // No drops the queued ids so the next delete starts empty.
                if (deletedIds != null) {
                    deletedIds.clear();
                }
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back-key cancel also drops the queued ids.
                if (deletedIds != null) {
                    deletedIds.clear();
                }
            }
        });

        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = builder.create();
        dialog.setInverseBackgroundForced(true);
        // Touching outside cannot close the dialog. Yes, No or the back key ends it, so the queued
        // ids are always either sent or cleared.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * For delete-all, the ids are left unset on the request model; otherwise deletedIds is set as
     * its ids.
     */
    public final NotificationDeleteRequestModel buildDeleteRequest() throws Exception {
        NotificationDeleteRequestModel requestModel = new NotificationDeleteRequestModel();
        if (!deleteAllPending) {
            requestModel.setIds(deletedIds);
        }
        return requestModel;
    }

    /**
     * Failures while building or sending the request are only logged, and the queued ids stay in
     * place.
     */
    public final void sendDeleteRequest() {
        try {
            viewModel.deleteNotification(buildDeleteRequest());
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Passing true deactivates swipe refresh and puts the adapter into selection mode; false does
     * the reverse. The adapter then gets the current list references and redraws.
     */
    public final void updateSelectionUi(boolean mode) {

        setRefreshEnabled(mode);
        adapter.setSelectionMode(mode);
        adapter.selectedNotifications = selectedNotifications;
        adapter.notifications = notifications;
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the activated state changes here; whether refresh is enabled is handled by the callers.
     */
    public final void setRefreshEnabled(boolean mode) {

        if (mode) {
            swipeRefreshLayout.setActivated(false);
        } else {
            swipeRefreshLayout.setActivated(true);
        }
    }

    public final void showEmptyStateIfNeeded() {
        try {
            // An empty list, not a null one, shows the no-content error view.
            if (notifications != null && notifications.isEmpty()) {
                showErrorView(new NoContentException(ErrorType.ERROR_VIEW));
            }
        } catch (Exception e) {
            logError(e);
        }
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {

        // Matches the registration in setupViews. The null check covers the case where setupViews
        // returned early and nothing was registered.
        try {
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(userEditReceiver);
            }
        } catch (Exception e) {
            logError(e);
        }
        super.onDestroy();
    }

    /**
     * Appends without clearing, relying on deletedIds having been emptied by the previous result,
     * error, No or cancel.
     */
    public final void collectSelectedIds() {

        if (selectedNotifications != null && !selectedNotifications.isEmpty()) {

            for (Notification record : selectedNotifications) {
                deletedIds.add(record.getId());
            }
        }
    }

    /**
     * With a selection, each selected row is removed by equality. With no selection, the whole
     * list is cleared only when delete-all was requested. A single swipe changes nothing here.
     */
    public final void removeSelectedNotifications() {

        try {
            if (selectedNotifications != null && !selectedNotifications.isEmpty()) {

                for (Notification notification : selectedNotifications) {
                    if (notifications != null && !notifications.isEmpty()) {

                        notifications.remove(notification);
                    }
                }
            } else {
                if (deleteAllPending || selectionMode) {

                    if (deleteAllPending && notifications != null && !notifications.isEmpty()) {
                        notifications.clear();
                    }
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Handles a tap on a notification outside selection mode. A non-clickable notification only
     * refreshes the dashboard. A deep link containing an id of the form shown below loads content,
     * which observeTodayWish receives. Any other clickable tap loads details, which
     * observeNotificationDetails receives.
     */
    @Override
    public void onProfileAction(int position, Object item) {
        // Notification item clicked

        try {
            Notification notification = (Notification) item;
            // Recorded before any load, so the details observer can find the tapped row.
            itemPosition = position;
            if (notification.isClickable()) {
                if (!TextUtils.isEmpty(notification.getDeepLink())) {

                    // Matches "m-" followed by digits anywhere in the deep link. For "m-42" the
                    // id passed on is "42".
                    Pattern contentPattern = Pattern.compile("(m)-(\\d+)");
                    Matcher contentMatcher = contentPattern.matcher(notification.getDeepLink());

                    if (contentMatcher.find()) {
                        String detailId = contentMatcher.group(2);
                        contentViewModel.loadContent(detailId);

                    } else {
                        viewModel.loadNotificationDetails(notification.getId());
                        // Shows the notification error view if the list is empty when the details
                        // load is requested.
                        if (notifications.size() == 0) {
                            showErrorView(new NotificationException(ErrorType.ERROR_VIEW));
                        }
                    }

                } else {
                    viewModel.loadNotificationDetails(notification.getId());
                    if (notifications.size() == 0) {
                        showErrorView(new NotificationException(ErrorType.ERROR_VIEW));
                    }
                }
            } else {
                refreshDashboard();
            }


        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onMenuClicked(AppMenu appMenu) {

        try {
            // The menu is looked up again by id, so a menu that is no longer available gives null
            // and the toast below.
            appMenu = SessionManager.findMenu(getContext(), appMenu.getId());
            if (appMenu != null) {

                // Menu type 14 launches the scanner; every other type opens through
                // SessionManager.
                if (appMenu.getType() != 14) {
                    SessionManager.openMenu(getActivity(), navigator, appMenu, false);
                } else {
                    ScanLauncher.launch(this);
                }

            } else {

                Resources resources = getContext().getResources();
                Toast.makeText(getActivity(), resources
                        .getString(StringResourceIds.menu_not_available), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void onScanClicked(ARScan scan) {

        // The scan payload is not read; the scanner is simply launched.
        ScanLauncher.launch(this);
    }

    @Override
    public void onVideoClicked(FeedVideoItem videoItem) {

        try {

            final String youtubeUrl = videoItem.getUrl();
            // The video URL is handed to SessionManager.playVideo, and failures are only logged.
            SessionManager.playVideo(getContext(), youtubeUrl);

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onWebLinkClicked(Weblink weblink) {

        try {
            // Passes the link's url, title and target to SessionManager, with false as the fourth
            // argument.
            SessionManager.openWebLink(getContext(), weblink.getUrl(), weblink.getTitle(), false, weblink.getTarget());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onReferralClicked(AppReferral appReferral) {

        ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
        // The referral payload is not read; the referral code screen opens directly.
        navigator.navigate(ReferralCodeFragment.newInstance(), elements);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and request code 10 is excluded.
        if (resultCode == Activity.RESULT_OK && requestCode != 10) {
            if (requestCode == 104) {
                // Request code 104 comes from openAppSettings in showEnableNotificationDialog. The
                // configuration screen opens only if the user actually enabled notifications
                // there.
                if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                    // Enable notifications
                    ArrayList<ElementPair<View, String>> elements = new ArrayList<>();
                    navigator.navigate(NotificationConfigurationFragment.newInstance(false), elements);
                }
            } else if (requestCode == 49374) {

                if (data != null) {
                    String qrCodeResult = data.getStringExtra("qrCodeData");
                    // A missing or empty qrCodeData extra shows the no-data toast.
                    if (TextUtils.isEmpty(qrCodeResult)) {
                        Toast.makeText(getActivity(), getString(StringResourceIds.no_data_found),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(StringResourceIds.no_data_found),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Show the enable notifications dialog
     */
    public final void showEnableNotificationDialog() {
        // Continue opens app settings with request code 104, and only when the host is a
        // BaseActivity. Cancel just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(StringResourceIds.enable_notification);
        dialog.setMessage(getString(StringResourceIds.enable_notification_message));
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(StringResourceIds.str_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof BaseActivity) {

                            openAppSettings(104);
                        }
                        dialog.dismiss();
                    }
                }
        );
        dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(StringResourceIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Deletes one row without confirmation. The row is removed at once, its id is queued, and the
     * row is kept in selectedNotification with its index so observeLoadError can restore it. A
     * position past the end throws in get and is only logged.
     */
    @Override
    public void onSwipe(int position) {

        try {

            if (notifications == null || notifications.isEmpty()) {
                return;
            }

            /*
             * Clear the flag to delete single notification
             */
            deleteAllPending = false;
            // clickedPosition is overwritten on every swipe, so only the latest swiped row can be
            // restored on error.
            clickedPosition = position;
            if (notifications.get(position) != null) {
                selectedNotification = notifications.get(clickedPosition);
                deletedIds.add(selectedNotification.getId());

                if (notifications.size() > clickedPosition) {
                    notifications.remove(clickedPosition);
                    adapter.notifyItemRemoved(clickedPosition);
                }

                sendDeleteRequest();
            }

        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Dispatches a single campaign action by its type string to the matching click handler; an
     * unknown type does nothing.
     */
    public final void handleCampaignActionType(NotificationCampaignAction notificationCampaignAction) throws Exception {

        switch (notificationCampaignAction.getType()) {

            case "app-menu":
                onMenuClicked(notificationCampaignAction.getAppMenu());
                break;

            case "scan":
                onScanClicked(notificationCampaignAction.getArScan());
                break;

            case "video":
                onVideoClicked(notificationCampaignAction.getVideo());
                break;

            case "web-link":
                onWebLinkClicked(notificationCampaignAction.getWeblink());
                break;

            case "app-referral":
                onReferralClicked(notificationCampaignAction.getAppReferral());
                break;
        }
    }

    /**
     * Opens the screen for a single campaign item by type. Content and social items are tagged
     * with the notification source and this item's id before they open. An unknown type does
     * nothing.
     */
    public final void handleCampaignItemType(NotificationCampaignItem item) throws Exception {
        // Shared elements for the fragment transition
        ArrayList<ElementPair<View, String>> elements = new ArrayList<>();

        switch (item.getType()) {

            case "reward":
                // A Tango (claimable) reward that is not yet redeemed opens the claim screen, and a
                // redeemed one shows an error toast. Any other reward opens the claimed-reward
                // detail.
                if (item.getReward().isTango()) {
                    if (!item.getReward().isRedeemed()) {
                        navigator.navigate(TangoRewardFragment
                                        .newClaimInstance(item.getReward().getId(),
                                                item.getReward().getTitle()),
                                elements);
                    } else {
                        Toast.makeText(getContext(), getContext()
                                .getResources()
                                .getString(StringResourceIds.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    navigator.navigate(ClaimedRewardDetailFragment
                                    .newInstance(item.getReward().getId(),
                                            0,
                                            false),
                            elements);
                }
                break;
            case "content":

                // The c-com and c-like action types open reactions, and m-com and m-like open
                // media reactions, with true for the com types and false for the like types. Any
                // other action type opens a detail screen.
                if (!TextUtils.isEmpty(item.getContent().getActionType())) {
                    if (item.getContent().getActionType().equalsIgnoreCase("c-com")) {
                        item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setNotificationId(String.valueOf(item.getId()));
                        ActionHelper.openReactions(getActivity(), true, item.getContent());
                    } else if (item.getContent().getActionType().equalsIgnoreCase("c-like")) {
                        item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setNotificationId(String.valueOf(item.getId()));
                        ActionHelper.openReactions(getActivity(), false, item.getContent());
                    } else if (item.getContent().getActionType().equalsIgnoreCase("m-com")) {
                        item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setNotificationId(String.valueOf(item.getId()));
                        ActionHelper.openMediaReactions(getActivity(), true, item.getContent());
                    } else if (item.getContent().getActionType().equalsIgnoreCase("m-like")) {
                        item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setNotificationId(String.valueOf(item.getId()));
                        ActionHelper.openMediaReactions(getActivity(), false, item.getContent());
                    } else {
                        // Content type 7 opens the recognition detail; every other type opens the
                        // content detail.
                        if (item.getContent().getType() == 7) {
                            item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                            item.getContent().setNotificationId(String.valueOf(item.getId()));
                            navigator.navigate(RecognitionDetailFragment.newInstanceWithContent(item.getContent()), elements);
                        } else {
                            item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                            item.getContent().setNotificationId(String.valueOf(item.getId()));
                            navigator.navigate(ContentDetailFragment.newInstance(item.getContent()), elements);
                        }
                    }
                } else {
                    if (item.getContent().getType() == 7) {

                        item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setNotificationId(String.valueOf(item.getId()));
                        navigator.navigate(RecognitionDetailFragment.newInstanceWithContent(item.getContent()), elements);
                    } else {
                        item.getContent().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setNotificationId(String.valueOf(item.getId()));
                        navigator.navigate(ContentDetailFragment.newInstance(item.getContent()), elements);
                    }
                }
                break;
            case "survey":
                try {
                    // Survey failures are only logged.
                    SessionManager.openSurvey(getActivity(), item.getSurvey());
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;
            case "social":
                if (!TextUtils.isEmpty(item.getSocialFeed().getActionType())) {

                    // Source and notification id are set before the branch, so every social path
                    // carries them.
                    item.getSocialFeed().setSource(AppActivityType.NOTIFICATION.getValue());
                    item.getSocialFeed().setNotificationId(String.valueOf(item.getId()));
                    if (item.getSocialFeed().getActionType().equalsIgnoreCase("c-com")) {
                        item.getSocialFeed().setSource(AppActivityType.NOTIFICATION.getValue());
                        ActionHelper.openReactions(getActivity(),
                                true,
                                item.getSocialFeed());
                    } else if (item.getSocialFeed().getActionType().equalsIgnoreCase("c-like")) {
                        item.getSocialFeed().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getSocialFeed().setNotificationId(String.valueOf(item.getId()));
                        ActionHelper.openReactions(getActivity(),
                                false,
                                item.getSocialFeed());
                    } else {
                        item.getSocialFeed().setSource(AppActivityType.NOTIFICATION.getValue());
                        item.getSocialFeed().setNotificationId(String.valueOf(item.getId()));
                        navigator.navigate(SocialFeedDetailsFragment
                                        .newInstanceWithFeed(item.getSocialFeed().getPostId(),
                                                item.getSocialFeed()),
                                elements);
                    }

                } else {
                    item.getSocialFeed().setSource(AppActivityType.NOTIFICATION.getValue());
                    item.getSocialFeed().setNotificationId(String.valueOf(item.getId()));
                    navigator.navigate(SocialFeedDetailsFragment
                                    .newInstanceWithFeed(item.getSocialFeed().getPostId(),
                                            item.getSocialFeed()),
                            elements);
                }
                break;
            case "social-channel":

                // Opens the channel feed for the item's social channel.
                navigator.navigate(SocialFeedFragment
                                .newInstance(item.getSocialChannel()),
                        elements);
                break;
        }
    }

    /**
     * Sends rows from sublistStart up to position to EventViewModel, each row at most once per
     * cursor run. For sublistStart 0 and position 4, endIndex becomes 5 and rows 0 to 4 are sent,
     * leaving sublistStart at 5. A later call with position 3 gives endIndex 4 and sends nothing.
     */
    public final void loadItemsUpTo(int position) throws Exception {
        endIndex = position + 1;

        // Nothing is sent if the list is shorter than endIndex, and sublistStart is then left
        // unchanged.
        if (notifications.size() >= endIndex && sublistStart < endIndex) {
            // subList returns a view backed by notifications, not a copy.
            List<Notification> items = notifications.subList(sublistStart, endIndex);
            sublistStart = endIndex;
            eventViewModel.loadItems(items);
        }
    }

    public final ItemState buildOverlayConfig() {

        // Returns null once the overlay under this key has been recorded as shown.
        if (!AppPreferences.isOverlayShown(getActivity(), "overlay_notification_config")) {
            ItemState itemState = new ItemState();
            itemState.setTitle(getResources()
                    .getString(StringResourceIds.overlay_notifications_msg));
            itemState.setSubtitle(getResources()
                    .getString(StringResourceIds.overlay_notification_config_msg));
            itemState.setKey("overlay_notification_config");
            itemState.setSelected(AppPreferences.isOverlayShown(getActivity(),
                    "overlay_notification_config"));

            // The overlay points at the settings item's view in the toolbar.
            itemState.setView(toolbar.findViewById(ViewIds.action_settings));
            return itemState;
        }
        return null;
    }

    public final void showTutorialOverlay() {

        ArrayList<ItemState> itemStates = new ArrayList<>();

        itemStates.add(buildOverlayConfig());

        if (!itemStates.isEmpty()) {

            // Shows the tour with the configuration step, using the same key as
            // buildOverlayConfig; nothing happens when it is dismissed.
            TourOverlayHelper.show(getActivity(),
                    itemStates,
                    ViewIds.targetLayout1,
                    ViewIds.btnSkip1,
                    "overlay_notification_config",
                    new TourOverlayHelper.OnTourDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
        }
    }

    @Override
    public void onUnusedRefresh() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }
}
