/*
 * A BaseViewModel subclass that adds nothing beyond the Application-taking constructor.
 */
package app.content3;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cybenex.base.BaseViewModel;

public class SimpleViewModel extends BaseViewModel {
    public SimpleViewModel(@NonNull Application application) {
        super(application);
    }
}
