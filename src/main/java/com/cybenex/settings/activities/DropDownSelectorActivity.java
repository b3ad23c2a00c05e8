/*
 * Builds a picker screen in code. onCreate reads the attribute, title and optional hint from the
 * intent made by intent(), lays out the hint above a list, then calls bindChoices, which
 * subclasses override to change how rows are picked. Rows come from choices(), the attribute's
 * choice list, and labels() maps them to labels in the same order, so a row position is also an
 * index into choices(). A pick edits the choices' selected flags, and finishWithAttribute sends
 * the whole attribute back as RESULT_OK.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

/**
 * Picks one choice of a DROPDOWN profile attribute. The attribute comes back to the edit-profile
 * screen (request 306) as "extra_user_profile_attribute" with the picked choice marked selected.
 */
public class DropDownSelectorActivity extends AppCompatActivity {

    /**
     * One extra key serves both the attribute passed in and the attribute sent back.
     */
    public static final String EXTRA_ATTRIBUTE = "extra_user_profile_attribute";
    public static final int REQUEST_CODE = 306;

    protected UserProfileAttribute attribute;
    protected ListView listView;

    public static void start(Activity activity, UserProfileAttribute attribute, String label, String hint) {
        activity.startActivityForResult(intent(activity, DropDownSelectorActivity.class, attribute, label, hint), REQUEST_CODE);
    }

    /**
     * Shared by every start method so each picker reads the same three extras; the label becomes
     * the toolbar title and the hint a line above the list.
     */
    protected static Intent intent(Activity activity, Class<?> screen, UserProfileAttribute attribute, String label, String hint) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra(EXTRA_ATTRIBUTE, attribute);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_hint_text", hint);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; choices() then yields an empty list and the screen shows
        // no rows.
        attribute = getIntent().getParcelableExtra(EXTRA_ATTRIBUTE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("extra_label"));
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        String hint = getIntent().getStringExtra("extra_hint_text");
        if (!TextUtils.isEmpty(hint)) {
            TextView hintView = new TextView(this);
            // Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            hintView.setPadding(padding, padding, padding, padding);
            hintView.setText(hint);
            content.addView(hintView);
        }
        listView = new ListView(this);
        // A height of 0 with weight 1 lets the list take all the height left below the hint.
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        // Runs last because bindChoices uses listView, which is created just above.
        bindChoices();
    }

    protected ArrayList<UserProfileAttribute> choices() {
        // Falls back to a new empty list when either the attribute or its choice list is null.
        return attribute != null && attribute.getChoices() != null ? attribute.getChoices() : new ArrayList<>();
    }

    protected ArrayList<String> labels() {
        ArrayList<String> labels = new ArrayList<>();
        for (UserProfileAttribute choice : choices()) {
            labels.add(choice.getAttributeLabel());
        }
        return labels;
    }

    /** One checkable row per choice; a tap picks it and returns at once. */
    protected void bindChoices() {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels()));
        final ArrayList<UserProfileAttribute> choices = choices();
        for (int i = 0; i < choices.size(); i++) {
            // In single-choice mode, checking a row unchecks the others, so if several choices are
            // flagged the last flagged one stays checked.
            listView.setItemChecked(i, choices.get(i).isSelected());
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < choices.size(); i++) {
                // Leaves exactly the tapped position selected and clears every other choice before
                // returning.
                choices.get(i).setSelected(i == position);
            }
            finishWithAttribute();
        });
    }

    protected void finishWithAttribute() {
        Intent result = new Intent();
        result.putExtra(EXTRA_ATTRIBUTE, attribute);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up finishes without setResult, so the caller receives RESULT_CANCELED and no attribute.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
