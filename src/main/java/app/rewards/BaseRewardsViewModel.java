/*
 * Empty rewards-screen ViewModel that only hands the Application to BaseViewModel and adds
 * nothing.
 */
package app.rewards;

import android.app.Application;

import com.cybenex.base.BaseViewModel;

/**
 * ViewModel for rewards screen
 */

public class BaseRewardsViewModel extends BaseViewModel {

    public BaseRewardsViewModel(Application application) {
        super(application);
    }

}
