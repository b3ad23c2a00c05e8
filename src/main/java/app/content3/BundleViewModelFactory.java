/*
 * Builds ContentLikesViewModel instances for ViewModelProvider, passing along a stored Application
 * and argument Bundle.
 */
package app.content3;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BundleViewModelFactory implements ViewModelProvider.Factory {
    public Bundle arguments;
    public Application application;

    public BundleViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Returns a ContentLikesViewModel whatever class is requested. The cast to T is unchecked,
        // so a mismatch surfaces only where the caller uses the result as T.
        return (T) new ContentLikesViewModel(application, arguments);
    }
}
