package events;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.base.BaseViewModel;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import io.reactivex.schedulers.Schedulers;

/**
 * Reports the notifications the user has scrolled past as viewed (PATCH notification/multiple-view).
 * Reporting is fire-and-forget: a failure is only logged.
 */
public class EventViewModel extends BaseViewModel {

    public EventViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadItems(List<Notification> items) {
        ArrayList<NotificationTrackerRequest> requests = new ArrayList<>();
        for (Notification notification : items) {
            // Null entries are skipped.
            if (notification != null) {
                requests.add(new NotificationTrackerRequest(notification.getId()));
            }
        }
        // An empty or all-null list makes no request.
        if (requests.isEmpty()) {
            return;
        }
        // Only subscribeOn: the success result is ignored, so nothing needs the main thread. A
        // failure goes to handleError.
        compositeDisposable.add(ApiClient.getInstance().trackNotifications(requests)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, this::handleError));
    }
}
