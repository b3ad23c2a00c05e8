/*
 * Animates 12 balloons rising through the view in an endless eight-second cycle, each one drawn as
 * an oval with a curved string. Each balloon's horizontal place, phase offset, size and colour are
 * chosen once, in the constructor. A ValueAnimator is created when the view is attached and shown,
 * and cancelled when it is detached or hidden. Each frame, it stores progress from 0 to 1 and
 * invalidates; onDraw places every balloon from progress and its own fixed values.
 */
package com.cybenex.animationview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Balloons on strings that float up across the view in a loop while it is shown; used over the
 * birthday and anniversary wish screen. The animation runs only while the view is visible and
 * attached.
 */
public class BalloonRibbonAnimationView extends View {

    /**
     * Colours are assigned as COLORS[i % 6], so each of the six colours is used by exactly two
     * balloons.
     */
    private static final int BALLOONS = 12;
    private static final int[] COLORS = {0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFFB8C00};

    private final Paint balloonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path stringPath = new Path();
    /**
     * Fraction of the width each balloon rises along, from 0 up to but not including 1.
     */
    private final float[] xFraction = new float[BALLOONS];
    /**
     * Phase shift from 0 up to but not including 1, so the balloons do not rise in step.
     */
    private final float[] offset = new float[BALLOONS];
    /**
     * Scale of the base radius, from 0.6 up to but not including 1.0.
     */
    private final float[] size = new float[BALLOONS];
    private final int[] color = new int[BALLOONS];
    private ValueAnimator animator;
    private float progress;

    public BalloonRibbonAnimationView(Context context) {
        this(context, null);
    }

    public BalloonRibbonAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stringPaint.setStyle(Paint.Style.STROKE);
        stringPaint.setColor(Color.LTGRAY);
        stringPaint.setStrokeWidth(2f);
        // Unseeded, so each instance gets a different arrangement.
        Random random = new Random();
        for (int i = 0; i < BALLOONS; i++) {
            xFraction[i] = random.nextFloat();
            offset[i] = random.nextFloat();
            size[i] = 0.6f + random.nextFloat() * 0.4f;
            color[i] = COLORS[i % COLORS.length];
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // isShown also requires every ancestor to be visible. Creating an animator only when none
        // exists keeps repeated attach and visibility calls from starting a second loop.
        if (isAttachedToWindow() && isShown()) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(8000L);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(a -> {
                    progress = (float) a.getAnimatedValue();
                    invalidate();
                });
                animator.start();
            }
        } else {
            stopAnimation();
        }
    }

    /**
     * Dropping the cancelled animator means the next show builds a new one that starts again from
     * progress 0.
     */
    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // For example, a 320x480 view gives a base radius of 20 px, so a balloon scaled by 0.8 has
        // a radius of 16 px.
        float baseRadius = Math.min(width, height) / 16f;
        for (int i = 0; i < BALLOONS; i++) {
            float radius = baseRadius * size[i];
            // Each balloon rises from below the bottom edge to above the top edge, then wraps.
            float phase = (progress + offset[i]) % 1f;
            // At phase 0, the balloon's top is 2.8 radii below the bottom edge, and at phase 1 its
            // string end is 0.8 radii above the top, so the jump back to the start is never
            // visible.
            float cy = height + radius * 4 - phase * (height + radius * 8);
            // The sine completes two full swings per rise, with a sideways sway of one radius
            // either way of the balloon's fixed x.
            float cx = xFraction[i] * width + (float) Math.sin((phase + offset[i]) * Math.PI * 4) * radius;
            balloonPaint.setColor(color[i]);
            // The oval is 2 radii wide and 2.4 radii tall.
            canvas.drawOval(cx - radius, cy - radius * 1.2f, cx + radius, cy + radius * 1.2f, balloonPaint);
            stringPath.reset();
            // The string hangs two radii below the oval and bends half a radius to the left.
            stringPath.moveTo(cx, cy + radius * 1.2f);
            stringPath.quadTo(cx - radius / 2, cy + radius * 2.2f, cx, cy + radius * 3.2f);
            canvas.drawPath(stringPath, stringPaint);
        }
    }
}
