/*
 * Supplies ViewModelProvider with a ChangePasswordViewModel built from the application, activity
 * and bundle given to this factory's constructor. modelClass is not consulted, so the unchecked
 * cast in create assumes that type is requested.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ChangePasswordViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public ChangePasswordViewModelFactory(Application application,
                                          Activity activity,
                                          Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new ChangePasswordViewModel(application, activity, bundle);
    }
}
