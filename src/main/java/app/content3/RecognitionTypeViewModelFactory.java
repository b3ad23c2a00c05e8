/*
 * Builds RecognitionTypeViewModel instances for ViewModelProvider from a stored Application and
 * argument Bundle.
 */
package app.content3;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class RecognitionTypeViewModelFactory implements ViewModelProvider.Factory {
    public Application application;
    public Bundle arguments;

    public RecognitionTypeViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Returns a RecognitionTypeViewModel whatever class is requested, through an unchecked
        // cast to T.
        return (T) new RecognitionTypeViewModel(application, arguments);
    }
}
