/*
 * Gives a ViewModelProvider a SocialChannelFeedViewModel built from the stored application,
 * activity and bundle; the bundle must be non-null because that view model reads from it directly.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SocialChannelViewModelFactory implements ViewModelProvider.Factory {
    public Bundle bundle;
    public Application application;
    public Activity activity;

    public SocialChannelViewModelFactory(@NonNull Application application, Activity activity, @NonNull Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not read: each call builds a new SocialChannelFeedViewModel and casts it
        // to the requested type.
        return (T) new SocialChannelFeedViewModel(
                application,
                activity,
                bundle);
    }
}
