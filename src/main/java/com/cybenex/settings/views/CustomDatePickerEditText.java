/*
 * Builds a date row in code and keeps the attribute given by setAttribute, so a picked date is
 * written straight into that attribute's value and display value. The field cannot be typed into;
 * a click goes to showPicker, which opens the dialog at the field's current date when the field
 * reads as yyyy-MM-dd, and at today otherwise. setLabel, setHint and setDateToEditText each take
 * an attribute of their own and only fill the views.
 */
package com.cybenex.settings.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.Calendar;
import java.util.Locale;

/**
 * An edit-profile DATE row: label, a read-only field showing the date and an error line. Tapping
 * the field opens a date picker; the picked date is written to the attribute as yyyy-MM-dd.
 */
public class CustomDatePickerEditText extends LinearLayout {

    private TextView labelView;
    private EditText editText;
    private TextView errorView;
    private UserProfileAttribute attribute;

    public CustomDatePickerEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomDatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        addView(labelView);
        editText = new EditText(context);
        // Not focusable, so the keyboard never opens and a tap reaches the click listener instead.
        editText.setFocusable(false);
        editText.setOnClickListener(v -> showPicker());
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorView = new TextView(context);
        errorView.setTextColor(0xFFD32F2F);
        errorView.setVisibility(GONE);
        addView(errorView);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setAttribute(UserProfileAttribute attribute) {
        this.attribute = attribute;
    }

    public void setLabel(UserProfileAttribute attribute) {
        // Appends " *" to a mandatory attribute's label.
        labelView.setText(attribute.isMandatory() ? attribute.getAttributeLabel() + " *" : attribute.getAttributeLabel());
    }

    public void setDateToEditText(UserProfileAttribute attribute) {
        Object value = attribute.getValue();
        // A null value shows an empty field; any other value is shown as String.valueOf renders
        // it.
        editText.setText(value != null ? String.valueOf(value) : "");
    }

    public void setHint(UserProfileAttribute attribute) {
        // Falls back to the label when the attribute has no hint.
        editText.setHint(!TextUtils.isEmpty(attribute.getHint()) ? attribute.getHint() : attribute.getAttributeLabel());
    }

    public void setError(String error) {
        errorView.setText(error);
        // An empty or null error hides the line.
        errorView.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }

    private void showPicker() {
        final Calendar calendar = Calendar.getInstance();
        String current = editText.getText().toString();
        // Only text of four, two and two digits joined by hyphens is parsed; anything else leaves
        // the calendar at the current date.
        if (current.matches("\\d{4}-\\d{2}-\\d{2}")) {
            // Calendar months start at 0, so a field month of 03 becomes 2; the picker's callback
            // adds the 1 back.
            calendar.set(Integer.parseInt(current.substring(0, 4)), Integer.parseInt(current.substring(5, 7)) - 1,
                    Integer.parseInt(current.substring(8, 10)));
        }
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            // Zero-padded with a US locale so the digits stay ASCII; month index 8 and day 5 give
            // MM 09 and dd 05.
            String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
            editText.setText(date);
            // Without setAttribute the date is only shown, not stored.
            if (attribute != null) {
                attribute.setValue(date);
                attribute.setDisplayValue(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
