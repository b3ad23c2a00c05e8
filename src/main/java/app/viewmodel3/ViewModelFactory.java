/*
 * ViewModel factory that always builds a DeepLinkViewModel from the stored application and
 * argument bundle, whatever class is requested.
 */
package app.viewmodel3;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.deeplinking.DeepLinkViewModel;

public class ViewModelFactory implements ViewModelProvider.Factory {

    public Bundle args;
    public Application application;

    public ViewModelFactory(Application application, Bundle args) {
        this.application = application;
        this.args = args;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Only valid when modelClass is DeepLinkViewModel or one of its supertypes, because the
        // unchecked cast does not check the requested type.
        return (T) new DeepLinkViewModel(application, args);
    }
}
