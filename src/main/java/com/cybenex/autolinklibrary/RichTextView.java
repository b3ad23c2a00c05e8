/*
 * Comment text view that turns raw comment text into a clickable SpannableStringBuilder held in
 * the content field, then cuts it down to fit. parseAndLink parses the text with LinkPatterns2,
 * spans hashtag, phone and email matches, swaps mention tags for MentionSpans of users looked up
 * by id, and puts an IndexedModeSpan on each link name from the parsed model. setCommentAsync and
 * setResizableAutoLinkText show content on the UI thread, trimText shortens it after a scheduled
 * layout pass, and onDraw cuts it to the max line count. Parsing, mention replacement, trimming
 * and onDraw all rewrite content, and touch handling reads it. setModes must be called before
 * parsing, and the async setters need the view's context to be an Activity.
 */
package com.cybenex.autolinklibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.links.LinkPatterns2;
import app.links.LinkTouchMovementMethod;
import app.links.OnMentionClickListener;
import app.links.PressableSpan;
import app.res.ColorIds;
import app.res.StringResourceIds;

import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.dashboard.newmodels.RichTextModelClass;
import com.cybenex.socialfeed.mentions.MentionSpan;
import com.cybenex.socialfeed.mentions.Mentionable;
import com.cybenex.socialfeed.mentions.MentionsEditable;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.view.CustomSpannableStringBuilder;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import preferences.AppPreferences;

import profile.UserProfileListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.cybenex.socialfeed.tokenization.CharacterTokenizer;
import com.cybenex.socialfeed.tokenization.TokenizerSettings;

import com.cybenex.socialfeed.tokenization.Tokenizer;

import app.util.AppExecutors;

public class RichTextView extends AppCompatTextView implements UserProfileListener {

    /**
     * Resolved once, when the class is initialized, from AppPreferences.appContext, so that
     * context must exist before any RichTextView is created. It seeds every mode color and is the
     * fallback in getColorForMode.
     */
    public static final int defaultUsernameColor = ContextCompat.getColor(AppPreferences.appContext, ColorIds.contentCommentUsernameColor);

    /**
     * trimLength is the length threshold checked by trimOnGlobalLayout and trimText, and
     * trimLength + 1 is trimText's cut point for long text. trimMode 1 selects the cut based on
     * length and line count; 0 selects the cut derived from trimCharLimit.
     */
    public int trimLength = 100;
    public int trimMode = 1;

    /**
     * initView overwrites this with the same context. The async setters cast it to Activity to
     * reach runOnUiThread, and the spans use it to open pages, compose emails and dial.
     */
    public Context context;
    public OnMentionClickListener autoLinkListener;
    public OnReadMoreClickListener readMoreListener;

    /**
     * Set by parseAndLink. If LinkPatterns2.parse returns null, parsing stops and content keeps
     * its earlier value. IndexedModeSpan reads the links from this model at tap time.
     */
    public RichTextModelClass richTextModel;

    /**
     * The text being built and shown. It is replaced on each parse and edited in place by
     * replaceWithMention, trimText and onDraw. getMentionSpanAt and getCurrentTokenString search
     * this field rather than getText(), so touch offsets line up only while it matches the
     * displayed text.
     */
    public SpannableStringBuilder content;
    /**
     * Null until setModes is called; parseAndLink then throws NullPointerException with the
     * message "Please add at least one mode".
     */
    public LinkMode[] modes;

    public String customRegex;

    public int urlColor, phoneColor, mentionColor, emailColor, hashtagColor, customColor;

    public int selectedColor;

    public boolean underlined = false;

    public int maxLine = 3, trimCharLimit;

    /**
     * Built in initView from two string resources; its length enters the trimMode 0 cut.
     */
    public CharSequence readMoreText;

    /**
     * Created in initView. A null tokenizer makes getCurrentTokenString return an empty string and
     * isCurrentTokenTrigger return false.
     */
    public Tokenizer tokenizer;

    /**
     * All six mode colors start at defaultUsernameColor and the pressed color at light gray. Any
     * setter must run before parsing, because each span copies its color when it is created.
     */
    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mentionColor = urlColor = phoneColor = emailColor = hashtagColor = customColor = defaultUsernameColor;
        selectedColor = Color.LTGRAY;

        this.context = context;

