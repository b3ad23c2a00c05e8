/*
 * Shows the signed-in user's chat conversations as a paged list with pull-to-refresh, and opens a
 * chat screen for a user picked from the floating button or the search menu item. Data flows from
 * the ProfileChatViewModel LiveData and Rx streams into ChatUserAdapter, the loader, the error
 * view and the swipe-refresh state. A picker result either loads the room's latest message or asks
 * the view model to create a room, and the rooms observer then opens ChatActivity. listLoaded and
 * selectedUser are written by one callback and read by another. initViews must run inside
 * onCreateView before any observer fires, because the observers touch the views it looks up.
 */
package anniversary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.UserData;
import com.cybenex.chat.activities.ChatActivity;
import com.cybenex.chat.activities.InternalShareActivity;
import com.cybenex.chat.new_models.Message;
import com.cybenex.chat.new_models.Room;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.network.LoadingState;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorType;
import errors.NoContentException;
import app.recycler.ScrollDirectionListener;
import app.recycler.ScrollListener;
import preferences.AppPreferences;
import app.util.ImageLoader;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleObserver;
import app.chat.ChatUserAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import app.util.AppExecutors;
import app.util.ClickListenerWrapper;
import repository.ChatRepository;
import repository.ErrorHandler;
import repository.ChatSyncManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.paging.PagedList;
import android.drawable.ids.DrawableIds;
import app.res.LayoutIds;
import app.res.SessionManager;
import app.res.StringResourceIds;
import app.res.ViewIds;
import chatroom.viewmodel.ProfileChatViewModel;
import app.theme.ThemeHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type argument fixes the view model class that getViewModelClass returns, and every observer
 * casts viewModel to that class.
 */
public class ChatListFragment extends BaseFragment2<ProfileChatViewModel> {
    public RecyclerView chatListView;
    public Toolbar mainToolbar;
    public Toolbar homeToolbar;
    public ImageView appLogoView;
    public ExtendedFloatingActionButton newChatFab;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set true when a chat page arrives or the chat count is nonzero, and false when the count is
     * 0. onScrolledToTop re-enables pull-to-refresh only while this is true.
     */
    public boolean listLoaded;
    public ChatUserAdapter chatAdapter;
    /**
     * Read from the "tab_position" argument. It stays 0 when there are no arguments, and only tab
     * 0 gets applyAppStyle's colors and logo.
     */
    public int tabPosition;
    public TextView connectionText;
    public LinearLayout connectionIndicator;
    public LocalBroadcastManager broadcastManager;
    /**
     * Written in onActivityResult and read later by the rooms observer to fill a one-to-one
     * message, so the pick must come before the room update it leads to.
     */
    public UserData selectedUser;
    /**
     * These two flags make observeRooms and observeChatPermission register at most once per
     * fragment instance, even if onCreateView runs initViews again.
     */
    private boolean roomsObserved;
    private boolean chatPermissionObserved;

    /**
     * No arguments are set, so tabPosition stays 0 and the app style is applied.
     */
    public static ChatListFragment newInstance () {
        ChatListFragment fragment = new ChatListFragment();
        return fragment;
    }


