/*
 * Lists the signed-in user's reportees page by page and hands the chosen one to the survey welcome
 * screen. onCreate reads the survey from the launching intent, builds a search box, spinner and
 * RecyclerView in code, and loads page 0. Three fields carry the paging state between calls: query
 * is the current search text, offset the last page loaded, and hasMore whether the server reported
 * more. Editing the search resets to page 0, scrolling near the end asks for offset + 1, and each
 * load cancels the previous one. Picking a row sets the user on the survey and replaces this
 * screen with the welcome screen.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import api.ApiClient;

import app.recycler.EndlessScrollListener;
import app.res.StringResourceIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import preferences.AppPreferences;

/**
 * For surveys a manager answers about a reportee: lists the signed-in user's reportees
 * (GET user/{id}/reportees, searchable, paged) and opens the survey's welcome screen for the one
 * picked, with that user set as the survey's subject. Takes the same extras as the welcome screen
 * ("SELECTED_INTERACTION_ID", "LABEL", "SURVEY_DATA_RESULT").
 */
public class SurveyPickReporteesActivity extends AppCompatActivity {

    /**
     * Shared by load, which fills it, and by ReporteeAdapter, which reads rows from it by
     * position.
     */
    private final ArrayList<UserData> reportees = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Only one request is live at a time: a new search or page load disposes this one first.
     */
    private Disposable pending;
    /**
     * The survey passed in. If it is null, a pick still opens the welcome screen, but no user is
     * set on it.
     */
    private InteractionDetailsModel interaction;
    private ReporteeAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Kept between loads so that later pages use the same search text as page 0.
     */
    private String query = "";
    /**
     * The page of the last successful load. Failed or cancelled loads leave it unchanged, so a
     * failure never skips a page number.
     */
    private int offset;
    /**
     * False until a response says more pages exist. Errors and unsuccessful responses set it back
     * to false, which stops further page loads until the next search.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interaction = getIntent().getParcelableExtra("SURVEY_DATA_RESULT");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("LABEL"));
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText searchView = new EditText(this);
        searchView.setHint(StringResourceIds.search);
        searchView.setSingleLine(true);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is stored before loading so this load and any later page loads use it.
                query = s.toString().trim();
                // Page 0 replaces the list, so results for the old text are dropped when the new
                // response arrives, not before.
                load(0);
            }
        });
        content.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);
        RecyclerView list = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new ReporteeAdapter();
        list.setAdapter(adapter);
        // The listener calls onLoadMore as the user scrolls. hasMore is checked again here so
        // nothing is requested once the server has reported the last page.
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Example: after pages 0 and 1 have loaded, offset is 1, so this asks for page
                    // 2 and, on success, appends it.
                    load(offset + 1);
                }
            }

            @Override
            public boolean hasMore() {
                return hasMore;
            }
        });
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        // Initial load with the empty query.
        load(0);
    }

    /** Loads one page of reportees; page 0 replaces the list, later pages are appended. */
    private void load(final int page) {
        if (pending != null) {
            pending.dispose();
        }
        // Shown for every load and hidden by both the success and the error callbacks.
        progressBar.setVisibility(View.VISIBLE);
        // getUserList takes the signed-in user's id from preferences, the current query and the
        // page number.
        pending = ApiClient.getInstance().getUserList(AppPreferences.getUserId(this), query, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    progressBar.setVisibility(View.GONE);
                    // Set only here, inside the success callback, so a cancelled or failed load
                    // never advances the page.
                    offset = page;
                    // Clearing at response time keeps the old rows visible while a new search
                    // runs.
                    if (page == 0) {
                        reportees.clear();
                    }
                    if (response != null && response.isSuccess() && response.getData() != null) {
                        reportees.addAll(response.getData());
                        // A successful response without pagination data counts as the last page.
                        hasMore = response.getPagination() != null && response.getPagination().hasMore();
                    } else {
                        // An unsuccessful response on page 0 leaves the list empty, because it was
                        // just cleared.
                        hasMore = false;
                    }
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    progressBar.setVisibility(View.GONE);
                    // After an error, scrolling stops requesting pages. A new search starts from
                    // page 0 again.
                    hasMore = false;
                    Utilities.Log(throwable);
                });
        // Tracked so onDestroy can dispose it.
        disposables.add(pending);
    }

    private void onReporteePicked(UserData user) {
        // The survey object is changed in place and then passed on, so the welcome screen receives
        // it with the chosen user.
        if (interaction != null) {
            interaction.setUser(user);
        }
        Intent intent = new Intent(this, ActivityInteractionWelcome.class);
        // The interaction id and label are forwarded from this screen's own extras, with the id as
        // 0 when it is missing.
        intent.putExtra("SELECTED_INTERACTION_ID", getIntent().getIntExtra("SELECTED_INTERACTION_ID", 0));
        intent.putExtra("LABEL", getIntent().getStringExtra("LABEL"));
        intent.putExtra("SURVEY_DATA_RESULT", interaction);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the welcome screen
        // does not return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Disposes running requests so no callback touches this activity's views after it is
        // destroyed.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Shows reportees directly from the outer list. load calls notifyDataSetChanged after each
     * change.
     */
    private class ReporteeAdapter extends RecyclerView.Adapter<ReporteeAdapter.ReporteeHolder> {

        @NonNull
        @Override
        public ReporteeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain LinearLayouts; ReporteeHolder gives them their layout and text views.
            return new ReporteeHolder(new LinearLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull ReporteeHolder holder, int position) {
            final UserData user = reportees.get(position);
            holder.nameView.setText(user.getDisplayName());
            holder.designationView.setText(user.getDesignation());
            // A reportee without a designation gets a single-line row.
            holder.designationView.setVisibility(TextUtils.isEmpty(user.getDesignation()) ? View.GONE : View.VISIBLE);
            // The listener is set on every bind because holders are reused for other positions.
            holder.itemView.setOnClickListener(v -> onReporteePicked(user));
        }

        @Override
        public int getItemCount() {
            return reportees.size();
        }

        private class ReporteeHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView designationView;

            ReporteeHolder(LinearLayout row) {
                super(row);
                row.setOrientation(LinearLayout.VERTICAL);
                // 12 dp in pixels: at density 2.0 this is 24 px on each side.
                int padding = (int) (12 * row.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                // RecyclerView.LayoutParams make each row span the full width.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                nameView = new TextView(row.getContext());
                nameView.setTextSize(16);
                designationView = new TextView(row.getContext());
                row.addView(nameView);
                row.addView(designationView);
            }
        }
    }
}
