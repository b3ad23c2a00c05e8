/*
 * Drawer layout that registers itself as its own listener. It uses the drawer-opened callback to
 * hide the soft keyboard and logs each openDrawer call. It also watches touch events passing
 * through it, remembering the X where a press started so that a release more than 100 px to the
 * right can reset it.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cybenex.util.Utilities;

/*
 * Drawer layout that listens to its own drawer events
 * to hide the soft keyboard when a drawer opens.
 * */
public class CustomDrawerLayout extends DrawerLayout implements DrawerLayout.DrawerListener {

    private float touchDownX;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because the layout listens to itself, the keyboard is hidden whether a drawer is opened
        // by code or by a swipe.
        addDrawerListener(this);
    }

    @Override
    public void openDrawer(int gravity) {
        Utilities.e("drawer", "Open");

        super.openDrawer(gravity);
    }

    @Override
    public void closeDrawer(int gravity) {
        super.closeDrawer(gravity);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        try {
            // Failures are logged rather than passed on, so a failure to hide the keyboard cannot
            // interrupt the drawer opening.
            Utilities.hideSoftKeyboard(drawerView.getContext());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The event goes to DrawerLayout first, so the drawer's own drag and intercept handling is
        // unchanged by the tracking below, and its result is returned as is.
        final boolean result = super.dispatchTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getX();

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {

            // Horizontal distance from the press to the release, in pixels. A positive value means
            // the finger moved to the right.
            final float dx = (ev.getX() - touchDownX);
            if (Math.abs(dx) > 100) {
                if (dx > 0) {
                    touchDownX = 0;
                    //swipe to right
                }
            }
        }

        return result;
    }
}
