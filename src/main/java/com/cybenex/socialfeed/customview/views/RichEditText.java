/*
 * Turns typing into mention queries and picked people into MentionSpans, and converts between the
 * shown text and the raw "@[userId]" form. The one TextWatcher added in init runs after each edit:
 * it first drops spans whose text no longer matches their name, then passes the "@word" at the
 * cursor to the QueryTokenReceiver. insertMention, setRawText and setTextWithMentions raise the
 * inserting flag while they change the text, so the watcher does nothing during those edits.
 * getRawText, getMentionedUsers and getMentionedUsersFromPostText_UserData read the spans sorted
 * by their start.
 */
package com.cybenex.socialfeed.customview.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.socialfeed.mentions.MentionSpan;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.tokenization.CharacterTokenizer;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.tokenization.QueryTokenReceiver;
import com.cybenex.socialfeed.tokenization.Tokenizer;
import com.cybenex.socialfeed.tokenization.TokenizerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

import app.links.LinkPatterns2;

/**
 * Post or comment input with @mentions. A word starting with "@" at the cursor is sent to the
 * QueryTokenReceiver as a query; a picked person replaces that word with a MentionSpan over the
 * person's name. The raw text stores each mention as "@[userId]", the post text shows the name.
 */
public class RichEditText extends AppCompatEditText {

    /**
     * Filled with the mention id; for id 42 this gives "@[42]".
     */
    public static final String MENTION_FORMAT = "@[%d]";

    /**
     * Finds the bounds of the word around the cursor and tells whether its first character is a
     * trigger; built with default settings.
     */
    private final Tokenizer tokenizer = new CharacterTokenizer(new TokenizerSettings.Builder().build());
    private QueryTokenReceiver queryTokenReceiver;
    /**
     * Used for both the normal and the selected colour of new spans; it starts as the text colour
     * read in init, so spans made before setMentionColor is called have the same colour as the
     * text.
     */
    private int mentionColor;
    /**
     * True while this class edits its own text; the watcher skips its work then.
     */
    private boolean inserting;
    /** Set while the text is filled from code, so caption watchers can skip those changes. */
    public boolean ignoreTextChange;

