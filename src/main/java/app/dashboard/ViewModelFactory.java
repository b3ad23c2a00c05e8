/*
 * Supplies view models that need both an Application and an Activity; create ignores the requested
 * class and returns a new ActivityViewModel built from the stored pair, cast to that type.
 */
package app.dashboard;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;

    public ViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new ActivityViewModel(application, activity);
    }

}