    /**
     * The position is read back in onCreate, and it decides whether applyAppStyle does anything.
     */
    public static ChatListFragment newInstanceForTab (int position) {
        Bundle args = new Bundle();
        args.putInt("tab_position", position);
        ChatListFragment fragment = new ChatListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered in initViews for the "extra_user_edit_action" broadcast. It reads the action
     * extra, which is -1 when absent.
     */
    public final BroadcastReceiver userEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action =
                    intent.getIntExtra("extra_user_edit_action", -1);
        }
    };
    @Override
    public Class<ProfileChatViewModel> getViewModelClass() {
        return ProfileChatViewModel.class;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, so a bundle without "tab_position" acts
            // like tab 0.
            tabPosition=getArguments().getInt("tab_position");
        }
        // Without this flag the host would not call onCreateOptionsMenu, which inflates the chat
        // menu into mainToolbar.
        setHasOptionsMenu(true);
    }

    /**
     * Every view lookup and observer registration happens here. onCreateView catches any
     * exception, so a failure partway leaves the later views null and the later observers
     * unregistered.
     */
    public final void initViews() throws Exception {
        mainToolbar = rootView.findViewById(ViewIds.app_bar);
        newChatFab = rootView.findViewById(ViewIds.extended_fab);
        // The button starts collapsed to its icon. Both scroll directions call shrink again, so it
        // never expands here.
        newChatFab.shrink();
        newChatFab.setVisibility(View.VISIBLE);
        // Request code 203 sends the picked user back to onActivityResult.
        newChatFab.setOnClickListener(new ClickListenerWrapper(view -> InternalShareActivity.startForResult(203, ChatListFragment.this)));
        homeToolbar = rootView.findViewById(ViewIds.toolbarHome);
        appLogoView = homeToolbar.findViewById(ViewIds.ivAppBarAppBarLogo);
        // setupToolbar hides homeToolbar, so it must run after homeToolbar has been looked up.
        setupToolbar();
        // userEditReceiver is registered here and unregistered in onDestroy. The broadcastManager null
        // check there covers the case where initViews never got this far.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(userEditReceiver, new IntentFilter("extra_user_edit_action"));
        try {
            // Invalidating the menu leads to onCreateOptionsMenu, which fills mainToolbar with the
            // items this listener handles.
            getActivity().invalidateOptionsMenu();
            mainToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    // These are the same two ids handleMenuItem handles. This listener runs them
                    // directly on the toolbar click.
                    if (id == ViewIds.action_create_group) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_label", getString(StringResourceIds.pick_user));
                        bundle.putString("extra_action", UserListActivity.Mode.PICK.name());
                        // The picker opens in PICK mode with a cap of 300 users, content type 1,
                        // and this class's simple name as the source.
                        bundle.putInt("extra_max_users", 300);
                        bundle.putInt("CONTENT_TYPE", 1);
                        bundle.putString("extra_from", ChatListFragment.class.getSimpleName());
                        UserListActivity.start(getActivity(), bundle);
                    }
                    else if (id == ViewIds.action_search) InternalShareActivity.startForResult(203
                            , ChatListFragment.this);
                    // Returning true consumes every item click, including ids that match neither
                    // branch.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeRefresh = rootView.findViewById(ViewIds.mSwipeRefreshLayout);
        // The swipe layout is optional. Each later use, in the scroll callbacks, observers and
        // theme update, checks the field for null.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getToolbarBgColor());
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    try {
                        if (getActivity() != null && getActivity().getApplication() != null) {
                            // The refresh spinner is not stopped here. It is cleared when the next
                            // chat page reaches observeChats.
                            ChatSyncManager.getInstance().sync(getActivity().getApplication(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        connectionText = rootView.findViewById(ViewIds.mTxtConnectionText);
        connectionIndicator = rootView.findViewById(ViewIds.llConnectionIndicator);
        chatListView = rootView.findViewById(ViewIds.rvChatList);
        // The adapter is attached before observeChats runs, because the first page is submitted
        // straight into it.
        chatAdapter = new ChatUserAdapter();
        chatListView.setAdapter(chatAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        chatListView.setLayoutManager(layoutManager);
        ScrollListener scrollListener = createScrollListener(layoutManager);
        scrollListener.setScrollDirectionListener(new ScrollDirectionListener() {

            @Override
            public void onScrollUp() {
                if (newChatFab != null) {
                    newChatFab.shrink();
                }
            }

            @Override
            public void onScrollDown() {
                if (newChatFab != null) {
                    newChatFab.shrink();
                }
            }
        });
        chatListView.addOnScrollListener(scrollListener);
        // The same three theme colors are set again in onThemeUpdated, so a theme change restyles
        // the button.
        newChatFab.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getButtonBackgroundColor(newChatFab.getContext())));
        newChatFab.setIconTint(ColorStateList.valueOf(ThemeHelper.getButtonForegroundColor(newChatFab.getContext())));
        newChatFab.setTextColor(ThemeHelper.getButtonForegroundColor(newChatFab.getContext()));
        // Each observer uses the fragment as its lifecycle owner, so callbacks arrive only while
        // the fragment is at least started.
        observeChats();
        observeLoading();
        observeErrors();
        observeRooms();
        observeChatPermission();
        subscribeConnectionState();
    }

    public final ScrollListener createScrollListener (LinearLayoutManager layoutManager) {
        return new ScrollListener(layoutManager) {

            // Swipe refresh is disabled as soon as the list leaves the top. It is only disabled
            // when isRefreshing() is false.
            @Override
            public void onScrolledFromTop() {
                // Pull-to-refresh only works while the list is at the top
                if (swipeRefresh != null) {
                    if (!swipeRefresh.isRefreshing()) {
                        // Both enabled and refreshing are turned off, so a pull gesture cannot
                        // begin while the list is scrolled down.
                        swipeRefresh.setEnabled(false);
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setActivated(false);
                    }
                }
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScrolledToTop() {
                if (swipeRefresh != null) {
                    // Returning to the top re-enables pull-to-refresh only after data has arrived.
                    // For example, a chat count of 0 sets listLoaded false and keeps it off.
                    if (listLoaded) {
                        swipeRefresh.setEnabled(true);
                        swipeRefresh.setActivated(true);
                    }
                }
            }

            @Override
            public boolean isLoading() {
                // Always false, and onLoadMore does nothing. Loading further pages is left to the
                // submitted PagedList.
                return false;
            }

            @Override
            public void onScrollStarted() {
            }

            @Override
            public void onScrollStopped() {
            }
        };
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads rootView, which is available after this call.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            ActionHelper.applyLanguage(getActivity(), AppPreferences.getLanguage(getActivity()));
            // socketStatusReceiver is registered on every view creation. onDetach unregisters it, so
            // those two calls must stay paired.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    socketStatusReceiver, new IntentFilter("action_status_socket_connection")
            );
            initViews();
            applyAppStyle();
        } catch (Exception e) {
            // An exception from initViews or applyAppStyle is only logged. rootView is still
            // returned, possibly with some views not wired.
            logError(e);
        }
        return rootView;
    }

    public final void applyAppStyle () {
        // Any other tab keeps the default toolbar look.
        if (tabPosition == 0) {
            try {
                AppStyle style = SessionManager.getAppStyle(getActivity());
                if (style != null) {
                    if (mainToolbar != null && !TextUtils.isEmpty(style.getToolbarColor())) {
                        if (mainToolbar != null) {
                            // Color.parseColor throws IllegalArgumentException on an unrecognised
                            // string. The outer catch logs it and skips the rest of the styling.
                            mainToolbar.setBackgroundColor(Color.parseColor(style.getToolbarColor()));
                        }
                    }
                    if (homeToolbar != null && !TextUtils.isEmpty(style.getToolbarColor())) {
                        homeToolbar.setBackgroundColor(Color.parseColor(style.getToolbarColor()));
                    }
                    if (homeToolbar != null) {
                        ImageView userIcon = homeToolbar.findViewById(ViewIds.ivToolbarUser);
                        // An explicit icon color wins. Otherwise the icon uses the foreground
                        // color, unless the toolbar color equals the foreground color, in which
                        // case it uses the background color. For example, if both the toolbar
                        // color and the foreground are white, the icon gets the toolbar background
                        // color.
                        if (!TextUtils.isEmpty(style.getToolbarIconColor())) {
                            userIcon.setColorFilter(Color.parseColor(style.getToolbarIconColor()));
                        }
                        else {
                            if (Color.parseColor(style.getToolbarColor()) == getToolbarFgColor()) {
                                userIcon.setColorFilter(getToolbarBgColor());
                            }
                            else userIcon.setColorFilter(getToolbarFgColor());
                        }
                        if (userIcon != null) {
                            // The user icon shows only when the preference flag is on and a
                            // profile is loaded. Tapping it calls navigateBack.
                            if (AppPreferences.showUserIcon && AppPreferences.userProfile != null) {
                                userIcon.setVisibility(View.VISIBLE);
                                userIcon.setOnClickListener(new ClickListenerWrapper(view -> navigateBack(getActivity())));
                            }
                            else userIcon.setVisibility(View.GONE);
                        }
                    }
                    if (style.getLogo() != null) {
                        if (style.getLogo() != null && !TextUtils.isEmpty(style.getLogo().getUrl())) {
                            // The logo URL is loaded into appLogoView, which sits inside
                            // homeToolbar.
                            ImageLoader.getInstance().loadImage(getActivity(), style.getLogo().getUrl(), appLogoView);
                        }
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    public final void setupToolbar () {
        // homeToolbar is hidden on every call, including from onThemeUpdated. ThemeHelper sets up
        // mainToolbar with the messages title for this tab.
        homeToolbar.setVisibility(View.GONE);
        ThemeHelper.setupInteractionToolbar(ChatListFragment.this, mainToolbar, getString(StringResourceIds.messages), tabPosition);
    }

    public final void observeChats () {
        ((ProfileChatViewModel) viewModel).getChats().observe(this, new Observer<PagedList<Message>>() {
            @Override
            public void onChanged (PagedList<Message> messages) {
                // A null page is ignored, so the adapter keeps whatever it showed before.
                if (messages == null) return;
                // Marking the list loaded here lets onScrolledToTop turn pull-to-refresh back on.
                listLoaded = true;
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                chatAdapter.submitList(messages);
                // The 50 ms delay gives the adapter time to apply the new list before jumping to
                // the first item. Handler() binds to the main looper because LiveData delivers
                // onChanged on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatListView.scrollToPosition(0);
                    }
                }, 50);
                // An empty page hides the list and shows the no-content error view with the
                // search-people hint. A non-empty page restores the list and removes the empty
                // state.
                if (messages.isEmpty()) {
                    chatListView.setVisibility(View.GONE);
                    showErrorView(new NoContentException(getString(StringResourceIds.search_people_for_conversation), ErrorType.ERROR_VIEW));
                }
                else {
                    chatListView.setVisibility(View.VISIBLE);
                    hideEmptyState();
                }
                ((ProfileChatViewModel) viewModel).getLoadingState().postValue(LoadingState.LOADING_COMPLETED);
            }
        });
    }

    /**
     * Despite the method name, this observes the chat count stream. The count decides whether
     * pull-to-refresh is available.
     */
    public final void subscribeConnectionState () {
        ((ProfileChatViewModel) viewModel).getChatCount().onErrorReturnItem(0).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new io.reactivex.Observer<Integer>() {

            @Override
            public void onError (Throwable e) {
                logError(e);
            }

            @Override
            public void onComplete () {
            }

            @Override
            public void onSubscribe (Disposable d) {
            }

            @Override
            public void onNext (Integer state) {
                try {
                    // A count of 0 disables refresh and clears listLoaded. Any other count enables
                    // both, so a count of 3 turns refresh on.
                    if (state.intValue() == 0) {
                        listLoaded = false;
                        if (swipeRefresh != null) swipeRefresh.setEnabled(false);
                    }
                    else {
                        listLoaded = true;
                        if (swipeRefresh != null) swipeRefresh.setEnabled(true);
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeRooms () {
        if (roomsObserved) return;
        roomsObserved = true;
        ((ProfileChatViewModel) viewModel).getChatRooms().observe(this, new Observer<ArrayList<Room>>() {
            @Override
            public void onChanged (ArrayList<Room> rooms) {
                try {
                    Message message = new Message();
                    // Only the first room is used. An empty list makes get(0) throw, and the catch
                    // logs it.
                    message.setRoomId(rooms.get(0).getRoomId());
                    // A group (picked in the create-group entry's UserListActivity) is opened
                    // under the server's name for it; any other room is one-to-one with the
                    // user picked here.
                    if ("group".equalsIgnoreCase(rooms.get(0).getRoomType())) {
                        message.setRoomType("group");
                        message.setGroupName(rooms.get(0).getRoomName());
                        ChatActivity.startChatActivity(getActivity(), message, null);
                        return;
                    }
                    message.setRoomType("individual");
                    // The other user's fields come from selectedUser, as set by the last picker
                    // result.
                    message.setUserId(selectedUser.getUserId());
                    message.setFirstName(selectedUser.getFirstName());
                    message.setLastName(selectedUser.getLastName());
                    message.setProfileImage(selectedUser.getProfileImage());
                    // The display name is built from the first and last names through
                    // Utilities.getUserName.
                    message.setUserName(
                            Utilities.getUserName(selectedUser.getFirstName(), selectedUser.getLastName())
                    );
                    ChatActivity.startChatActivity(getActivity(), message, null);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeChatPermission () {
        if (chatPermissionObserved) return;
        chatPermissionObserved = true;
        ((ProfileChatViewModel) viewModel).getChatPermissionError().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged (Boolean aBoolean) {
                try {
                    // Every emitted value, true or false, shows the same permission alert, because
                    // the Boolean is never read.
                    ActionHelper.showAlert(getActivity(), getResources().getString(StringResourceIds.error),
                            getResources().getString(StringResourceIds.error_chat_permission));
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeErrors () {
        // The error stream comes from the ErrorHandler singleton rather than this view model, so
        // errors raised by other users of that handler also reach this screen.
        ErrorHandler.getInstance().getErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged (Throwable throwable) {
                ((ProfileChatViewModel) viewModel).getLoadingState().postValue(LoadingState.LOADING_COMPLETED);
                showErrorView(throwable);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        try {
            if (mainToolbar != null) {
                // Clearing before inflating keeps repeated calls, from invalidation or
                // onHiddenChanged, from stacking duplicate items. The menu and inflater parameters
                // are not used, and the toolbar's own menu is filled instead.
                if (mainToolbar.getMenu() != null)
                    mainToolbar.getMenu().clear();
                mainToolbar.inflateMenu(DrawableIds.menu_chat_list);
                if (mainToolbar.getMenu() != null)
                    styleMenu(mainToolbar.getMenu());
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void observeLoading () {
        ((ProfileChatViewModel) viewModel).getLoadingState().observe(this, loadingState -> onLoadingStateChanged(loadingState));
    }

    private void onLoadingStateChanged (LoadingState loadingState) {
        try {
            applyLoadingState(loadingState);
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void applyLoadingState (LoadingState loadingState) throws Exception {
        // A null state makes this switch throw, and the caller logs it. States other than these
        // two leave the loader as it is.
        switch (loadingState) {
            case LOADING:
                // The loader is only shown while there is nothing on screen yet
                if (chatAdapter.getCurrentList() == null || chatAdapter.getCurrentList().isEmpty()) {
                    showLoader();
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
        }
    }
    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
    }

    @Override
    public void onDetach () {
        super.onDetach();
        // This pairs with the registration in onCreateView. getActivity() here still returns the
        // host, because super.onDetach does not clear it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(socketStatusReceiver);
    }

    @Override
    public void onDestroy () {
        try {
            // The receiver was registered through this same manager in initViews. The null check
            // covers an initViews that stopped earlier.
            if (broadcastManager != null) broadcastManager.unregisterReceiver(userEditReceiver);
        } catch (Exception e) {
            logError(e);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId () {
        return LayoutIds.fragment_chatlist;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory () {
        return null;
    }

    @Override
    public void retry () {
    }

    @Override
    public boolean shouldShowToast () {
        return false;
    }

    @Override
    public void onPermissionDenied (int requestCode) {
    }

    public BroadcastReceiver socketStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    // getInt returns 0 when the extra is absent, so the intent is ignored. Status
                    // 1 hides the connection bar, 2 shows the reconnecting text, and any other
                    // value changes nothing.
                    int status = intent.getExtras().getInt("extra_socket_type");
                    switch (status) {
                        case 1:
                            hideConnectionIndicator();
                            break;
                        case 2:
                            showReconnecting();
                            break;
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    };

    public void hideConnectionIndicator () {
        connectionIndicator.setVisibility(View.GONE);
    }
    public void showReconnecting () {
        Utilities.e("ChatFragment", "socketReconnecting");
        // setText receives a string resource id, which TextView resolves to the localized text.
        connectionText.setText(StringResourceIds.reconnecting);
        connectionIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 203 is handled. Both the floating button and the
        // search menu item start the picker with 203, so both paths end here.
        if ((resultCode == Activity.RESULT_OK) && requestCode == 203 && data != null) {
            try {
                // The picked user is kept in the field, because observeRooms reads it after
                // createRoom later produces a room.
                selectedUser = data.getParcelableExtra("extra_user");
                if (selectedUser != null) {
                    // A user with a room id already has a conversation, so its latest message is
                    // fetched off the main thread and used to open the chat.
                    if (!TextUtils.isEmpty(selectedUser.getRoomId())) {
                        ChatRepository.getInstance().getRoomMessage(getActivity(), selectedUser.getRoomId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Message>() {
                            @Override
                            public void onSuccess (Message message) {
                                ChatActivity.startChatActivity(getActivity(), message, null);
                            }

                            @Override
                            public void onError (Throwable e) {
                                // Without an existing conversation a new room is requested
                                try {
                                    ((ProfileChatViewModel) viewModel)
                                            .createRoom(buildUserIdPayload(selectedUser));
                                } catch (Exception ex) {
                                    logError(e);
                                }
                            }

                            @Override
                            public void onSubscribe (Disposable d) {
                            }
                        });
                    }
                    else {
                        // A user without a room id skips the lookup. The new room arrives through
                        // getChatRooms, and observeRooms opens it.
                        viewModel.createRoom(buildUserIdPayload(selectedUser));
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Builds the createRoom payload. The array always holds exactly one id, because only one user
     * is picked here.
     */
    public final JSONObject buildUserIdPayload (UserData user) throws Exception {
        JSONObject user_id = new JSONObject();
        JSONArray idArray = new JSONArray();
        idArray.put(user.getUserId());
        user_id.put("userId", idArray);
        return user_id;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // handleMenuItem is queued on AppExecutors, and the super result is returned without
        // waiting for it.
        AppExecutors.getInstance().execute(() -> handleMenuItem(item));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged (boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again and the toolbar menu has no visible items, the menu is
        // rebuilt.
        if (!hidden) {
            try {
                if (getActivity() != null && mainToolbar != null) {
                    if (mainToolbar.getMenu() == null ||
                            (mainToolbar.getMenu() != null && !mainToolbar.getMenu().hasVisibleItems())) {
                        try {
                            getActivity().invalidateOptionsMenu();
                            // Calling onCreateOptionsMenu directly inflates the chat menu into
                            // mainToolbar, because that method ignores the arguments passed in.
                            onCreateOptionsMenu(mainToolbar.getMenu(), getActivity().getMenuInflater());
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onThemeUpdated () {
        try {
            // The button colors, the app style, the toolbar and the refresh colors are all
            // recomputed, so they follow the updated theme.
            newChatFab.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.getButtonBackgroundColor(newChatFab.getContext())));
            newChatFab.setIconTint(ColorStateList.valueOf(ThemeHelper.getButtonForegroundColor(newChatFab.getContext())));
            newChatFab.setTextColor(ThemeHelper.getButtonForegroundColor(newChatFab.getContext()));
            applyAppStyle();
            setupToolbar();
            if (swipeRefresh != null) swipeRefresh.setColorSchemeColors(getToolbarBgColor());
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Handles the same ids as the toolbar listener in initViews, but for items delivered through
     * onOptionsItemSelected, and it runs on the AppExecutors thread.
     */
    private void handleMenuItem (MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.action_create_group) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_label", getString(StringResourceIds.pick_user));
            bundle.putString("extra_action", UserListActivity.Mode.PICK.name());
            bundle.putInt("extra_max_users", 300);
            bundle.putInt("CONTENT_TYPE", 1);
            bundle.putString("extra_from", ChatListFragment.class.getSimpleName());
            UserListActivity.start(getActivity(), bundle);
        }
        else if (id == ViewIds.action_search) InternalShareActivity.startForResult(203
                , ChatListFragment.this);
    }
}
