/*
 * Submits a key request and publishes the raw response model, with loading state and errors, as
 * LiveData. requestKey resets the API client and posts LOADING when subscribed. It validates the
 * response inside map and turns failures into ERROR_ALERT events on the inherited error. The
 * observer then posts successful models to modelData on the main thread.
 */
package app.viewmodel2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.RequestKeyModel;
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

public class RequestKeyViewModel extends BaseViewModel {

    public MutableLiveData<BaseModel> modelData;

    public RequestKeyViewModel(Application application) {
        super(application);
        modelData = new MutableLiveData<>();
    }

    private void showLoading(Disposable d) throws Exception {
        status.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        status.postValue(LoadingState.LOADING_COMPLETED);
    }

    public LiveData<Throwable> getError() {
        return error;
    }


    public LiveData<BaseModel> getModel() {
        return modelData;
    }

    public LiveData<LoadingState> getStatus() {
        return status;
    }

    /**
     * Checks only for a null or unsuccessful response, so a successful response without data
     * passes, unlike the other validators in this package.
     */
    public final BaseModel validateModel(BaseModel model) throws Exception {
        if (model == null) {
            throw new ErrorException(ErrorType.ERROR_ALERT);
        }
        if (!model.isSuccess()) {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_ALERT);
        }
        return model;
    }

    /**
     * Each call resets ApiClient before getInstance(). The loading helpers run from the io thread
     * through doOnSubscribe and doFinally, which is why they use postValue.
     */
    public void requestKey(RequestKeyModel requestKeyModel) {
        ApiClient.reset();
        ApiClient.getInstance().requestKey(requestKeyModel)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateModel)
                .onErrorReturn(new Function<Throwable, BaseModel>() {
                    @Override
                    public BaseModel apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * onNext posts the whole model, not its data, whenever it is non-null and successful, matching
     * validateModel.
     */
    public Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel model) {
            if (model != null && model.isSuccess()) {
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
}
