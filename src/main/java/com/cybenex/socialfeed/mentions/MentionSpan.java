package com.cybenex.socialfeed.mentions;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import profile.UserProfileListener;

/**
 * Span over an inserted mention. A click toggles its selected state, which switches between the
 * normal and the selected colour, and in a view that lists profiles (RichTextView) opens the user's.
 */
public class MentionSpan extends ClickableSpan {

    private final Context context;
    private final Mentionable mention;
    private TextView textView;
    private int normalColor;
    private int selectedColor;
    private boolean selected;

    public MentionSpan(Context context, Mentionable mention) {
        this.context = context;
        this.mention = mention;
    }

    public Mentionable getMention() {
        return mention;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onClick(View widget) {
        // The toggle flips on every tap. Invalidating makes updateDrawState run again with the
        // other colour.
        selected = !selected;
        // With no view set, the colour change shows only on the next redraw.
        if (textView != null) {
            textView.invalidate();
        }
        // In shown text (RichTextView) the mention opens the user's profile.
        if (textView instanceof UserProfileListener) {
            ((UserProfileListener) textView).onUserClicked(mention.getMentionId(Mentionable.DisplayMode.FULL), mention.getName());
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Turns off the underline that ClickableSpan draws by default.
        ds.setColor(selected ? selectedColor : normalColor);
        ds.setUnderlineText(false);
    }
}
