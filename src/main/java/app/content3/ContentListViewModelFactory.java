/*
 * Builds ViewModels from a fixed Application and launch Bundle. create ignores modelClass and
 * always returns a ContentListViewModel cast to the requested type, and that constructor needs a
 * non-null bundle.
 */
package app.content3;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ContentListViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle bundle;

    public ContentListViewModelFactory(Application application, Bundle bundle) {
        this.application = application;
        this.bundle = bundle;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ContentListViewModel(application, bundle);
    }
}
