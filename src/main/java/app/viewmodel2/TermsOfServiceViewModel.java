/*
 * Loads the current terms of service and fetches terms by id, exposing each result on its own
 * LiveData along with shared loading and error state. The constructor starts loadTermsOfService at
 * once, so a view observing getTermsOfService gets the terms without triggering a load itself.
 * Both requests share one shape: show loading on subscribe, clear it in doFinally, validate with a
 * check method, turn failures into ErrorEvents, and deliver to an observer on the main thread.
 * Load failures use ERROR_VIEW and acceptTerms failures use ERROR_ALERT. An HTTP 409 on load is
 * reported with a dedicated not-available message.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.network.LoadingState;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observer;

import api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import core.R;

public class TermsOfServiceViewModel extends BaseViewModel {

    /**
     * Set by acceptObserver with the data returned by getTermsOfServiceById.
     */
    public MutableLiveData<AppTermsOfService> termsAcceptance;
    /**
     * Set by loadObserver with the data of a successful getTermsOfService reply.
     */
    public MutableLiveData<AppTermsOfService> termsOfService;
    public Activity activity;
    private final Application application;

    /**
     * The bundle argument is not stored or read. The activity is not kept; the error messages
     * are resolved from the application's string resources.
     */
    public TermsOfServiceViewModel(Application application,
                                   Activity activity,
                                   Bundle bundle) {
        super(application);
        this.application = application;
        // Both LiveData holders must exist before the load below starts, because its observer
        // posts into termsOfService.
        termsOfService = new MutableLiveData<>();
        termsAcceptance = new MutableLiveData<>();
        // loadObserver and acceptObserver are field initializers, which Java runs before this
        // constructor body. The observer passed to subscribe is therefore already assigned when
        // this call runs.
        loadTermsOfService();
    }

    public LiveData<AppTermsOfService> getTermsAcceptance() {
        return termsAcceptance;
    }

    public LiveData<AppTermsOfService> getTermsOfService() {
        return termsOfService;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /**
     * Always throws. The 409 branch of loadTermsOfService uses it to get a NoContentException
     * carrying the tos_not_available text with ERROR_VIEW.
     */
    public final void throwTosNotAvailable() throws Exception {
        throw new NoContentException(application.getString(R.string.tos_not_available),ErrorType.ERROR_VIEW);
    }

    /**
     * Validation for the load path: a null, unsuccessful or data-less reply throws
     * NoContentException with the generic something_went_wrong text and ERROR_VIEW.
     */
    public final BaseModel<AppTermsOfService> checkLoadResponse(BaseModel<AppTermsOfService> response) throws Exception {
        if(response == null) {
            throw new NoContentException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_VIEW);
        }
        if(!response.isSuccess()) {
            throw new NoContentException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_VIEW);

        }
        if(response.getData() == null) {
            throw new NoContentException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_VIEW);
        }
        return response;
    }

    /**
     * Same three checks as checkLoadResponse but tagged ERROR_ALERT, matching how acceptTerms
     * failures are reported.
     */
    public final BaseModel<AppTermsOfService> checkAcceptResponse(BaseModel<AppTermsOfService> response) throws Exception {
        if(response == null) {
            throw new NoContentException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_ALERT);
        }
        if(!response.isSuccess()) {
            throw new NoContentException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_ALERT);

        }
        if(response.getData() == null) {
            throw new NoContentException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_ALERT);
        }
        return response;
    }

    /**
     * The accept and load helpers post to the same loadingState, so whichever request finishes
     * first posts LOADING_COMPLETED.
     */
    private void showAcceptLoading(Disposable disposable)throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideAcceptLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showLoadLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoadLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Requests terms by the given id. The reply is validated with checkAcceptResponse and its data
     * is posted to termsAcceptance, while any failure is posted as an ERROR_ALERT event.
     */
    public void acceptTerms(int termsId) {
        ApiClient.getInstance().getTermsOfServiceById(termsId)
                .doOnSubscribe(this::showAcceptLoading)
                .doFinally(this::hideAcceptLoading)
                .map(this::checkAcceptResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<AppTermsOfService>>() {
                    @Override
                    public BaseModel<AppTermsOfService> apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        error.postValue(event);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(acceptObserver);
    }

    public void loadTermsOfService() {
        ApiClient.getInstance().getTermsOfService()
                .doOnSubscribe(this::showLoadLoading)
                .doFinally(this::hideLoadLoading)
                .map(this::checkLoadResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<AppTermsOfService>>() {
                    @Override
                    public BaseModel<AppTermsOfService> apply(Throwable throwable) throws Exception {

                        // The default report for a load failure is a view-type event wrapping the
                        // original throwable.
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);

                        // Only an HTTP error with status 409 is remapped. A 409 posts an event
                        // built from the tos_not_available exception, while a 500 or a non-HTTP
                        // failure posts the original event.
                        if(event.getCause() instanceof HttpException) {
                            // HTTP 409: report that the terms of service are not available
                            if( ((HttpException)event.getCause()).code() == 409) {
                                try {
                                    // The exception thrown here is caught just below and wrapped
                                    // in a new ERROR_VIEW event, so the view receives the
                                    // not-available message instead of the HTTP error.
                                    throwTosNotAvailable();
                                } catch (Exception e) {
                                    ErrorEvent event1 = new ErrorEvent(e, ErrorType.ERROR_VIEW);
                                    error.postValue(event1);
                                }
                            } else {
                                error.postValue(event);
                            }
                        } else {
                            error.postValue(event);
                        }

                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadObserver);


    }

    public Observer<BaseModel<AppTermsOfService>> loadObserver = new Observer<BaseModel<AppTermsOfService>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppTermsOfService> appTermsOfServiceBaseModel) {

            // A null, unsuccessful or data-less model is dropped, so termsOfService changes only
            // for a validated reply.
            if(appTermsOfServiceBaseModel != null &&
                    appTermsOfServiceBaseModel.isSuccess() &&
                    appTermsOfServiceBaseModel.getData() != null) {
                termsOfService.postValue(appTermsOfServiceBaseModel.getData());
            }

        }

        @Override
        public void onError(Throwable e) {


        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<BaseModel<AppTermsOfService>> acceptObserver = new Observer<BaseModel<AppTermsOfService>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppTermsOfService> appTermsOfServiceBaseModel) {

            // Same filter as loadObserver: only a validated reply updates termsAcceptance.
            if(appTermsOfServiceBaseModel != null &&
                    appTermsOfServiceBaseModel.isSuccess() &&
                    appTermsOfServiceBaseModel.getData() != null) {
                termsAcceptance.postValue(appTermsOfServiceBaseModel.getData());
            }

        }

        @Override
        public void onError(Throwable e) {


        }

        @Override
        public void onComplete() {

        }
    };
}
