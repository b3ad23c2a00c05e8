/*
 * Pressable span that, when tapped, opens a web page, starts an email, dials a number or reports a
 * hashtag to the view's OnMentionClickListener, chosen by its LinkMode. It reads the owning
 * RichTextView through that class's static accessors at tap time. RichTextView creates it for
 * hashtag matches, with selectedColor as the pressed background and a second underline flag passed
 * on to PressableSpan.
 */
package com.cybenex.autolinklibrary;

import android.text.TextUtils;
import android.view.View;

import app.links.PressableSpan;
import app.res.SessionManager;

import com.cybenex.util.ActionHelper;

import app.util.AppExecutors;

public class ColoredModeSpan extends PressableSpan {

    private final LinkMode linkMode;
    private final RichTextView richTextView;
    private final String text;

    public ColoredModeSpan(RichTextView richTextView, int color, int pressedBackgroundColor, boolean isUnderLine, boolean isUnderLine2, LinkMode linkMode, String text) {
        super(color, pressedBackgroundColor, isUnderLine,isUnderLine2);
        this.richTextView = richTextView;

        this.linkMode = linkMode;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // The work is handed to AppExecutors instead of running inside onClick. Nothing happens at
        // all unless the view has an auto-link listener, even in the URL, email and phone cases
        // that never call it. MODE_MENTION and MODE_CUSTOM fall through every branch and do
        // nothing.
        AppExecutors.getInstance().execute(new AppExecutors.TaskCallback() {
            @Override
            public void run() {
                if (RichTextView.getAutoLinkListener(richTextView) != null) {
                    if (linkMode == LinkMode.MODE_URL) {
                        String processedText = text;
                        if (!TextUtils.isEmpty(processedText)) {
                            if (!processedText.toLowerCase().startsWith("http://") && !processedText.toLowerCase().startsWith("https://")) {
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