        initView(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch over a MentionSpan consumes every event of the gesture, so the base class never
        // sees it, and the span's onClick fires only on ACTION_UP. Other touches go to the base
        // class and its movement method.
        MentionSpan mentionSpan = getMentionSpanAt(event);

        if (mentionSpan != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mentionSpan.onClick(this);
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Returns a copy of the editable text with all mention spans removed.
     */
    private Editable getTextWithoutMentions() {
        // The spans are removed from a copy, so the displayed text keeps its mentions.
        Editable editable = getEditableText();

        SpannableStringBuilder builder = new SpannableStringBuilder(editable);

        MentionSpan[] mentionSpans = builder.getSpans(0, builder.length(), MentionSpan.class);
        for (MentionSpan mentionSpan : mentionSpans) {
            builder.removeSpan(mentionSpan);
        }
        return builder;
    }

    /**
     * Initializes the movement method, tokenizer, editable factory and the "read more" text.
     */
    public final void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        this.context = context;

        // This method's initialize does nothing, so attaching it leaves the selection alone
        // instead of ArrowKeyMovementMethod resetting it. setCommentAsync and
        // setResizableAutoLinkText later replace it with LinkTouchMovementMethod.
        setMovementMethod(NoopArrowKeyMovementMethod.getInstance());

        TokenizerSettings tokenizerSettings = new TokenizerSettings.Builder().build();

        tokenizer = new CharacterTokenizer(tokenizerSettings);

        // Every editable the view creates is a MentionsEditable with the selection at 0.
        // onPopulateAccessibilityEvent relies on this in its instanceof check.
        Editable.Factory factory = MentionsEditableFactory.getDefaultFactory();
        setEditableFactory(factory);
        readMoreText = context.getString(StringResourceIds.read)+context.getString(StringResourceIds.more);
    }

    /**
     * These static pass-throughs let the span classes and anonymous runnables reach this view's
     * fields.
     */
    public static void scheduleTrim(RichTextView richTextView, int trimmedCharLimit, String endString) {
        richTextView.trimOnGlobalLayout(trimmedCharLimit, endString);
    }

    public static Context getViewContext(RichTextView richTextView) {
        return richTextView.context;
    }

    public static int getTrimLength(RichTextView richTextView) {
        return richTextView.trimLength;
    }

    public static void trimTextOf(RichTextView richTextView) {
        richTextView.trimText();
    }

    public static OnReadMoreClickListener getReadMoreListener(RichTextView richTextView) {
        return richTextView.readMoreListener;
    }

    public static OnMentionClickListener getAutoLinkListener(RichTextView richTextView) {
        return richTextView.autoLinkListener;
    }

    public static RichTextModelClass getRichTextModel(RichTextView richTextView) {
        return richTextView.richTextModel;
    }

    public static int getMaxLine(RichTextView richTextView) {
        return richTextView.maxLine;
    }

    public static class NoopArrowKeyMovementMethod extends ArrowKeyMovementMethod {

        /**
         * Created lazily on the first getInstance call and then shared by every view.
         */
        public static NoopArrowKeyMovementMethod instance;

        public static MovementMethod getInstance() {
            if (instance == null) {
                instance = new NoopArrowKeyMovementMethod();
            }

            return instance;
        }

        @Override
        public void initialize(TextView widget, Spannable text) {
            // no-op
        }
    }

    public static class MentionsEditableFactory extends Editable.Factory {
        /**
         * A single factory instance shared by all views.
         */
        public static MentionsEditableFactory defaultFactory = new MentionsEditableFactory();

        public static MentionsEditableFactory getDefaultFactory() {
            return defaultFactory;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            MentionsEditable editable = new MentionsEditable(source);
            Selection.setSelection(editable, 0);
            return editable;
        }
    }

    /**
     * Replaces the current token (starting from the @) to the end of the range of the search token
     * with the given mention.
     *
     * @param mentionable the Mentionable item to insert.
     * @param startIndex  the position in the text of the "@" character.
     * @param endIndex    the index of the last character of the search text.
     */
    public final void replaceWithMention(Mentionable mentionable, int startIndex, int endIndex) {
        // Outside a trigger token, startIndex moves to where a typed word that prefixes a word of
        // the name begins, and the last such word wins. Example: token "jo sm", name "John Smith",
        // startIndex 10: "jo" prefixes "john", giving 0 + 10 = 10, then "sm" prefixes "smith",
        // giving 3 + 10 = 13.
        if (!isCurrentTokenTrigger()) {
            String token;
            Configuration config = getContext().getApplicationContext().getResources().getConfiguration();
            Locale locale = config.locale;
            token = getCurrentTokenString().toLowerCase(locale);
            String[] tokenWords = token.split(" ");
            String[] mentionWords = mentionable.getName().split(" ");
            int delta = startIndex;
            for (String tokenWord : tokenWords) {
                for (String mentionWord : mentionWords) {
                    if (mentionWord.toLowerCase(locale).startsWith(tokenWord)) {
                        startIndex = token.indexOf(tokenWord) + delta;
                        break;
                    }
                }
            }
        }

        MentionSpan mentionSpan = new MentionSpan(getContext(), mentionable);
        mentionSpan.setTextView(this);

        // Set MentionSpan colors
        mentionSpan.setNormalColor(this.mentionColor);
        // The normal and selected colors are both the mention color, so a pressed mention keeps
        // its color.
        mentionSpan.setSelectedColor(this.mentionColor);

        String mentionName = mentionable.getName();

        // Replace the user's search text with the inserted mention name.
        content.replace(startIndex, endIndex, mentionName);

        // The span covers exactly the inserted name. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge outside it.
        content.setSpan(mentionSpan, startIndex, startIndex + mentionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns true if the current token starts with a mention trigger character.
     */
    public boolean isCurrentTokenTrigger() {
        String token = getCurrentTokenString();

        // An empty token or a missing tokenizer both give false.
        if (token.length() > 0 && (tokenizer != null && tokenizer.isTrigger(token.charAt(0)))) {
            return true;
        } else {
            return false;
        }
    }

    public void setSelectedStateColor(int selectedStateColor) {
        this.selectedColor = selectedStateColor;
    }

    public void setAutoLinkOnClickListener(OnMentionClickListener listener) {
        autoLinkListener = listener;
    }

    public void setCustomModeColor(int colorCustom) {
        this.customColor = colorCustom;
    }

    public void setCustomRegex(String regex) {
        this.customRegex = regex;
    }

    public void setEmailModeColor(int color) {
        this.emailColor = color;
    }

    public void setHashtagModeColor(int colorHashtag) {
        this.hashtagColor = colorHashtag;
    }

    public void setMentionModeColor(int colorMention) {
        this.mentionColor = colorMention;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public void setOnCommentReadMoreClickListener(OnReadMoreClickListener listener) {
        readMoreListener = listener;
    }

    public void setPhoneModeColor(int colorPhone) {
        this.phoneColor = colorPhone;
    }

    public void setUrlModeColor(int colorURL) {
        this.urlColor = colorURL;
    }

    public void setModes(LinkMode... modes) {
        this.modes = modes;
    }

    /**
     * The worker thread only assigns content; the movement method, setText and trim scheduling all
     * run on the UI thread. If the context is not an Activity, the cast throws, the catch prints
     * the exception and nothing is shown.
     */
    public void setResizableAutoLinkText(SpannableStringBuilder text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    content = text;
                    ((Activity) getViewContext(RichTextView.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMovementMethod(new LinkTouchMovementMethod());
                            setText(content);
                            scheduleTrim(RichTextView.this, getMaxLine(RichTextView.this), getViewContext(RichTextView.this).getString(StringResourceIds.more));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The listener removes itself before doing anything, so each call trims at most once, after
     * the next layout pass.
     */
    public final void trimOnGlobalLayout(final int trimCharLimit, final String endString) {
        try {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // With trimLength 100: 120 characters are trimmed, and 80 characters over 5
                    // lines are trimmed. 80 characters over 3 lines are not, and exactly 100
                    // characters match neither test and are left alone.
                    if (content != null && content.length() > trimLength) {
                        trimText();
                    } else {
                        if (content != null && (content.length() < trimLength && countLines(content.toString()) > 3)) {
                            trimText();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.split drops trailing empty pieces, so "a\nb\n" counts as 2 lines, and empty or null
     * input counts as 0.
     */
    public static int countLines(String str) {
        if (str == null || str.isEmpty()) {
            return 0;
        }
        String[] lines = str.split("\n");
        return lines.length;
    }

    /**
     * Finds a cut point, strips MentionSpans that reach past it from content, and then shows
     * content's prefix up to the cut followed by "... ".
     */
    public final void trimText() {
        int lastCharIndex = content.length();

        if (trimMode == 0) {
            // Leaves room for "... ", the read-more text and one more character. trimCharLimit 50
            // with an 8-character read-more text gives 50 - (4 + 8 + 1) = 37, and a negative
            // result falls back to trimLength + 1.
            lastCharIndex = trimCharLimit - (4 + readMoreText.length() + 1);

            if (lastCharIndex < 0) {
                lastCharIndex = trimLength + 1;
            }


        } else if (trimMode == 1) {
            if (content.length() < trimLength) {
                try {
                    String processedText = content.toString();
                    int noOfLines = countLines(processedText);

                    // Example: in "a\nb\nc\nd\ne" the newlines found are at 1, 3 and 5, so
                    // lastCharIndex is 4 and the kept prefix is "a\nb\n".
                    if (noOfLines > 3) {
                        int ordinal = 0;
                        int i = -1;
                        // Cut just before the third line break; the search resumes two characters after each match.
                        while ((i = processedText.indexOf("\n", i + 1)) != -1) {
                            ordinal++;

                            if (ordinal == 3) {
                                lastCharIndex = i - 1;
                                break;
                            }
                            i++;
                        }
                    } else {
                        lastCharIndex = trimLength + 1;
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                    lastCharIndex = trimLength + 1;
                }
            } else {
                // Text of at least trimLength characters is cut at trimLength + 1. For example,
                // 120 characters with trimLength 100 keep 101 characters plus "... ".
                lastCharIndex = trimLength + 1;
            }
        }

        if (lastCharIndex != -1) {
            try {
                // Spans reaching past the cut are removed from content itself, not only from the
                // copy, so they stay gone from content afterward.
                MentionSpan[] mentionSpans = content.getSpans(lastCharIndex, content.toString().length(), MentionSpan.class);
                for (int z = 0; z < mentionSpans.length; z++) {
                    MentionSpan mSpan = mentionSpans[z];
                    content.removeSpan(mSpan);
                }

                // A cut past content's end makes this copy throw; the catch prints the exception
                // and the shown text stays unchanged.
                SpannableStringBuilder trimEndSpannableStringBuilder = new SpannableStringBuilder(content, 0, lastCharIndex);
                SpannableString readMoreSpannableString = new SpannableString(readMoreText);
                readMoreSpannableString.setSpan(createReadMoreSpan(true), 0, readMoreSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                trimEndSpannableStringBuilder.append("... ");
                // Only the view's text becomes the prefix; content still holds the full text.
                setText(trimEndSpannableStringBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds content from scratch for the given text. mentions must be non-null, an empty list
     * turns off mention replacement, and for duplicate ids the later user wins.
     */
    public final void parseAndLink(String text, ArrayList<MentionedUser> mentions) {
        richTextModel = LinkPatterns2.parse(text);

        if (richTextModel != null) {
            // A fresh builder drops every span from any earlier parse.
            this.content = new CustomSpannableStringBuilder();
            // A trailing space is appended after the parsed text. Offsets into content match
            // richTextModel.getText() only until linkMentions replaces a mention tag, so the
            // link names below are looked up in content.
            this.content.append(richTextModel.getText() + " ");

            Map<Integer, MentionedUser> mentionedUserMap = null;

            if (!mentions.isEmpty()) {
                mentionedUserMap = new HashMap<>();
                for (MentionedUser mentionedUser : mentions) {
                    mentionedUserMap.put(mentionedUser.getId(), mentionedUser);
                }
            }

            String pattern;

            // Only hashtag, phone, email and mention modes act here; MODE_URL and MODE_CUSTOM
            // entries are skipped, and only the mention case uses pattern. When mention
            // replacement edits the text, SpannableStringBuilder shifts spans already set by
            // earlier modes along with it.
            for (LinkMode mode : Objects.requireNonNull(modes, "Please add at least one mode")) {
                pattern = LinkPatterns2.getPattern(mode, customRegex);
                switch (mode) {
                    case MODE_HASHTAG:
                    case MODE_PHONE:
                    case MODE_EMAIL:
                        setCustomText(mode);
                        break;
                    case MODE_MENTION:
                        linkMentions(mentionedUserMap, pattern);
                        break;
                }
            }

            int searchFrom = 0;

            // Each link name is searched for after the end of the previous name plus one
            // character, so repeated names map to successive occurrences in order. A first "docs"
            // found at 10 moves the next search to start at 15. The loop index i is also the
            // link's index into getLinks().
            for (int i = 0; i < richTextModel.getMentionNames().size(); i++) {
                int startIndex;
                if (searchFrom > 0) {
                    searchFrom++;
                    startIndex = content.toString().indexOf(richTextModel.getMentionNames().get(i), searchFrom);
                } else {
                    startIndex = content.toString().indexOf(richTextModel.getMentionNames().get(i));
                }

                // A name is linked only at the start of the text or after a space, newline or
                // zero-width space. Inside "website", a name "site" follows 'b' and is skipped.
                char lastChar = content.toString().charAt(startIndex == 0 ? 0 : startIndex - 1);
                if (Character.isSpaceChar(lastChar) || lastChar == '\n' || startIndex == 0 || lastChar == '\u200B') {
                    // Pressable spans over the name's range, such as one set by setCustomText, are
                    // removed so the indexed URL span is the only one there. The removal sits
                    // inside the mention-matcher loop, so it happens only when findMentions
                    // matches somewhere in content.
                    Matcher matchero = LinkPatterns2.findMentions(content);
                    while (matchero.find()) {
                        PressableSpan[] pressableSpans = content.getSpans(startIndex, startIndex + richTextModel.getMentionNames().get(i).length(), PressableSpan.class);
                        if (pressableSpans != null && pressableSpans.length > 0) {
                            for (int z = 0; z < pressableSpans.length; z++) {
                                PressableSpan pSpan = pressableSpans[z];
                                content.removeSpan(pSpan);
                            }
                        }
                    }

                    // Links get urlColor, an underline, and an IndexedModeSpan whose index i
                    // points at the address in getLinks().
                    int color = getColorForMode(LinkMode.MODE_URL);
                    PressableSpan pSpan = createIndexedModeSpan(LinkMode.MODE_URL, color, richTextModel.getMentionNames().get(i), i);
                    content.setSpan(pSpan, startIndex, startIndex + richTextModel.getMentionNames().get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // searchFrom advances even when the name was skipped, so later names cannot match
                // this occurrence again.
                searchFrom = startIndex + richTextModel.getMentionNames().get(i).length();
            }
        }
    }

    /**
     * Any mode without a case gets defaultUsernameColor.
     */
    public final int getColorForMode(LinkMode mode) {
        switch (mode) {
            case MODE_CUSTOM:
                return customColor;
            case MODE_EMAIL:
                return emailColor;
            case MODE_HASHTAG:
                return hashtagColor;
            case MODE_MENTION:
                return mentionColor;
            case MODE_PHONE:
                return phoneColor;
            case MODE_URL:
                return urlColor;
            default:
                return defaultUsernameColor;
        }
    }

    /**
     * The comment text is read on a worker thread, while parsing and display run on the UI thread.
     * The context must be an Activity for runOnUiThread.
     */
    public void setCommentAsync(Comment comment, boolean justView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = comment.getComment();
                    ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();

                    // A null or empty user list becomes an empty list, because parseAndLink needs
                    // a non-null one.
                    if (comment.getMentionedUsers() != null && !comment.getMentionedUsers().isEmpty()) {
                        mentionedUsers.addAll(comment.getMentionedUsers());
                    }

                    String processedText = new String(text);
                    // In view-only mode every newline becomes a space, so "a\nb" shows as "a b".
                    if (justView) {
                        processedText = text.replaceAll("\\n"," ");
                    }
                    // Parsing mutates content, so it runs on the UI thread before the setText
                    // below.
                    final String parsedText = processedText;
                    ((Activity) getViewContext(RichTextView.this)).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseTextInto(RichTextView.this, parsedText, mentionedUsers);
                                setEllipsize(TextUtils.TruncateAt.END);
                                setText(content);
                                setMovementMethod(new LinkTouchMovementMethod());

                                try {

                                    // The view is then made non-focusable, non-long-clickable and
                                    // non-selectable, with no cursor, so it shows the comment as
                                    // read-only text.
                                    clearFocus();
                                    setFocusable(false);

                                    setLongClickable(false);

                                    setTextIsSelectable(false);

                                    setCursorVisible(false);

                                    setRawInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                                } catch (Exception e) {
                                    Utilities.Log(e);
                                }
                            } catch (Exception e) {
                                Utilities.Log(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each match's tag is the text between its first two characters and its last character, parsed
     * as a user id; a match from 5 to 15 gives the tag from 7 up to 14. The pattern must capture
     * only digits there, since Integer.valueOf throws NumberFormatException on anything else.
     */
    public final void linkMentions(Map<Integer, MentionedUser> mentionsMap, String pattern) {
        if (mentionsMap != null && !mentionsMap.isEmpty()) {
            Pattern mentionsMatcher = Pattern.compile(pattern);

            Matcher matcherMention = mentionsMatcher.matcher(content);

            while (matcherMention.find()) {
                String completeTag = content.toString().substring(matcherMention.start() + 2, matcherMention.end() - 1);

                if (completeTag != null && completeTag.length() > 0) {

                    MentionedUser mentionedUser = mentionsMap.get(Integer.valueOf(completeTag));

                    // A known id is replaced by the user's name as a MentionSpan, and the matcher
                    // restarts on the changed text. Unknown ids stay as raw text, and scanning
                    // continues past them. The restart ends only if an inserted name does not
                    // itself match the pattern.
                    if (mentionedUser != null) {
                        replaceWithMention(new Person(mentionedUser.getName(), mentionedUser.getUuid(), mentionedUser.getId(), mentionedUser.getPicture()), matcherMention.start(), matcherMention.end());
                        matcherMention = mentionsMatcher.matcher(content);
                    }
                }
            }
        }
    }

    public static void parseTextInto(RichTextView richTextView, String content, ArrayList<MentionedUser> mentions) {
        richTextView.parseAndLink(content, mentions);
    }

    /**
     * Get the MentionSpan (if any) which is under the MotionEvent. The event should be routed
     * from the containing View's onTouchEvent.
     */
    public MentionSpan getMentionSpanAt(MotionEvent event) {
        // Touch coordinates become layout coordinates by removing padding and adding scroll. The
        // line and character offset under the touch are then looked up in content.
        Layout layout = getLayout();
        if (event != null && layout != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Offsets at or past the end of content hit nothing.
            if (this.content != null && off >= this.content.length()) {
                return null;
            }

            if (this.content != null) {
                MentionSpan[] mentionSpans = this.content.getSpans(off, off, MentionSpan.class);

                if (mentionSpans.length > 0) {
                    MentionSpan mentionSpan = mentionSpans[0];

                    // getSpans(off, off) also returns a span that ends at off, so a touch on the
                    // character just after a mention does not count as a touch on it.
                    return this.content.getSpanEnd(mentionSpan) == off ? null : mentionSpan;
                }
            }
        }

        return null;
    }

    public void setTrimModeLength(int trimModeLength) {
        this.trimLength = trimModeLength;
    }

    @Override
    public void setHighlightColor(int color) {
        // Whatever color is requested, 0 (fully transparent) is used, so pressed text gets no
        // highlight.
        super.setHighlightColor(0);
    }

    public final PressableSpan createModeSpan(LinkMode mode, int color, String text) {
        // The pressed background equals the normal color, and only URL spans are underlined.
        return new ModeSpan(this,color, color, mode == LinkMode.MODE_URL, mode, text);
    }

    public final PressableSpan createIndexedModeSpan(LinkMode mode, int color, String text, int index) {
        return new IndexedModeSpan(this,color, color, mode == LinkMode.MODE_URL, mode, text, index);
    }

    public final PressableSpan createReadMoreSpan(final boolean underLined) {
        // Colored from a resource and underlined according to the underlined field. A tap does
        // nothing unless a read-more listener is set.
        int color = ContextCompat.getColor(context, ColorIds.social_feed_username_color);
        return new PressableSpan(color, selectedColor, this.underlined) {
            @Override
            public void onClick(View widget) {
                if (getReadMoreListener(RichTextView.this) != null) {
                    getReadMoreListener(RichTextView.this).onReadMoreClick();
                }
            }
        };
    }

    public final PressableSpan createColoredModeSpan(LinkMode mode, int color, String text, boolean underLined) {
        // Unlike createModeSpan, the pressed background is selectedColor, and underLined is passed
        // on as PressableSpan's second underline flag.
        return new ColoredModeSpan(this,color, selectedColor, mode == LinkMode.MODE_URL, underLined, mode, text);
    }

    private void setCustomText(LinkMode mode) {
        PressableSpan modeSpan;
        int color = getColorForMode(mode);
        String patternString = LinkPatterns2.getPattern(mode,customRegex);
        // Matching ignores case. A URL match is spanned only at the start of the text or after a
        // space, newline or zero-width space. Hashtags get a ColoredModeSpan with the second
        // underline on, and other modes get a ModeSpan.
        Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            if(mode == LinkMode.MODE_URL) {
                char c = content.toString().charAt(matcher.start() == 0 ? 0 : (matcher.start() - 1));
                if (Character.isSpaceChar(c) || (c == '\n') || (matcher.start() == 0) || c == '\u200B') {
                    modeSpan = createModeSpan(mode, color, matcher.group());
                    content.setSpan(modeSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if(mode == LinkMode.MODE_HASHTAG){
                modeSpan = createColoredModeSpan(mode, color, matcher.group(),true);
                content.setSpan(modeSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                modeSpan = createModeSpan(mode, color, matcher.group());
                content.setSpan(modeSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void onUserClicked(int userId, String userName) {
        // Opens the user's profile through AppExecutors, using the view's context.
        AppExecutors.getInstance().execute(new AppExecutors.TaskCallback() {
            @Override
            public void run() {
                ActionHelper.openUserProfile(getViewContext(RichTextView.this), userId, true);
            }
        });
    }

    public String getCurrentTokenString() {
        String returnValueToken="";
        if(tokenizer==null||content==null){
            return returnValueToken;
        }

        // A TextView with no selection reports -1, which is clamped to 0 so the tokenizer works
        // from the start of content.
        int cursorPosition = getSelectionStart();

        if(cursorPosition<0){
            cursorPosition=0;
        }

        // The token bounds come from the tokenizer around that position. Empty content, a missing
        // tokenizer or missing content each give an empty string.
        int startTokenIndex = tokenizer.findTokenStart(content, cursorPosition);

        int endTokenIndex = tokenizer.findTokenEnd(content, cursorPosition);

        String editableText = content.toString();

        if(!TextUtils.isEmpty(editableText)){
            returnValueToken = editableText.substring(startTokenIndex, endTokenIndex);
        }

        return returnValueToken;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            Layout layout = getLayout();

            // When the layout reaches getMaxLines(), the text is cut four characters before the
            // visible end of the last allowed line and "... " is added. A visible end of 120 in
            // 200 characters keeps 116 characters plus "... ", 120 in all. content is overwritten
            // with this shortened text, so getMentionSpanAt then reads what is shown.
            if (layout.getLineCount() >= getMaxLines()) {
                CharSequence inputText = getText();
                int floorValue = layout.getLineVisibleEnd(getMaxLines() - 1);
                // A floorValue of at least 4 keeps the cut index non-negative.
                if (floorValue >= 4 && inputText.length() > floorValue) {
                    if (content == null) {
                        content = new SpannableStringBuilder();
                    } else {
                        content.clear();
                    }
                    content.append(inputText.subSequence(0, (floorValue - 4))).append("... ");
                    setText(content);
                }

            }
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Mention-bearing editable text in the event is swapped for the copy from
        // getTextWithoutMentions; other entries are left as they are.
        super.onPopulateAccessibilityEvent(event);

        try {
            List<CharSequence> eventText = event.getText();
            Editable textWithoutMentions = getTextWithoutMentions();

            for (int i = 0; i < eventText.size(); ++i) {
                if (eventText.get(i) instanceof MentionsEditable) {
                    eventText.set(i, textWithoutMentions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AccessibilityNodeInfo.AccessibilityAction clickAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK;
        }

        return super.performAccessibilityAction(action, arguments);
    }

    /**
     * Called by the read-more span once a listener is set through
     * setOnCommentReadMoreClickListener.
     */
    public interface OnReadMoreClickListener {
        void onReadMoreClick();
    }
}
