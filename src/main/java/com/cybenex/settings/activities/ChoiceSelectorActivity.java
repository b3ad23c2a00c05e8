/*
 * Turns the single-pick list of DropDownSelectorActivity into a multi-pick one. It overrides
 * bindChoices so rows can be checked freely, and adds a Done action that returns the attribute.
 * The inherited onCreate, choices() and finishWithAttribute do the rest.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

import app.res.StringResourceIds;

/**
 * Picks any number of choices of a CHOICE profile attribute. The attribute comes back to the
 * edit-profile screen (request 307) as "extra_user_profile_attribute" with the picked choices
 * marked selected, when the user taps Done.
 */
public class ChoiceSelectorActivity extends DropDownSelectorActivity {

    /**
     * Request code the caller sees in onActivityResult; UserGroupListActivity reuses it.
     */
    public static final int REQUEST_CODE_MULTIPLE = 307;
    private static final int MENU_DONE = 1;

    public static void start(Activity activity, UserProfileAttribute attribute, String label, String hint) {
        activity.startActivityForResult(intent(activity, ChoiceSelectorActivity.class, attribute, label, hint), REQUEST_CODE_MULTIPLE);
    }

    @Override
    protected void bindChoices() {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels()));
        final ArrayList<UserProfileAttribute> choices = choices();
        for (int i = 0; i < choices.size(); i++) {
            // Pre-checks each row from its choice's current selected flag.
            listView.setItemChecked(i, choices.get(i).isSelected());
        }
        // In multiple-choice mode the list toggles a row's check state before calling this
        // listener, so isItemChecked already holds the new state that is copied into the choice;
        // nothing is returned until Done.
        listView.setOnItemClickListener((parent, view, position, id) ->
                choices.get(position).setSelected(listView.isItemChecked(position)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, StringResourceIds.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up and any other item fall through to the parent, which finishes without a result.
        if (item.getItemId() == MENU_DONE) {
            finishWithAttribute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
