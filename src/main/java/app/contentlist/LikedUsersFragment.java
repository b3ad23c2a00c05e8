/*
 * Shows the users who reacted to one content item or milestone as a paged list, with a reaction
 * count and a button for the current user's own reaction. onCreate reads the arguments that choose
 * the content id, the type that picks icons and empty-state messages, and whether the reaction
 * button may appear. setupViews wires the list to the adapter, registers LiveData observers and
 * requests page 0. Liker pages arrive through observeUsers and are appended. Content or social
 * feed updates set the liked state and count, then either reload from page 0 or show an empty
 * state, and rebroadcast the updated object locally.
 */
package app.contentlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.content3.BundleViewModelFactory;
import app.content3.ContentLikesViewModel;
import errors.ErrorType;
import errors.MilestoneError;
import errors.PostLikesError;
import errors.RecognitionError;
import app.likes.LikedUsersAdapter;
import app.util.ClickListenerWrapper;
import app.paging.PaginationScrollListener;
import preferences.AppPreferences;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LikedUsersFragment extends BaseFragment2<ContentLikesViewModel> implements LikedUsersAdapter.UserClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private TextView likeCountView;
    private TextView actionView;
    private ImageView likeIcon;
    private ImageView actionIconView;
    private RecyclerView likedUsersView;
    private LikedUsersAdapter adapter;
    /**
     * Zero-based page index; onRefresh sets it back to 0 and each onLoadMore call increments it
     * before requesting that page.
     */
    private int page = 0;
    /**
     * Created in setupViews and passed to the adapter; the observers add to or clear this same
     * instance and then call notifyDataSetChanged.
     */
    private List<UserData> users;
    private int contentId;
    /**
     * Read once from the arguments; when false, refreshLikeButtons hides the reaction button
     * whatever the type.
     */
    private boolean canLike;
    /**
     * Starts from the arguments and is overwritten by every content or social feed update.
     */
    private boolean isLiked;
    private LocalBroadcastManager broadcastManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * -1 means the argument was absent. A milestone type other than -1 takes precedence over
     * contentType for the adapter, icons, button and empty-state message.
     */
    private int contentType = -1;
    private int milestoneType = -1;

    public static LikedUsersFragment newInstance(Bundle bundle) throws Exception {
        LikedUsersFragment likedUsersFragment = new LikedUsersFragment();
        likedUsersFragment.setArguments(bundle);
        return likedUsersFragment;
    }

    @Override
    public Class<ContentLikesViewModel> getViewModelClass() {
        return ContentLikesViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the fragment arguments, so the view model is built from the same
        // bundle onCreate reads.
        return new BundleViewModelFactory(getActivity().getApplication(), getArguments());
    }

    @Override
    public boolean shouldShowToast() {
        try {
            // A toast is wanted only once at least one user is already listed; before setupViews
            // the list is null, which gives false.
            return users != null && !users.isEmpty();
        } catch (Exception ex) {
            logError(ex);
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No default is given, so a missing "argument_id" yields 0.
        this.contentId = getArguments().getInt("argument_id");
        this.contentType = getArguments().getInt("CONTENT_TYPE", -1);
        this.milestoneType = getArguments().getInt("extra_milestone_type", -1);
        this.canLike = getArguments().getBoolean("extra_can_like", false);
        this.isLiked = getArguments().getBoolean("extra_is_liked", false);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_like;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Failures in locale setup or view wiring are logged, and the root view is still returned
        // even if it is only partly wired.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            ActionHelper.setLocale(this.getContext(), AppPreferences.getLanguage(getContext()));
            setupViews();
        } catch (Exception e) {
            logError(e);
        }
        return rootView;
    }

    @Override
    public void onSocketConnected() throws Exception {
        //Nothing to do
    }

    @Override
    public void onSocketDisconnected() throws Exception {
        //Nothing to do
    }

    @Override
    public void onThemeUpdated() {

    }

    @Override
    public void onRefresh() {
        try {
            // The page index and list are reset before the request, so the next delivered page
            // replaces the old rows instead of being appended after them.
            page = 0;
            users.clear();
            viewModel.loadLikers(contentId, page);
        } catch (Exception ex) {
            logError(ex);
        }
    }


    @Override
    public void onPermissionDenied(int request_id) {
        //No need to implement this method

    }


    // region initialization methods
    private void setupViews() throws Exception {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        swipeRefreshLayout = rootView.findViewById(ViewIds.swipLayout);
        likeCountView = rootView.findViewById(ViewIds.tvLikeCount);
        actionView = rootView.findViewById(ViewIds.tvAction);
        likeIcon = rootView.findViewById(ViewIds.ivLike);
        actionIconView = rootView.findViewById(ViewIds.ivIcon);
        users = new ArrayList<>();
        likedUsersView = rootView.findViewById(ViewIds.rvLikedUser);

        // set data and list adapter
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        likedUsersView.setLayoutManager(linearLayoutManager);

        // The milestone type wins when both are set, e.g. milestoneType 2 with contentType 7
        // builds the adapter with 2.
        if (milestoneType != -1) {
            adapter = new LikedUsersAdapter(milestoneType, this, users);
        } else {
            adapter = new LikedUsersAdapter(contentType, this, users);
        }
        likedUsersView.setAdapter(adapter);
        actionIconView.setOnClickListener(new ClickListenerWrapper(this));
        actionView.setOnClickListener(new ClickListenerWrapper(this));
        likedUsersView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore() {
                // The index is incremented before the request, so the first scroll-triggered load
                // asks for page 1.
                page++;
                viewModel.loadLikers(contentId, page);
            }

            @Override
            public boolean hasMorePages() {
                // Paging continues only while getLiked() is true; observeUsers uses the same flag
                // to decide whether to show the loading footer.
                return viewModel.getLiked();
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onScrollUp() {
                //Nothing to do
            }

            @Override
            public void onScrollDown() {
            }
        });

        // milestone types 1 (birthday) and 2 (anniversary) use the celebrate icon, content type 7 the applause icon
        if (milestoneType == 1 || milestoneType == 2) {
            // Milestone types are checked first, so milestoneType 1 with contentType 7 still shows
            // the celebrate icon.
            likeIcon.setImageResource(DrawableRes.ic_celebrat_count);
        } else if (contentType == 7) {
            likeIcon.setImageResource(DrawableRes.ic_applause_count);
        } else {
            likeIcon.setImageResource(DrawableRes.ic_all_likes);
        }

        // These observers use the fragment itself as lifecycle owner, not the view lifecycle
        // owner.
        observeLikeCount();
        observeUsers();
        observeLoadState();
        observeError();

        observeContent();
        observeSocialFeed();

        swipeRefreshLayout.setOnRefreshListener(this);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getToolbarBgColor());
        }
        // First request is for page 0; later pages come from the scroll listener.
        viewModel.loadLikers(contentId, page);
    }


    /**
     * For milestone types 1 and 2 this ignores canLike: it is true only when the target user is
     * known and is not the signed-in user. For all other types it returns canLike.
     */
    public boolean canShowCelebrate() {

        if (milestoneType == 1 || milestoneType == 2) {
            if (viewModel.getTargetUser() == null || viewModel.getTargetUser().getUserId() == AppPreferences.getUserId()) {
                return false;
            } else {
                return true;
            }
        } else {
            return canLike;
        }

    }

    private void observeContent() {

        // A content update stops the spinner, stores the liked state, sets it as the initial liked
        // state, and redraws the button. A count of 0 clears the list and shows an empty state. A
        // count above 0 reloads the likers from page 0. Then the count is posted and the item is
        // broadcast.
        viewModel.getLikedContent().observe(this, new Observer<Content>() {
            @Override
            public void onChanged(Content item) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    isLiked = item.isLiked();
                    viewModel.setInitiallyLiked(isLiked);
                    refreshLikeButtons();
                    if (item.getLikeCount() == 0) {
                        users.clear();
                        if (milestoneType == 1 || milestoneType == 2) {
                            // Stays empty when the target user is unknown; otherwise the message
                            // combines the user's name with the lowercased "birthday" (type 1) or
                            // "anniversary" (type 2) string.
                            String msg = "";
                            if (viewModel.getTargetUser() != null) {
                                msg = getResources().getString(StringResourceIds.be_first_celebrate, Utilities.getUserName(viewModel.getTargetUser().getName(), ""), milestoneType == 1 ? getResources().getString(StringResourceIds.birthday).toLowerCase() : getResources().getString(StringResourceIds.anniversary).toLowerCase());
                            }
                            handleError(new MilestoneError(true, msg, ErrorType.ERROR_VIEW));
                        } else if (contentType == 7) {
                            String msg = getResources().getString(StringResourceIds.be_first_applaud);
                            handleError(new RecognitionError(true, msg, ErrorType.ERROR_VIEW));
                        } else {
                            String msg = getResources().getString(StringResourceIds.be_first_like);
                            handleError(new PostLikesError(true, msg, ErrorType.ERROR_VIEW));
                        }
                    } else {
                        hideEmptyState();
                        // Any positive count triggers a full reload, so the list is rebuilt from
                        // page 0 after each content update.
                        onRefresh();
                    }
                    // postValue delivers on the main thread later, so the count text is updated by
                    // observeLikeCount rather than here.
                    viewModel.getLikeCount().postValue(item.getLikeCount());

                    // Update adapter
                    adapter.notifyDataSetChanged();

                    broadcastContent(item, 9);

                } catch (Exception e) {
                    logError(e);
                }
            }
        });

    }

    private void observeLikeCount() {
        viewModel.getLikeCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // The button is redrawn on each count change because isLiked may have changed
                // together with the count.
                likeCountView.setText(String.valueOf(count));
                refreshLikeButtons();
            }
        });
    }

    private void observeUsers() {
        viewModel.getLikers().observe(this, new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> users) {
                try {
                    hideEmptyState();
                    swipeRefreshLayout.setRefreshing(false);
                    // The footer is removed before new rows are appended, so it never ends up
                    // mid-list; it is added back below only if more pages remain.
                    adapter.removeLoadingFooter();

                    // The qualified name is needed because the parameter shadows the field; the
                    // delivered page is appended to the field list.
                    LikedUsersFragment.this.users.addAll(users);

                    if (viewModel.getLiked()) {
                        adapter.addLoadingFooter();
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    logError(ex);
                }
            }
        });
    }

    private void observeError() {
        viewModel.getErrorEvents().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {
                // Errors stop the pull-to-refresh spinner before the base class handles them.
                swipeRefreshLayout.setRefreshing(false);
                handleError(error);
            }
        });
    }

    @Override
    public void retry() {
        // Retrying is a full refresh from page 0.
        onRefresh();
    }

    private void observeLoadState() {
        // Observe for load state
        viewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleLoadState(loadingState);
                } catch (Exception ex) {
                    logError(ex);
                }

            }
        });
    }

    private void observeSocialFeed() {

        // Same flow as observeContent, but for social feed items, and broadcast under its own
        // action with action code 1.
        viewModel.getSocialFeedDetails().observe(this, new Observer<SocialFeedDataModel>() {
            @Override
            public void onChanged(SocialFeedDataModel item) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    isLiked = item.isLiked();
                    viewModel.setInitiallyLiked(isLiked);
                    refreshLikeButtons();
                    if (item.getLikeCount() == 0) {
                        users.clear();
                        if (milestoneType == 1 || milestoneType == 2) {
                            String msg = "";
                            if (viewModel.getTargetUser() != null) {
                                msg = getResources().getString(StringResourceIds.be_first_celebrate, Utilities.getUserName(viewModel.getTargetUser().getName(), ""), milestoneType == 1 ? getResources().getString(StringResourceIds.birthday).toLowerCase() : getResources().getString(StringResourceIds.anniversary).toLowerCase());
                            }
                            handleError(new MilestoneError(true, msg, ErrorType.ERROR_VIEW));
                        } else if (contentType == 7) {
                            String msg = getResources().getString(StringResourceIds.be_first_applaud);
                            handleError(new RecognitionError(true, msg, ErrorType.ERROR_VIEW));
                        } else {
                            String msg = getResources().getString(StringResourceIds.be_first_like);
                            handleError(new PostLikesError(true, msg, ErrorType.ERROR_VIEW));
                        }
                    } else {
                        hideEmptyState();
                        onRefresh();
                    }
                    viewModel.getLikeCount().postValue(item.getLikeCount());

                    // Update adapter
                    adapter.notifyDataSetChanged();

                    broadcastSocialFeed(item, 1);

                } catch (Exception e) {
                    logError(e);
                }
            }
        });

    }

    public void performLikeAction() {
        // Social module content toggles applause; every other module toggles like. onClick makes
        // the same choice.
        if (viewModel.getContentType() == DeepLinkHelper.ModuleType.SOCIAL.getValue()) {
            viewModel.toggleApplause();
        } else {
            viewModel.toggleLike();
        }
    }


    private void broadcastContent(Content item, int actionType) {
        try {
            // LocalBroadcastManager delivers only to receivers registered in this app process.
            Intent intent = new Intent("content_object_update_action");
            intent.putExtra("extra_content_item", item);
            intent.putExtra("extra_content_action", actionType);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    private void broadcastSocialFeed(SocialFeedDataModel item, int actionType) {
        try {
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", item);
            // The id is sent as its own extra next to the full model.
            intent.putExtra("extra_social_feed_id", item.getId());
            intent.putExtra("extra_social_feed_action", actionType);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception ex) {
            logError(ex);
        }
    }


    /**
     * Decision order: canLike false hides both views. For milestone types, both are hidden when
     * the target user is unknown or is the signed-in user; otherwise a celebrate icon is shown,
     * filled when liked. Content type 7 gets applaud icons and every other type gets like icons.
     * E.g. canLike true, milestoneType 1, target id equal to own id → both GONE.
     */
    private void refreshLikeButtons() {

        if (canLike) {
            if (milestoneType == 1 || milestoneType == 2) {
                if (viewModel.getTargetUser() == null || viewModel.getTargetUser().getUserId() == AppPreferences.getUserId()) {
                    actionIconView.setVisibility(View.GONE);
                    actionView.setVisibility(View.GONE);
                } else {
                    if (isLiked) {
                        actionIconView.setImageResource(DrawableRes.ic_celebrate_fill);
                    } else {
                        actionIconView.setImageResource(DrawableRes.ic_celebrate);
                    }

                    actionView.setText(getResources().getString(StringResourceIds.celebrate));
                    actionIconView.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.VISIBLE);
                }
            } else {
                if (contentType == 7) {
                    if (isLiked) {
                        actionIconView.setImageResource(DrawableRes.ic_applaud_fill);
                    } else {
                        actionIconView.setImageResource(DrawableRes.ic_applaud_icon);
                    }

                    actionView.setText(getResources().getString(StringResourceIds.applaud));
                    actionIconView.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.VISIBLE);
                } else {
                    if (isLiked) {
                        actionIconView.setImageResource(DrawableRes.ic_liked);
                    } else {
                        actionIconView.setImageResource(DrawableRes.ic_like);
                    }

                    actionView.setText(getResources().getString(StringResourceIds.like));
                    actionIconView.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            actionIconView.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
        }

    }


    // endregion

    // region helper methods

    private void handleLoadState(LoadingState loadingState) throws Exception {
        // States other than these two leave the loader unchanged.
        switch (loadingState) {
            case LOADING:
                showLoader();
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
        }
    }
    // endregion

    // region user click handlers

    @Override
    public void onUserClick(UserData user) {
        // Opens the profile of the tapped user by id.
        ActionHelper.openUserProfile(getActivity(), user.getUserId(), false);
    }


    @Override
    public void onClick(View view) {

        // The icon and the label both trigger the toggle; each was registered through
        // ClickListenerWrapper in setupViews.
        if (view == actionIconView || view == actionView) {
            if (viewModel.getContentType() == DeepLinkHelper.ModuleType.SOCIAL.getValue()) {
                viewModel.toggleApplause();
            } else {
                viewModel.toggleLike();
            }
        }
    }

    // endregion
}
