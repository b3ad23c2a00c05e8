/*
 * Each public method builds a batch of ActivityTrackerRequest entries, one per item whose id it
 * can resolve, and hands the batch to send(). Each entry carries AppPreferences.sessionId as read
 * at call time. send() makes one trackActivities call per batch, subscribed on the io scheduler.
 * trackShare and sendAppTracking delegate without change. Items with no resolvable id are dropped,
 * and an empty batch makes no call at all.
 */
package app.analytics;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cybenex.appactivitytrackor.models.ActivityTracker;
import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import preferences.AppPreferences;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;

/**
 * Records what the user does (app opened, code scanned, item shared, feed items seen) through
 * the activity tracking call, tagged with the current session. Tracking runs in the background;
 * a failed call is only logged, it never disturbs the screen.
 */
public class AnalyticsViewModel extends BaseViewModel {

    public AnalyticsViewModel(@NonNull Application application) {
        super(application);
    }

    /** An app-wide event (itemId null) or an event on one item. */
    public void trackEvent(String itemId, String event) {
        ArrayList<ActivityTrackerRequest> requests = new ArrayList<>();
        // Type and source stay null here; only the list-tracking methods fill them.
        requests.add(new ActivityTrackerRequest(itemId, event, null, null, AppPreferences.sessionId));
        send(requests);
    }

    public void trackShare(String itemId, String event) {
        trackEvent(itemId, event);
    }

    /** Records a "view" of each post, article or survey in the list, with the list's type. */
    public void trackItems(List<UnifiedFeed> items, String type, String source) {
        // A null or empty list returns before any batch is built.
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<ActivityTrackerRequest> requests = new ArrayList<>();
        for (UnifiedFeed item : items) {
            // Ids come from numeric feed type codes in getItemId; an item with an unknown code or
            // a missing payload yields null and is skipped.
            String itemId = getItemId(item);
            if (itemId != null) {
                requests.add(new ActivityTrackerRequest(itemId, "view", type, source, AppPreferences.sessionId));
            }
        }
        send(requests);
    }

    /** Records a "view" of each post, article or survey of a notification campaign. */
    public void trackViewedItems(List<NotificationCampaignItem> items, String type, String source) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<ActivityTrackerRequest> requests = new ArrayList<>();
        for (NotificationCampaignItem item : items) {
            String itemId = null;
            // Type strings are compared ignoring case, so "Social" also matches. A null item, or
            // one whose matching payload is null, leaves itemId null and adds no entry.
            if (item != null && "social".equalsIgnoreCase(item.getType()) && item.getSocialFeed() != null) {
                itemId = String.valueOf(item.getSocialFeed().getPostId());
            } else if (item != null && "content".equalsIgnoreCase(item.getType()) && item.getContent() != null) {
                itemId = String.valueOf(item.getContent().getId());
            } else if (item != null && "survey".equalsIgnoreCase(item.getType()) && item.getSurvey() != null) {
                itemId = String.valueOf(item.getSurvey().getId());
            }
            if (itemId != null) {
                requests.add(new ActivityTrackerRequest(itemId, "view", type, source, AppPreferences.sessionId));
            }
        }
        send(requests);
    }

    /** Records a "view" of each content item or social post of a list (a feed page seen). */
    public void trackImpressions(List<?> items, String type, String source) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<ActivityTrackerRequest> requests = new ArrayList<>();
        for (Object item : items) {
            String itemId = null;
            // Items are matched by runtime class; any other class, including null, adds nothing.
            if (item instanceof com.cybenex.content.new_models.Content) {
                itemId = String.valueOf(((com.cybenex.content.new_models.Content) item).getId());
            } else if (item instanceof com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel) {
                itemId = String.valueOf(((com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel) item).getPostId());
            }
            if (itemId != null) {
                requests.add(new ActivityTrackerRequest(itemId, "view", type, source, AppPreferences.sessionId));
            }
        }
        send(requests);
    }

    public void sendAppTracking(List<?> items, String type, String source) {
        trackImpressions(items, type, source);
    }

    private String getItemId(UnifiedFeed item) {
        if (item == null) {
            return null;
        }
        // Type code 8 takes the social post id, 0 the content id and 9 the interaction id; any
        // other code gives null.
        if (item.getType() == 8 && item.getSocialFeed() != null) {
            return String.valueOf(item.getSocialFeed().getPostId());
        } else if (item.getType() == 0 && item.getContent() != null) {
            return String.valueOf(item.getContent().getId());
        } else if (item.getType() == 9 && item.getInteraction() != null) {
            return String.valueOf(item.getInteraction().getId());
        }
        return null;
    }

    private void send(ArrayList<ActivityTrackerRequest> requests) {
        // Without this check, an empty batch would still cost a network call.
        if (requests.isEmpty()) {
            return;
        }
        // There is no observeOn, so the callbacks run on an io thread; they only store the
        // disposable and log.
        ApiClient.getInstance().trackActivities(requests)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseModel<List<ActivityTracker>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription joins the inherited compositeDisposable, so it can be
                        // disposed along with the view model's other work.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<List<ActivityTracker>> response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged and never reach the UI.
                        Utilities.Log(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
