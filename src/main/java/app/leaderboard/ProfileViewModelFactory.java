/*
 * Factory that builds a ProfileViewModel from the application and activity it was given.
 */
package app.leaderboard;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Activity activity;


    public ProfileViewModelFactory(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // A ProfileViewModel is built whatever class is requested, so callers must ask for
        // ProfileViewModel for the unchecked cast to hold.
        return (T) new ProfileViewModel(application, activity);
    }
}
