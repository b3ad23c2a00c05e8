/*
 * Builds a radio-choice row in code and rebuilds the radio buttons each time setData is called.
 * Because each button's view id is its choice's id, the group's checked id is the chosen choice's
 * id, so no separate lookup is needed.
 */
package com.cybenex.settings.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybenex.users.newmodels.UserProfileAttribute;

/**
 * An edit-profile RADIO row: label, one radio button per choice (the button's id is the choice's
 * id, so a check names the chosen option) and an error line.
 */
public class CustomEditProfileRadioGroup extends LinearLayout {

    private TextView tvLabel;
    private RadioGroup radioGroup;
    private TextView errorView;

    public CustomEditProfileRadioGroup(Context context) {
        super(context);
        init(context);
    }

    public CustomEditProfileRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        tvLabel = new TextView(context);
        addView(tvLabel);
        radioGroup = new RadioGroup(context);
        addView(radioGroup);
        errorView = new TextView(context);
        errorView.setTextColor(0xFFD32F2F);
        errorView.setVisibility(GONE);
        addView(errorView);
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public TextView getTvLabel() {
        return tvLabel;
    }

    /** Builds the choices of an attribute, checking the selected one. */
    public void setData(UserProfileAttribute attribute) {
        // Marks a mandatory label with " *", as the date row does.
        tvLabel.setText(attribute.isMandatory() ? attribute.getAttributeLabel() + " *" : attribute.getAttributeLabel());
        // Clears the buttons from any earlier call, so calling setData again does not pile up
        // rows.
        radioGroup.removeAllViews();
        if (attribute.getChoices() == null) {
            // With no choice list the group stays empty, though the label is still set.
            return;
        }
        for (UserProfileAttribute choice : attribute.getChoices()) {
            if (choice == null) {
                continue;
            }
            RadioButton button = new RadioButton(getContext());
            // Choice ids must differ from one another, since the group finds the button to check
            // by its id.
            button.setId(choice.getId());
            button.setText(choice.getAttributeLabel());
            radioGroup.addView(button);
            if (choice.isSelected()) {
                // Called after addView so the group can find the button; if several choices are
                // selected, the last one checked wins, because a radio group keeps only one
                // checked.
                radioGroup.check(choice.getId());
            }
        }
    }

    public void setError(String error) {
        errorView.setText(error);
        errorView.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }
}
