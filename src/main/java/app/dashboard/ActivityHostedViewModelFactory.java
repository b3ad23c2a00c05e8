/*
 * Supplies a NotificationViewModel built from the stored Application and Activity, passing the
 * Activity along because that constructor takes one. The unchecked cast means only requests for
 * NotificationViewModel are suitable.
 */
package app.dashboard;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ActivityHostedViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;

    public ActivityHostedViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new NotificationViewModel(application, activity);
    }
}
