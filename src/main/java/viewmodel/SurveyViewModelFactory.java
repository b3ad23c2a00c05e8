/*
 * Builds SurveyViewModel for a ViewModelProvider, passing on the application, activity and launch
 * extras it was given. create ignores the requested class, so this factory suits only a request
 * for SurveyViewModel.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Factory class for {@link SurveyViewModel}
 */
public class SurveyViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Activity activity;
    public Bundle extras;

    public SurveyViewModelFactory(Application application, Activity activity, Bundle extras) {
        this.application = application;
        this.activity = activity;
        this.extras = extras;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Unchecked cast: the caller gets a SurveyViewModel whatever class it asked for.
        return (T) new SurveyViewModel(application, activity, extras);
    }
}
