/*
 * Loads the notification list, loads one notification's campaign details and deletes
 * notifications, each through an ApiClient Rx chain. Every chain posts a loading state on
 * subscribe and on finish, and validates or enriches the response in a map step. Any failure
 * becomes an ErrorEvent posted to LiveData, with a placeholder value substituted, and the result
 * goes to one of three Observer fields that post data to LiveData. The list chain uses
 * baseLoadingState and viewError, details uses loadingState and viewError, and delete uses
 * loadingState and errorEvents. applyCampaignDetails re-reads each campaign action's and item's
 * untyped data with Gson into a model chosen by its type string.
 */
package app.dashboard;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.app.model.AppReferral;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteResult;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import api.ApiClient;

import core.R;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;
import errors.NotificationException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

public class NotificationViewModel  extends BaseViewModel{
    /**
     * Filled only by notificationsSubscriber when a successful, non-empty list arrives.
     */
    public MutableLiveData<ArrayList<Notification>> notifications;
    /**
     * Receives the data of a delete response that passed validateDeleteResult.
     */
    public MutableLiveData<NotificationDeleteResult> deleteResult;
    /**
     * Receives campaign details after applyCampaignDetails has attached typed models to their
     * actions and items.
     */
    public MutableLiveData<NotificationDetails>  notificationDetails;
    /**
     * Set from the page info of a details response in applyCampaignDetails.
     */
    public boolean hasMoreData;
    /**
     * Set from the page info of a list response in validateNotifications; starts false.
     */
    public boolean hasMoreNotifications=false;
    /**
     * Shared by the delete and details chains; both constructors replace this field-initialized
     * instance with a new one.
     */
    public MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
    /**
     * Set to true when a list load fails and reset to false once notificationsSubscriber posts a
     * non-empty list.
     */
    public boolean hasLoadError;
    /**
     * Receives errors from the delete chain only; list and details errors go to viewError.
     */
    public MutableLiveData<Throwable> errorEvents;
    /**
     * Used for span building and held weakly; the single-argument constructor leaves it empty.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);


    /**
     * Leaves the activity empty, so the "social" items of applyCampaignDetails build their text
     * without one.
     */
    public NotificationViewModel(Application application) {
        super(application);
        notifications= new MutableLiveData<>();
        deleteResult = new MutableLiveData<>();
        notificationDetails = new MutableLiveData<>();
        loadingState = new MutableLiveData<>();
        errorEvents = new MutableLiveData<>();
    }

    /**
     * Keeps the activity in a WeakReference so this view model does not prevent it from being
     * collected; applyCampaignDetails reads it for social items.
     */
    public NotificationViewModel(Application application,Activity activity) {
        super(application);
        this.activityRef=new WeakReference<>(activity);
        notifications= new MutableLiveData<>();
        deleteResult = new MutableLiveData<>();
        notificationDetails = new MutableLiveData<>();
        loadingState = new MutableLiveData<>();
        errorEvents = new MutableLiveData<>();
    }


