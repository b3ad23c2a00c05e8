/*
 * Creates a GlobalSearchViewModel from the stored Application and Activity for any requested
 * class, so the unchecked cast suits only requests for that class. The view model itself keeps the
 * Activity only weakly.
 */
package app.dashboard;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GlobalSearchViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;

    public GlobalSearchViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new GlobalSearchViewModel(application, activity);
    }
}
