package com.cybenex.socialfeed.mentions;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Span over an inserted mention. A click toggles its selected state, which switches between the
 * normal and the selected colour.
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
        selected = !selected;
        if (textView != null) {
            textView.invalidate();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(selected ? selectedColor : normalColor);
        ds.setUnderlineText(false);
    }
}
