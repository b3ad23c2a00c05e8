/*
 * Submits a password change, first fetching an encryption key so the old, new and confirmation
 * passwords can be encrypted before sending. changePassword chains the key request into the change
 * request with flatMap and drives loadingState around the combined chain. It then checks the reply
 * with checkChangePasswordResponse and turns any failure into an alert-type ErrorEvent on the
 * inherited error LiveData. A successful reply reaches changePasswordObserver on the main thread
 * and is posted to changePasswordResult.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.dashboard.newmodels.EncryptionKeyModel;
import com.cybenex.network.LoadingState;
import com.cybenex.util.EncryptionUtil;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.Observable;

import api.ApiClient;

import preferences.AppPreferences;

import core.R;

public class ChangePasswordViewModel extends BaseViewModel {

    /**
     * Receives the whole BaseModel of a successful change, not just its data.
     */
    public MutableLiveData<BaseModel> changePasswordResult;

    public ChangePasswordViewModel(Application application,
                                   Activity activity,
                                   Bundle bundle) {
        super(application);
        // Kept to resolve string resources for the error messages thrown in
        // checkChangePasswordResponse.
        this.application = application;
        changePasswordResult = new MutableLiveData<>();
    }

    public MutableLiveData<BaseModel> getChangePasswordResult() {
        return changePasswordResult;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public Activity activity;

    private final Application application;

    /**
     * Only the success flag is tested here, so a successful reply with null data still passes.
     * Both failure cases throw the generic something_went_wrong text as ERROR_ALERT and ignore any
     * server message. The throw is absorbed by onErrorReturn in changePassword.
     */
    public final BaseModel checkChangePasswordResponse(BaseModel response) throws Exception {
        if(response == null) {
            throw new ErrorException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_ALERT);
        }
        if(!response.isSuccess()) {
            throw new ErrorException(application.getResources().getString(R.string.something_went_wrong),ErrorType.ERROR_ALERT);

        }
        return response;
    }

    private void showChangeLoading(Disposable disposable)throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideChangeLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public void changePassword(ChangePasswordRequestModel request) {
        // Placing subscribeOn at the head of the chain puts the key request, the flatMap work and
        // the change request on io threads.
        ApiClient.getInstance().getEncryptionKey(AppPreferences.ENCRYPTION_KEY_TYPE)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<BaseModel<EncryptionKeyModel>, Observable<BaseModel>>() {
                    @Override
                    public Observable<BaseModel> apply(BaseModel<EncryptionKeyModel> encryptionKeyModelBaseModel) throws Exception {
                        // With no usable key (a null reply, null data or an empty key string), the
                        // request is sent exactly as the caller built it.
                        if (encryptionKeyModelBaseModel == null || encryptionKeyModelBaseModel.getData() == null ||
                                TextUtils.isEmpty(encryptionKeyModelBaseModel.getData().getKey()))
                            return ApiClient.getInstance().changePassword(request);

                        String encryptionKey = encryptionKeyModelBaseModel.getData().getKey();

                        // Encrypt the password fields with the server-provided key
                        if (!(TextUtils.isEmpty(request.getNewPassword()) || TextUtils.isEmpty(request.getOldPassword()) || TextUtils.isEmpty(request.getConfirmPassword()))) {
                            // The caller's request object is changed in place: each field is
                            // overwritten with its encrypted form and the encrypted flag is set.
                            // Passing the same object to changePassword again would therefore
                            // encrypt the already-encrypted values.
                            request.setNewPassword(EncryptionUtil.encrypt(request.getNewPassword(), encryptionKey));
                            request.setOldPassword(EncryptionUtil.encrypt(request.getOldPassword(), encryptionKey));
                            request.setConfirmPassword(EncryptionUtil.encrypt(request.getConfirmPassword(), encryptionKey));
                            request.setEncrypted(true);
                        }
                        return ApiClient.getInstance().changePassword(request);
                    }
                })

                .doOnSubscribe(this::showChangeLoading)
                .doFinally(this::hideChangeLoading)
                .map(this::checkChangePasswordResponse)
                .onErrorReturn(new Function<Throwable, BaseModel>() {
                    @Override
                    public BaseModel apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changePasswordObserver);
    }

    public Observer<BaseModel> changePasswordObserver = new Observer<BaseModel>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel baseModel) {

            // Only successful models are forwarded to changePasswordResult.
            if(baseModel != null &&  baseModel.isSuccess()) {
                changePasswordResult.postValue(baseModel);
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
