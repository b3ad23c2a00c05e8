/*
 * Shows a vertical block of text with a more/less label and a translate label, found among its
 * inflated children in onFinishInflate. setText and bindText flag a new measurement. onMeasure
 * then measures the text at full length; if it has more lines than maxCollapsedLines, it records
 * fullHeight, clamps the text while collapsed, shows the more/less label and stores
 * collapsedHeight. toggle flips the collapsed flag, saves it in a shared SparseBooleanArray under
 * the bound position, and runs ExpandAnimation to resize the view between those heights. Taps on
 * the translate label go to the TranslationClickListener.
 */
package com.cybenex.socialfeed.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.links.LinkTouchMovementMethod;

import callbacks.ContentCallbacks;
import listeners.TranslationClickListener;

import app.util.ClickListenerWrapper;

import app.res.ViewIds;
import app.res.StringResourceIds;
import app.res.StyleableIds;

/**
 * Expandable text view with a translate label; text longer than
 * maxCollapsedLines is collapsed.
 */
public class TranslatedAndExpandableTextView extends LinearLayout implements View.OnClickListener {
    /**
     * Told after each toggle animation ends; may be null.
     */
    public ExpandStateListener expandStateListener;

    public TextView expandableTextView;
    public TextView moreLessView;
    public TextView translateView;

    /**
     * Line limit while collapsed; read from XML, defaulting to 0.
     */
    public int maxCollapsedLines;
    /**
     * Height of the whole view measured in the collapsed state; the target height when collapsing.
     */
    public int collapsedHeight;
    /**
     * Height of the text at full length, plus its compound padding.
     */
    public int fullHeight;
    /**
     * Space in this view outside the text, read after layout; subtracted from the animated height
     * to get the text's max height.
     */
    public int topOffset;
    public int animDuration;
    public String translateLabel;
    /**
     * Text alpha at the start of an animation, fading linearly up to 1; defaults to 0.7.
     */
    public float animAlphaStart;

    /**
     * True from toggle until the animation ends; while true, touches are intercepted from the
     * children.
     */
    public boolean animating;
    public boolean collapsed = true;
    /**
     * Shared map from adapter position to collapsed flag, supplied by bindText.
     */
    public SparseBooleanArray expandState;
    public int expandPosition;
    /**
     * Set by setText so the next onMeasure recomputes heights; cleared there, so the work happens
     * once per new text.
     */
    public boolean needsMeasure;
    public TranslationClickListener translationListener;
    public boolean textChanged;
    public Context context;

