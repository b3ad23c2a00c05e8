/*
 * Lets a CoordinatorLayout shrink an avatar ImageView and slide it toward a target spot as the
 * AppBarLayout it depends on scrolls away. The constructor reads the end size, end position,
 * collapsed toolbar height and left margin from XML attributes. On the first app bar change,
 * initOffsets records the avatar's starting size and position and the app bar height. Every later
 * change turns the app bar's offset into a collapse percentage from 0 to 100 and applies that
 * share of each size and position difference.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.res.StyleableIds;

/**
 * Shrinks the avatar image and moves it towards its final position
 * while the app bar collapses.
 */

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<ImageView> {
    /**
     * Set once the starting geometry has been recorded, so later calls to initOffsets do nothing.
     */
    private boolean initialized = false;
    private float xDelta, yDelta, heightDelta, finalXPosition, finalYPosition,  finalHeight, marginLeft, scrollRange;
    private float finalToolbarHeight;
    private int initialX, initialY, initialHeight, parentHeight;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Any attribute left out of the XML reads as 0, so an unset end position means the
            // left or top edge.
            TypedArray styles = context.obtainStyledAttributes(attrs, StyleableIds.AvatarImageBehavior);
            finalXPosition = styles.getDimension(StyleableIds.AvatarImageBehavior_finalXPosition, 0);
            finalYPosition = styles.getDimension(StyleableIds.AvatarImageBehavior_finalYPosition, 0);
            finalHeight = styles.getDimension(StyleableIds.AvatarImageBehavior_finalHeight, 0);
            finalToolbarHeight = styles.getDimension(StyleableIds.AvatarImageBehavior_finalToolbarHeight, 0);
            marginLeft = styles.getDimension(StyleableIds.AvatarImageBehavior_marginleft, 0);
            styles.recycle();
        }

    }


    /**
     * Runs on every dependent change but records only once, so the starting values come from the
     * first layout and stay fixed after that. If they were recorded again, the avatar's already
     * shrunk size would become the new starting point.
     */
    private void initOffsets(ImageView child, View dependency) {
        if (!initialized) {
            initialHeight = child.getHeight();
            initialX = (int) (child.getX());
            initialY = (int) (child.getY());
            parentHeight = dependency.getHeight();
            // The distance the app bar travels from fully open to collapsed. For example, an app
            // bar 600 px tall with a 200 px final toolbar gives 400.
            scrollRange = parentHeight - finalToolbarHeight;
            heightDelta = initialHeight - finalHeight;
            // The left margin is taken off before subtracting the final X, so the horizontal move
            // stops short of finalXPosition by that margin.
            xDelta = (initialX - marginLeft) - finalXPosition;
            yDelta = initialY - finalYPosition;
            initialized = true;
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        initOffsets(child, dependency);

        // The app bar's Y goes negative as it scrolls up, so this is its still-visible height. It
        // is clamped below so the percentage never goes past 100.
        float curFactor = parentHeight + dependency.getY();
        if (curFactor < finalToolbarHeight) {
            curFactor = finalToolbarHeight;
        }

        // Collapse percentage. With parentHeight 600, scrollRange 400 and a Y of -100, curFactor
        // is 500 and factor is 25.
        float factor = 100 * (parentHeight - curFactor) / scrollRange;

        // Continuing the example, a 120 px avatar with a 40 px final height has a heightDelta of
        // 80, so 20 is removed and the avatar becomes 100 px square.
        float heightToSubtract = factor * heightDelta / 100;
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.width = (int) (initialHeight - heightToSubtract);
        layoutParams.height = (int) (initialHeight - heightToSubtract);
        child.setLayoutParams(layoutParams);


        float xDeductionValue = factor * xDelta / 100;
        float yDeductionValue = factor * yDelta / 100;

        float expectedXPosition = initialX - xDeductionValue;
        float expectedYPosition = initialY - yDeductionValue;

        // Max keeps the avatar from moving past its final coordinates toward smaller values.
        expectedXPosition = Math.max(expectedXPosition, finalXPosition);
        expectedYPosition = Math.max(expectedYPosition, finalYPosition);
        child.setX(expectedXPosition);
        child.setY(expectedYPosition);
        // Returning true tells CoordinatorLayout that the child's size or position changed.
        return true;
    }
}
