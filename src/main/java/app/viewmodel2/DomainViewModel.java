/*
 * Looks up a domain by name through ApiClient and publishes the result, loading state and errors
 * as LiveData. loadDomain calls ApiClient.reset before each request and runs the call on io
 * threads. It validates the reply with checkDomainResponse and turns any failure into a toast-type
 * ErrorEvent. domainObserver receives the outcome on the main thread and posts the DomainModel
 * only for a successful reply with data.
 */
package app.viewmodel2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.app.model.DomainModel;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import api.ApiClient;

public class DomainViewModel extends BaseViewModel {

    public MutableLiveData<DomainModel> domainLiveData;

    public DomainViewModel(Application application) {
        super(application);
        domainLiveData = new MutableLiveData<>();
    }

    public LiveData<DomainModel> getDomain() {
        return domainLiveData;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /**
     * Throws a toast-type NoContentException for a null reply, an unsuccessful one, or one without
     * data, passing the server message in the last two cases. Any throw is absorbed by
     * onErrorReturn in loadDomain.
     */
    public final BaseModel<DomainModel> checkDomainResponse(BaseModel<DomainModel> response) throws Exception {
        if(response == null) {
            throw new NoContentException(ErrorType.ERROR_TOAST);
        }
        if(!response.isSuccess()) {
            throw new NoContentException(response.getMessage(),ErrorType.ERROR_TOAST);

        }
        if(response.getData() == null) {
            throw new NoContentException(response.getMessage(),ErrorType.ERROR_TOAST);
        }
        return response;
    }

    private void showDomainLoading(Disposable disposable)throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideDomainLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    public void loadDomain(String domainName) {
        // The reset runs on the calling thread before getInstance on every call, so the request
        // goes through the instance obtained after the reset.
        ApiClient.reset();
        ApiClient.getInstance().getDomain(domainName)
                .doOnSubscribe(this::showDomainLoading)
                .doFinally(this::hideDomainLoading)
                .subscribeOn(Schedulers.io())
                .map(this::checkDomainResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<DomainModel>>() {
                    @Override
                    public BaseModel<DomainModel> apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        error.postValue(event);
                        return new BaseModel<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(domainObserver);
    }


    public Observer<BaseModel<DomainModel>> domainObserver = new Observer<BaseModel<DomainModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<DomainModel> domainModelModel) {

            // Success is checked as well as data, so neither the fallback model nor an
            // unsuccessful reply changes domainLiveData.
            if (domainModelModel != null && domainModelModel.isSuccess() && domainModelModel.getData() != null)
            {
                domainLiveData.postValue(domainModelModel.getData());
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
