/*
 * Lets the user search locations and return one as the answer for a profile attribute. Fetching is
 * delegated to LocationListViewModel, which is built with this activity and the launching extras.
 * onCreate observes its results and its errors, search asks it to load, and each edit of the
 * search box calls search. Results refill the locations list shown by LocationListAdapter and mark
 * the caller's current pick; errors replace the list with a message. A tap reaches onItemClick
 * through LocationClickListener, which sets the result and finishes.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.location.new_models.Location;

import java.util.ArrayList;
import java.util.HashMap;

import app.locations.LocationClickListener;
import app.locations.LocationListAdapter;
import app.res.StringResourceIds;

import locations.LocationListViewModel;
import locations.LocationListViewModelFactory;

/**
 * Searches the locations (GET location?search=) and picks one for a profile attribute. The
 * answer is "extra_location_list" (the location, selected; unselected when the current pick is
 * tapped again) and "extra_location_selected_item_attribute_id".
 */
public class SearchLocationListActivity extends AppCompatActivity implements LocationClickListener {

    public enum SelectionMode {
        PICK_SINGLE
    }

    /**
     * Read from the launching intent and written back into the result under the same key.
     */
    private static final String EXTRA_ATTRIBUTE_ID = "extra_location_selected_item_attribute_id";
    private static final String EXTRA_SELECTED = "extra_selected_location";

    /**
     * The list handed to the adapter. The observers refill it in place and then notify the
     * adapter.
     */
    private final ArrayList<Location> locations = new ArrayList<>();
    private LocationListViewModel viewModel;
    private LocationListAdapter adapter;
    /**
     * The caller's current pick, or null. Its id marks the matching row and decides in onItemClick
     * whether a tap clears it.
     */
    private Location selected;

    public static void start(Activity activity, SelectionMode mode, int attributeId, Location selected, String hint, int requestCode) {
        Intent intent = new Intent(activity, SearchLocationListActivity.class);
        intent.putExtra("extra_selection_mode", mode.name());
        intent.putExtra(EXTRA_ATTRIBUTE_ID, attributeId);
        intent.putExtra(EXTRA_SELECTED, selected);
        intent.putExtra("extra_hint_text", hint);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike start, this takes the hint before the attribute id. Both are forwarded to start in
     * start's order, with no current pick.
     */
    public static void startEmpty(Activity activity, SelectionMode mode, String hint, int attributeId, int requestCode) {
        start(activity, mode, attributeId, null, hint, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected = getIntent().getParcelableExtra(EXTRA_SELECTED);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // ViewModelProvider ties the view model to this activity, so the same instance survives
        // configuration changes. The factory also receives the launching extras.
        viewModel = new ViewModelProvider(this, new LocationListViewModelFactory(getApplication(), this,
                getIntent().getExtras())).get(LocationListViewModel.class);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText searchView = new EditText(this);
        String hint = getIntent().getStringExtra("extra_hint_text");
        // An empty or missing hint falls back to the location search string.
        searchView.setHint(TextUtils.isEmpty(hint) ? getString(StringResourceIds.search_location) : hint);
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
                // Each edit triggers a load. Trimming means a trailing space does not change the
                // query.
                search(s.toString().trim());
            }
        });
        content.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LocationListAdapter(locations, this, true);
        list.setAdapter(adapter);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // A search that finds nothing (or fails) comes as the view model's error: its message replaces the rows.
        TextView emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        // The list and the message share the same weight, and the observers below keep exactly one
        // of them visible.
        content.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);

        viewModel.getLocations().observe(this, result -> {
            locations.clear();
            if (result != null) {
                for (Location location : result) {
                    // Each row's flag is set fresh from the current pick, so a row is marked only
                    // when its id equals that pick's id.
                    location.setSelected(selected != null && selected.getId() == location.getId());
                    locations.add(location);
                }
            }
            adapter.notifyDataSetChanged();
            // A successful load restores the list after an earlier error had hidden it.
            list.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        });
        viewModel.getLocationsError().observe(this, error -> {
            locations.clear();
            adapter.notifyDataSetChanged();
            // Shows the cause's message if the error wraps one, otherwise the error's own message.
            emptyView.setText(error.getCause() != null ? error.getCause().getMessage() : error.getMessage());
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        });
        // Loads the unfiltered list once, because the watcher does not fire until the user edits.
        search("");
    }

    private void search(String query) {
        HashMap<String, String> params = new HashMap<>();
        // An empty query leaves the map empty, so no search parameter reaches the view model.
        if (!TextUtils.isEmpty(query)) {
            params.put("search", query);
        }
        viewModel.loadLocations(0, params);
    }

    /** Tapping the current pick clears it; tapping another location picks that one. */
    @Override
    public void onItemClick(int position, Location location, boolean highlightSelected) {
        // Example: with a current pick of id 3, a tap on id 3 returns that location unselected. A
        // tap on id 5, or any tap with no current pick, returns it selected.
        location.setSelected(selected == null || selected.getId() != location.getId());
        ArrayList<Location> result = new ArrayList<>();
        result.add(location);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_location_list", result);
        // Echoes the caller's attribute id, or 0 if none was given.
        data.putExtra(EXTRA_ATTRIBUTE_ID, getIntent().getIntExtra(EXTRA_ATTRIBUTE_ID, 0));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
