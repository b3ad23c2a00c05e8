/*
 * Lets the user search departments and return one as the answer for a profile attribute. start
 * packs the attribute id, the current pick and a hint into the launching intent. onCreate builds
 * the search box and list in code and loads the unfiltered list. Each edit of the box calls
 * search, whose response refills the departments list and the adapter in step. A tap goes through
 * pick, which sets the result and finishes. Requests are RxJava subscriptions, and onDestroy
 * clears them so no response reaches a finished screen.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.base.model.Department;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import api.ApiClient;

import app.res.StringResourceIds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Searches the organisation's departments (GET department?search=) and picks one for a profile
 * attribute. The answer is "extra_location_list" (the department, selected; unselected when the
 * current pick is tapped again) and "extra_department_selected_item_attribute_id".
 */
public class SearchDepartmentListActivity extends AppCompatActivity {

    public enum SelectionMode {
        PICK_SINGLE
    }

    /**
     * Used both to read the attribute id from the launching intent and to write it back into the
     * result, so the caller gets the same key both ways.
     */
    private static final String EXTRA_ATTRIBUTE_ID = "extra_department_selected_item_attribute_id";
    private static final String EXTRA_SELECTED = "extra_selected_department";

    /**
     * Kept index-parallel with the adapter's names: row position n in the list is
     * departments.get(n), which the click listener relies on.
     */
    private final ArrayList<Department> departments = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest search request. It is disposed before each new one so that a slower, older
     * response cannot overwrite the rows of a newer query.
     */
    private Disposable pending;
    private ArrayAdapter<String> adapter;
    /**
     * The department the caller passed in as the current pick, or null. Only its id is used, in
     * pick, to decide whether a tap clears it.
     */
    private Department selected;

    /**
     * The result comes back to the caller's onActivityResult under requestCode, carrying the keys
     * written in pick.
     */
    public static void start(Activity activity, SelectionMode mode, int attributeId, Department selected, String hint, int requestCode) {
        Intent intent = new Intent(activity, SearchDepartmentListActivity.class);
        intent.putExtra("extra_selection_mode", mode.name());
        intent.putExtra(EXTRA_ATTRIBUTE_ID, attributeId);
        intent.putExtra(EXTRA_SELECTED, selected);
        intent.putExtra("extra_hint_text", hint);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startEmpty(Activity activity, SelectionMode mode, int attributeId, String hint, int requestCode) {
        start(activity, mode, attributeId, null, hint, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected = getIntent().getParcelableExtra(EXTRA_SELECTED);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText searchView = new EditText(this);
        String hint = getIntent().getStringExtra("extra_hint_text");
        // An empty or missing hint falls back to the generic search string.
        if (TextUtils.isEmpty(hint)) {
            searchView.setHint(StringResourceIds.search);
        } else {
            searchView.setHint(hint);
        }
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
                // Fires on every edit, so each keystroke starts a request. Trimming means "hr "
                // and "hr" query the same text.
                search(s.toString().trim());
            }
        });
        content.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        // The position maps straight into departments because the adapter is filled from that list
        // in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> pick(departments.get(position)));
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        // The watcher only fires on edits, so the first, unfiltered list is loaded here
        // explicitly.
        search("");
    }

    private void search(String query) {
        if (pending != null) {
            pending.dispose();
        }
        pending = ApiClient.getInstance().mainApi.getDepartments(query, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Both lists are cleared even when the response is unsuccessful or has no
                    // data, so such an answer shows an empty list instead of stale rows. A thrown
                    // error goes to the log instead and leaves the rows as they were.
                    departments.clear();
                    adapter.clear();
                    if (response != null && response.isSuccess() && response.getData() != null) {
                        departments.addAll(response.getData());
                    }
                    for (Department department : departments) {
                        adapter.add(department.getName());
                    }
                    adapter.notifyDataSetChanged();
                }, Utilities::Log);
        // Added to the composite so onDestroy can cancel it.
        disposables.add(pending);
    }

    /** Tapping the current pick clears it; tapping another department picks that one. */
    private void pick(Department department) {
        // Example: with a current pick of id 7, tapping id 7 marks it unselected and tapping id 9
        // marks it selected. With no current pick, any tap marks it selected.
        department.setSelected(selected == null || selected.getId() != department.getId());
        ArrayList<Department> result = new ArrayList<>();
        result.add(department);
        Intent data = new Intent();
        // The result is always a one-element list, even though only one department can be chosen.
        data.putParcelableArrayListExtra("extra_location_list", result);
        // Echoes the caller's attribute id, or 0 if the launching intent had none.
        data.putExtra(EXTRA_ATTRIBUTE_ID, getIntent().getIntExtra(EXTRA_ATTRIBUTE_ID, 0));
        setResult(RESULT_OK, data);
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
        // Cancels every request still running so their callbacks do not touch this destroyed
        // activity's adapter.
        disposables.clear();
        super.onDestroy();
    }
}
