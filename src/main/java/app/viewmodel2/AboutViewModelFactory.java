/*
 * Supplies ViewModelProvider with an AboutViewModel built from the application, activity and
 * bundle held since construction.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AboutViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle bundle;
    public Activity activity;

    public AboutViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    /**
     * modelClass is ignored and an AboutViewModel is always built and cast to T, so the unchecked
     * cast holds only when AboutViewModel or a supertype of it is requested.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new AboutViewModel(application, activity, bundle);
    }
}