    public TranslatedAndExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // context is assigned first because readAttributes loads strings through it.
        readAttributes(attrs);
    }

    public final void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                StyleableIds.ExpandableTextView);
        maxCollapsedLines = typedArray.getInt(
                StyleableIds.ExpandableTextView_maxCollapsedLines, 0);
        animDuration = typedArray.getInt(StyleableIds.ExpandableTextView_animDuration,
                300);
        animAlphaStart = typedArray.getFloat(StyleableIds.ExpandableTextView_animAlphaStart,
                0.7f);
        textChanged = typedArray.getBoolean(StyleableIds.ExpandableTextView_isTextChanged,
                false);
        typedArray.recycle();

        // enforce vertical orientation
        setOrientation(VERTICAL);

        // hidden until text is set
        setVisibility(GONE);

        if (textChanged) {
            String more = context.getString(StringResourceIds.read)
                    +context.getString(StringResourceIds.more);
            String less = context.getString(StringResourceIds.read)
                    +context.getString(StringResourceIds.less);
        } else {
            String more = context.getString(StringResourceIds.read)
                    +context.getString(StringResourceIds.more);
            String less = context.getString(StringResourceIds.read)
                    +context.getString(StringResourceIds.less);
        }
        // translateLabel is applied to the translate view in initViews, which runs later, when
        // inflation finishes.
        translateLabel = context.getString(StringResourceIds.see_translation);
        String seeOriginal = context.getString(StringResourceIds.see_original);
    }

    /**
     * Expands the text first when it is collapsed and longer than the limit; toggle itself does
     * nothing unless the more/less label is showing.
     */
    public void showOriginalText() {
        if (collapsed) {
            if (expandableTextView.getLineCount() > maxCollapsedLines) {
                toggle();
            }
        }
        translateView.setText(context.getResources().getText(StringResourceIds.see_original));
    }

    public void showTranslatingText() {
        translateView.setText(context.getResources().getText(StringResourceIds.translating));
    }

    public void showTranslateLabel() {
        translateView.setText(context.getResources().getText(StringResourceIds.see_translation));
    }

    @Override
    public void onClick(View view) {
        // Only the translate label reacts; taps on the text arrive here too but are ignored. The
        // listener must be set beforehand, and it hears of the click before the translation
        // request.
        if (view == translateView) {
            translationListener.onTranslateClicked();
            translationListener.onTranslationRequested();
        }
    }

    public void setTranslationClickListener(TranslationClickListener listener) {
        this.translationListener = listener;
    }

    public void setViewMoreClickListener(ContentCallbacks contentCallbacks){

    }

    /**
     * Child views exist only once inflation finishes, so the lookups happen here rather than in
     * the constructor.
     */
    @Override
    public void onFinishInflate() {
        initViews();
    }

    public final void initViews() {
        expandableTextView = findViewById(ViewIds.expandable_text);
        // Link taps inside the text are handled by LinkTouchMovementMethod.
        expandableTextView.setMovementMethod(new LinkTouchMovementMethod());

        translateView = findViewById(ViewIds.tvTranslate);
        translateView.setText(translateLabel);

        // find the more/less label
        moreLessView = findViewById(ViewIds.tvMoreLess);

        // clicks on the translate label and the text go to onClick
        translateView.setOnClickListener(new ClickListenerWrapper(this));
        expandableTextView.setOnClickListener(this);
    }

    public void setTranslateVisibility(int visibility) {
        translateView.setVisibility(visibility);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nothing is recomputed unless new text was set, and a hidden view needs no heights.
        if (!needsMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsMeasure = false;

        // set maxLine to MAX Integer so we can calculate the full text height
        moreLessView.setVisibility(GONE);
        // Lifting the line cap lets the first measure report the full line count.
        expandableTextView.setMaxLines(Integer.MAX_VALUE);

        // re-run measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // text fits within the collapsed lines, nothing to collapse
        if (expandableTextView.getLineCount() <= maxCollapsedLines) {
            // For example, with a limit of 3, a 3-line text stops here and the more/less label
            // stays hidden.
            return;
        }

        // Valid here because the measure pass above gave the TextView a Layout.
        fullHeight = getTextHeight(expandableTextView);

        // enforce expandableTextView height if it's in collapsed status
        if (collapsed) {
            expandableTextView.setMaxLines(maxCollapsedLines);
        }

        // show the button and run measure again
        moreLessView.setVisibility(VISIBLE);
        // Measured again because the clamp and the now-visible label change the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // remember the space outside the text and the collapsed height for the animation
        if (collapsed) {
            // Posted so it reads heights after layout; a view 160px tall holding 120px of text
            // gives a topOffset of 40.
            expandableTextView.post(new Runnable() {
                @Override
                public void run() {
                    topOffset = getHeight() - expandableTextView.getHeight();
                }
            });

            collapsedHeight = getMeasuredHeight();
        }
    }

    /**
     * Empty or null text hides the whole view.
     */
    public void setText(CharSequence text) {
        needsMeasure = true;
        expandableTextView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Toggle expand/collapse and start animation
     */
    public void toggle() {
        // The label is visible only when the text exceeded the limit, so shorter text never
        // toggles.
        if (moreLessView.getVisibility() != VISIBLE) {
            return;
        }

        collapsed = !collapsed;

        // Saved under the bound position so bindText can restore it when the row is reused.
        if (expandState != null) {
            expandState.put(expandPosition, collapsed);
        }

        animating = true;

        ExpandAnimation expandAnimation;
        if (collapsed) {
            expandAnimation = new ExpandAnimation(this, getHeight(),
                    collapsedHeight);
        } else {
            // Expanding grows the view by the hidden part of the text: a 200px view whose text
            // shows 120px of a 300px full height animates to 380px.
            expandAnimation = new ExpandAnimation(this, getHeight(), getHeight()
                    + fullHeight - expandableTextView.getHeight());
        }

        // fillAfter keeps the final frame until onAnimationEnd clears the animation.
        expandAnimation.setFillAfter(true);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
                if (expandStateListener != null) {
                    // Reports the new expanded state, which is the opposite of collapsed.
                    expandStateListener.onExpandStateChanged(expandableTextView, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The text drops to animAlphaStart at once, then applyTransformation fades it back
                // up.
                applyAlphaAnimation(expandableTextView, animAlphaStart);
            }
        });

        clearAnimation();
        startAnimation(expandAnimation);
    }


    /**
     * getLineTop at index lineCount is the bottom of the last line; four 20px lines with 8px top
     * and bottom padding give 96.
     */
    public static int getTextHeight(TextView textView) {
        Layout layout = textView.getLayout();
        return layout.getLineTop(textView.getLineCount())
                + (textView.getCompoundPaddingTop() + textView
                .getCompoundPaddingBottom());
    }

    public static void applyAlphaAnimation(View view, float alpha) {
            setViewAlphaCompat(view, alpha);

    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @TargetApi(11)
    public static void setViewAlphaCompat(View view, final float alpha) {
        // On API 11 and later the alpha is set directly; before that, a zero-length AlphaAnimation
        // that is kept after it ends holds the view at that alpha.
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {

            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);

        }
    }

    /**
     * Animates the height of a view between two values and fades the text in
     */
    public class ExpandAnimation extends Animation {
        public final int startHeight;
        public final int endHeight;
        public final View targetView;

        /**
         * Runs for animDuration, which is 300ms unless XML sets it.
         */
        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.targetView = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        public void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {
            // Linear step between the two heights: going from 200 to 380, time 0.5 gives 290.
            final int newHeight = (int) (startHeight + (endHeight - startHeight)
                    * interpolatedTime);
            // The text's max height trails the container by topOffset, so the labels keep their
            // space.
            expandableTextView.setMaxHeight(newHeight - topOffset);
            // With a start of 0.7, alpha is 0.85 halfway through; a start of exactly 1.0 skips the
            // alpha work.
            if (Float.compare(animAlphaStart, 1.0f) != 0) {
                applyAlphaAnimation(expandableTextView, animAlphaStart
                        + interpolatedTime * (1.0f - animAlphaStart));
            }
            // Writing a fixed pixel height into the layout params is what resizes the view;
            // bindText later resets it to WRAP_CONTENT.
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Tells the framework that the view's bounds change during the animation.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // while animating, intercept touch events so children don't get them
        return animating;
    }

    /**
     * Returns an empty string before the child views are found.
     */
    public CharSequence getText() {
        if (expandableTextView == null) {
            return "";
        }
        return expandableTextView.getText();
    }

    /**
     * Only sets the flag; nothing is measured or animated until the next setText or toggle.
     */
    public void setExpandedFlag(boolean expanded) {
        collapsed = !expanded;
    }

    /**
     * Listener for callbacks when the expand state changes.
     */
    public interface ExpandStateListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    public void setOnExpandStateChangeListener(ExpandStateListener listener) {
        this.expandStateListener = listener;
    }

    /**
     * Sets the text and restores its collapsed state from expandedState.
     *
     * @param text          Text to display
     * @param expandedState A map used to save the collapsed state of views in recycling views.
     * @param position      The position in an adapter
     */
    public void bindText(CharSequence text, final SparseBooleanArray expandedState, final int position) {
        expandState = expandedState;
        expandPosition = position;
        // Positions never saved default to collapsed; expandedState must not be null.
        collapsed = expandedState.get(position, true);

        setText(text);

        // Undoes any fixed height left by an earlier animation, so the view can size itself to the
        // new text.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    @Override
    public void setOrientation(int orientation) {

        // Horizontal is rejected with IllegalArgumentException; readAttributes forces vertical.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException(
                    "ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

}
