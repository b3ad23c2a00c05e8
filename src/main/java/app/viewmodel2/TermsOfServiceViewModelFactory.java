/*
 * Supplies ViewModelProvider with a TermsOfServiceViewModel built from the stored application,
 * activity and bundle; that model starts loading the terms as soon as it is created. modelClass is
 * ignored, so the unchecked cast assumes that type is requested.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class TermsOfServiceViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;
    public Activity activity;

    public TermsOfServiceViewModelFactory(Application application,
                                          Activity activity,
                                          Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
        this.activity = activity;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new TermsOfServiceViewModel(application, activity, bundle);
    }
}
