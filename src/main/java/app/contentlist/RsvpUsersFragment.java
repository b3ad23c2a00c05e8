/*
 * Shows the attendees of one event who have a given RSVP status, as a paged list with
 * pull-to-refresh. newInstance stores the event id and status in the arguments, and onCreate reads
 * them back. setupViews wires the list, starts the page 0 load, then registers observers on the
 * view lifecycle owner. Each delivered batch is appended to the list the adapter was built with. A
 * refresh clears that list and restarts at page 0.
 */
package app.contentlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.content2.AttendeeAdapter;
import app.content3.AttendeeViewModel;
import app.paging.PaginationScrollListener;
import preferences.AppPreferences;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.cybenex.base.BaseFragment2;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;

import java.util.ArrayList;
import java.util.List;

public class RsvpUsersFragment extends BaseFragment2<AttendeeViewModel> implements AttendeeAdapter.AttendeeCallback,
        SwipeRefreshLayout.OnRefreshListener {

    private int eventId;
    private int rsvpStatus;
    private RecyclerView attendeesView;
    private SwipeRefreshLayout refreshLayout;
    private AttendeeAdapter adapter;
    private ArrayList<Attendee> attendees;
    private int page;

    /**
     * Both values go into the arguments bundle, so they are restored with the fragment rather than
     * held in fields alone.
     */
    public static RsvpUsersFragment newInstance(int eventId, int rsvpStatus) {
        RsvpUsersFragment fragment = new RsvpUsersFragment();
        Bundle args = new Bundle();
        args.putInt("extra_id", eventId);
        args.putInt("extra_rsvp_status", rsvpStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragmen_rsvp_users;
    }

    @Override
    public Class<AttendeeViewModel> getViewModelClass() {
        return AttendeeViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean shouldShowToast() {
        try {
            return this.attendees != null && !this.attendees.isEmpty();
        } catch (Exception ex) {
            logError(ex);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu participation is requested before the base onCreate runs.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // Without arguments, eventId and rsvpStatus keep their default of 0.
        if (getArguments() != null) {
            this.eventId = getArguments().getInt("extra_id");
            rsvpStatus = getArguments().getInt("extra_rsvp_status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            ActionHelper.setLocale(this.getContext(), AppPreferences.getLanguage(getContext()));
            setupViews();
        } catch (Exception ex) {
            logError(ex);
        }
        return rootView;
    }

    @Override
    public void onThemeUpdated() {
        //Nothing to do
    }

    @Override
    public void onRefresh() {
        try {
            // The index and list are reset before the request, so the next batch replaces the old
            // rows instead of being appended after them.
            page = 0;
            attendees.clear();
            viewModel.loadAttendees(eventId, rsvpStatus, page);
        } catch (Exception ex) {
            logError(ex);
        }
    }

    @Override
    public void retry() {
        onRefresh();
    }

    @Override
    public void onPermissionDenied(int request_id) {

    }

    private void setupViews() throws Exception {
        refreshLayout = rootView.findViewById(ViewIds.swipeRefreshLayout);
        attendees = new ArrayList<>();
        attendeesView = rootView.findViewById(ViewIds.rvRsvpUsers);
        adapter = new AttendeeAdapter(this, attendees, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        attendeesView.setLayoutManager(layoutManager);
        attendeesView.setAdapter(adapter);
        // Loading starts before the observers are registered; a LiveData observer still receives
        // the latest value once it becomes active.
        viewModel.loadAttendees(eventId, rsvpStatus, page);

        observeAttendees();
        observeState();
        observeError();

        refreshLayout.setOnRefreshListener(this);

        attendeesView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Incremented before the request, so the first scroll-triggered load asks for page
                // 1.
                page++;
                viewModel.loadAttendees(eventId, rsvpStatus, page);
            }

            // Pull-to-refresh is disabled while the list is scrolling. This stops a refresh from
            // clearing the list during an append.
            @Override
            public void onScrolling() {
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onScrollIdle() {
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onScrollUp() {
                //Nothing to do
            }

            @Override
            public boolean hasMorePages() {
                // Paging stops as soon as the view model reports no further pages.
                return viewModel.hasMore();
            }

            @Override
            public void onScrollDown() {
                //Nothing to do
            }
        });

        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getToolbarBgColor());
        }

    }

    private void observeError() throws Exception {
        // Using the view lifecycle owner removes these observers when the view is destroyed, so
        // recreating the view does not stack duplicate observers.
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    private void observeState() throws Exception {
        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingState>() {
            @Override
            public void onChanged(LoadingState loadingState) {
                try {
                    handleState(loadingState);
                } catch (Exception ex) {
                    logError(ex);
                }
            }
        });
    }

    private void observeAttendees() {
        viewModel.getAttendees().observe(getViewLifecycleOwner(), new Observer<List<Attendee>>() {
            @Override
            public void onChanged(List<Attendee> attendees) {
                hideEmptyState();
                refreshLayout.setRefreshing(false);
                // The qualified name is needed because the parameter shadows the field; batches
                // are appended, so onRefresh must clear the list first.
                RsvpUsersFragment.this.attendees.addAll(attendees);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void handleState(LoadingState loadingState) throws Exception {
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
}
