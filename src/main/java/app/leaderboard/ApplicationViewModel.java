/*
 * View model that adds nothing to BaseViewModel; it only passes the application through.
 */
package app.leaderboard;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cybenex.base.BaseViewModel;

public class ApplicationViewModel extends BaseViewModel {


    public ApplicationViewModel(@NonNull Application application) {
        super(application);
   }
}
