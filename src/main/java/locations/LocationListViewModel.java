/*
 * Runs two independent paged location loads, one for all locations and one for nearby locations,
 * each exposed as its own LiveData. Both pipelines fetch on the io scheduler, parse the response,
 * turn any failure into an ErrorEvent plus an empty list, and deliver to an observer on the main
 * thread that ignores empty lists. They share the inherited loadingStatus but report errors
 * separately: the full list through errorData and the nearby list through secondaryErrorData. The
 * parse steps also record pagination in hasNext and hasPrevious for the screen to read.
 */
package locations;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import api.ApiClient;

import app.res.StringResourceIds;

public class LocationListViewModel extends BaseViewModel {

    public Activity activity;

    private final Application appContext;

    /**
     * Set from the all-locations pagination; hasPrevious is written by both loads, so it reflects
     * whichever response was parsed last.
     */
    public boolean hasNext;

    public boolean hasPrevious;

    public MutableLiveData<List<Location>> locations;

    public MutableLiveData<List<Location>> nearby;


    /**
     * The activity and extras are accepted but not stored; the activity field stays unset here.
     */
    public LocationListViewModel(Application application, Activity activity, Bundle extras) {
        super(application);
        this.appContext = application;
        this.locations = new MutableLiveData<>();
        this.nearby = new MutableLiveData<>();
    }


    //*********************************************************************
    //region All Locations
    //*********************************************************************

    public MutableLiveData<Throwable> getLocationsError() {
        return errorData;
    }

    public MutableLiveData<List<Location>> getLocations() {
        return locations;
    }

    // The loading indicator is only shown for the first page
    private void showLocationsLoading(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            loadingStatus.postValue(LoadingState.LOADING);
        }
    }

    /**
     * Posts completion after every page, including later pages that never posted LOADING.
     */
    private Action hideLocationsLoading = new Action() {
        @Override
        public void run() throws Exception {
            loadingStatus.postValue(LoadingState.LOADING_COMPLETED);
        }
    };

    /**
     * Pagination flags are recorded before the empty check, so an empty page still updates them,
     * and both flags take the same hasMore value. A null data list passes through unchanged, and
     * since RxJava's map rejects null results, it too ends in the error branch.
     */
    public final List<Location> parseLocations(BaseModel<List<Location>> model) throws Exception {
        String locations = appContext.getResources().getString(StringResourceIds.activity_locations);
        if (!model.isSuccess()) {
            // The empty_message text is formatted with the activity_locations string as its
            // argument.
            throw new NoContentException(appContext.getResources().getString(StringResourceIds.empty_message, locations), ErrorType.ERROR_VIEW);
        }

        hasNext = model.getPagination().hasMore();
        hasPrevious = model.getPagination().hasMore();

        // An empty result list is reported as no content
        if (model.getData() != null && model.getData().isEmpty()) {
            throw new NoContentException(appContext.getResources().getString(StringResourceIds.empty_message, locations), ErrorType.ERROR_VIEW);
        }

        return model.getData();
    }

    /**
     * Absorbs the failure for the stream: the error goes to errorData and an empty list continues
     * downstream, which the observer then skips.
     */
    private Function<Throwable, List<Location>> locationsError = new Function<Throwable, List<Location>>() {
        @Override
        public List<Location> apply(Throwable e) throws Exception {
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_VIEW);
            errorData.postValue(errorEvent);
            return new ArrayList<>();
        }
    };

    public Observer<List<Location>> locationsObserver = new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Location> locations) {
            // Empty lists, including the one substituted after an error, are not posted, so the
            // last shown page stays in locations.
            if (!locations.isEmpty()) {
                LocationListViewModel.this.locations.postValue(locations);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Because onErrorReturn replaces upstream failures with a list, this path is reached
            // only by errors raised after that step.
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * page 0 is the first page and the only one that shows the loading indicator; params are
     * passed to ApiClient as given.
     */
    public void loadLocations(int page, Map<String, String> params) {
        ApiClient.getInstance().getLocations(page, params)
                .doOnSubscribe(disposable -> showLocationsLoading(page, disposable))
                .doFinally(hideLocationsLoading)
                .map(this::parseLocations)
                .onErrorReturn(locationsError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationsObserver);
    }

    //endregion



    //*********************************************************************
    //region Nearby
    //*********************************************************************

    public MutableLiveData<List<Location>> getNearby() {
        return nearby;
    }

    public MutableLiveData<LoadingState> getStatus() {
        return loadingStatus;
    }

    public MutableLiveData<Throwable> getNearbyError() {
        return secondaryErrorData;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public boolean getHasPrevious() {
        return hasPrevious;
    }

    // The loading indicator is only shown for the first page
    private void showNearbyLoading(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            loadingStatus.postValue(LoadingState.LOADING);
        }
    }

    private Action hideNearbyLoading = new Action() {
        @Override
        public void run() throws Exception {
            loadingStatus.postValue(LoadingState.LOADING_COMPLETED);
        }
    };

    /**
     * Unlike parseLocations, only hasPrevious is updated here, and the empty text is
     * content_list_empty_message without an argument.
     */
    public final List<Location> parseNearbyLocations(BaseModel<List<Location>> model) throws Exception {
        if (!model.isSuccess()) {
            throw new NoContentException(appContext.getResources().getString(StringResourceIds.content_list_empty_message), ErrorType.ERROR_VIEW);
        }
        hasPrevious = model.getPagination().hasMore();

        // An empty result list is reported as no content
        if (model.getData() != null && model.getData().isEmpty()) {
            throw new NoContentException(appContext.getResources().getString(StringResourceIds.content_list_empty_message), ErrorType.ERROR_VIEW);
        }

        return model.getData();
    }

    public Observer<List<Location>> nearbyObserver = new Observer<List<Location>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Location> locations) {
            // Skips empty lists, so a failed or empty nearby load keeps the previously posted
            // results.
            if (!locations.isEmpty()) {
                nearby.postValue(locations);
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
     * Routes nearby failures to secondaryErrorData, keeping them apart from all-locations errors,
     * then continues with an empty list.
     */
    private Function<Throwable, List<Location>> nearbyError = new Function<Throwable, List<Location>>() {
        @Override
        public List<Location> apply(Throwable e) throws Exception {
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_VIEW);
            secondaryErrorData.postValue(errorEvent);
            return new ArrayList<>();
        }
    };


    /**
     * direction is forwarded to getLocationsPage together with page and params; the same loading
     * rule applies, with only page 0 posting LOADING.
     */
    public void loadNearbyLocations(int page, String direction, Map<String, String> params) {
        ApiClient.getInstance().getLocationsPage(page, direction,  params)
                .doOnSubscribe(disposable -> showNearbyLoading(page, disposable))
                .doFinally(hideNearbyLoading)
                .map(this::parseNearbyLocations)
                .onErrorReturn(nearbyError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nearbyObserver);
    }
    //endregion



}
