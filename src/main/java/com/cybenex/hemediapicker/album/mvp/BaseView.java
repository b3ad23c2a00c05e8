/*
 * Wraps one Activity for a presenter-driven screen. The constructor installs the activity's
 * toolbar as the support action bar with an up arrow. On a BasePermissionActivity it also
 * registers itself as menuView, so that activity routes menu creation and selection here. The
 * other methods pass resources, strings, colours and toasts through to the activity, and title,
 * subtitle and home icon calls go to the support action bar when there is one. Subclasses override
 * the three menu hooks, which do nothing by default.
 */
package com.cybenex.hemediapicker.album.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.res.ViewIds;

/**
 * View half of a picker screen: it owns the activity's widgets and forwards user actions to its
 * presenter P. It takes over the activity's toolbar and, on a BasePermissionActivity, its menu.
 */
public abstract class BaseView<P> {

    private final Activity activity;
    private final P presenter;

    public BaseView(Activity activity, P presenter) {
        this.activity = activity;
        this.presenter = presenter;
        // The toolbar is optional: without one, or on an activity that is not an
        // AppCompatActivity, no action bar is set up here.
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        if (toolbar != null && activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Plain assignment, so the last BaseView built for an activity is the one that receives
        // menu calls.
        if (activity instanceof BasePermissionActivity) {
            ((BasePermissionActivity) activity).menuView = this;
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Resolves a colour resource id to a packed ARGB int through ContextCompat, which handles the
     * API-level differences.
     */
    public int getColor(int id) {
        return ContextCompat.getColor(activity, id);
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(activity, id);
    }

    public MenuInflater getMenuInflater() {
        return activity.getMenuInflater();
    }

    /**
     * On a BasePermissionActivity, the rebuilt menu comes back through onCreateOptionsMenu and
     * onMenuCreated here.
     */
    public void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    /**
     * Falls back to the activity title when there is no support action bar. Subtitle and home icon
     * have no such fallback and are dropped in that case.
     */
    public void setTitle(CharSequence title) {
        ActionBar actionBar = actionBar();
        if (actionBar != null) actionBar.setTitle(title);
        else activity.setTitle(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        ActionBar actionBar = actionBar();
        if (actionBar != null) actionBar.setSubtitle(subTitle);
    }

    public void setHomeIcon(Drawable icon) {
        ActionBar actionBar = actionBar();
        if (actionBar != null) actionBar.setHomeAsUpIndicator(icon);
    }

    public void setHomeIconRes(int iconId) {
        ActionBar actionBar = actionBar();
        if (actionBar != null) actionBar.setHomeAsUpIndicator(iconId);
    }

    public void showMessage(CharSequence message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(int messageId) {
        showMessage(activity.getString(messageId));
    }

    /** Builds the toolbar menu; called by BasePermissionActivity. */
    public void onCreateOptionsMenu(Menu menu) {
    }

    /** Runs once the menu exists, so set-up that touches menu items can run. */
    public void onMenuCreated() {
    }

    /**
     * Receives every item except home, which the activity turns into Back before it gets here.
     */
    public void onOptionsItemSelected(MenuItem item) {
    }

    /**
     * Gives null for activities that are not AppCompatActivity or that have no support action bar;
     * the setters above then change nothing, apart from setTitle's fallback.
     */
    private ActionBar actionBar() {
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }
}
