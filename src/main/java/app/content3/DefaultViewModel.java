/*
 * A view model with no behaviour of its own beyond what BaseViewModel provides.
 */
package app.content3;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cybenex.base.BaseViewModel;

public class DefaultViewModel extends BaseViewModel {

    public DefaultViewModel(@NonNull Application application) {
        super(application);
    }


}
