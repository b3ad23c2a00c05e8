/*
 * Pressable span that RichTextView.parseAndLink puts on each link name, carrying that name's
 * position in the parsed model. A tap opens the address stored at that position rather than the
 * words shown. Other modes compose an email, dial, or forward a hashtag to the view's
 * OnMentionClickListener. The lookup happens at tap time, so it reads whatever model the view
 * holds then.
 */
package com.cybenex.autolinklibrary;

import android.text.TextUtils;
import android.view.View;

import app.links.PressableSpan;
import app.res.SessionManager;

import com.cybenex.util.ActionHelper;

import app.util.AppExecutors;

public class IndexedModeSpan extends PressableSpan {

    private final LinkMode linkMode;
    private final RichTextView richTextView;
    private final String text;
    /**
     * Position in the view's richTextModel.getLinks(). parseAndLink passes its loop counter over
     * getMentionNames(), so the two lists are expected to line up.
     */
    private final int index;

    public IndexedModeSpan(RichTextView richTextView, int color, int pressedBackgroundColor, boolean isUnderLine, LinkMode linkMode, String text, int index) {
        super(color, pressedBackgroundColor, isUnderLine);
        this.richTextView = richTextView;

        this.linkMode = linkMode;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Handed to AppExecutors. Nothing runs unless the view has an auto-link listener, even for
        // modes that never use it, and MODE_MENTION or MODE_CUSTOM do nothing.
        AppExecutors.getInstance().execute(new AppExecutors.TaskCallback() {
            @Override
            public void run() {
                if (RichTextView.getAutoLinkListener(richTextView) != null) {
                    if (linkMode == LinkMode.MODE_URL) {
                        String processedText = text;

                        // Prefer the link stored for this index over the displayed text.
                        if(RichTextView.getRichTextModel(richTextView).getLinks()!=null){
                            // With two stored links, index 1 opens getLinks().get(1). Index 2 is
                            // out of range, so the shown text is used instead.
                            if(RichTextView.getRichTextModel(richTextView).getLinks().size()>index){
                                processedText = RichTextView.getRichTextModel(richTextView).getLinks().get(index);
                            }
                        }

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
