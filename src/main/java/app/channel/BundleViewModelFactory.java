/*
 * Gives a ViewModelProvider a BundleViewModel built from the application, activity and bundle that
 * were stored at construction.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BundleViewModelFactory implements ViewModelProvider.Factory {
    public Activity activity;
    public Bundle bundle;
    public Application application;

    public BundleViewModelFactory(@NonNull Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not read: each call builds a new BundleViewModel and casts it to the
        // requested type.
        return (T) new BundleViewModel(application, activity, bundle);
    }
}
