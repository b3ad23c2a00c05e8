/*
 * Creates an ActivitiesViewModel with the stored Application whatever class is requested, so the
 * unchecked cast suits only requests for that class.
 */
package app.dashboard;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ActivitiesViewModelFactory implements ViewModelProvider.Factory {

    public Application application;

    public ActivitiesViewModelFactory(Application application) {
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new ActivitiesViewModel(application);
    }
}
