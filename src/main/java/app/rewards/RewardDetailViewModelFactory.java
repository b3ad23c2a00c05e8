/*
 * Supplies RewardDetailViewModel to ViewModelProvider, forwarding the Application, Activity and
 * Bundle given at construction.
 */
package app.rewards;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Factory class for {@link RewardDetailViewModel}
 */

public class RewardDetailViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;
    public Bundle bundle;

    public RewardDetailViewModelFactory(Application application, Activity activity,Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted: each call builds a new RewardDetailViewModel from the
        // current field values, and the unchecked cast returns it as T.
        return (T) new RewardDetailViewModel(application, this.activity, this.bundle);
    }
}
