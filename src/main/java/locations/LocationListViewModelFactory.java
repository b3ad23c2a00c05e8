/*
 * Builds LocationListViewModel instances for ViewModelProvider, passing on the application,
 * activity and extras bundle given here, since that view model takes constructor arguments.
 */
package locations;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class LocationListViewModelFactory implements ViewModelProvider.Factory {

    public Activity activity;
    public Application application;
    public Bundle bundle;

    public LocationListViewModelFactory(Application application, Activity activity, Bundle extras) {
        this.application = application;
        this.activity = activity;
        bundle = extras;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class is not checked; a LocationListViewModel is returned under an
        // unchecked cast.
        return (T)new LocationListViewModel(application, activity, bundle);
    }
}
