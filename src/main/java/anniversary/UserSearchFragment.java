/*
 * Shows a paged list of users and a separate paged list of search results, and in PICK mode lets
 * the person tick users into a selection that is shown as a grid and handed back through
 * SelectionListener. newInstance packs the arguments, onCreate reads them back, and onCreateView
 * runs initViews, which builds both RecyclerViews, adds the pagination listeners, subscribes to
 * the view model's LiveData and starts the first load. Pages from the view model are appended to
 * users or searchResults, and a page 0 result replaces what was there. Selection is held in three
 * places that have to stay in step: the selected flag on each UserData, selectedUsers and
 * preselectedUsers. List taps, search taps and grid deletions all update them.
 */
package anniversary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dashboard.ActivityViewModel;
import app.dashboard.ViewModelFactory;

import app.content2.RecognizedUserAdapter2;
import errors.ErrorType;
import errors.SearchUserException;
import app.feed.adapters.UserListAdapter;
import app.util.ClickListenerWrapper;
import preferences.AppPreferences;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.paging.PaginationScrollListener;
import app.theme.ThemeHelper;

import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.UserData;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.network.LoadingState;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

public class UserSearchFragment
  extends BaseFragment2<ActivityViewModel>
  implements UserListAdapter.UserClickListener, SwipeRefreshLayout.OnRefreshListener, RecognizedUserAdapter2.OnUserDeleteListener
{
  public RecyclerView userList;
  public RecyclerView searchList;
  public RecognizedUserView recognizedUsers;
  public SwipeRefreshLayout refreshLayout;
  public UserListAdapter userAdapter;
  public UserListAdapter searchAdapter;
  public TextView hintView;
  /**
   * Rows of the main list. The list is created in initViews, filled by observeUserResults and
   * emptied on pull-to-refresh or retry before page 0 is requested again.
   */
  public ArrayList<UserData> users;
  /**
   * Current pick, in tap order. The grid shows it and scrolls to its last entry, and Done sends
   * this same list object to the listener.
   */
  public ArrayList<UserData> selectedUsers;
  /**
   * Users passed in as "extra_user_list". The field is null after onCreate when that argument is
   * absent, and initViews replaces a null or empty value with a new empty list, so later isEmpty
   * and remove calls work on a list.
   */
  public ArrayList<UserData> preselectedUsers;
  public ArrayList<UserData> searchResults;
  public UserListActivity.Mode mode;
  public SelectionListener listener;
  public Button doneButton;
  public View divider;
  /**
   * Cost per picked user. With content type 7 it is multiplied by the pick count as a long and
   * compared with availablePoints.
   */
  public long individualPoints;
  /**
   * Stays at -1 when the argument is missing, and -1 turns the points check off.
   */
  public int availablePoints;
  /**
   * Stays at -1 when missing. Type 7 treats -1 as no cap, and so does the generic branch of
   * onSearchUserClick, because it caps only when the value is above 0. Types 1 and 4 test size <
   * maxUsers directly, so with -1 every pick is refused.
   */
  public int maxUsers;
  public int contentType;
  public ArrayList<Integer> groupIds;
  public String hintText;
  public ProgressBar progressBar;
  /**
   * Set to true when any load error arrives and to false when the search prompt is shown. retry
   * does nothing while it is false.
   */
  public boolean readyToSearch;
  /**
   * Zero-based page indexes. A result that arrives while the index is 0 replaces the list, and any
   * other index appends to it.
   */
  public int userPage = 0;
  public int searchPage = 0;
  /**
   * Last text handed to onSearchTextChanged, kept untrimmed. retry and the scroll-up handler
   * decide from its length whether a search is active.
   */
  public String searchQuery = "";
  
  /**
   * Sets only the mode, so onCreate falls back to -1 for points and max users, 0 for content type,
   * and null for the hint and both lists.
   */
  public static UserSearchFragment newInstance(UserListActivity.Mode paramMode)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("extra_action", paramMode.name());
    UserSearchFragment fragment = new UserSearchFragment();
    fragment.setArguments(localBundle);
    return fragment;
  }
  
  /**
   * Arguments map in order to the preselected users, hint text, points per user, available points,
   * max users, content type and group ids.
   */
  public static UserSearchFragment newInstance(UserListActivity.Mode paramMode, ArrayList<UserData> paramArrayList, String paramString, long paramLong, int paramInt1, int paramInt2, int paramInt3, ArrayList<Integer> paramArrayList1) {
    Bundle localBundle = new Bundle();
    localBundle.putString("extra_action", paramMode.name());
    localBundle.putString("extra_hint_text", paramString);
    localBundle.putInt("CONTENT_TYPE", paramInt3);
    localBundle.putInt("extra_available_points", paramInt1);
    localBundle.putLong("extra_individual_points", paramLong);
    localBundle.putInt("extra_max_users", paramInt2);
    localBundle.putParcelableArrayList("extra_user_list", paramArrayList);
    // When no group ids are given the key is left out, so onCreate reads null and null is passed
    // on to every load and search call.
    if (paramArrayList1 != null) {
      localBundle.putIntegerArrayList("extra_group_ids", paramArrayList1);
    }
    UserSearchFragment fragment = new UserSearchFragment();
    fragment.setArguments(localBundle);
    return fragment;
  }

  @Override
  public Class<ActivityViewModel> getViewModelClass() {
    return ActivityViewModel.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    // Needs the host activity, so it can be used only while the fragment is attached.
    return new ViewModelFactory(getActivity().getApplication(), getActivity());
  }

  // True when the user list or the search results have something to show.
  @Override
  public boolean shouldShowToast() {
    // Worked case: with 10 users loaded and the query "ab", the first test passes because a query
    // is set, so the result depends on searchResults alone and is false if that list is empty.
    if ((users == null) || (users.isEmpty()) || (!TextUtils.isEmpty(searchQuery))) {
      if ((searchResults == null) || (searchResults.isEmpty())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onAttach(Activity paramActivity)
  {
    if ((paramActivity instanceof UserListActivity)) {
      UserListActivity localUserListActivity = (UserListActivity)paramActivity;
    }
    super.onAttach(paramActivity);
  }

  @Override
  public void onAttach(Context paramContext)
  {
    super.onAttach(paramContext);
    // The listener is set only when the host implements SelectionListener. Otherwise Done just
    // logs a message.
    if ((paramContext instanceof SelectionListener)) {
      listener = ((SelectionListener)paramContext);
    }
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Without arguments mode stays null, and the later mode checks then treat it like the list
    // modes, because it is neither SEARCH_ONLY nor PICK.
    if (getArguments() != null)
    {
      String action = getArguments().getString("extra_action");
      preselectedUsers = getArguments().getParcelableArrayList("extra_user_list");
      individualPoints = getArguments().getLong("extra_individual_points", 0L);
      availablePoints = getArguments().getInt("extra_available_points", -1);
      maxUsers = getArguments().getInt("extra_max_users", -1);
      contentType = getArguments().getInt("CONTENT_TYPE", 0);
      groupIds = getArguments().getIntegerArrayList("extra_group_ids");
      hintText = getArguments().getString("extra_hint_text");
      // A missing or empty action name falls back to LIST_AND_SEARCH. valueOf throws for a name
      // that matches no constant.
      if (!TextUtils.isEmpty(action)) {
        mode = UserListActivity.Mode.valueOf(action);
      } else {
        mode = UserListActivity.Mode.LIST_AND_SEARCH;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle)
  {
    super.onCreateView(inflater, group, bundle);
    try {
      // A failure here is only logged, so the view is still set up.
      ActionHelper.applyPreferences(getActivity(), AppPreferences.get(getActivity()));
    } catch (Exception localException) {
      logError(localException);
    }
    try {
      // Search-only and pick screens open on the search prompt, shown through handleError as an
      // error view, before anything is typed.
      if ((mode == UserListActivity.Mode.SEARCH_ONLY) || (mode == UserListActivity.Mode.PICK)) {
        handleError(new SearchUserException(getContext().getResources().getString(StringResourceIds.error_user_search_new), ErrorType.ERROR_VIEW));
      }
      initViews();
      onThemeUpdated();
    } catch (Exception localException) {
      logError(localException);
    }
    return rootView;
  }

  @Override
  public void onRefresh() { try {
      // SEARCH_ONLY has no main list to refresh. Rows are cleared and the adapter notified before
      // page 0 is requested, so old rows do not remain on screen while the reload runs.
      if (mode != UserListActivity.Mode.SEARCH_ONLY) {
        userPage = 0;
        users.clear();
        userAdapter.notifyDataSetChanged();
        ((ActivityViewModel) viewModel).loadUsers(userPage, contentType, groupIds);
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Shows the grid, Done and the divider when there is a pick, and hides the grid and divider
   * otherwise. It never hides Done, which onUserDelete handles.
   */
  public final void refreshSelectedView()
    throws Exception
  {
    if ((selectedUsers != null) && (!selectedUsers.isEmpty()))
    {
      recognizedUsers.setUpGrid(selectedUsers, this);
      recognizedUsers.setVisibility(View.VISIBLE);
      // Scrolls to the newest pick so that it is visible in the grid.
      recognizedUsers.scrollToPosition(selectedUsers.size() - 1);
      doneButton.setVisibility(View.VISIBLE);
      divider.setVisibility(View.VISIBLE);
    }
    else
    {
      recognizedUsers.setVisibility(View.GONE);
      divider.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onUserClick(int paramInt, UserData paramUserData)
  {
    try {
      // Outside PICK, a tap opens the user's profile instead of changing the selection.
      if (mode == UserListActivity.Mode.PICK) {
        // The flag is read and written on the row at paramInt, while list removal goes by
        // paramUserData and its equals, so the position and the item have to refer to the same
        // user.
        if (users.get(paramInt).isSelected()) {
          users.get(paramInt).setSelected(false);
          selectedUsers.remove(paramUserData);
          if ((preselectedUsers != null) && (!preselectedUsers.isEmpty())) {
            preselectedUsers.remove(paramUserData);
          }
          // Content types 21 and 22 report a deselection to the listener at once, while new picks
          // reach it only through Done.
          if ((contentType == 21) || (contentType == 22)) {
            SelectionListener localListener = listener;
            if (localListener != null)
              localListener.onUsersChanged(selectedUsers); }
        } else {
          if (contentType == 7) {
            // Type 7: the cap is checked first, then the user is added, then the points are
            // checked. A pick over budget is rolled back. For example, at 50 points each with 120
            // available, the third pick gives 150 > 120, so a toast is shown and the pick is
            // undone.
            if ((maxUsers != -1) && (selectedUsers.size() >= maxUsers)) {
              Toast.makeText(getActivity(), getString(StringResourceIds.max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
            } else {
              users.get(paramInt).setSelected(true);
              selectedUsers.add(paramUserData);
              if ((availablePoints != -1) && (individualPoints * selectedUsers.size() > availablePoints)) {
                Toast.makeText(getActivity(), getString(StringResourceIds.error_points), Toast.LENGTH_SHORT).show();
                users.get(paramInt).setSelected(false);
                selectedUsers.remove(paramUserData);
              }
            }
          } else if (contentType == 1) {
            // Types 1 and 4 apply the same cap and differ only in the message shown.
            if (selectedUsers.size() < maxUsers) {
              users.get(paramInt).setSelected(true);
              selectedUsers.add(paramUserData);
            } else {
              Toast.makeText(getActivity(), getString(StringResourceIds.max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
            }
            
          }
          else if (contentType == 4) {
            if (selectedUsers.size() < maxUsers) {
              users.get(paramInt).setSelected(true);
              selectedUsers.add(paramUserData);
            } else {
              Toast.makeText(getActivity(), getString(StringResourceIds.alert_max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
            }
            
          }
          else if ((contentType != 21) && (contentType != 22)) {
            users.get(paramInt).setSelected(true);
            selectedUsers.add(paramUserData);
          } else if (selectedUsers.size() < 1) {
            users.get(paramInt).setSelected(true);
            selectedUsers.add(paramUserData);
          } else {
            Toast.makeText(getActivity(), getString(StringResourceIds.max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
          }
        }
        // Only the tapped row is redrawn here. refreshSelectedView then rebuilds the grid from
        // selectedUsers.
        userAdapter.notifyItemChanged(paramInt);
        refreshSelectedView();
      } else {
        ActionHelper.openUserProfile(getActivity(), paramUserData.getUserId(), paramUserData.getDisplayName(), true);
      }
    } catch (Exception localException) {
      logError(localException);
    }
  }
  
  /**
   * Expects rootView, mode and contentType to be set already. The lists and adapters are created
   * before the observers are attached because the observer callbacks use them, and the first load
   * is started after the observers exist.
   */
  public final void initViews()
    throws Exception
  {
    refreshLayout = ((SwipeRefreshLayout)rootView.findViewById(ViewIds.sReFreshLayout));
    hintView = ((TextView)rootView.findViewById(ViewIds.tvHint));
    doneButton = ((Button)rootView.findViewById(ViewIds.btnDone));
    ThemeHelper.setButtonColors(doneButton, ThemeHelper.getPrimaryColor(getContext()), ThemeHelper.getAccentColor(getContext()));
    if (contentType == 1) {
      doneButton.setText(getResources().getString(StringResourceIds.next));
    }
    divider = rootView.findViewById(ViewIds.layout_divider);
    userList = ((RecyclerView)rootView.findViewById(ViewIds.rvUserList));
    recognizedUsers = ((RecognizedUserView)rootView.findViewById(ViewIds.rvRecognizedUserList));
    
    progressBar = ((ProgressBar)rootView.findViewById(ViewIds.progress_bar));
    // The progress bar is optional in the layout, so every use of it is guarded by a null check.
    if (progressBar != null)
    {
      progressBar.setVisibility(View.GONE);
      progressBar.getIndeterminateDrawable().setColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }
    // New lists are made each time the view is created, so picks from an earlier view are dropped
    // and only the preselected users are applied again further down.
    users = new ArrayList<>();
    searchResults = new ArrayList<>();
    selectedUsers = new ArrayList<>();
    userAdapter = new UserListAdapter(this, users, ThemeHelper.getPrimaryColor(getContext()), ThemeHelper.getAccentColor(getContext()), true);
    LinearLayoutManager localLayoutManager = new LinearLayoutManager(getActivity());
    userList.setLayoutManager(localLayoutManager);
    userList.setAdapter(userAdapter);
    searchList = ((RecyclerView)rootView.findViewById(ViewIds.rvUserSearch));
    searchAdapter = new UserListAdapter(this, searchResults, ThemeHelper.getPrimaryColor(getContext()), ThemeHelper.getAccentColor(getContext()), true, true);
    LinearLayoutManager localLinearLayoutManager = new LinearLayoutManager(getActivity());
    searchList.setLayoutManager(localLinearLayoutManager);
    searchList.setAdapter(searchAdapter);
    
    userList.addOnScrollListener(new PaginationScrollListener(localLayoutManager)
    {
      @Override
      public void onLoadMore()
      {
        // The page number is increased before the request, so the request asks for the next
        // zero-based page.
        UserSearchFragment.this.userPage += 1;
        ((ActivityViewModel) viewModel).loadUsers(UserSearchFragment.this.userPage, UserSearchFragment.this.contentType, groupIds);
      }
      
      @Override
      public void onScrollDown()
      {
        // Pull-to-refresh is turned off while the list scrolls down, so the pull gesture does not
        // fire in the middle of the list.
        refreshLayout.setEnabled(false);
      }
      
      @Override
      public void onScrollUp() {
        // Refresh is turned back on only when no search is active (the trimmed query is under 2
        // characters) and the mode has a main list. For example, " a " trims to "a", which is 1
        // character, so refresh is enabled.
        if (((TextUtils.isEmpty(searchQuery.trim())) || (searchQuery.trim().length() < 2)) && (UserSearchFragment.this.mode != UserListActivity.Mode.SEARCH_ONLY))
        {
          refreshLayout.setEnabled(true);
        }
      }
      
      @Override
      public boolean hasMorePages()
      {
        return ((ActivityViewModel) viewModel).isNextPageAvailable();
      }
      
      @Override
      public void onScrolling() {
        try {
          // The keyboard is hidden as soon as a list scrolls, so it does not cover the rows.
          ActionHelper.hideKeyboard(UserSearchFragment.this.getActivity());
        }
        catch (Exception localException)
        {
          UserSearchFragment.this.logError(localException);
        }
      }
      
      @Override
      public void onScrollIdle() {}
    });
    searchList.addOnScrollListener(new PaginationScrollListener(localLinearLayoutManager)
    {
      @Override
      public void onLoadMore() {
        // More pages are loaded with the current searchQuery, so they continue whichever search
        // was run last.
        UserSearchFragment.this.searchPage += 1;
        ((ActivityViewModel) viewModel).searchUsers(searchQuery, searchPage, contentType, groupIds);
      }
      
      @Override
      public boolean hasMorePages()
      {
        return ((ActivityViewModel) viewModel).isSearchNextPageAvailable();
      }
      
      @Override
      public void onScrolling() {
        try {
          ActionHelper.hideKeyboard(UserSearchFragment.this.getActivity());
        }
        catch (Exception localException)
        {
          UserSearchFragment.this.logError(localException);
        }
      }
      
      @Override
      public void onScrollDown() {}
      
      @Override
      public void onScrollUp() {}
      
      @Override
      public void onScrollIdle() {}
    });
    updateHint();
    
    // The observers are tied to the view lifecycle owner, so they stop when this view is
    // destroyed.
    observeUsers();
    observeUserResults();
    observeSearchResults();
    observeSearchErrors();
    observeErrors();
    
    // SEARCH_ONLY never turns refresh on. The other modes start with it off, and
    // observeUserResults turns it on once the first page arrives.
    if (mode == UserListActivity.Mode.SEARCH_ONLY)
    {
      refreshLayout.setEnabled(false);
    }
    else
    {
      // PICK does not load the main list at start; it waits for the person to search.
      if (mode != UserListActivity.Mode.PICK) {
        ((ActivityViewModel) viewModel).loadUsers(userPage, contentType, groupIds);
      }
      
      refreshLayout.setEnabled(false);
      refreshLayout.setOnRefreshListener(this);
    }
    
    if ((preselectedUsers != null) && (!preselectedUsers.isEmpty()))
    {
      // For content type 1, preselected users are not added to the selection. They only get the
      // preselected flag in markPreselectedUsers as rows arrive.
      if (contentType != 1)
      {
        // They are picked already: a Done without a change hands them back as picked.
        for (UserData preselected : preselectedUsers) {
          preselected.setSelected(true);
        }
        selectedUsers.addAll(preselectedUsers);
        recognizedUsers.setUpGrid(selectedUsers, this);
        recognizedUsers.setVisibility(View.VISIBLE);
        
        doneButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
      }
    }
    else {
      // PICK with nothing preselected opens on the search prompt.
      if (mode == UserListActivity.Mode.PICK) {
        handleError(new SearchUserException(getContext().getResources().getString(StringResourceIds.error_user_search_new), ErrorType.ERROR_VIEW));
      }
      preselectedUsers = new ArrayList<>();
    }
    doneButton.setOnClickListener(new ClickListenerWrapper(this));
  }

  @Override
  public void retry() {
    try {
      // retry does nothing until an error has set readyToSearch.
      if (readyToSearch) {
        if ((mode == UserListActivity.Mode.SEARCH_ONLY) || (mode == UserListActivity.Mode.PICK)) {
          // Short queries are tested untrimmed here, unlike in onSearchTextChanged. In search
          // modes, a query under 2 characters means there is nothing to retry.
          if ((TextUtils.isEmpty(searchQuery)) || (searchQuery.length() < 2)) return;
          searchPage = 0;
          ((ActivityViewModel) viewModel).searchUsers(searchQuery, searchPage, contentType, groupIds);
        }
        else if ((TextUtils.isEmpty(searchQuery)) || (searchQuery.length() < 2)) {
          userPage = 0;
          users.clear();
          userAdapter.notifyDataSetChanged();
          ((ActivityViewModel) viewModel).loadUsers(userPage, contentType, groupIds);
        }
        else {
          searchPage = 0;
          ((ActivityViewModel) viewModel).searchUsers(searchQuery, searchPage, contentType, groupIds);
        }
      }
    } catch (Exception localException) { logError(localException);
    }
  }

  public final void observeUsers()
    throws Exception
  {
    ((ActivityViewModel) viewModel).getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
      @Override
      public void onChanged(LoadingState loadingState) {
       try { 
         updateLoadingState(loadingState); 
       } catch (Exception localException) { 
         logError(localException); 
       }
      }
    });
  }

  public final void observeErrors()
    throws Exception
  {
    ((ActivityViewModel) viewModel).getSearchErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
      @Override
      public void onChanged(Throwable throwable) {
        try {
          readyToSearch = true;
          refreshLayout.setRefreshing(false);
          if ((searchPage == 0) && (searchResults != null) && (!searchResults.isEmpty())) {
            searchResults.clear();
            searchAdapter.notifyDataSetChanged();
          }
          handleError(throwable);
          // The footer is hidden only when there are rows left to show it under.
          if ((searchAdapter != null) && (searchResults != null) && (!searchResults.isEmpty())) {
            searchAdapter.hideLoadingFooter();
          }
        } catch (Exception localException) {
          logError(localException);
        }
      }
    });
  }

  public final void observeSearchResults()
    throws Exception
  {
    ((ActivityViewModel) viewModel).getSearchResults().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
      @Override
      public void onChanged(List<UserData> userDataList) {
        try {
          // An empty page is ignored, so the results and footer already on screen stay as they
          // are.
          if (!userDataList.isEmpty()) {
            hideEmptyState();
            searchAdapter.hideLoadingFooter();
            if (searchPage == 0) {
              searchResults.clear();
            }
            // Flags are set before addAll and notify, so the new rows are drawn already marked.
            markPreselectedUsers(userDataList);
            searchResults.addAll(userDataList);
            
            // Debug log of whether another search page exists.
            Utilities.e("ABC", "isSearchNextPageAvailable : " + ((ActivityViewModel) viewModel).isSearchNextPageAvailable());
            searchAdapter.notifyDataSetChanged();
            
            // The footer is added after the notify and only while another page exists. It was
            // hidden at the start of this callback.
            if (((ActivityViewModel) viewModel).isSearchNextPageAvailable()) {
              searchAdapter.showLoadingFooter();
            }
            searchList.setVisibility(View.VISIBLE);
          }
        }
        catch (Exception localException) {
          logError(localException);
        }
      }
    });
  }

  @Override
  public void onThemeUpdated() {
    SwipeRefreshLayout localSwipeRefreshLayout = refreshLayout;
    if (localSwipeRefreshLayout != null)
      localSwipeRefreshLayout.setColorSchemeColors(getPrimaryColor());
  }

  public final void observeUserResults()
    throws Exception
  {
    ((ActivityViewModel) viewModel).getUsers().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
      @Override
      public void onChanged(List<UserData> paramAnonymousList) {
        try {
          hideEmptyState();
          userAdapter.hideLoadingFooter();
          
          // A pull-to-refresh or a page 0 result replaces the rows, and any other page is
          // appended.
          if ((refreshLayout.isRefreshing()) || (userPage == 0)) {
            refreshLayout.setRefreshing(false);
            if (users != null) {
              users.clear();
            }
          }
          
          markPreselectedUsers(paramAnonymousList);
          
          if (mode != UserListActivity.Mode.SEARCH_ONLY)
          {
            // Pull-to-refresh becomes available once data has arrived, except in SEARCH_ONLY.
            refreshLayout.setEnabled(true);
          }
          users.addAll(paramAnonymousList);
          
          if (((ActivityViewModel) viewModel).isNextPageAvailable()) {
            userAdapter.showLoadingFooter();
          }
          
          userAdapter.notifyDataSetChanged();
          userList.setVisibility(View.VISIBLE);
        }
        catch (Exception localException) {
          logError(localException);
        }
      }
    });
  }

  @Override
  public void onUserDelete(int paramInt, UserData paramUserData) {
    try {
      toggleUserSelection(paramUserData);
      toggleSearchSelection(paramUserData);
      preselectedUsers.remove(paramUserData);
      // selectedUsers is not changed here; this method only checks whether it is now empty.
      if (selectedUsers.isEmpty()) {
        doneButton.setVisibility(View.GONE);
        divider.setVisibility(View.INVISIBLE);
        // When the last pick is gone, search modes go back to the prompt and block retry.
        if ((mode == UserListActivity.Mode.SEARCH_ONLY) || (mode == UserListActivity.Mode.PICK)) {
          handleError(new SearchUserException(getContext().getResources().getString(StringResourceIds.error_user_search_new), ErrorType.ERROR_VIEW));
          readyToSearch = false;
        }
      }
      // Types 21 and 22 keep Done visible even with nothing picked, so an empty choice can still
      // be confirmed.
      if ((contentType == 21) || (contentType == 22))
        doneButton.setVisibility(View.VISIBLE);
    } catch (Exception localException) {
      logError(localException);
    }
  }

  public final void observeSearchErrors() throws Exception {
    ((ActivityViewModel) viewModel).getUserErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
      @Override
      public void onChanged(Throwable throwable) {
        try { readyToSearch = true;
          refreshLayout.setRefreshing(false);
          if (!shouldShowToast()) {
            refreshLayout.setEnabled(false);
          }
          handleError(throwable);
          if ((userAdapter != null) && (shouldShowToast())) {
            userAdapter.hideLoadingFooter();
          }
        } catch (Exception localException) {
          logError(localException);
        }
      }
    });
  }

  public void onSearchTextChanged(String paramString) {
    try {
      // Under 2 trimmed characters the search is closed: results are emptied and hidden, and
      // either the main list comes back or, in search modes, the prompt is shown and retry is
      // blocked.
      if ((TextUtils.isEmpty(paramString.trim())) || (paramString.trim().length() < 2)) {
        hideEmptyState();
        searchResults.clear();
        searchList.setVisibility(View.GONE);
        
        if ((mode != UserListActivity.Mode.SEARCH_ONLY) && (mode != UserListActivity.Mode.PICK)) {
          userList.setVisibility(View.VISIBLE);
        }
        else {
          handleError(new SearchUserException(getContext().getResources().getString(StringResourceIds.error_user_search_new), ErrorType.ERROR_VIEW));
          readyToSearch = false;
        }
        searchQuery = paramString;
      } else if (paramString.trim().length() >= 2) {
        // The untrimmed text is stored and sent. For example, "ab " trims to 2 characters, so page
        // 0 is searched with "ab ".
        searchQuery = paramString;
        searchPage = 0;
        ((ActivityViewModel) viewModel).searchUsers(paramString, searchPage, contentType, groupIds);
        searchList.setVisibility(View.VISIBLE);
        userList.setVisibility(View.GONE);
      }
    } catch (Exception localException) { logError(localException);
    }
  }

  public final void updateHint()
  {
    // With no hint text the hint view is hidden entirely.
    if (!TextUtils.isEmpty(hintText)) {
      hintView.setVisibility(View.VISIBLE);
      hintView.setText(hintText);
    } else {
      hintView.setVisibility(View.GONE);
    }
  }

  // Marks incoming users that are already preselected or selected in pick mode.
  public final void markPreselectedUsers(List<UserData> paramList)
    throws Exception
  {
    // The marking runs on the calling thread when subscribed, so the flags are set before the
    // caller's addAll and notify, and rows draw already marked.
    Completable.fromAction(new Action()
    {
      @Override
      public void run()
        throws Exception
      {
        // Only PICK marks rows. Each incoming user is matched by user id against preselected and
        // selected users; for type 1 a preselected match gets the preselected flag, and for other
        // types it gets the selected flag.
        if (mode == UserListActivity.Mode.PICK) {
          for (int i = 0; i < paramList.size(); i++) {
            UserData localUserData = (UserData)paramList.get(i);
            
            if (!preselectedUsers.isEmpty())
            {
              for (int j = 0; j < preselectedUsers.size(); j++) {
                if (localUserData.getUserId().equals(((UserData)preselectedUsers.get(j)).getUserId())) {
                  if (contentType == 1) {
                    localUserData.setPreselected(true);
                  } else {
                    localUserData.setSelected(true);
                  }
                }
              }
            } 
            if (!selectedUsers.isEmpty()) {
              for (int j = 0; j < selectedUsers.size(); j++) {
                if (localUserData.getUserId().equals(((UserData)selectedUsers.get(j)).getUserId()))
                  localUserData.setSelected(true);
              }
            }
          }
        }
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver()
    {
      // Errors raised while marking are only logged, and the rows are still added by the caller.
      @Override
      public void onError(Throwable paramAnonymousThrowable) {
        logError(paramAnonymousThrowable);
      }
      
      @Override
      public void onComplete() {}
      
      @Override
      public void onSubscribe(Disposable paramAnonymousDisposable) {}
    });
  }

  public final void toggleUserSelection(UserData paramUserData)
  {
    // Flips the selected flag of every main-list row whose user id matches, skipping null rows.
    // The redraw in onComplete goes through the main-thread scheduler.
    Completable.fromAction(new Action() {
      @Override
      public void run() throws Exception {
        for (UserData localUserData : users) {
          if ((localUserData != null) && (localUserData.getUserId().equals(paramUserData.getUserId()))) {
            if (localUserData.isSelected()) {
              localUserData.setSelected(false);
            } else {
              localUserData.setSelected(true);
            }
          }
        }
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
      @Override
      public void onComplete() {
        userAdapter.notifyDataSetChanged();
      }
      
      @Override
      public void onError(Throwable paramAnonymousThrowable) {
        logError(paramAnonymousThrowable);
      }
      
      @Override
      public void onSubscribe(Disposable paramAnonymousDisposable) {}
    });
  }

  public final void toggleSearchSelection(UserData paramUserData) {
    // Same flip over searchResults, without the null-row check. Errors here go to Utilities.Log
    // instead of logError.
    Completable.fromAction(new Action() {
      @Override
      public void run() throws Exception {
        for (UserData localUserData : searchResults) {
          if (localUserData.getUserId().equals(paramUserData.getUserId())) {
            if (localUserData.isSelected()) {
              localUserData.setSelected(false);
            } else {
              localUserData.setSelected(true);
            }
          }
        }
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
      @Override
      public void onComplete() {
        searchAdapter.notifyDataSetChanged();
      }
      
      @Override
      public void onError(Throwable paramAnonymousThrowable) {
        Utilities.Log(paramAnonymousThrowable);
      }
      
      @Override
      public void onSubscribe(Disposable paramAnonymousDisposable) {}
    });
  }

  public final void updateLoadingState(LoadingState loadingState)
    throws Exception
  {
    // LOADING shows the full loader when nothing is on screen and the small progress bar when
    // content is shown. In both cases nothing is shown while the pull-to-refresh spinner is
    // active. LOADING_COMPLETED hides both, and other states are ignored.
    switch (loadingState) {
    case LOADING: 
      if (!shouldShowToast()) {
        if ((refreshLayout == null) || (!refreshLayout.isRefreshing())) {
          showLoader();
        }
      }
      else if ((refreshLayout == null) || (!refreshLayout.isRefreshing())) {
        if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }
      }
      break;
    case LOADING_COMPLETED: 
      hideLoader();
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
      break;
    default: 
      break;
    }
  }

  @Override
  public void onClick(View paramView) { super.onClick(paramView);
    if (paramView == doneButton) {
      if (listener != null) {
        // The listener receives the live selectedUsers list itself.
        listener.onUsersChanged(selectedUsers);
      } else {
        BaseFragment2.logMessage(String.format("%1$s is not Implemented!", new Object[] { SelectionListener.class.getName() }));
      }
    }
  }

  @Override
  public void onSearchUserClick(int paramInt, UserData paramUserData) {
    try {
      if (mode == UserListActivity.Mode.PICK) {
        // The state before the tap is captured so that the main list can be updated below only
        // when the tap actually changed something.
        boolean wasSelected = searchResults.get(paramInt).isSelected();
        if (searchResults.get(paramInt).isSelected()) {
          searchResults.get(paramInt).setSelected(false);
          selectedUsers.remove(paramUserData);
          if ((preselectedUsers != null) && (!preselectedUsers.isEmpty())) {
            preselectedUsers.remove(paramUserData);
          }
          if ((contentType == 21) || (contentType == 22)) {
            SelectionListener localListener = listener;
            if (localListener != null)
              localListener.onUsersChanged(selectedUsers); }
        } else {
          if (contentType == 7) {
            if ((maxUsers != -1) && (selectedUsers.size() >= maxUsers)) {
              Toast.makeText(getActivity(), getString(StringResourceIds.max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
            } else {
              searchResults.get(paramInt).setSelected(true);
              selectedUsers.add(paramUserData);
              if ((availablePoints != -1) && (individualPoints * selectedUsers.size() > availablePoints)) {
                Toast.makeText(getActivity(), getString(StringResourceIds.error_points), Toast.LENGTH_SHORT).show();
                searchResults.get(paramInt).setSelected(false);
                selectedUsers.remove(paramUserData);
              }
            }
          } else if (contentType == 1) {
            if (selectedUsers.size() < maxUsers) {
              searchResults.get(paramInt).setSelected(true);
              selectedUsers.add(paramUserData);
            } else {
              Toast.makeText(getActivity(), getString(StringResourceIds.max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
            }
          }
          else if (contentType == 4) {
            if (selectedUsers.size() < maxUsers) {
              searchResults.get(paramInt).setSelected(true);
              selectedUsers.add(paramUserData);
            } else {
              Toast.makeText(getActivity(), getString(StringResourceIds.alert_max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
            }
          }
          else if ((contentType != 21) && (contentType != 22)) {
            // A maxUsers of 0 or -1 means no cap for these types.
            if (maxUsers > 0) {
              if (selectedUsers.size() < maxUsers) {
                searchResults.get(paramInt).setSelected(true);
                selectedUsers.add(paramUserData);
              } else {
                Toast.makeText(getActivity(), getString(StringResourceIds.alert_max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
              }
            } else {
              searchResults.get(paramInt).setSelected(true);
              selectedUsers.add(paramUserData);
            }
          } else if (selectedUsers.size() < 1) {
            searchResults.get(paramInt).setSelected(true);
            selectedUsers.add(paramUserData);
          } else {
            Toast.makeText(getActivity(), getString(StringResourceIds.max_user, new Object[] { Integer.valueOf(maxUsers) }), Toast.LENGTH_SHORT).show();
          }
        }
        searchAdapter.notifyItemChanged(paramInt);
        refreshSelectedView();
        // When the tapped user's state changed, it is flipped in the main list too, so both lists
        // agree. It is flipped again, not set, so the two lists must already be in the same state.
        if (wasSelected != searchResults.get(paramInt).isSelected()) {
          toggleUserSelection(paramUserData);
        }
      } else {
        ActionHelper.openUserProfile(getActivity(), paramUserData.getUserId(), paramUserData.getDisplayName(), true);
      }
    } catch (Exception localException) {
      logError(localException);
    }
  }

  @Override
  public int getLayoutId() { return LayoutIds.fragment_user_search; }

  @Override
  public void onPermissionDenied(int paramInt) {}

  @Override
  public void onSocketConnected() throws Exception {}

  @Override
  public void onSocketDisconnected() throws Exception {}

  /**
   * Implemented by the host to receive selectedUsers when Done is tapped and, for types 21 and 22,
   * on every deselection.
   */
  public static abstract interface SelectionListener
  {
    public abstract void onUsersChanged(ArrayList<UserData> paramArrayList);
  }
}
