/*
 * Adds setters that style the inner RichEditText and adapters from the mention library's callbacks
 * to those of RichEditorView. Each setter does nothing until onFinishInflate has found the text
 * field. People passed to setPeopleStore go through onSuggestionsResult, so they are shown only
 * while they still answer the word at the cursor.
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.cybenex.socialfeed.mentions.SuggestionsResult;
import com.cybenex.socialfeed.mentions.UserInsertListener;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.tokenization.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.List;

import mention.MentionListener;
import suggestor.MentionSuggestor;

/**
 * The caption editor of the media preview: a RichEditorView whose text field is styled from code,
 * which asks a MentionListener for mention buckets and shows the people handed to setPeopleStore.
 */
public class RichEditorChatView extends RichEditorView implements MentionSuggestor {

    /** Told when a suggested user was put into the text. */
    public interface MentionUserListener {
        /**
         * Empty by default, so implementers override it only when they need it.
         */
        default void onMentionUserInserted() {
        }
    }

    public RichEditorChatView(Context context) {
        super(context);
    }

    public RichEditorChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The same padding on every side of the text field. */
    public void setPadding(int padding) {
        if (editText != null) editText.setPadding(padding, padding, padding, padding);
    }

    public void setTextColor(int color) {
        if (editText != null) editText.setTextColor(color);
    }

    public void setTextHintColor(int color) {
        if (editText != null) editText.setHintTextColor(color);
    }

    public void setLines(int lines) {
        if (editText != null) editText.setLines(lines);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every input filter the field had with this single length limit.
        if (editText != null) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setHorizontalScroll(boolean horizontal) {
        if (editText != null) editText.setHorizontallyScrolling(horizontal);
    }

    public void setImeOption(int imeOptions) {
        if (editText != null) editText.setImeOptions(imeOptions);
    }

    public void setHint(String hint) {
        if (editText != null) editText.setHint(hint);
    }

    /**
     * Adapts a MentionListener to the QueryTokenReceiver the base view forwards queries to; a null
     * listener yields an empty list for each query.
     */
    public void setQueryTokenReceiver(final MentionListener listener) {
        setQueryTokenReceiver(new QueryTokenReceiver() {
            @Override
            public List<String> onQueryReceived(QueryToken queryToken) {
                return listener != null ? listener.getSuggestions(queryToken) : new ArrayList<String>();
            }
        });
    }

    /**
     * Wraps the listener; with a null listener an insert notifies no one.
     */
    public void setMentionUserListener(final MentionUserListener listener) {
        setUserInsertListener(new UserInsertListener() {
            @Override
            public void onUserInserted() {
                if (listener != null) listener.onMentionUserInserted();
            }
        });
    }

    @Override
    public void setPeopleStore(SuggestionsResult peopleStore, String bucket) {
        // The bucket is passed on but onSuggestionsResult does not use it; each call replaces the
        // list that is shown.
        onSuggestionsResult(peopleStore, bucket);
    }
}
