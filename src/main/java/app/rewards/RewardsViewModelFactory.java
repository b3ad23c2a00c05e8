/*
 * Supplies RewardsViewModel to ViewModelProvider, forwarding the Application, Activity and Bundle
 * given at construction.
 */
package app.rewards;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Factory class for {@link RewardsViewModel}
 */
public class RewardsViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle bundle;
    public Activity activity;

    public RewardsViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted: each call builds a new RewardsViewModel from the current
        // field values, and the unchecked cast returns it as T.
        return (T) new RewardsViewModel(application, activity, bundle);
    }
}
