/*
 * Builds a button with a spinner in code rather than from layout XML: both constructors run init,
 * which adds a full-width button and an indeterminate progress bar. Callers reach the button
 * through getButton and switch the busy state with setProgressVisibility.
 */
package com.cybenex.interactions.NewInteraction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A button with a small progress spinner over its right end, shown while the action the button
 * started is running.
 */
public class RelativeProcessButton extends RelativeLayout {

    private Button button;
    private ProgressBar progressBar;

    public RelativeProcessButton(Context context) {
        super(context);
        init(context);
    }

    public RelativeProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        button = new Button(context);
        button.setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_END);
        // The bar is added after the button, so it draws over the button's right end instead of
        // beside it.
        addView(progressBar, params);
        progressBar.setVisibility(View.GONE);
    }

    public Button getButton() {
        return button;
    }

    public void setProgressVisibility(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Disabling the button while the spinner shows stops the action from being started again
        // until the caller clears the busy state.
        button.setEnabled(!visible);
    }
}
