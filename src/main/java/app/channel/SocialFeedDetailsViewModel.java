/*
 * Backs a social feed screen: each public request method builds an RxJava chain over ApiClient
 * that runs on the io scheduler, checks the BaseModel response in map, turns failures into
 * ErrorEvents or observer errors, and delivers results to a LiveData field on the main thread.
 * loadingState and errorData are inherited from BaseViewModel and shared by every request, so
 * overlapping calls interleave their LOADING and LOADING_COMPLETED posts. The three validate
 * methods differ only in exception type, ErrorType and whether spanned text is built from the held
 * activity.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.network.LoadingState;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import app.res.StringResourceIds;

import api.ApiClient;
import api.GsonHolder;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import com.cybenex.content.new_models.Request.LikeRequest;

public class SocialFeedDetailsViewModel extends BaseViewModel {
    /**
     * Receives the whole BaseModel from loadComments, and only when isSuccess is true and data is
     * non-null.
     */
    public MutableLiveData<BaseModel<SocialFeedDataModel>> detailsData = new MutableLiveData<>();
    /**
     * Set by loadObserver with the data from loadDetails responses.
     */
    public MutableLiveData<SocialFeedDataModel> feedData = new MutableLiveData<>();
    /**
     * Posted by updateFeedStatus with either the server's model or the locally rolled-back one.
     */
    public MutableLiveData<SocialFeedDataModel> updatedData = new MutableLiveData<>();
    /**
     * Posted by flagObserver with the data from flagContent.
     */
    public MutableLiveData<SocialFeedDataModel> flagData = new MutableLiveData<>();
    /**
     * Weak, so the view model does not keep the activity alive; get() returns null once it has
     * been collected, and that null is what buildRawSpannedText then receives.
     */
    private WeakReference<Activity> activityRef;

    public SocialFeedDetailsViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Ends the loadDetails chain; onErrorReturn there posts to errorData and passes on a
     * default-constructed BaseModel, which the null-data check here skips.
     */
    public Observer<BaseModel<SocialFeedDataModel>> loadObserver = new Observer<BaseModel<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<SocialFeedDataModel> model) {
            if (model != null && model.getData() != null) {
                feedData.postValue(model.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Reached only by errors that earlier stages did not turn into values; handled by the
            // inherited handleError.
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Ends the flagContent chain, which has no onErrorReturn, so network and validation failures
     * both arrive in onError.
     */
    public Observer<BaseModel<SocialFeedDataModel>> flagObserver = new Observer<BaseModel<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<SocialFeedDataModel> model) {
            if (model != null && model.getData() != null) {
                flagData.postValue(model.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Ends the loadComments chain; it checks isSuccess again even though validateDataView has
     * already rejected unsuccessful models.
     */
    public Observer<BaseModel<SocialFeedDataModel>> fetchObserver = new Observer<BaseModel<SocialFeedDataModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<SocialFeedDataModel> model) {
            if (model != null && model.isSuccess() && model.getData() != null) {
                detailsData.postValue(model);
            }
        }

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<SocialFeedDataModel> getFeedData() {
        return feedData;
    }

    public LiveData<SocialFeedDataModel> getUpdatedData() {
        return updatedData;
    }

    public LiveData<BaseModel<SocialFeedDataModel>> getDetailsData() {
        return detailsData;
    }

    public MutableLiveData<SocialFeedDataModel> getFlagData() {
        return flagData;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /**
     * Used by loadComments: null, unsuccessful or data-less responses all throw NoContentException
     * tagged ERROR_VIEW with the no_data_found text. On success it builds the spanned text in
     * place on the data and passes the same model on.
     */
    public final BaseModel<SocialFeedDataModel> validateDataView(BaseModel<SocialFeedDataModel> model) throws Exception {
        if (model == null) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.no_data_found), ErrorType.ERROR_VIEW);
        } else if (!model.isSuccess()) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.no_data_found), ErrorType.ERROR_VIEW);
        } else if (model.getData() == null) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.no_data_found), ErrorType.ERROR_VIEW);
        } else {
            model.getData().buildRawSpannedText(activityRef.get(), false);
            return model;
        }
    }

    /**
     * Same three checks as validateAndShow, but it does not build spanned text; used by
     * loadDetails.
     */
    public final BaseModel<SocialFeedDataModel> validateDetails(BaseModel<SocialFeedDataModel> model) throws Exception {
        if (model == null) {
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_TOAST);
        } else if (!model.isSuccess()) {
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_TOAST);
        } else if (model.getData() == null) {
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_TOAST);
        } else {
            return model;
        }
    }

    /**
     * Used by updateFeedStatus and flagContent: rejects with an ERROR_TOAST ErrorException, then
     * builds spanned text as validateDataView does.
     */
    public final BaseModel<SocialFeedDataModel> validateAndShow(BaseModel<SocialFeedDataModel> model) throws Exception {
        if (model == null) {
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_TOAST);
        } else if (!model.isSuccess()) {
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_TOAST);
        } else if (model.getData() == null) {
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_TOAST);
        } else {
            model.getData().buildRawSpannedText(activityRef.get(), false);
            return model;
        }
    }

    /**
     * Fetches a feed by key with the given query parameters and shows the loading state around the
     * request.
     */
    public void loadComments(String key, Map<String, String> queryParams) {
        final Observable<BaseModel<SocialFeedDataModel>> response = ApiClient.getInstance()
                .getSocialFeedByKey(key, queryParams);
        response
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::validateDataView)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable e) throws Exception {
                        final ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_VIEW);
                        errorData.postValue(errorEvent);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fetchObserver);

    }

    /**
     * Sends a LikeRequest whose liked flag is isPinned for the post, without touching
     * loadingState. It always posts a model to updatedData: the server's data on success,
     * otherwise feedModel rolled back.
     */
    public void updateFeedStatus(final SocialFeedDataModel feedModel, boolean isPinned) {
        LikeRequest data = new LikeRequest();
        data.setLiked(isPinned);
        final Observable<BaseModel<SocialFeedDataModel>> response = ApiClient.getInstance()
                .getSocialFeedDetails(feedModel.getPostId(), data);
        response
                .doOnSubscribe(SocialFeedDetailsViewModel::ignoreSubscribe)
                .doFinally(SocialFeedDetailsViewModel::ignoreComplete)
                .subscribeOn(Schedulers.io())
                .map(this::validateAndShow)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable e) throws Exception {
                        final ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_TOAST);
                        errorData.postValue(errorEvent);
                        return new BaseModel<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseModel<SocialFeedDataModel> socialFeedDataModelBaseModel) {
                        if (socialFeedDataModelBaseModel.getData() != null) {
                            updatedData.postValue(socialFeedDataModelBaseModel.getData());
                        } else {
                            // Rollback: with isPinned true, a failed call leaves feedModel
                            // unpinned with liked set to false, and that local model is posted so
                            // the view reverts.
                            feedModel.setPinned(false);
                            feedModel.setLiked(!isPinned);
                            updatedData.postValue(feedModel);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends ApiClient.deleteSocialFeed for the model's post id, posting LOADING and
     * LOADING_COMPLETED inline, checking with validateDetails and delivering through loadObserver
     * to feedData.
     */
    public void loadDetails(SocialFeedDataModel model) {
        final Observable<BaseModel<SocialFeedDataModel>> response = ApiClient.getInstance()
                .deleteSocialFeed(model.getPostId());
        response
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loadingState.postValue(LoadingState.LOADING);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadingState.postValue(LoadingState.LOADING_COMPLETED);
                    }
                })
                .map(this::validateDetails)
                .onErrorReturn(new Function<Throwable, BaseModel<SocialFeedDataModel>>() {
                    @Override
                    public BaseModel<SocialFeedDataModel> apply(Throwable e) throws Exception {
                        final ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_TOAST);
                        errorData.postValue(errorEvent);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadObserver);
    }

    /**
     * Builds the FlagRequest lazily on the io thread, then chains the flag call with flatMap so
     * the request is made only after the body exists. JSON, network and validation errors all
     * reach flagObserver.onError.
     */
    public void flagContent(String message, int postIds) {
        Observable.fromCallable(createFlagCallable(message))
                .flatMap(data -> requestFlag(postIds, data))
                .doOnSubscribe(this::showFlagLoading)
                .doFinally(this::hideFlagLoading)
                .map(this::validateAndShow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flagObserver);
    }

    /**
     * The JSONObject is created now but filled only when the callable runs; running the callable
     * again writes the same keys into the same object.
     */
    public final Callable<FlagRequest> createFlagCallable(String message) {
        JSONObject bodyObject = new JSONObject();
        return () -> buildFlagRequest(message, bodyObject);
    }

    /**
     * Builds JSON, then lets Gson map it onto FlagRequest, so the keys must match FlagRequest's
     * serialized field names. For message "spam" the body holds comment "spam", flagged true and
     * type 1; an empty or null message leaves comment out.
     */
    public static FlagRequest buildFlagRequest(String message, JSONObject bodyObject) throws Exception {
        if (!TextUtils.isEmpty(message)) {
            bodyObject.put("comment", message);
        }
        bodyObject.put("flagged", true);
        bodyObject.put("type", 1);
        FlagRequest flagRequest = GsonHolder.getGson().fromJson(bodyObject.toString(), FlagRequest.class);
        return flagRequest;
    }

    /**
     * Returns the ApiClient flag observable unchanged; it is subscribed only when flatMap receives
     * the built request.
     */
    public static ObservableSource<BaseModel<SocialFeedDataModel>> requestFlag(int postIds, FlagRequest data) throws Exception {
        final ObservableSource<BaseModel<SocialFeedDataModel>> response = ApiClient.getInstance()
                .flagSocialFeed(postIds, data);
        return response;
    }

    /**
     * The loading hooks post rather than set, because doOnSubscribe and doFinally may run off the
     * main thread in these chains.
     */
    private void showLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showFlagLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideFlagLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Method-reference no-ops used by updateFeedStatus.
     */
    public static void ignoreSubscribe(Disposable disposable) throws Exception {
    }

    public static void ignoreComplete() throws Exception {
    }

    /**
     * Exposes the inherited errorData that every onErrorReturn above posts its ErrorEvents into.
     */
    public MutableLiveData<Throwable> getErrorData() {
        return errorData;
    }
}
