/*
 * Builds ChannelViewModel for ViewModelProvider from the application, activity and argument bundle
 * stored at construction; create ignores the requested class and returns a new ChannelViewModel
 * cast to T.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ChannelViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle args;
    public Activity activity;

    public ChannelViewModelFactory(Application application, Activity activity, Bundle bundle) {
        this.application = application;
        this.args = bundle;
        this.activity = activity;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The cast is unchecked, so a mismatch with the requested class shows up only where the
        // result is used.
        return (T) new ChannelViewModel(application, activity, args);
    }
}
