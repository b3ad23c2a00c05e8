/*
 * Loads an AppHub for a screen, first from the session cache and then over the network, and
 * exposes it with loading state and errors as LiveData. The constructor posts any cached hub at
 * once. fetchHub then runs the request through validateHub and turns every failure into an
 * ErrorEvent on the inherited error stream. What remains goes to appHubObserver, which posts only
 * complete successful hubs to appHubData. The status and error streams come from BaseViewModel and
 * are written with postValue, so they can be updated from a worker thread.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observer;

import app.res.SessionManager;
import app.res.StringResourceIds;

import api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class AboutViewModel extends BaseViewModel {
    /**
     * MutableLiveData hold the app hub data
     */
    public MutableLiveData<AppHub> appHubData;

    /**
     * Android activity
     */
    public Activity activity;

    public AboutViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.appHubData = new MutableLiveData<>();
        // appHubData must exist before this call, because loadCachedHub posts into it.
        loadCachedHub(application);
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<AppHub> getAppHub() {
        return this.appHubData;
    }

    /**
     * A null cache posts nothing, so observers see no hub until fetchHub succeeds. A cached hub is
     * delivered before any network result, which then replaces it.
     */
    public final void loadCachedHub(Application application) {
        AppHub cachedHub = SessionManager.getAppHub(application);
        if (cachedHub != null) {
            appHubData.postValue(cachedHub);
        }
    }

    public LiveData<LoadingState> getStatus() {
        return this.status;
    }

    /**
     * Runs from doOnSubscribe, which sits above subscribeOn and so executes on the io thread; that
     * is why the status is set with postValue rather than setValue.
     */
    private void showLoading(Disposable disposable) throws Exception {
        status.postValue(LoadingState.LOADING);
    }

    /**
     * Called by doFinally after completion, error or disposal of the subscription, so LOADING is
     * followed by LOADING_COMPLETED.
     */
    private void hideLoading() throws Exception {
        status.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Runs inside map, so a thrown NoContentException ends the stream and is caught by
     * onErrorReturn in fetchHub. A null response, a failed one and one without data all give the
     * same ERROR_VIEW message built from something_went_wrong.
     */
    public final BaseModel<AppHub> validateHub(BaseModel<AppHub> appHubBaseModel) throws Exception {
        if (appHubBaseModel == null) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_VIEW);
        }
        if (!appHubBaseModel.isSuccess()) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_VIEW);
        }
        if (appHubBaseModel.getData() == null) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.something_went_wrong), ErrorType.ERROR_VIEW);
        }
        return appHubBaseModel;
    }

    public void fetchHub(String hubUrl) {
        ApiClient.getInstance().getAppHub(hubUrl)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::validateHub)
                .onErrorReturn(new Function<Throwable, BaseModel<AppHub>>() {
                    @Override
                    public BaseModel<AppHub> apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        error.postValue(event);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appHubObserver);
    }

    /**
     * onNext repeats the validateHub checks before posting, so only a successful response with
     * non-null data updates appHubData. onError and onComplete do nothing.
     */
    public Observer<BaseModel<AppHub>> appHubObserver = new Observer<BaseModel<AppHub>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseModel<AppHub> appHubBaseModel) {
            if (appHubBaseModel != null && appHubBaseModel.isSuccess() && appHubBaseModel.getData() != null) {
                appHubData.postValue(appHubBaseModel.getData());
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
