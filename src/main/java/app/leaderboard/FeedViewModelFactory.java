/*
 * Factory that builds a FeedViewModel from the application, activity and launch bundle it was
 * given.
 */
package app.leaderboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FeedViewModelFactory implements ViewModelProvider.Factory {


    public Application application;
    public Bundle bundle;
    public Activity activity;

    public FeedViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // A FeedViewModel is built whatever class is requested, so callers must ask for
        // FeedViewModel for the unchecked cast to hold.
        return (T) new FeedViewModel(application, activity, bundle);
    }
}
