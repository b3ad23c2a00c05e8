/*
 * Hands ViewModelProvider the application, activity and bundle that SocialFeedDetailsViewModel's
 * constructor needs. create ignores modelClass and always returns a new SocialFeedDetailsViewModel
 * cast to T, whatever class is requested.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SocialFeedViewModelFactory implements ViewModelProvider.Factory {
    public android.app.Application application;
    public Activity activity;
    public Bundle bundle;

    public SocialFeedViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        T viewModel = (T) new SocialFeedDetailsViewModel(application, activity, bundle);
        return viewModel;
    }
}
