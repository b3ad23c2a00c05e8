/*
 * Builds a padded one-line TextView per suggestion, reusing the recycled row when it is a
 * TextView.
 */
package com.cybenex.socialfeed.mentions;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.socialfeed.models.Person;

/**
 * Shows each suggestion as a one-line row with the person's name.
 */
public class DefaultSuggestionsListBuilder implements SuggestionsListBuilder {

    @Override
    public View getView(Person suggestion, View convertView, ViewGroup parent, Context context) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12dp converted to pixels for the display's density, applied on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setSingleLine(true);
        row.setText(suggestion.getDisplayText());
        return row;
    }
}
