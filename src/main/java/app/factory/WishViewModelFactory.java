/*
 * Ignores the requested class and always returns a WishViewModel built from the application and
 * the extras given at construction. The unchecked cast holds only when the caller asks for
 * WishViewModel or one of its supertypes.
 */
package app.factory;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.content.wish.WishViewModel;

/** Builds the WishViewModel from the wish screen's extras (the wish list and the index shown). */
public class WishViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Bundle extras;

    public WishViewModelFactory(Application application, Bundle extras) {
        this.application = application;
        this.extras = extras;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new WishViewModel(application, extras);
    }
}
