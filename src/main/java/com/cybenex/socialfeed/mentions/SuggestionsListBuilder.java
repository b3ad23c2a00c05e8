package com.cybenex.socialfeed.mentions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cybenex.socialfeed.models.Person;

/**
 * Builds the row view of one suggestion in the mention list.
 */
public interface SuggestionsListBuilder {
    /**
     * convertView may be null or a recycled row of another type.
     */
    View getView(Person suggestion, View convertView, ViewGroup parent, Context context);
}
