package com.cybenex.deeplinking;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cybenex.base.BaseViewModel;

/**
 * View model of a screen opened from a deep link; app.viewmodel3.ViewModelFactory builds it with
 * the screen's arguments (the link data).
 */
public class DeepLinkViewModel extends BaseViewModel {

    public Bundle args;

    public DeepLinkViewModel(@NonNull Application application, Bundle args) {
        super(application);
        // This holds the same Bundle object it was given; nothing is copied.
        this.args = args;
    }
}
