/*
 * Connects the RichEditText to a ListView of Person suggestions. The editor sends each query to
 * the receiver set with setQueryTokenReceiver; results come back through onSuggestionsResult,
 * which refills the list backing the adapter; a click on a row inserts that person as a mention
 * and then notifies the UserInsertListener. onFinishInflate must have run before anything is
 * shown, since it finds the editor, creates the list when the layout has none and wires both.
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cybenex.socialfeed.mentions.DefaultSuggestionsListBuilder;
import com.cybenex.socialfeed.mentions.SuggestionsListBuilder;
import com.cybenex.socialfeed.mentions.SuggestionsResult;
import com.cybenex.socialfeed.mentions.SuggestionsResultListener;
import com.cybenex.socialfeed.mentions.UserInsertListener;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.tokenization.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.List;

import app.res.ViewIds;

/**
 * Holds a RichEditText (declared inside it in the layout) and the list of mention suggestions
 * (ViewIds.suggestions_list, added when the layout has none). Suggestions show while the word at
 * the cursor is the query they answer; picking one inserts the mention.
 */
public class RichEditorView extends LinearLayout implements SuggestionsResultListener {

    /**
     * Null when the layout holds no RichEditText; the methods below check for that.
     */
    public RichEditText editText;
    public ListView suggestionsList;
    /**
     * Backs the adapter; it is cleared and refilled in place, so the adapter always reads the
     * current contents.
     */
    private final List<Person> suggestions = new ArrayList<>();
    private SuggestionsListBuilder listBuilder = new DefaultSuggestionsListBuilder();
    private QueryTokenReceiver queryTokenReceiver;
    private UserInsertListener userInsertListener;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The user id serves as the row id.
            return suggestions.get(position).getUserId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows come from listBuilder, so setting a new builder changes how rows look.
            return listBuilder.getView(suggestions.get(position), convertView, parent, getContext());
        }
    };

    public RichEditorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Depth-first search; the first RichEditText found is used.
        editText = findEditText(this);
        suggestionsList = findViewById(ViewIds.suggestions_list);
        if (suggestionsList == null) {
            suggestionsList = new ListView(getContext());
            suggestionsList.setId(ViewIds.suggestions_list);
            addView(suggestionsList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        suggestionsList.setAdapter(adapter);
        // Hidden until a result for the current query arrives.
        suggestionsList.setVisibility(GONE);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insert(suggestions.get(position));
            }
        });
        if (editText != null) {
            // Forwards through the field, so setQueryTokenReceiver may be called before or after
            // inflation and the latest receiver is the one used.
            editText.setQueryTokenReceiver(new QueryTokenReceiver() {
                @Override
                public List<String> onQueryReceived(QueryToken queryToken) {
                    return queryTokenReceiver != null ? queryTokenReceiver.onQueryReceived(queryToken) : new ArrayList<>();
                }
            });
        }
    }

    private static RichEditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RichEditText) {
                return (RichEditText) child;
            }
            if (child instanceof ViewGroup) {
                RichEditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        this.queryTokenReceiver = queryTokenReceiver;
    }

    public void setUserInsertListener(UserInsertListener userInsertListener) {
        this.userInsertListener = userInsertListener;
    }

    public void setSuggestionsListBuilder(SuggestionsListBuilder listBuilder) {
        this.listBuilder = listBuilder;
        // Redraws the rows with the new builder.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the result only while it answers the query still at the cursor; an empty or outdated
     * result hides the list.
     */
    @Override
    public void onSuggestionsResult(SuggestionsResult result, String bucket) {
        // Cleared first, so a result that does not match empties and hides the list.
        suggestions.clear();
        QueryToken current = editText != null ? editText.getCurrentQueryToken() : null;
        // The current word is read now, not when the query was sent: a result for "@an" that
        // arrives after the user typed "@ann" does not match and is dropped.
        if (result != null && current != null && result.getQueryToken() != null
                && current.getTokenString().equals(result.getQueryToken().getTokenString())) {
            suggestions.addAll(result.getSuggestions());
        }
        adapter.notifyDataSetChanged();
        if (suggestionsList != null) {
            suggestionsList.setVisibility(suggestions.isEmpty() ? GONE : VISIBLE);
        }
    }

    private void insert(Person person) {
        if (editText != null) {
            editText.insertMention(person);
        }
        suggestions.clear();
        adapter.notifyDataSetChanged();
        // Hidden after a pick; the list shows again only when a new matching result arrives.
        suggestionsList.setVisibility(GONE);
        if (userInsertListener != null) {
            // Called after the text change, so the listener sees the mention already in place.
            userInsertListener.onUserInserted();
        }
    }
}
