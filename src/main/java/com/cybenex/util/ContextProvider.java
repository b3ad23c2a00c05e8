package com.cybenex.util;

import android.content.Context;

import preferences.AppPreferences;

/**
 * The application context for code that runs without a screen (players, loaders started from
 * models). It is the one kept in AppPreferences.appContext.
 */
public final class ContextProvider {

    private ContextProvider() {
    }

    /**
     * Returns whatever AppPreferences.appContext holds at call time; nothing is cached here.
     */
    public static Context getContext() {
        return AppPreferences.appContext;
    }
}
