/*
 * Fetches a page of notifications and turns each item's loosely typed payload into a concrete
 * social, content or survey model. It exposes the page, the loading state and errors as LiveData.
 * loadNotifications drives an RxJava chain: it posts LOADING on subscribe, runs processModel on an
 * IO thread and hands the enriched page to detailsObserver on the main thread. processModel also
 * records in hasMore whether more pages exist. The activity used to render social text is held
 * only weakly, so it can be gone by the time a response is processed.
 */
package app.notification;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import api.ApiClient;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class NotificationViewModel extends BaseViewModel {
    private MutableLiveData<NotificationDetails> notificationDetails = new MutableLiveData<>();
    /**
     * Final stage of the loadNotifications chain. A page with non-null data is published to
     * notificationDetails. Any upstream failure becomes an ErrorEvent shown as a toast, including
     * the NoContentException thrown by processModel.
     */
    private Observer<BaseModel<NotificationDetails>> detailsObserver = new Observer<BaseModel<NotificationDetails>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<NotificationDetails> notificationDetailsBaseModel) {
            try {
                if (notificationDetailsBaseModel != null) {
                    if (notificationDetailsBaseModel.getData() != null) {
                        notificationDetails.postValue(notificationDetailsBaseModel.getData());
                    }
                }
            } catch (Exception e) {
                reportError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_TOAST);
            errors.postValue(errorEvent);
        }

        @Override
        public void onComplete() {
        }
    };
    private Activity activity;
    /**
     * Set only by the two-argument constructor and null otherwise; the weak reference keeps the
     * view model from holding the activity alive.
     */
    private WeakReference<Activity> activityRef;

    public NotificationViewModel(Application application) {
        super(application);
    }

    /**
     * These are the targets for doOnSubscribe and doFinally. doFinally fires after success, error
     * or disposal, so LOADING_COMPLETED follows the LOADING posted here.
     */
    private void onSubscribeLoading(Disposable disposable) throws Exception {
        loadingStates.postValue(LoadingState.LOADING);
    }

    private void onFinishLoading() throws Exception {
        loadingStates.postValue(LoadingState.LOADING_COMPLETED);
    }

    public LiveData<Throwable> getErrors() {
        return errors;
    }
    /**
     * Holds the pagination flag of the most recently processed page and stays false until a page
     * arrives.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    private boolean hasMore;

    public LiveData<NotificationDetails> getNotificationDetails() {
        return notificationDetails;
    }
    public LiveData<LoadingState> getLoadingStates() {
        return loadingStates;
    }

    /**
     * Validates a response and resolves each item's payload. A response that is unsuccessful or
     * has no data throws NoContentException with the server message, and that exception ends up in
     * detailsObserver.onError. Each payload is serialized back to a JSON tree and parsed as the
     * class that matches its type, compared case-insensitively, so "Social" and "social" both give
     * a SocialFeedDataModel. Unknown types, and items without a type or payload, are left
     * unchanged.
     */
    private BaseModel<NotificationDetails> processModel(BaseModel<NotificationDetails> notificationDetailsBaseModel) throws Exception {
        Gson gson=new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        if (!notificationDetailsBaseModel.isSuccess())  throw new NoContentException(notificationDetailsBaseModel.getMessage(), ErrorType.ERROR_TOAST);
        if (notificationDetailsBaseModel.getData() == null)  throw new NoContentException(notificationDetailsBaseModel.getMessage(), ErrorType.ERROR_TOAST);
        hasMore=notificationDetailsBaseModel.getPagination().isHasMore();
        if(notificationDetailsBaseModel.getData().getItems()!=null&&!notificationDetailsBaseModel.getData().getItems().isEmpty()) {
            for (NotificationCampaignItem item : notificationDetailsBaseModel.getData().getItems()) {
                try {
                    if (item != null && !TextUtils.isEmpty(item.getType()) && item.getData() != null) {
                        JsonElement itemJson = gson.toJsonTree(item.getData());
                        if (itemJson != null) {
                            if (item.getType().equalsIgnoreCase("social")){
                                SocialFeedDataModel socialFeedDataModel = gson.fromJson(itemJson, SocialFeedDataModel.class);
                                // Uses whatever activity is still reachable, which is null if it
                                // was collected or the one-argument constructor was used.
                                socialFeedDataModel.buildRawSpannedText(activityRef != null ? activityRef.get() : null,true);
                                item.setSocialFeed(socialFeedDataModel);
                            } else if (item.getType().equalsIgnoreCase("content"))
                                item.setContent(gson.fromJson(itemJson, Content.class));
                            else if (item.getType().equalsIgnoreCase("survey"))
                                item.setInteraction(gson.fromJson(itemJson, InteractionDetailsModel.class));
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // A malformed item is reported and skipped, so the rest of the page is still
                    // processed.
                    reportError(e);
                } catch (ClassCastException e) {
                    reportError(e);
                }
            }
        }
            return notificationDetailsBaseModel;
    }

    public void loadNotifications(int pageNumber,int pageSize) {
        // map comes before observeOn, so processModel runs on the IO scheduler while the observer
        // callbacks run on the main thread.
        ApiClient.getInstance().getNotificationDetails(pageNumber,pageSize)
                .doOnSubscribe(this::onSubscribeLoading)
                .doFinally(this::onFinishLoading)
                .map(notificationDetailsBaseModel -> processModel(notificationDetailsBaseModel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsObserver);
    }
    public NotificationViewModel(Application application,Activity activity) {
        super(application);
        this.activityRef=new WeakReference<>(activity);
    }
}
