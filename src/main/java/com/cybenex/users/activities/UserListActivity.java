package com.cybenex.users.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.base.model.UserData;

import java.util.ArrayList;

import anniversary.UserSearchFragment;

/**
 * Screen that lists and searches users (UserSearchFragment) in one of the Mode ways; in PICK mode
 * the picked users come back as "extra_user_list" with RESULT_OK. Extras are those the fragment
 * reads: "extra_action" (a Mode name), "extra_hint_text", "CONTENT_TYPE", "extra_max_users",
 * "extra_available_points", "extra_individual_points", "extra_user_list", "extra_group_ids".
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

    public static void start(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, UserListActivity.class).putExtras(extras));
    }

    public static void startForResult(Activity activity, Bundle extras, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UserListActivity.class).putExtras(extras), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        contentType = extras.getInt("CONTENT_TYPE", 0);
        if (savedInstanceState == null) {
            String action = extras.getString(EXTRA_ACTION);
            Mode mode = action != null ? Mode.valueOf(action) : Mode.LIST_AND_SEARCH;
            ArrayList<UserData> users = extras.getParcelableArrayList(EXTRA_USER_LIST);
            UserSearchFragment fragment = UserSearchFragment.newInstance(mode, users,
                    extras.getString("extra_hint_text"),
                    extras.getLong("extra_individual_points", 0L),
                    extras.getInt("extra_available_points", -1),
                    extras.getInt("extra_max_users", -1),
                    contentType,
                    extras.getIntegerArrayList("extra_group_ids"));
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    /**
     * The picked users become the result. Types 21 and 22 report every change while picking, so
     * the screen stays open for them; otherwise the report is the final pick and the screen closes.
     */
    @Override
    public void onUsersChanged(ArrayList<UserData> users) {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_USER_LIST, users);
        setResult(RESULT_OK, result);
        if (contentType != 21 && contentType != 22) {
            finish();
        }
    }
}
