package com.cybenex.settings.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.users.newmodels.UserProfileAttribute;

/**
 * An edit-profile text row: a floating label (shown while the field has focus or text) above the
 * text field, which shows the attribute's hint while empty. The label is marked with "*" for a
 * mandatory attribute.
 */
public class CustomProfileEditText extends LinearLayout {

    private TextView hintTextView;
    private EditText editText;
    private boolean focused;

    public CustomProfileEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomProfileEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        hintTextView = new TextView(context);
        // Hidden until updateLabel decides the field needs a floating label.
        hintTextView.setVisibility(GONE);
        addView(hintTextView);
        editText = new EditText(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getHintTextView() {
        return hintTextView;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Set by the caller, not read from the EditText. updateLabel uses it to show the label over an
     * empty field while typing.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocusedField() {
        return focused;
    }

    /** Fills the row from an attribute: its current text, label and hint. */
    public void setData(UserProfileAttribute attribute) {
        // Prefers the display value, then the value as text, then empty.
        editText.setText(attribute.getDisplayValue() != null ? attribute.getDisplayValue()
                : attribute.getValue() != null ? String.valueOf(attribute.getValue()) : "");
        updateLabel(editText, attribute.getHint(), attribute.getAttributeLabel());
        // Must follow updateLabel, which sets the plain label. A later updateLabel call drops the
        // " *" again.
        if (attribute.isMandatory() && !TextUtils.isEmpty(attribute.getAttributeLabel())) {
            hintTextView.setText(attribute.getAttributeLabel() + " *");
        }
    }

    /**
     * The label floats above a field that has text; an empty field shows the hint (or the label
     * when there is no hint) inside it instead.
     */
    public void updateLabel(EditText field, String hint, String label) {
        hintTextView.setText(label);
        if (TextUtils.isEmpty(field.getText())) {
            // The hint is only set while the field is empty. A hint set earlier stays, but is not
            // shown while there is text.
            field.setHint(!TextUtils.isEmpty(hint) ? hint : label);
            hintTextView.setVisibility(focused ? View.VISIBLE : View.GONE);
        } else {
            hintTextView.setVisibility(View.VISIBLE);
        }
    }
}
