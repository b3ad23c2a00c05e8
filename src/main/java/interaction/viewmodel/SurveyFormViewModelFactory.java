/*
 * Factory through which ViewModelProvider creates a SurveyFormViewModel with the form screen's
 * launch Bundle.
 */
package interaction.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SurveyFormViewModelFactory implements ViewModelProvider.Factory {

    public Application application;
    public Bundle arguments;

    public SurveyFormViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    /**
     * Returns a SurveyFormViewModel for any requested class, built from the stored application and
     * arguments.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new SurveyFormViewModel(application, arguments);
    }
}
