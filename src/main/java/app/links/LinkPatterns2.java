package app.links;

import android.util.Patterns;

import com.cybenex.autolinklibrary.LinkMode;
import com.cybenex.dashboard.newmodels.RichTextModelClass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patterns for post and comment text: hashtags, mentions stored as "@[userId]", phone numbers,
 * emails, URLs, and rich-text links written as "[label](url)".
 */
public class LinkPatterns2 {

    /**
     * A # not after a word character or another #, then letters, digits or underscores of any
     * script; "a#b" is no hashtag.
     */
    public static final String HASHTAG_PATTERN = "(?<![\\w#])#[\\p{L}\\p{N}_]+";
    public static final String MENTION_PATTERN = "@\\[\\d+\\]";
    /**
     * An optional +, then eight or more digits, hyphens and spaces that start and end with a
     * digit, as in "555 1234". Never matched after a word character or +.
     */
    public static final String PHONE_PATTERN = "(?<![\\w+])\\+?\\d[\\d\\- ]{6,}\\d(?!\\w)";
    /**
     * The label may not contain brackets and the URL may not contain parentheses or whitespace;
     * such a link stays as typed.
     */
    public static final String RICH_LINK_PATTERN = "\\[([^\\[\\]]+)\\]\\(([^()\\s]+)\\)";

    private static final Pattern HASHTAG = Pattern.compile(HASHTAG_PATTERN);
    private static final Pattern MENTION = Pattern.compile(MENTION_PATTERN);
    private static final Pattern PHONE = Pattern.compile(PHONE_PATTERN);
    private static final Pattern RICH_LINK = Pattern.compile(RICH_LINK_PATTERN);

    public static Matcher hashtagMatcher(CharSequence text) {
        return HASHTAG.matcher(text);
    }

    public static Matcher mentionMatcher(CharSequence text) {
        return MENTION.matcher(text);
    }

    /**
     * Same matcher as mentionMatcher.
     */
    public static Matcher findMentions(CharSequence text) {
        return MENTION.matcher(text);
    }

    public static Matcher phoneMatcher(CharSequence text) {
        return PHONE.matcher(text);
    }

    public static Matcher emailMatcher(CharSequence text) {
        return Patterns.EMAIL_ADDRESS.matcher(text);
    }

    public static Matcher matchUrl(CharSequence text) {
        return Patterns.WEB_URL.matcher(text);
    }

    /**
     * The regex for a mode; MODE_CUSTOM uses the given custom regex.
     */
    public static String getPattern(LinkMode mode, String customRegex) {
        switch (mode) {
            case MODE_HASHTAG:
                return HASHTAG_PATTERN;
            case MODE_MENTION:
                return MENTION_PATTERN;
            case MODE_PHONE:
                return PHONE_PATTERN;
            case MODE_EMAIL:
                return LinkPatterns.EMAIL_PATTERN;
            case MODE_URL:
                return Patterns.WEB_URL.pattern();
            // MODE_CUSTOM and any other mode return customRegex.
            default:
                return customRegex;
        }
    }

    /**
     * Replaces each "[label](url)" with its label and records the labels and URLs in order.
     * Returns null for null text.
     */
    public static RichTextModelClass parseRichText(String text) {
        if (text == null) {
            return null;
        }
        RichTextModelClass model = new RichTextModelClass();
        StringBuilder plain = new StringBuilder();
        Matcher matcher = RICH_LINK.matcher(text);
        int last = 0;
        while (matcher.find()) {
            plain.append(text, last, matcher.start());
            plain.append(matcher.group(1));
            model.getLinkTexts().add(matcher.group(1));
            model.getLinkUrls().add(matcher.group(2));
            last = matcher.end();
        }
        // Text after the last link, or the whole text when there is none.
        plain.append(text.substring(last));
        // For example, "see [docs](u) now" becomes "see docs now", with "docs" and "u" recorded.
        model.setText(plain.toString());
        return model;
    }

    /**
     * Comment variant of parseRichText: the link labels are also listed as mention names, which
     * RichTextView links to getLinks() by index.
     */
    public static RichTextModelClass parse(String text) {
        RichTextModelClass model = parseRichText(text);
        if (model != null) {
            model.getMentionNames().addAll(model.getLinkTexts());
        }
        return model;
    }
}
