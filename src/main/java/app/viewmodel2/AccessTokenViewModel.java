/*
 * Runs two independent requests, looking up a domain by legacy app key and updating an access
 * token, and publishes each result through its own LiveData. Both take the same path: subscribing
 * posts LOADING to the shared status and the end of the stream posts LOADING_COMPLETED. The
 * response goes through a validate method inside map, any failure becomes an ERROR_TOAST
 * ErrorEvent, and a dedicated observer posts the data on the main thread. Domain failures go to
 * the inherited error stream and access-token failures to errorData, so a screen must watch both.
 */
package app.viewmodel2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.DomainModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.UpdateAccessTokenRequestModel;
import com.cybenex.app.model.UpdateAccessTokenResponseModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import io.reactivex.Observer;

import api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class AccessTokenViewModel extends BaseViewModel {

    /**
     * Receives the validated response data from accessTokenObserver.
     */
    public MutableLiveData<UpdateAccessTokenResponseModel> accessTokenData;
    /**
     * Receives the validated response data from domainObserver.
     */
    public MutableLiveData<DomainModel> domainData;
    /**
     * Receives the error events of updateAccessToken only; requestLegacyAppKey reports through the
     * inherited error instead.
     */
    public MutableLiveData<Throwable> errorData;
    public MutableLiveData<BaseModel> modelData;

    public AccessTokenViewModel(Application application) {
        super(application);
        // this observer is created but never subscribed to anything
        new Observer<BaseModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseModel model) {
                if (model != null && model.isSuccess() && model.getData() != null) {
                    modelData.postValue(model);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // These LiveData fields are assigned in the constructor body, after the field initializers
        // of domainObserver and accessTokenObserver have run. The observers read the fields only
        // when onNext fires.
        accessTokenData = new MutableLiveData<>();
        domainData = new MutableLiveData<>();
        errorData = new MutableLiveData<>();
        modelData = new MutableLiveData<>();
    }

    /**
     * All four loading helpers write the same status LiveData; the AccessToken pair is used by
     * requestLegacyAppKey and the Domain pair by updateAccessToken.
     */
    private void showAccessTokenLoading(Disposable d) throws Exception {
        status.postValue(LoadingState.LOADING);
    }

    private void hideAccessTokenLoading() throws Exception {
        status.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showDomainLoading(Disposable d) throws Exception {
        status.postValue(LoadingState.LOADING);
    }

    private void hideDomainLoading() throws Exception {
        status.postValue(LoadingState.LOADING_COMPLETED);
    }

    public MutableLiveData<Throwable> getErrorData() {
        return errorData;
    }

    public LiveData<Throwable> getError() {
        return error;
    }


    public MutableLiveData<BaseModel> getModelData() {
        return modelData;
    }

    public LiveData<LoadingState> getStatus() {
        return status;
    }

    public MutableLiveData<DomainModel> getDomainData() {
        return domainData;
    }

    public MutableLiveData<UpdateAccessTokenResponseModel> getAccessTokenData() {
        return accessTokenData;
    }

    /**
     * A null response throws an ErrorException with no message, while an unsuccessful response or
     * one without data carries the server's message. The event built later in onErrorReturn uses
     * ERROR_TOAST regardless of the type set here.
     */
    public final BaseModel<UpdateAccessTokenResponseModel> validateAccessToken(BaseModel<UpdateAccessTokenResponseModel> model) throws ErrorException {
        if (model == null) {
            throw new ErrorException(ErrorType.ERROR_ALERT);
        }
        if (!model.isSuccess()) {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_ALERT);
        }
        if (model.getData() == null) {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_ALERT);
        }
        return model;
    }

    /**
     * Applies the same three checks as validateAccessToken to the domain response.
     */
    public final BaseModel<DomainModel> validateDomain(BaseModel<DomainModel> model) throws ErrorException {
        if (model == null) {
            throw new ErrorException(ErrorType.ERROR_ALERT);
        }
        if (!model.isSuccess()) {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_ALERT);
        }
        if (model.getData() == null) {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_ALERT);
        }
        return model;
    }

    /**
     * Calls ApiClient.reset() before taking the instance, as requestKey does and updateAccessToken
     * does not.
     */
    public void requestLegacyAppKey(LegacyAppKeyRequestModel model) {
        ApiClient.reset();
        // subscribeOn sits between doFinally and map, but its position does not change the thread.
        // The subscription, and with it the request, doOnSubscribe, validation and error mapping,
        // runs on the io scheduler until observeOn moves delivery to the main thread.
        ApiClient.getInstance().getDomainByLegacyKey(model)
                .doOnSubscribe(this::showAccessTokenLoading)
                .doFinally(this::hideAccessTokenLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateDomain)
                .onErrorReturn(new Function<Throwable, BaseModel<DomainModel>>() {
                    @Override
                    public BaseModel<DomainModel> apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(domainObserver);
    }

    /**
     * Uses the current ApiClient instance without resetting it and passes iframeURL and token
     * straight to the client. Failures are posted to errorData rather than error.
     */
    public void updateAccessToken(UpdateAccessTokenRequestModel updateAccessTokenRequestModel, String iframeURL, String token) {
        ApiClient.getInstance().updateAccessToken(updateAccessTokenRequestModel, iframeURL, token)
                .doOnSubscribe(this::showDomainLoading)
                .doFinally(this::hideDomainLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateAccessToken)
                .onErrorReturn(new Function<Throwable, BaseModel<UpdateAccessTokenResponseModel>>() {
                    @Override
                    public BaseModel<UpdateAccessTokenResponseModel> apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errorData.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accessTokenObserver);
    }

    /**
     * onNext posts only a successful response that carries data and drops every other value.
     * onError and onComplete do nothing.
     */
    public Observer<BaseModel<DomainModel>> domainObserver = new Observer<BaseModel<DomainModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<DomainModel> model) {
            if (model != null && model.isSuccess() && model.getData() != null) {
                domainData.postValue(model.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Mirrors domainObserver for access-token responses, posting their data to accessTokenData.
     */
    public Observer<BaseModel<UpdateAccessTokenResponseModel>> accessTokenObserver = new Observer<BaseModel<UpdateAccessTokenResponseModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UpdateAccessTokenResponseModel> model) {
            if (model != null && model.isSuccess() && model.getData() != null) {
                accessTokenData.postValue(model.getData());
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
