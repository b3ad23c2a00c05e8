/*
 * Pressable span that RichTextView.setCustomText puts on non-hashtag matches. A tap opens a URL as
 * a web page, composes an email to the text or dials it, and a hashtag is reported to the view's
 * OnMentionClickListener. Unlike IndexedModeSpan it keeps only the displayed text, and it reads
 * the view's context and listener through RichTextView's static accessors when tapped.
 */
package com.cybenex.autolinklibrary;

import android.text.TextUtils;
import android.view.View;

import app.links.PressableSpan;
import app.res.SessionManager;

import com.cybenex.util.ActionHelper;

import app.util.AppExecutors;

public class ModeSpan extends PressableSpan {

    private final LinkMode linkMode;
    private final RichTextView richTextView;
    private final String text;

    public ModeSpan(RichTextView richTextView, int color, int pressedBackgroundColor, boolean isUnderLine, LinkMode linkMode, String text) {
        super(color, pressedBackgroundColor, isUnderLine);
        this.richTextView = richTextView;

        this.linkMode = linkMode;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // Handed to AppExecutors. A missing auto-link listener suppresses every action, and
        // MODE_MENTION or MODE_CUSTOM do nothing.
        AppExecutors.getInstance().execute(new AppExecutors.TaskCallback() {
            @Override
            public void run() {
                if (RichTextView.getAutoLinkListener(richTextView) != null) {
                    if (linkMode == LinkMode.MODE_URL) {
                        String processedText = text;
                        if (!TextUtils.isEmpty(processedText)) {
                            if (!processedText.contains("http://") && !processedText.contains("https://")) {
                                processedText = "http://" + processedText;
                            }
                            SessionManager.openWebPage(RichTextView.getViewContext(richTextView), processedText, "", false, false);
                        }

                    } else if (linkMode == LinkMode.MODE_EMAIL) {
                        ActionHelper.composeEmail(RichTextView.getViewContext(richTextView), text);
                    } else if (linkMode == LinkMode.MODE_HASHTAG) {
                        RichTextView.getAutoLinkListener(richTextView).onMentionClicked(linkMode, text, null);
                    } else if (linkMode == LinkMode.MODE_PHONE) {
                        ActionHelper.dialPhone(RichTextView.getViewContext(richTextView), text);
                    }
                }
            }
        });
    }
}
