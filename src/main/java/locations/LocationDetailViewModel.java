/*
 * Loads a single location by id and exposes it, the loading state and errors as LiveData for a
 * screen to observe. fetchLocation runs the request on the io scheduler, posts LOADING on
 * subscribe and LOADING_COMPLETED when it ends, validates the response with checkLocation and
 * delivers it on the main thread to locationObserver. A rejected or failed response becomes an
 * ErrorEvent in the inherited errorData, while a valid one is posted to location.
 */
package locations;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import api.ApiClient;

import app.res.StringResourceIds;

public class LocationDetailViewModel extends BaseViewModel {

    public Activity activity;

    private final Application application;

    public MutableLiveData<Location> location;

    /**
     * The activity and the extras bundle are accepted but not stored.
     */
    public LocationDetailViewModel(Application application, Activity activity, Bundle extras) {
        super(application);
        this.application = application;
        location = new MutableLiveData<>();
    }

    public MutableLiveData<Throwable> getError() {
        return errorData;
    }

    public LiveData<Location> getLocation() {
        return location;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingStatus;
    }

    /**
     * postValue is used here and below because these callbacks can run off the main thread, as on
     * the io scheduler.
     */
    private Consumer<Disposable> showLoading = new Consumer<Disposable>() {
        @Override
        public void accept(Disposable disposable) throws Exception {
            loadingStatus.postValue(LoadingState.LOADING);
        }
    };

    /**
     * Runs after success, error or disposal, so the loading state is set to completed in each of
     * those cases.
     */
    private Action hideLoading = new Action() {
        @Override
        public void run() throws Exception {
            loadingStatus.postValue(LoadingState.LOADING_COMPLETED);
        }
    };

    /**
     * Turns an unsuccessful response, or one with null data, into a NoContentException with the
     * empty_data text, which the stream then delivers to onError.
     */
    public final BaseModel<Location> checkLocation(BaseModel<Location> model) throws NoContentException {
        if (!model.isSuccess()) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_data), ErrorType.ERROR_VIEW);
        } else {
            if (model.getData() == null) {
                throw new NoContentException(application.getResources().getString(StringResourceIds.empty_data), ErrorType.ERROR_VIEW);
            }
        }
        return model;
    }

    public Observer<BaseModel<Location>> locationObserver = new Observer<BaseModel<Location>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<Location> locationBaseModel) {
            // Only successful, non-null data reaches location; other values leave the previous
            // location in place.
            if (locationBaseModel != null && locationBaseModel.isSuccess() && locationBaseModel.getData() != null) {
                location.postValue(locationBaseModel.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Every failure, including a NoContentException from checkLocation, is wrapped as an
            // error-view event.
            ErrorEvent error = new ErrorEvent(e, ErrorType.ERROR_VIEW);
            errorData.postValue(error);
        }

        @Override
        public void onComplete() {

        }
    };


    public void fetchLocation(int locationId) {
        ApiClient.getInstance().getLocation(locationId)
                .doOnSubscribe(showLoading)
                .doFinally(hideLoading)
                .map(this::checkLocation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationObserver);
    }
}
