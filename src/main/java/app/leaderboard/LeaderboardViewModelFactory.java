/*
 * Supplies ViewModelProvider with a LeaderboardViewModel built from the application, activity and
 * bundle given to the constructor.
 */
package app.leaderboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class LeaderboardViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle bundle;
    public Activity activity;

    public LeaderboardViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class is not checked; the unchecked cast to T holds only when the caller
        // asks for LeaderboardViewModel, and any other type fails with a ClassCastException where
        // the result is used.
        return (T) new LeaderboardViewModel(application, activity, bundle);
    }
}
