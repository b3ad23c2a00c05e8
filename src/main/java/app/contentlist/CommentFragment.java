/*
 * Shows the comments of one content item in a paged list, lets the user post, delete and flag
 * comments, and suggests users to mention while typing. setUpViews binds the views, registers
 * LiveData observers on the view model and starts the first page load; the observers then update
 * the shared comments list, which the adapter also reads. Delete and flag results are applied to
 * the row stored in selectedPosition, so that field must still point at the long-clicked row when
 * those results arrive. After each post or delete, the count, the list and the content id go out
 * as a local broadcast.
 */
package app.contentlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.content2.CommentAdapter;
import app.content3.CommentViewModel;
import app.dialogs.FlagDialog;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;

import com.cybenex.base.BaseFragment2;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorCommentView;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.util.ActionHelper;

import report.ReportTarget;
import errors.ErrorType;
import errors.NoContentException;
import com.cybenex.socialfeed.mentions.DefaultSuggestionsListBuilder;
import preferences.AppPreferences;
import com.cybenex.socialfeed.mentions.SuggestionsResult;
import com.cybenex.socialfeed.mentions.SuggestionsResultListener;
import app.util.ClickListenerWrapper;
import listeners.CommentActionListener;
import com.cybenex.socialfeed.tokenization.QueryTokenReceiver;
import app.paging.PaginationScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentFragment extends BaseFragment2<CommentViewModel> implements CommentActionListener, QueryTokenReceiver, SwipeRefreshLayout.OnRefreshListener, FlagDialog.FlagListener {

    /**
     * Delay before a mention query is sent to the view model, passed to Handler.postDelayed in
     * onQueryReceived.
     */
    private static final long MENTION_DETECTION_DELAY_TIME_MS = 2;
    private static final String EXTRA_CAN_COMMENT = "extra_can_comment";
    private static final String ACTION_COMMENT_UPDATE = "action_comment_update";
    private static final String EXTRA_COMMENT_COUNT = "extra_comment_count";
    private static final String ARGUMENT_ID = "argument_id";
    private static final String EXTRA_USER = "extra_user";
    private static final String EXTRA_FROM = "extra_from";
    private static final String DEFAULT_MENTION_DATABASE = "people-database";
    private static final String EXTRA_CAN_VIEW_COMMENT = "extra_can_view_comment";
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_COMMENT_LIST = "extra_comment_list";
    public boolean canComment;
    public boolean canViewComments;
    /**
     * Page index for user suggestions. onQueryReceived resets it to 0 and the suggestions-list
     * scroll listener increments it.
     */
    public int userPage = 0;
    public UserData user;
    public int fromSource;
    /**
     * Comment page index. It starts at 0, is reset to 0 by onRefresh and is incremented by
     * onLoadMore. observeComments reads it to decide whether to scroll after a load.
     */
    public int page = 0;
    /**
     * Row chosen by the last long click. onPositiveClick, onFlagSubmitted and the delete and flag
     * observers all index comments with it.
     */
    public int selectedPosition;
    public int contentId;
    public RecyclerView commentsRecyclerView;
    /**
     * Shared with the adapter as its backing list. It is only mutated in place and then notified,
     * so it is not replaced after setUpViews.
     */
    public ArrayList<Comment> comments;
    public RichEditorCommentView commentEditor;
    public ImageView sendButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;
    public RelativeLayout commentCountLayout;
    public TextView commentCountText;
    public CommentAdapter commentsAdapter;
    public ListView suggestionsList;
    public List<Person> people;
    /**
     * Last built suggestions result. It is kept in a field so setUpViews can hand it back to a
     * freshly inflated editor.
     */
    public SuggestionsResult mentionDatabase;
    public RichEditText commentInput;
    public SuggestionsResultListener mentionPopup;
    public QueryToken currentQuery;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Set only by a touch scroll of the suggestions list and cleared after one extra user page is
     * requested, so each drag to the end asks for at most one more page.
     */
    public boolean loadingMore;

    /**
     * Packs the arguments into the fragment's Bundle, which Android restores when it recreates the
     * fragment. onCreate reads the same keys back.
     */
    public static CommentFragment newInstance(int contentId, boolean canComment, boolean canViewComments, UserData user, int from) {

        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ID, contentId);
        args.putBoolean(EXTRA_CAN_COMMENT, canComment);
        args.putBoolean(EXTRA_CAN_VIEW_COMMENT, canViewComments);
        args.putParcelable(EXTRA_USER, user);
        args.putInt(EXTRA_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFlagSubmitted(String message) throws Exception {
        try {
            // Uses the row stored by onCommentLongClick. The observer in observeFlagged later
            // updates that same row.
            viewModel.flagComment(comments.get(selectedPosition).getId(), message, 2);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public Class<CommentViewModel> getViewModelClass() {
        return CommentViewModel.class;
    }

    /**
     * Pairs each constant with an int exposed through getValue: Recognition is 1 and MILESTONE is
     * 2.
     */
    public enum CommentType {

        Recognition(1), MILESTONE(2);
        public int value;

        CommentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_comment;
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        contentId = getArguments().getInt(ARGUMENT_ID);
        // Both permission flags default to true when the key is missing, while contentId and
        // fromSource default to 0.
        canComment = getArguments().getBoolean(EXTRA_CAN_COMMENT, true);
        canViewComments = getArguments().getBoolean(EXTRA_CAN_VIEW_COMMENT, true);
        user = getArguments().getParcelable(EXTRA_USER);
        fromSource = getArguments().getInt(EXTRA_FROM);
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onCommentClick(int position) {
        ActionHelper.openUserProfile(getActivity(), comments.get(position).getCommentedBy().getUserId(), false);
    }

    @Override
    public void onCommentLongClick(int position) {

        // selectedPosition is stored before any dialog opens, because the dialog callbacks only
        // receive the choice and not the row.
        int authorId = comments.get(position).getCommentedBy().getUserId();
        selectedPosition = position;

        // Comments written by the signed-in user get a delete confirmation whose positive button
        // calls onPositiveClick. Other people's comments get the flag dialog unless the row is
        // already flagged.
        if (authorId == AppPreferences.getUserId()) {
            ActionHelper.showConfirmationDialog(getActivity(), this,
                    getString(StringResourceIds.delete),
                    getString(StringResourceIds.want_to_delete_comment),
                    getString(StringResourceIds.yes),
                    getString(StringResourceIds.no));

        } else {
            if (comments.get(position).isFlagged()) {
                Toast.makeText(getActivity(), getString(StringResourceIds.comment_already_flagged), Toast.LENGTH_SHORT).show();
            } else {
                FlagDialog dialog = FlagDialog.newInstance(ReportTarget.COMMENT);
                dialog.setListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), FlagDialog.class.getName());
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onPositiveClick() {
        // Only sends the request. The row is removed in observeDeletedComment once the view model
        // reports the deletion.
        viewModel.deleteComment(comments.get(selectedPosition).getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            ActionHelper.setLocale(getContext(), AppPreferences.getLanguage(getContext()));
            setUpViews();
        } catch (Exception e) {
            logError(e);
        }
        // rootView is returned even when setUpViews throws partway, in which case the error is
        // only logged.
        return super.rootView;
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onRefresh() {
        // The page is reset even when comments can't be viewed. The list is cleared and notified
        // before the request, so observeComments appends page 0 to an empty list.
        page = 0;
        if (canViewComments) {
            comments.clear();
            commentsAdapter.notifyDataSetChanged();
            viewModel.loadComments(contentId, page);
        }
    }

    @Override
    public void retry() {
        onRefresh();
    }

    @Override
    public void onThemeUpdated() {

    }

    @Override
    public boolean hasData() {

        // Used by handleLoadingState to decide whether a full loader is needed. A null or empty
        // list both count as having no data.
        boolean hasComments = false;
        try {
            if (comments != null && !comments.isEmpty()) {
                hasComments = true;
            }
        } catch (Exception e) {
            logError(e);
        }
        return hasComments;
    }

    /**
     * Driven by the view model's getLoadingState stream through observeLoadState. The full-screen
     * loader is handled separately by handleLoadingState.
     */
    public final void handleCommentsLoading(LoadingState state) throws Exception {

        switch (state) {
            case LOADING:
                // The send button is hidden while a request runs and shown again when loading
                // completes.
                sendButton.setVisibility(View.GONE);
                showProgress();
                break;
            case LOADING_COMPLETED:
                sendButton.setVisibility(View.VISIBLE);
                hideProgress();
                break;
        }
    }

    public final void showCommentCount(Integer commentCount) throws Exception {
        // At a count of 0 the layout is hidden but the text is still set to "0", because
        // sendCommentUpdateBroadcast parses this text.
        if (commentCount == 0) {
            commentCountLayout.setVisibility(View.GONE);
        } else {
            commentCountLayout.setVisibility(View.VISIBLE);
        }
        commentCountText.setText(String.valueOf(commentCount));
    }

    public final void hideProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void setUpViews() throws Exception {

        // The view model is initialised before any observer is attached or any load is started.
        viewModel.init(fromSource, canComment, canViewComments, user);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        commentCountLayout = rootView.findViewById(ViewIds.rlCommentCount);
        swipeRefreshLayout = rootView.findViewById(ViewIds.swipLayout);
        commentCountText = rootView.findViewById(ViewIds.tvCommentCount);
        sendButton = rootView.findViewById(ViewIds.ivSend);

        commentEditor = rootView.findViewById(ViewIds.editor);
        // The suggestions list lives inside the editor view, so it is looked up from the editor
        // rather than from rootView.
        suggestionsList = commentEditor.findViewById(ViewIds.suggestions_list);
        progressBar = rootView.findViewById(ViewIds.commentPb);

        commentEditor.setQueryTokenReceiver(this);
        commentEditor.setSuggestionsListBuilder(new DefaultSuggestionsListBuilder());
        // The editor itself receives the suggestion results that observeUsers builds.
        mentionPopup = commentEditor;

        if (canComment) {
            commentEditor.setVisibility(View.VISIBLE);
        } else {
            commentEditor.setVisibility(View.GONE);
        }
        commentInput = rootView.findViewById(ViewIds.etComment);

        people = new ArrayList<>();
        // When the view is recreated while this instance survives, the suggestions from the last
        // query are given back to the new editor.
        if (mentionDatabase != null) {
            commentEditor.onSuggestionsResult(mentionDatabase, DEFAULT_MENTION_DATABASE);
        }

        commentsRecyclerView = rootView.findViewById(ViewIds.rvComments);

        comments = new ArrayList<>();
        commentsAdapter = new CommentAdapter(getActivity(), comments, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With reverse layout and stacking from the end, item 0 is drawn at the bottom, next to
        // the editor. Index 0 therefore holds the newest comment and later pages appear above it.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        commentsRecyclerView.setLayoutManager(layoutManager);
        commentsRecyclerView.setAdapter(commentsAdapter);
        setHint();

        commentsRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onLoadMore() {
                // Each scroll-triggered load moves to the next page. observeComments appends its
                // result after the rows already shown.
                if (canViewComments) {
                    page++;
                    viewModel.loadComments(contentId, page);
                }
            }

            @Override
            public boolean hasMorePages() {
                // This result and the trailing loading row added in observeComments both come from
                // viewModel.hasMoreComments.
                return viewModel.hasMoreComments();
            }

            @Override
            public void onScrolling() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollIdle() {

            }
        });

        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger drag arms paging. Programmatic or fling-only scrolls leave
                // loadingMore false.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    loadingMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int scrollIndex, int visibleItemCount, int totalItemCount) {
                if (loadingMore) {
                    // Fires when the last visible row is the last item. For example, scrollIndex
                    // 10 with 5 visible rows and 15 items gives 10 + 5 = 15.
                    if (viewModel.hasMoreUsers() && (scrollIndex + visibleItemCount) == totalItemCount) {
                        userPage++;
                        // substring(1) drops the leading mention character, so the token string
                        // must hold at least one character. userPage is only reset by
                        // onQueryReceived, so it counts pages for the current query only.
                        viewModel.loadUsers(currentQuery.getTokenString().substring(1, currentQuery.getTokenString().length()), userPage);
                        loadingMore = false;
                    }
                }
            }
        });

        // All observers are registered here, after every view they touch has been bound, and
        // before the first load below is started.
        observeLoadingState();
        observeErrors();
        observeComments();
        observeNewComment();
        observeDeletedComment();
        observeCommentCount();
        observeUsers();
        observeFlagged();

        if (canViewComments) {
            viewModel.loadComments(contentId, page);
        } else {
            // Without view permission no request is sent, and the error view is shown from the
            // start.
            handleError(new NoContentException(ErrorType.ERROR_VIEW));
        }

        sendButton.setOnClickListener(new ClickListenerWrapper(this));
        swipeRefreshLayout.setOnRefreshListener(this);

        if (swipeRefreshLayout != null) {

            // The pull-to-refresh spinner takes the toolbar background color from the base class.
            swipeRefreshLayout.setColorSchemeColors(getToolbarBgColor());
        }
    }

    public final void observeNewComment() {

        // The loading stream that toggles the send button and progress bar is registered here,
        // next to the new-comment observer.
        observeLoadState();
        viewModel.getAddedComment().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {
                try {

                    // The input and its mention list are cleared even without view permission, so
                    // the next post starts empty.
                    ActionHelper.hideKeyboard(getActivity());
                    commentInput.setText("");
                    commentInput.getMentionedUsers().clear();

                    if (canViewComments) {
                        hideEmptyState();
                        // The new comment goes to index 0, which is the bottom row in the reversed
                        // layout. Scrolling to 0 shows it above the editor.
                        comments.add(0, comment);
                        commentsAdapter.notifyItemInserted(0);
                        commentsRecyclerView.scrollToPosition(0);
                        // The broadcast reads the count text, which the count observer may not
                        // have updated yet when this runs.
                        sendCommentUpdateBroadcast();
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeCommentCount() {

        viewModel.getCommentCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer commentCount) {
                try {

                    showCommentCount(commentCount);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeComments() {
        viewModel.getCommentsLiveData().observe(getViewLifecycleOwner(), new Observer<List<Comment>>() {
            @Override
            public void onChanged(List<Comment> commentList) {
                try {

                    // Handle successful states
                    hideEmptyState();

                    swipeRefreshLayout.setRefreshing(false);

                    // The loading row is removed before appending and re-added afterwards only if
                    // more pages exist, so it stays after the last real comment.
                    commentsAdapter.removeLoadingItem();
                    comments.addAll(commentList);
                    commentsAdapter.notifyDataSetChanged();

                    // After the first page the list scrolls to position 0 with a 300 ms delay. In
                    // the reversed layout that position sits at the bottom edge.
                    if (page == 0) {
                        commentsRecyclerView.postDelayed(this::scrollToTop, 300L);
                    }

                    if (viewModel.hasMoreComments()) {
                        commentsAdapter.addLoadingItem();
                    }
                } catch (Exception e) {
                    logError(e);
                }
            }

            private void scrollToTop() {
                commentsRecyclerView.scrollToPosition(0);
            }
        });
    }

    public final void observeLoadState() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleCommentsLoading(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeErrors() {
        viewModel.getErrors().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable error) {

                // Handle errors
                swipeRefreshLayout.setRefreshing(false);
                commentInput.setText("");
                commentInput.getMentionedUsers().clear();
                handleError(error);
            }
        });
    }

    public final void observeDeletedComment() {
        viewModel.getDeletedCommentLiveData().observe(getViewLifecycleOwner(), new Observer<DeletedComment>() {
            @Override
            public void onChanged(DeletedComment deletedComment) {
                try {

                    // Handle comment deletion
                    comments.remove(selectedPosition);
                    commentsAdapter.notifyDataSetChanged();

                    // When the last comment is deleted, the empty message built by the view model
                    // is shown through the error path.
                    if (comments.isEmpty()) {
                        handleError(new NoContentException(viewModel.buildEmptyMessage(), ErrorType.ERROR_VIEW));
                    }
                    sendCommentUpdateBroadcast();
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    @Override
    public List<String> onQueryReceived(final QueryToken queryToken) {

        // The returned list names the bucket that results will be delivered under. The same name
        // is passed later to onSuggestionsResult.
        List<String> list = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        list.add(DEFAULT_MENTION_DATABASE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // currentQuery and userPage are set inside the delayed task, so paging and
                // observeUsers refer to the most recently run query.
                currentQuery = queryToken;
                userPage = 0;

                // Load users, leaving out the leading mention character of the query
                viewModel.loadUsers(currentQuery.getTokenString().substring(1, currentQuery.getTokenString().length()), userPage);
            }
        }, MENTION_DETECTION_DELAY_TIME_MS);

        return list;
    }

    public final void observeFlagged() {
        viewModel.getUpdatedCommentLiveData().observe(getViewLifecycleOwner(), new Observer<Comment>() {
            @Override
            public void onChanged(Comment comment) {

                // Handle success flag comment
                Toast.makeText(getActivity(), getContext().getResources().getString(StringResourceIds.success_flag_comment), Toast.LENGTH_SHORT).show();
                // Only the model flag is updated and the adapter isn't notified. The next long
                // click on this row then shows the already-flagged toast.
                comments.get(selectedPosition).setFlagged(comment.isFlagged());
            }
        });
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {

            if (v == sendButton) {

                // The trimmed visible text must be 1 to 1000 characters. For example, "  hi  "
                // counts as 2, while whitespace alone counts as 0 and is rejected.
                if (commentInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), getString(StringResourceIds.enter_comment), Toast.LENGTH_SHORT).show();
                } else if (commentInput.getText().toString().trim().length() > 1000) {
                    String errorMessage = getString(StringResourceIds.error_length, getString(StringResourceIds.comment), 1000);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    CommentRequest request = new CommentRequest();
                    request.setEdited(false);
                    // The request sends the raw text, which can differ from the visible text
                    // measured above.
                    request.setText(commentInput.getRawText().trim());

                    if (commentInput.getMentionedUsers() != null && !commentInput.getMentionedUsers().isEmpty()) {
                        // The map is keyed by user id, so a user mentioned twice is sent once, and
                        // the last entry put wins. Each start index is set to 0 before sending.
                        HashMap<Integer, MentionedUser> mentionedUserHashMap = new HashMap<>();
                        for (MentionedUser user : commentInput.getMentionedUsers()) {
                            user.setStartIndex(0);
                            mentionedUserHashMap.put(user.getUserId(), user);
                        }
                        request.setMentionedUsers(new ArrayList<>(mentionedUserHashMap.values()));
                    }

                    // Send comment request to backend
                    viewModel.addComment(contentId, request);

                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void observeLoadingState() {
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    // This stream drives the full loader through handleLoadingState. The other
                    // loading stream only drives the send button and the small progress bar.
                    handleLoadingState(loadingState);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void observeUsers() {
        // Observe users loaded
        viewModel.getUsersLiveData().observe(getViewLifecycleOwner(), new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userDataList) {
                try {

                    // Page 0 replaces the suggestions and later pages append to them. For example,
                    // 10 users on page 0 plus 5 on page 1 gives 15 people.
                    if (userPage == 0) {
                        people.clear();
                    }

                    for (UserData user : userDataList) {
                        Person person = new Person(user.getName(), user.getImageUrl(), user.getUserId(), user.getDesignation());
                        people.add(person);
                    }
                    // A new result is built from the accumulated people and currentQuery on each
                    // delivery, and the shared list is not copied.
                    mentionDatabase = new SuggestionsResult(currentQuery, people);
                    mentionPopup.onSuggestionsResult(mentionDatabase, DEFAULT_MENTION_DATABASE);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    public final void sendCommentUpdateBroadcast() throws Exception {

        Intent updateComments = new Intent(ACTION_COMMENT_UPDATE);
        // Integer.valueOf throws NumberFormatException on non-numeric text. The callers' catch
        // blocks log that exception.
        updateComments.putExtra(EXTRA_COMMENT_COUNT, Integer.valueOf(commentCountText.getText().toString()));
        // The shared list is attached as it stands, so any loading row the adapter has added to it
        // travels along.
        updateComments.putParcelableArrayListExtra(EXTRA_COMMENT_LIST, comments);
        updateComments.putExtra(EXTRA_CONTENT_ID, contentId);
        // A LocalBroadcastManager broadcast reaches only receivers registered for this action in
        // the same process.
        localBroadcastManager.sendBroadcast(updateComments);
    }

    public final void showProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    public final void handleLoadingState(LoadingState loadingState) throws Exception {
        switch (loadingState) {

            case LOADING:

                // When data is already shown and the pull-to-refresh spinner is running, the full
                // loader is skipped so only one indicator appears. Without data it is always
                // shown.
                if (hasData()) {
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                        showLoader();
                    }
                } else {
                    showLoader();
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
        }
    }

    public final void setHint() {
        // The hint names the other user. Nothing is set when there is no user or when the user is
        // the signed-in one, so the layout's own hint remains.
        if (user != null && user.getUserId() != AppPreferences.getUserId()) {
            String hint = getContext().getResources().getString(StringResourceIds.wish);
            hint = hint + " " + ActionHelper.getFirstName(user.getName());
            commentInput.setHint(hint);
        }
    }

}
