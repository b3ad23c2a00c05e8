/*
 * Defines a view model that adds nothing to BaseViewModel beyond passing the Application through.
 */
package app.leaderboard;

import android.app.Application;

import com.cybenex.base.BaseViewModel;

public class LeaderboardBaseViewModel extends BaseViewModel {

    public LeaderboardBaseViewModel(Application application) {
        super(application);
    }
}
