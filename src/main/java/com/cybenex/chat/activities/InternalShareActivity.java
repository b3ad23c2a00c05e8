/*
 * Shows a search box above a user list and returns the user the person taps. Each change to the
 * trimmed text disposes the running request and starts a new one, and its answer replaces the
 * whole list. The list object is shared with the adapter, so it is refilled in place and the
 * adapter is told afterwards.
 */
package com.cybenex.chat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import api.ApiClient;
import app.chat.UserListAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Picks the person to chat with: lists the users found by GET chat/user?search (all users for an
 * empty search) and returns the tapped one as "extra_user" with RESULT_OK.
 */
public class InternalShareActivity extends AppCompatActivity implements UserListAdapter.OnUserClickListener {

    public static final String EXTRA_USER = "extra_user";

    /**
     * The same instance the adapter reads; it is only cleared and refilled, never replaced.
     */
    private final ArrayList<UserData> users = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private UserListAdapter adapter;

    /**
     * The result comes back to the fragment's onActivityResult under requestCode.
     */
    public static void startForResult(int requestCode, Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), InternalShareActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText searchView = new EditText(this);
        searchView.setSingleLine(true);
        root.addView(searchView);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserListAdapter(this, users);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        search("");
    }

    private void search(String query) {
        // Disposes any search still running so that a slower, older response cannot overwrite a
        // newer one. clear, unlike dispose, leaves the container usable for the add that follows.
        disposables.clear();
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the list and adapter may be touched.
        disposables.add(ApiClient.getInstance().getUserListByName(0, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    users.clear();
                    // A null model or null data leaves the list empty. On an error the error is
                    // only logged and the list keeps its old contents.
                    if (model != null && model.getData() != null) {
                        users.addAll(model.getData());
                    }
                    adapter.notifyDataSetChanged();
                }, Utilities::Log));
    }

    @Override
    public void onItemClick(int position, UserData data) {
        Intent result = new Intent();
        result.putExtra(EXTRA_USER, data);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposes any pending search so its result is not delivered to a destroyed screen.
        disposables.clear();
        super.onDestroy();
    }
}
