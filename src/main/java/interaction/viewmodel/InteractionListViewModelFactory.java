/*
 * Factory that lets ViewModelProvider build an InteractionListViewModel with the launch Bundle,
 * which the default factory cannot pass.
 */
package interaction.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class InteractionListViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle arguments;

    public InteractionListViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    /**
     * Returns an InteractionListViewModel whatever class is requested, built from the stored
     * application and arguments.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new InteractionListViewModel(application, arguments);
    }
}
