/*
 * Supplies view models to a ViewModelProvider. Each create call builds a NotificationViewModel
 * from the stored application and activity, then casts it to the requested type.
 */
package app.notification;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ActivityViewModelFactory implements ViewModelProvider.Factory {
    private Application application;
    private android.app.Activity activity;

    public ActivityViewModelFactory(Application application, android.app.Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T)new NotificationViewModel(application,activity);
    }
}
