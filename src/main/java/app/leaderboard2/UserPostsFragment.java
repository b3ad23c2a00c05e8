/*
 * Shows a paged list of one user's posts under a title taken from the arguments, building its
 * whole view tree in code. A FeedViewModel, created with the fragment's arguments, does the
 * loading. This fragment observes its loading state, feed pages and errors, and keeps the rows in
 * posts and the current page index in page. Scrolling near the end raises page and calls load
 * again; each page delivered to the feed observer is appended to posts, except page 0, which
 * replaces them.
 */
package app.leaderboard2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.network.LoadingState;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import app.leaderboard.FeedViewModel;
import app.leaderboard.FeedViewModelFactory;
import app.recycler.EndlessScrollListener;

/**
 * One user's posts ("X's posts" on a profile): the user's unified feed (GET content/post/user/
 * {userId}), paged, one row per post with its title or text. Opened with the bundle keys
 * "extra_user_id", "extra_user_name" and "extra_label".
 */
public class UserPostsFragment extends Fragment {

    private final ArrayList<UnifiedFeed> posts = new ArrayList<>();
    private FeedViewModel viewModel;
    private PostAdapter adapter;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Zero-based page index sent with each load; it is raised before the request, so the feed
     * observer can tell a first page from a later one.
     */
    private int page;

    public static UserPostsFragment newInstance(Bundle bundle) {
        UserPostsFragment fragment = new UserPostsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // Scoped to this fragment, so the view model survives view recreation; the factory also
        // receives the arguments bundle.
        viewModel = new ViewModelProvider(this, new FeedViewModelFactory(requireActivity().getApplication(),
                requireActivity(), getArguments())).get(FeedViewModel.class);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTextSize(20);
        titleView.setText(getArguments() != null ? getArguments().getString("extra_label") : null);
        content.addView(titleView);

        FrameLayout frame = new FrameLayout(context);
        RecyclerView list = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(layoutManager);
        adapter = new PostAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Checked again here, so a scroll event after the last page does not raise page
                // past the end.
                if (hasMore()) {
                    page++;
                    load();
                }
            }

            @Override
            public boolean hasMore() {
                return viewModel.getHasNextPage();
            }
        });
        frame.addView(list);
        progressBar = new ProgressBar(context);
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setVisibility(View.GONE);
        frame.addView(messageView);
        // Height 0 with weight 1 lets the list frame take all the space left under the title.
        content.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here because the fragment instance, with posts and page, outlives its view; a
        // rebuilt view starts again from the first page.
        page = 0;
        posts.clear();
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), state ->
                progressBar.setVisibility(state == LoadingState.LOADING && posts.isEmpty() ? View.VISIBLE : View.GONE));
        try {
            viewModel.getFeed().observe(getViewLifecycleOwner(), feed -> {
                // Page 0 replaces the rows, so a re-delivered first page does not duplicate them;
                // later pages are appended in arrival order.
                if (page == 0) {
                    posts.clear();
                }
                posts.addAll(feed);
                messageView.setVisibility(View.GONE);
                // A full refresh is used because a first page can both remove and add rows.
                adapter.notifyDataSetChanged();
            });
        } catch (Exception e) {
            Utilities.Log(e);
        }
        viewModel.getBaseErrors().observe(getViewLifecycleOwner(), error -> {
            // Errors are shown only when nothing is listed, so a failed later page leaves the
            // loaded rows untouched; the cause's message is preferred when the error wraps one.
            if (posts.isEmpty()) {
                Throwable shown = error.getCause() != null ? error.getCause() : error;
                messageView.setText(shown.getMessage());
                messageView.setVisibility(View.VISIBLE);
            }
        });
        // Requests page 0 once all observers are attached.
        load();
    }

    /** GET content/post/user/{userId} with the default order at the current page. */
    private void load() {
        viewModel.loadFeed(viewModel.userId, 0, page);
    }

    private static String textOf(UnifiedFeed post) {
        // Takes the first text available: the content title, then the content description when the
        // title is empty, then the interaction title, then the social post text, and an empty
        // string when the post has none of these parts.
        if (post.getContent() != null) {
            return !TextUtils.isEmpty(post.getContent().getTitle()) ? post.getContent().getTitle() : post.getContent().getDescription();
        }
        if (post.getInteraction() != null) {
            return post.getInteraction().getTitle();
        }
        if (post.getSocialFeed() != null) {
            return post.getSocialFeed().getPostText();
        }
        return "";
    }

    private class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostHolder> {

        @NonNull
        @Override
        public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PostHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull PostHolder holder, int position) {
            ((TextView) holder.itemView).setText(textOf(posts.get(position)));
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's posts list directly, so the count changes as soon as the feed
            // observer modifies it.
            return posts.size();
        }

        private class PostHolder extends RecyclerView.ViewHolder {
            PostHolder(TextView row) {
                super(row);
            }
        }
    }
}
