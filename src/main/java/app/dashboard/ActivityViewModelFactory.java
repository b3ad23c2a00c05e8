package app.dashboard;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Passes the Activity through to DashboardViewModel2, the home feed's view model. The unchecked
 * cast means this factory only suits requests for that class.
 */
public class ActivityViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;

    public ActivityViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new DashboardViewModel2(application, activity);
    }
}
