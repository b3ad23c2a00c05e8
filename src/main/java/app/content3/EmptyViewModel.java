/*
 * Adds nothing to BaseViewModel; it only passes the Application to the base constructor.
 */
package app.content3;

import android.app.Application;

import com.cybenex.base.BaseViewModel;

public class EmptyViewModel extends BaseViewModel {

    public EmptyViewModel(Application application) {
        super(application);
    }
}