    public LiveData<NotificationDeleteResult> getDeleteResult() {
        return deleteResult;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public LiveData<Throwable> getViewError() {
        return viewError;
    }

    public LiveData<Throwable> getErrorEvents() {
        return errorEvents;
    }

    public LiveData<NotificationDetails> getNotificationDetails() {
        return notificationDetails;
    }

    public MutableLiveData<ArrayList<Notification>> getNotifications() throws Exception{
        return notifications;
    }
    /**
     * Loading state for the notification list, separate from loadingState, which the delete and
     * details chains use.
     */
    public LiveData<LoadingState> getBaseLoadingState() {
        return baseLoadingState;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public boolean isHasMoreNotifications() {
        return hasMoreNotifications;
    }

    /**
     * Passes a delete response through unchanged when it is non-null, successful and has data. A
     * null response throws ErrorException typed ERROR_LOG with no message. An unsuccessful
     * response, or one without data, throws with the server message and ERROR_ALERT.
     */
    public final BaseModel<NotificationDeleteResult> validateDeleteResult(BaseModel<NotificationDeleteResult> notificationDeleteResultBaseModel)throws Exception
    {
        if(notificationDeleteResultBaseModel==null) {
            throw new ErrorException(ErrorType.ERROR_LOG);
        }
        else if(!notificationDeleteResultBaseModel.isSuccess())
        {
            throw new ErrorException(notificationDeleteResultBaseModel.getMessage(),ErrorType.ERROR_ALERT);
        }
        else if(notificationDeleteResultBaseModel.getData()==null)
        {
            throw new ErrorException(notificationDeleteResultBaseModel.getMessage(),ErrorType.ERROR_ALERT);
        }
        else
        {
            return notificationDeleteResultBaseModel;
        }

    }
    /**
     * Validates a details response and, on success, converts the loosely typed data of every
     * campaign action and item into concrete models, tagging items with campaignId. An
     * unsuccessful response throws NoContentException with the server message, or with
     * no_data_to_display when the message is empty. A success with null data throws with
     * no_data_to_display, and all three cases use ERROR_TOAST. The model is changed in place and
     * returned.
     */
    public final BaseModel<NotificationDetails> applyCampaignDetails(BaseModel<NotificationDetails> notificationDetailsBaseModel,int campaignId)throws Exception
    {
        // Built on each call with PostProcessingEnabler registered, so every fromJson below goes
        // through that adapter factory.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        // A null response fails here with NullPointerException, which onErrorReturn in
        // loadNotificationDetails turns into an error event.
        Objects.requireNonNull(notificationDetailsBaseModel);
        if(!notificationDetailsBaseModel.isSuccess())
        {
            if(!TextUtils.isEmpty(notificationDetailsBaseModel.getMessage())) {
                throw new NoContentException(notificationDetailsBaseModel.getMessage(), ErrorType.ERROR_TOAST);
            }
            else {

                throw new NoContentException(getApplication().getString(R.string.no_data_to_display), ErrorType.ERROR_TOAST); }

        }
        else if(notificationDetailsBaseModel.getData()==null)
        {
            throw new NoContentException(getApplication().getString(R.string.no_data_to_display), ErrorType.ERROR_TOAST);
        }
        else
        {
            // Overwritten only when page info is present; otherwise the previous value stays.
            if(notificationDetailsBaseModel.getPageInfo()!=null) {
                this.hasMoreData =  notificationDetailsBaseModel.getPageInfo().hasMoreData();
            }

                if(notificationDetailsBaseModel.getData() !=null && notificationDetailsBaseModel.getData().getActions()!=null)
                {
                    // Each action is handled in its own try block, so a JSON or cast failure on
                    // one action is passed to handleError and the loop moves on to the next.
                    for (NotificationCampaignAction item : notificationDetailsBaseModel.getData().getActions()) {
                        try
                        {
                            if(item!=null && !TextUtils.isEmpty(item.getType()))
                            {

                                if(item.getData() !=null) {
                                    // Converts the untyped data to a JSON tree so it can be read
                                    // back as the class its type names. The type match ignores
                                    // case, so "Scan" and "SCAN" both become ARScan. An
                                    // unrecognised type leaves the action without a typed model.
                                    JsonElement elem= gson.toJsonTree(item.getData());
                                    if(item.getType().equalsIgnoreCase("scan"))
                                    {
                                        item.setArScan(gson.fromJson(elem,ARScan.class));
                                    }
                                    else if(item.getType().equalsIgnoreCase("video"))
                                    {
                                        item.setVideo(gson.fromJson(elem,FeedVideoItem.class));
                                    }
                                    else if(item.getType().equalsIgnoreCase("app-referral"))
                                    {
                                        item.setAppReferral(gson.fromJson(elem,AppReferral.class));
                                    }
                                    else if(item.getType().equalsIgnoreCase("web-link"))
                                    {
                                        item.setWeblink(gson.fromJson(elem,Weblink.class));
                                    }
                                    else if(item.getType().equalsIgnoreCase("app-menu"))
                                    {
                                        item.setAppMenu(gson.fromJson(elem,AppMenu.class));
                                    }

                                }
                            }

                        }  catch (JsonSyntaxException | ClassCastException e) {
                            handleError(e);
                        }

                    }

                }

                // Items are processed only when the list is non-empty. Each item with a non-empty
                // type and non-null data is parsed according to its type and stored through the
                // matching setter, while other types are left unchanged.
                if(notificationDetailsBaseModel.getData() !=null && notificationDetailsBaseModel.getData().getItems()!=null && !notificationDetailsBaseModel.getData().getItems().isEmpty())
                {
                    for (NotificationCampaignItem item : notificationDetailsBaseModel.getData().getItems()) {

                        try {
                            if(item!=null && !TextUtils.isEmpty(item.getType()))
                            {

                                    // Stays null when the item has no data, which skips all type
                                    // handling for that item.
                                    JsonElement jsonObjectItem=null;
                                    if(item.getData() !=null)
                                        jsonObjectItem= gson.toJsonTree(item.getData());
                                    if(jsonObjectItem !=null) {
                                        if(item.getType().equalsIgnoreCase("social")) {
                                            SocialFeedDataModel socialFeedDataModel = gson.fromJson(jsonObjectItem, SocialFeedDataModel.class);
                                            // Spanned text is built here, on the io thread, with
                                            // the activity context while the screen still has one.
                                            socialFeedDataModel.buildRawSpannedText(activityRef.get(), true);
                                            // Each matched branch stamps the item with campaignId
                                            // before storing its model; items of unmatched types
                                            // get neither an id nor a model.
                                            item.setNotificationId(campaignId);
                                            item.setSocialFeed(socialFeedDataModel);
                                        }
                                        else if(item.getType().equalsIgnoreCase("content")) {
                                            Content  content =gson.fromJson(jsonObjectItem,Content.class);
                                            item.setNotificationId(campaignId);
                                            item.setContent(content);
                                        } else if(item.getType().equalsIgnoreCase("survey")) {
                                            InteractionDetailsModel  interactionDetailsModel =gson.fromJson(jsonObjectItem,InteractionDetailsModel.class);
                                            item.setNotificationId(campaignId);
                                            item.setInteraction(interactionDetailsModel);
                                        } else if(item.getType().equalsIgnoreCase("hubUser")) {
                                            UserData  userData =gson.fromJson(jsonObjectItem,UserData.class);
                                            item.setNotificationId(campaignId);
                                            item.setUserData(userData);
                                        } else if(item.getType().equalsIgnoreCase("reward")) {
                                            RewardClaim  rewardClaim =gson.fromJson(jsonObjectItem,RewardClaim.class);
                                            item.setNotificationId(campaignId);
                                            item.setRewardClaim(rewardClaim);
                                        } else if(item.getType().equalsIgnoreCase("social-channel")) {
                                            SocialChannelModel socialChannelFeedModelsharing =gson.fromJson(jsonObjectItem,SocialChannelModel.class);
                                            item.setNotificationId(campaignId);
                                            item.setSocialChannel(socialChannelFeedModelsharing);
                                        }

                                    }

                            }
                        } catch (JsonSyntaxException |ClassCastException e) {
                            // A bad item is reported and skipped, and items already converted keep
                            // their models.
                            handleError(e);
                        }

                    }

                }
            return notificationDetailsBaseModel;
        }
    }
    /**
     * Accepts a list response only when it is non-null, successful and has a non-empty list. Every
     * failing case throws the same NotificationException, with the formatted empty message and
     * ERROR_VIEW type, so the screen gets one empty-state message whatever the cause.
     */
    public final BaseModel<ArrayList<Notification>> validateNotifications(BaseModel<ArrayList<Notification>> notificationDeleteResultBaseModel)throws Exception
    {
        if(notificationDeleteResultBaseModel==null) {
            throw new NotificationException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.notifications)),ErrorType.ERROR_VIEW);
        }
        else if(!notificationDeleteResultBaseModel.isSuccess())
        {
            throw new NotificationException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.notifications)),ErrorType.ERROR_VIEW);
        }
        else if(notificationDeleteResultBaseModel.getData()==null)
        {
            throw new NotificationException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.notifications)),ErrorType.ERROR_VIEW);
        }
        else if(notificationDeleteResultBaseModel.getData().isEmpty())
        {
            throw new NotificationException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.notifications)),ErrorType.ERROR_VIEW);
        }
        else
        {
            // With no page info, hasMoreNotifications keeps whatever value the previous load left.
            if(notificationDeleteResultBaseModel.getPageInfo()!=null) {
                this.hasMoreNotifications=notificationDeleteResultBaseModel.getPageInfo().hasMoreData();
            }
            return notificationDeleteResultBaseModel;
        }
    }

    /**
     * Runs the delete request: the map step validates it, a failure is posted to errorEvents as an
     * ERROR_ALERT event, and deleteSubscriber posts the resulting data to deleteResult.
     */
    public void deleteNotification(NotificationDeleteRequestModel notificationDeleteRequestModel)
    {
        ApiClient.getInstance().deleteNotifications(notificationDeleteRequestModel)
                .doOnSubscribe(this::showLoadingState)
                .doFinally(this::hideLoadingState)
                .subscribeOn(Schedulers.io())
                .map(notificationDeleteResultBaseModel -> validateDeleteResult(notificationDeleteResultBaseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationDeleteResult>>() {
                    @Override
                    public BaseModel<NotificationDeleteResult> apply(Throwable throwable) throws Exception {

                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        errorEvents.postValue(errorEvent);
                        // A placeholder keeps the stream going; deleteSubscriber posts nothing for
                        // a model whose data is null.
                        return new BaseModel<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteSubscriber);
    }

    private void showLoadingState(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoadingState() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }



    /**
     * Fetches details for notificationId and passes the same id to applyCampaignDetails as the
     * campaign id stamped onto each item. Errors from the request or from applyCampaignDetails
     * reach viewError as ERROR_ALERT events. The substituted model then goes to detailsSubscriber,
     * which posts only non-null data.
     */
    public void loadNotificationDetails(int  notificationId) {
        ApiClient.getInstance().getNotificationDetails(notificationId, 0)
                .doOnSubscribe(this::showDetailsLoading)
                .doFinally(this::hideDetailsLoading)
                .map(new Function<BaseModel<NotificationDetails>, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(BaseModel<NotificationDetails> notificationDetailsBaseModel)
                            throws Exception {
                        return applyCampaignDetails(notificationDetailsBaseModel, notificationId);
                    }
                })
                .onErrorReturn(new Function<Throwable, BaseModel<NotificationDetails>>() {
                    @Override
                    public BaseModel<NotificationDetails> apply(Throwable throwable) throws Exception {

                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        viewError.postValue(errorEvent);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsSubscriber);
    }

    private void showDetailsLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideDetailsLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }



    /**
     * These helpers are used only by loadNotifications, which drives baseLoadingState.
     */
    private void showListLoading(Disposable disposable) throws Exception {
        baseLoadingState.postValue(LoadingState.LOADING);
    }

    private void hideListLoading() throws Exception {
        baseLoadingState.postValue(LoadingState.LOADING_COMPLETED);
    }
    /**
     * Delete results posted here reach observers of getDeleteResult; onError does nothing, and
     * failures are reported by onErrorReturn before they reach this observer.
     */
    public Observer<BaseModel<NotificationDeleteResult>> deleteSubscriber = new Observer<BaseModel<NotificationDeleteResult>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            //no op
        }

        @Override
        public void onNext(BaseModel<NotificationDeleteResult> notificationDeleteResultBaseModel) {
             if(notificationDeleteResultBaseModel !=null && notificationDeleteResultBaseModel.getData()!=null) {
                 deleteResult.postValue(notificationDeleteResultBaseModel.getData());
             }
        }

        @Override
        public void onError(Throwable throwable) {
            //no op
        }

        @Override
        public void onComplete() {
            //no op
        }
    };

    public Observer<BaseModel<ArrayList<Notification>>> notificationsSubscriber = new Observer<BaseModel<ArrayList<Notification>>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            //no op
        }

        // Rechecks the model. A successful, non-empty list clears hasLoadError and is posted to
        // notifications. An unsuccessful or empty one posts the same empty-state
        // NotificationException to viewError, and a null model is ignored.
        @Override
        public void onNext(BaseModel<ArrayList<Notification>> notificationBaseModel) {
            if(notificationBaseModel !=null)
            {
                if(notificationBaseModel.isSuccess())
                {
                    if(notificationBaseModel.getData() ==null || notificationBaseModel.getData().isEmpty())
                    {
                        viewError.postValue(new NotificationException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.notifications)),ErrorType.ERROR_VIEW));
                    }
                    else
                    {
                        hasLoadError=false;
                        notifications.postValue(notificationBaseModel.getData());
                    }
                }
                else
                {
                    viewError.postValue(new NotificationException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.notifications)),ErrorType.ERROR_VIEW));
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            //no op
        }

        @Override
        public void onComplete() {
            //no op
        }
    };
    public Observer<BaseModel<NotificationDetails>> detailsSubscriber = new Observer<BaseModel<NotificationDetails>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            //no op
        }

        @Override
        public void onNext(BaseModel<NotificationDetails> notificationDetailsBaseModel) {
            // Posting is wrapped so that an exception here goes to handleError instead of escaping
            // the observer.
            try {
                if(notificationDetailsBaseModel!=null && notificationDetailsBaseModel.getData()!=null)
                {
                    notificationDetails.postValue(notificationDetailsBaseModel.getData());
                }
            } catch (Exception e) {
                handleError(e);
            }

        }

        @Override
        public void onError(Throwable throwable) {
            // Unlike the other two observers, this one forwards errors that reach onError to
            // handleError.
            handleError(throwable);

        }

        @Override
        public void onComplete() {
            //no op
        }
    };

    /**
     * Loads the list for moduleValue. validateNotifications rejects empty results, and the error
     * path sets hasLoadError and posts an ERROR_VIEW event to viewError before
     * notificationsSubscriber is reached.
     */
    public void loadNotifications(int moduleValue){
        ApiClient.getInstance().getNotifications(moduleValue)
                .doOnSubscribe(this::showListLoading)
                .doFinally(this::hideListLoading)
                .map(notificationBaseModel ->validateNotifications(notificationBaseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Notification>>>() {
                    @Override
                    public BaseModel<ArrayList<Notification>> apply(Throwable throwable) throws Exception {
                        // Set before the event is posted, so an observer reacting to viewError
                        // already sees the failure flag.
                        hasLoadError = true;
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        viewError.postValue(errorEvent);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationsSubscriber);

    }

}