    public RichEditText(Context context) {
        super(context);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mentionColor = getCurrentTextColor();
        // LinkMovementMethod passes taps on a MentionSpan to that span's onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped during insertMention and the set methods, where the text is briefly
                // between states, for example replaced but not yet spanned.
                if (!inserting) {
                    // Runs on every user edit, so spans are checked against the text before the
                    // query is read.
                    removeBrokenMentions(s);
                    QueryToken token = getCurrentQueryToken();
                    // Sent on every edit while the cursor is inside an "@word"; with no receiver
                    // set nothing happens, and the returned list is not used here.
                    if (token != null && queryTokenReceiver != null) {
                        queryTokenReceiver.onQueryReceived(token);
                    }
                }
            }
        });
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        this.queryTokenReceiver = queryTokenReceiver;
    }

    public void setMentionColor(int mentionColor) {
        this.mentionColor = mentionColor;
    }

    /** The "@word" at the cursor, or null when the word there does not start with "@". */
    public QueryToken getCurrentQueryToken() {
        Editable text = getText();
        // getSelectionStart gives -1 when there is no selection, and then no token is read.
        int cursor = getSelectionStart();
        if (text == null || cursor < 0) {
            return null;
        }
        int start = tokenizer.findTokenStart(text, cursor);
        int end = tokenizer.findTokenEnd(text, cursor);
        // An empty word, a word whose first character is not a trigger, or a word already covered
        // by a mention gives no query.
        if (end <= start || !tokenizer.isTrigger(text.charAt(start))
                || text.getSpans(start, end, MentionSpan.class).length > 0) {
            return null;
        }
        return new QueryToken(text.subSequence(start, end).toString());
    }

    /** Replaces the "@word" at the cursor with a mention of the person, followed by a space. */
    public void insertMention(Person person) {
        Editable text = getText();
        if (text == null || person == null || person.getName() == null) {
            return;
        }
        // A missing selection is treated as offset 0.
        int cursor = Math.max(getSelectionStart(), 0);
        int start = tokenizer.findTokenStart(text, cursor);
        int end = tokenizer.findTokenEnd(text, cursor);
        inserting = true;
        try {
            String name = person.getName();
            // Example: with "Hi @an" and the cursor after the "n", if the tokenizer gives start 3
            // and end 6, the text becomes "Hi Ann " with the span over 3 to 6 and the cursor at 7,
            // after the space.
            text.replace(start, end, name + " ");
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the name out of the
            // span.
            text.setSpan(createSpan(person), start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The min keeps the cursor within the text.
            setSelection(Math.min(start + name.length() + 1, text.length()));
        } finally {
            // Reset in finally, so an exception during the edit does not leave the watcher
            // switched off.
            inserting = false;
        }
    }

    private MentionSpan createSpan(Person person) {
        MentionSpan span = new MentionSpan(getContext(), person);
        span.setTextView(this);
        // Both states get the same colour, so the toggle in the span's onClick does not change how
        // it looks here.
        span.setNormalColor(mentionColor);
        span.setSelectedColor(mentionColor);
        return span;
    }

    /** A mention whose name was edited is dropped, so its text stays as plain text. */
    private void removeBrokenMentions(Editable text) {
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The covered text must still equal the name; deleting a letter from "Ann" leaves
            // "An", so the span is removed and "An" stays as plain text.
            if (!text.subSequence(start, end).toString().equals(span.getMention().getName())) {
                text.removeSpan(span);
            }
        }
    }

    private MentionSpan[] getSortedMentions(Spannable text) {
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        // Sorted by start because callers walk the text front to back; getRawText copies the gap
        // before each span in turn.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return spans;
    }

    /** The text with each mention written as "@[userId]". */
    public String getRawText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        StringBuilder raw = new StringBuilder();
        int last = 0;
        // Example: "Hi Ann!" with a span over "Ann" for id 42 appends "Hi ", then "@[42]", then
        // "!" after the loop, giving "Hi @[42]!".
        for (MentionSpan span : getSortedMentions(text)) {
            int start = text.getSpanStart(span);
            raw.append(text, last, start);
            raw.append(String.format(MENTION_FORMAT, span.getMention().getMentionId(com.cybenex.socialfeed.mentions.Mentionable.DisplayMode.FULL)));
            last = text.getSpanEnd(span);
        }
        // Copies the text after the last mention, or the whole text when there is none.
        raw.append(text, last, text.length());
        return raw.toString();
    }

    /** The text as shown, mentions as names. */
    public String getPostText() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    /** The users mentioned in the text, in text order. */
    public List<UserData> getMentionedUsersFromPostText_UserData() {
        List<UserData> users = new ArrayList<>();
        Editable text = getText();
        if (text == null) {
            return users;
        }
        for (MentionSpan span : getSortedMentions(text)) {
            if (span.getMention() instanceof Person) {
                Person person = (Person) span.getMention();
                UserData user = new UserData();
                user.setUserId(person.getUserId());
                user.setName(person.getName());
                user.setUserName(person.getUserName());
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Fills the editor from a post's raw text: each "@[userId]" of a user listed on the post
     * becomes a mention of that user; unknown ids stay as they are.
     */
    public void setRawText(SocialFeedDataModel feed) {
        // A null feed or null raw text gives an empty editor.
        String raw = feed == null || feed.getRawText() == null ? "" : feed.getRawText();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<Object[]> mentions = new ArrayList<>();
        Matcher matcher = LinkPatterns2.mentionMatcher(raw);
        int last = 0;
        while (matcher.find()) {
            // Drops the first two characters and the last one of the match, so "@[42]" gives "42",
            // which is compared as a string with each user id.
            String tag = raw.substring(matcher.start() + 2, matcher.end() - 1);
            UserData user = findUser(feed, tag);
            // Copies the plain text between the previous match and this one.
            builder.append(raw, last, matcher.start());
            if (user != null) {
                Person person = new Person(user.getName(), user.getUserName(), user.getUserId(), user.getProfileUrl());
                int start = builder.length();
                builder.append(person.getName());
                // Offsets are positions in the built text, after earlier ids were already replaced
                // by names, which is where the spans go once the text is set.
                mentions.add(new Object[]{person, start, builder.length()});
            } else {
                // An id that is not among the post's tagged users keeps its "@[id]" form in the
                // text.
                builder.append(matcher.group());
            }
            last = matcher.end();
        }
        builder.append(raw.substring(last));
        // Both flags stay up while setText runs: caption watchers can skip the change, and this
        // view's watcher neither checks spans nor sends a query.
        ignoreTextChange = true;
        inserting = true;
        try {
            setText(builder);
            Editable text = getText();
            if (text != null) {
                for (Object[] mention : mentions) {
                    // Spans are put on the editor's own Editable after setText, at the offsets
                    // recorded while building.
                    text.setSpan(createSpan((Person) mention[0]), (int) mention[1], (int) mention[2], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Puts the cursor at the end of the loaded text.
                setSelection(text.length());
            }
        } finally {
            inserting = false;
            ignoreTextChange = false;
        }
    }

    /**
     * Matches by the id's decimal string; the first tagged user with that id is returned, and a
     * null tagged-user list gives no match.
     */
    private static UserData findUser(SocialFeedDataModel feed, String id) {
        if (feed.getTaggedUsers() == null) {
            return null;
        }
        for (UserData user : feed.getTaggedUsers()) {
            if (String.valueOf(user.getUserId()).equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The mentions in the text as MentionedUser (id, name, offset), in text order. */
    public List<MentionedUser> getMentionedUsers() {
        List<MentionedUser> users = new ArrayList<>();
        Editable text = getText();
        if (text == null) {
            return users;
        }
        for (MentionSpan span : getSortedMentions(text)) {
            if (span.getMention() instanceof Person) {
                Person person = (Person) span.getMention();
                MentionedUser user = new MentionedUser();
                user.setUserId(person.getUserId());
                user.setFirstName(person.getName());
                // An offset in the shown text, where the mention is the name, not in the raw
                // "@[id]" text.
                user.setStartIndex(text.getSpanStart(span));
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Fills the editor from raw text with "@[userId]" mentions: each id found among users becomes
     * a mention of that user; unknown ids stay as they are.
     */
    public void setTextWithMentions(String raw, List<MentionedUser> users) {
        raw = raw == null ? "" : raw;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<Object[]> mentions = new ArrayList<>();
        Matcher matcher = LinkPatterns2.mentionMatcher(raw);
        int last = 0;
        while (matcher.find()) {
            String tag = raw.substring(matcher.start() + 2, matcher.end() - 1);
            MentionedUser found = null;
            if (users != null) {
                // No break, so when several users share the id the last one in the list is used.
                for (MentionedUser user : users) {
                    if (String.valueOf(user.getUserId()).equals(tag)) {
                        found = user;
                    }
                }
            }
            builder.append(raw, last, matcher.start());
            if (found != null) {
                Person person = new Person(found.getName(), found.getUuid(), found.getUserId(), found.getPicture());
                int start = builder.length();
                builder.append(person.getName());
                mentions.add(new Object[]{person, start, builder.length()});
            } else {
                builder.append(matcher.group());
            }
            last = matcher.end();
        }
        builder.append(raw.substring(last));
        ignoreTextChange = true;
        inserting = true;
        try {
            // Unlike setRawText, this does not move the cursor to the end.
            setText(builder);
            Editable text = getText();
            if (text != null) {
                for (Object[] mention : mentions) {
                    text.setSpan(createSpan((Person) mention[0]), (int) mention[1], (int) mention[2], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } finally {
            inserting = false;
            ignoreTextChange = false;
        }
    }
}
