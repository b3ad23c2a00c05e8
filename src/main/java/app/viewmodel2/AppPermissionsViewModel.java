/*
 * Fetches the app's permission settings through ApiClient and exposes them to a UI as LiveData,
 * along with the inherited loading and error state. loadPermissions subscribes on an io thread. It
 * posts LOADING when subscribed and LOADING_COMPLETED when the stream ends, and validates the
 * reply with checkPermissionsResponse. Any failure becomes a toast-type ErrorEvent on error.
 * Results reach permissionsObserver on the main thread, which posts the payload to
 * permissionsLiveData.
 */
package app.viewmodel2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import api.ApiClient;

public class AppPermissionsViewModel extends BaseViewModel {

    /**
     * Holds the latest permissions payload. It is written only by permissionsObserver through
     * postValue, so it has no value until a load delivers data.
     */
    public MutableLiveData<AppPermissions> permissionsLiveData;
    public MutableLiveData<UserData> userDataLiveData;

    public AppPermissionsViewModel(Application application) {
        super(application);

        // User data observer, created but never subscribed
        new Observer<BaseModel<UserData>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseModel<UserData> userDataModel) {

                if (userDataModel != null && userDataModel.getData() != null)
                {
                    userDataLiveData.postValue(userDataModel.getData());
                }

            }

            @Override
            public void onError(Throwable e) {


            }

            @Override
            public void onComplete() {

            }
        };

        userDataLiveData = new MutableLiveData<>();
        permissionsLiveData = new MutableLiveData<>();

    }

    public LiveData<AppPermissions> getPermissions() { return permissionsLiveData; }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<UserData> getUserData() { return userDataLiveData; }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /**
     * Used as the map step of loadPermissions. A null reply, an unsuccessful reply, or one without
     * data throws an ERROR_TOAST ErrorException, carrying the server message in the last two
     * cases. The throw diverts the stream into onErrorReturn, and only a successful reply with
     * data passes through unchanged.
     */
    public final BaseModel<AppPermissions> checkPermissionsResponse(BaseModel<AppPermissions> response) throws Exception {
        if(response == null) {
            throw new ErrorException(ErrorType.ERROR_TOAST);
        }
        if(!response.isSuccess()) {
            throw new ErrorException(response.getMessage(),ErrorType.ERROR_TOAST);

        }
        if(response.getData() == null) {
            throw new ErrorException(response.getMessage(),ErrorType.ERROR_TOAST);
        }
        return response;
    }

    /**
     * Its signature matches doOnSubscribe, hence the unused Disposable. postValue is needed
     * because the subscription runs on the io scheduler, not the main thread.
     */
    private void showPermissionsLoading(Disposable disposable)throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    /**
     * Runs from doFinally, so the indicator is cleared after success, after an error absorbed by
     * onErrorReturn, and on disposal.
     */
    private void hidePermissionsLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Errors reach this observer as the replacement model from onErrorReturn rather than through
     * onError.
     */
    public Observer<BaseModel<AppPermissions>> permissionsObserver = new Observer<BaseModel<AppPermissions>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<AppPermissions> permissionsBaseModel) {

            // Only a model with non-null data updates the LiveData. The model substituted after a
            // failure therefore goes through this check, and a failed load does not overwrite
            // previously posted permissions with it.
            if (permissionsBaseModel != null && permissionsBaseModel.getData() != null) {
                permissionsLiveData.postValue(permissionsBaseModel.getData());
            }

        }

        @Override
        public void onError(Throwable e) {


        }

        @Override
        public void onComplete() {

        }
    };

    public void loadPermissions() {
        ApiClient.getInstance().getAppPermissions()
                .doOnSubscribe(this::showPermissionsLoading)
                .doFinally(this::hidePermissionsLoading)
                .map(this::checkPermissionsResponse)
                .onErrorReturn(new Function<Throwable, BaseModel<AppPermissions>>() {
                    @Override
                    public BaseModel<AppPermissions> apply(Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        error.postValue(event);
                        return new BaseModel<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(permissionsObserver);
    }
}
