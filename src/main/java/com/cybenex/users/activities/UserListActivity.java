package com.cybenex.users.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.cybenex.base.model.UserData;
import com.cybenex.util.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import anniversary.ChatListFragment;
import anniversary.UserSearchFragment;
import app.res.StringResourceIds;
import repository.ChatRepository;

/**
 * Screen that lists and searches users (UserSearchFragment) in one of the Mode ways; in PICK mode
 * the picked users come back as "extra_user_list" with RESULT_OK. Extras are those the fragment
 * reads: "extra_action" (a Mode name), "extra_hint_text", "CONTENT_TYPE", "extra_max_users",
 * "extra_available_points", "extra_individual_points", "extra_user_list", "extra_group_ids";
 * "extra_label" is the screen's title. The search input above the list (hinted with
 * "extra_hint_text") hands the typed text to the fragment's search once typing pauses, as
 * TabbedSearchFragment does. Started from the chat list ("extra_from" ChatListFragment), the pick
 * is sent to the chat server as a new room, which the chat list opens when the server reports it.
 */
public class UserListActivity extends AppCompatActivity implements UserSearchFragment.SelectionListener {

    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_USER_LIST = "extra_user_list";

    /** How the list behaves: a browsable list with search, search only, or picking users. */
    public enum Mode {
        LIST_AND_SEARCH,
        SEARCH_ONLY,
        PICK
    }

    private int contentType;
    public SearchView searchView;
    private FrameLayout container;
    private final Handler handler = new Handler();
    private String query = "";
    /**
     * Reads query when it runs, not when posted, so only the latest text is searched.
     */
    private final Runnable search = () -> {
        // The fragment is looked up on each run; while none is in the container, nothing happens.
        UserSearchFragment fragment = (UserSearchFragment) getSupportFragmentManager().findFragmentById(container.getId());
        if (fragment != null) {
            fragment.onSearchTextChanged(query);
        }
    };

    public static void start(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, UserListActivity.class).putExtras(extras));
    }

    public static void startForResult(Activity activity, Bundle extras, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UserListActivity.class).putExtras(extras), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchView = new SearchView(this);
        searchView.setIconifiedByDefault(false);
        String hint = extras.getString("extra_hint_text");
        // Falls back to the app's user-search hint when the extra is missing or empty.
        searchView.setQueryHint(!TextUtils.isEmpty(hint) ? hint : getString(StringResourceIds.hint_user_search_new));
        root.addView(searchView);
        container = new FrameLayout(this);
        // The fragment is added under this id, and the search looks it up by the same id.
        container.setId(View.generateViewId());
        // Height 0 with weight 1: the list fills whatever space the search input leaves.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (extras.getString("extra_label") != null) {
            setTitle(extras.getString("extra_label"));
        }
        // Only the latest text is searched, once no newer text came within the delay.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Returning false leaves submit to the SearchView's default handling; searching
                // runs from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                query = text;
                // Each change cancels the pending search and restarts the 800 ms wait; typing
                // "ann" quickly searches once, for "ann".
                handler.removeCallbacks(search);
                handler.postDelayed(search, 800);
                return false;
            }
        });

        contentType = extras.getInt("CONTENT_TYPE", 0);
        // Only on first creation; after a recreate the fragment manager restores the fragment with
        // its state.
        if (savedInstanceState == null) {
            String action = extras.getString(EXTRA_ACTION);
            // Mode.valueOf throws for a name that is not a Mode; without the extra the screen is
            // LIST_AND_SEARCH.
            Mode mode = action != null ? Mode.valueOf(action) : Mode.LIST_AND_SEARCH;
            ArrayList<UserData> users = extras.getParcelableArrayList(EXTRA_USER_LIST);
            // Absent extras reach the fragment as 0 individual points and -1 for available points
            // and max users; users and group ids may be null.
            UserSearchFragment fragment = UserSearchFragment.newInstance(mode, users, hint,
                    extras.getLong("extra_individual_points", 0L),
                    extras.getInt("extra_available_points", -1),
                    extras.getInt("extra_max_users", -1),
                    contentType,
                    extras.getIntegerArrayList("extra_group_ids"));
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    /**
     * The fragment's report (its Done, or for types 21 and 22 also a user taken off) is the final
     * pick: it becomes the result and the screen closes. From the chat list, the picked users'
     * room is asked of the chat server instead (none picked: nothing is asked).
     */
    @Override
    public void onUsersChanged(ArrayList<UserData> users) {
        // Matched by simple class name, so the caller must put ChatListFragment's simple name in
        // "extra_from".
        if (ChatListFragment.class.getSimpleName().equals(getIntent().getStringExtra("extra_from"))) {
            // An empty pick just closes the screen.
            if (!users.isEmpty()) {
                try {
                    JSONArray ids = new JSONArray();
                    for (UserData user : users) {
                        ids.put(user.getUserId());
                    }
                    // The body is {"userId": [ids]}; picking users 5 and 9 sends {"userId":[5,9]}.
                    ChatRepository.getInstance().createRoom(new JSONObject().put("userId", ids));
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
            // No result is set on this path; the chat list opens the room once the server reports
            // it.
            finish();
            return;
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_USER_LIST, users);
        // RESULT_OK carries the full list, which may be empty.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending search so it can't run after the activity is destroyed.
        handler.removeCallbacks(search);
        super.onDestroy();
    }
}
