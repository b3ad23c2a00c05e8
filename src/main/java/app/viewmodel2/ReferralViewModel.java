/*
 * Fetches the app referral data and publishes it, together with loading state and error events, as
 * LiveData. fetchReferral drives the flow: subscribing posts LOADING to the inherited status and
 * validateReferral rejects empty or failed responses inside map. onErrorReturn turns any failure
 * into an ERROR_ALERT event on the inherited error, and referralObserver posts the referral on the
 * main thread. Error messages are built from the Application kept at construction.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.AppReferral;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observer;

import api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import app.res.StringResourceIds;

public class ReferralViewModel extends BaseViewModel {
    /**
     * Android activity
     */
    public Activity activity;

    /**
     * MutableLiveData hold the referral data
     */
    public MutableLiveData<AppReferral> referralData;

    /**
     * Application used to build messages without retaining the Activity
     */
    private final Application referralApplication;


    /**
     * The activity and saved state are accepted to match ReferralViewModelFactory; only the
     * application is kept, here and through the superclass.
     */
    public ReferralViewModel(Application application, Activity activity, Bundle savedState) {
        super(application);
        this.referralApplication = application;
        referralData = new MutableLiveData<>();
    }

    /**
     * Runs from doOnSubscribe above subscribeOn, hence on the io thread, so the status is set with
     * postValue.
     */
    private void showLoading(Disposable disposable) throws Exception {
        status.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        status.postValue(LoadingState.LOADING_COMPLETED);
    }

    public LiveData<AppReferral> getReferral() {
        return referralData;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<LoadingState> getStatus() {
        return status;
    }


    /**
     * A null response, a failed one and one without data all raise the same NoContentException of
     * type ERROR_ALERT; its message is built from the application resources.
     */
    public final BaseModel<AppReferral> validateReferral(BaseModel<AppReferral> appReferralBaseModel) throws Exception {
        if (appReferralBaseModel == null) {
            // empty_message is formatted with the data string as its argument.
            throw new NoContentException(referralApplication.getResources().getString(StringResourceIds.empty_message, referralApplication.getResources().getString(StringResourceIds.data)), ErrorType.ERROR_ALERT);
        }
        if (!appReferralBaseModel.isSuccess()) {
            throw new NoContentException(referralApplication.getResources().getString(StringResourceIds.empty_message, referralApplication.getResources().getString(StringResourceIds.data)), ErrorType.ERROR_ALERT);
        }
        if (appReferralBaseModel.getData() == null) {
            throw new NoContentException(referralApplication.getResources().getString(StringResourceIds.empty_message, referralApplication.getResources().getString(StringResourceIds.data)), ErrorType.ERROR_ALERT);
        }
        return appReferralBaseModel;
    }


    /**
     * Takes no arguments because the endpoint is fixed by ApiClient.getAppReferral. Unlike
     * requestKey, it does not reset the client first.
     */
    public void fetchReferral() {
        ApiClient.getInstance().getAppReferral()
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::validateReferral)
                .onErrorReturn(new Function<Throwable, BaseModel<AppReferral>>() {
                    @Override
                    public BaseModel<AppReferral> apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        error.postValue(event);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(referralObserver);
    }


    /**
     * onNext tests success and data in two steps but keeps the rule of validateReferral: only a
     * successful response with non-null data reaches referralData. onError and onComplete do
     * nothing.
     */
    public Observer<BaseModel<AppReferral>> referralObserver = new Observer<BaseModel<AppReferral>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseModel<AppReferral> appReferralBaseModel) {
            if ((appReferralBaseModel != null) && (appReferralBaseModel.isSuccess())) {
                if (appReferralBaseModel.getData() != null) {
                    referralData.postValue(appReferralBaseModel.getData());
                }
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
