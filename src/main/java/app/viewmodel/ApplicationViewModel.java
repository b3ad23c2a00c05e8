/*
 * A view model that only passes the Application to BaseViewModel.
 */
package app.viewmodel;

import android.app.Application;

import com.cybenex.base.BaseViewModel;

public class ApplicationViewModel extends BaseViewModel {

    public ApplicationViewModel(Application application) {
        super(application);
    }

}
