/*
 * Adds no state or behaviour beyond BaseViewModel, whose constructor receives the Application.
 */
package app.content3;

import android.app.Application;

import com.cybenex.base.BaseViewModel;

public class SimpleViewModel2 extends BaseViewModel {
    public SimpleViewModel2(Application application) {
        super(application);
    }
}
