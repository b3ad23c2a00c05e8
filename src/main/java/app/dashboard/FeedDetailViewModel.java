/*
 * A view model that adds no state or behaviour to what its base class provides.
 */
package app.dashboard;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cybenex.base.BaseViewModel;

public class FeedDetailViewModel extends BaseViewModel {

    public FeedDetailViewModel(@NonNull Application application) {
        super(application);
    }
}
