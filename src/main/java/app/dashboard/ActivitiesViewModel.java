/*
 * Loads the activity list from ApiClient and exposes it, a loading state and errors as LiveData
 * for a screen to observe. loadActivities builds one RxJava chain. doOnSubscribe posts LOADING,
 * and validateActivities turns an unsuccessful or empty response into an ErrorException.
 * onErrorReturn posts any failure to errors and substitutes an empty list, and activitiesObserver
 * publishes only non-empty lists. loadingState and errors come from BaseViewModel and are shared
 * with it.
 */
package app.dashboard;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;

import app.res.StringResourceIds;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.dashboard.newmodels.ActivityModel;
import com.cybenex.network.LoadingState;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import tracking.ApiCallTracker;

public class ActivitiesViewModel extends BaseViewModel {

    /**
     * This class only posts non-empty lists here, so a failed reload leaves the earlier list
     * visible to observers.
     */
    public MutableLiveData<ArrayList<ActivityModel>> activities;
    public ActivitiesViewModel(Application application) {
        super(application);
        activities = new MutableLiveData<>();
    }

    public MutableLiveData<ArrayList<ActivityModel>> getActivities() {
        return activities;
    }

    public LiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public Observer<ArrayList<ActivityModel>> activitiesObserver = new Observer<ArrayList<ActivityModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ArrayList<ActivityModel> activityModels) {
            // An empty list arrives after any failure, because onErrorReturn substitutes one.
            // Skipping it keeps the current data instead of clearing the screen.
            if (activityModels!=null && activityModels.size() > 0) {
                activities.postValue(activityModels);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Upstream errors are already turned into an empty list by onErrorReturn, so this runs
            // only if that fallback itself throws.
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Runs on the io thread because it sits upstream of subscribeOn, which is why postValue is
     * used rather than setValue.
     */
    private void onLoadingStarted(Disposable d) throws Exception {
        this.loadingState.postValue(LoadingState.LOADING);
    }

    private void onLoadingCompleted() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Both failure cases throw the same message with ERROR_VIEW. The exception becomes an onError
     * inside map, which onErrorReturn catches and posts to errors before emitting an empty list
     * that onNext ignores.
     */
    public final ArrayList<ActivityModel> validateActivities(BaseModel<ArrayList<ActivityModel>> baseModel) throws Exception{
        if (!baseModel.isSuccess())
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.empty_message, getApplication().getResources().getString(StringResourceIds.activities)), ErrorType.ERROR_VIEW);

        if (baseModel.getData() == null || baseModel.getData().isEmpty())
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.empty_message, getApplication().getResources().getString(StringResourceIds.activities)), ErrorType.ERROR_VIEW);

        return baseModel.getData();
    }


    public void loadActivities() {
        ApiClient.getInstance().getActivities()
                .doOnSubscribe(this::onLoadingStarted)
                .doFinally(this::onLoadingCompleted)
                .map(baseModel -> validateActivities(baseModel))
                .onErrorReturn(new Function<Throwable, ArrayList<ActivityModel>>() {
                    @Override
                    public ArrayList<ActivityModel> apply(Throwable throwable) throws Exception {
                        errors.postValue(new ErrorEvent(throwable, ErrorType.ERROR_VIEW));
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activitiesObserver);

    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Clears ApiCallTracker's state through a static call, after the base class cleanup has
        // run.
        ApiCallTracker.clear();
        Utilities.d("Clear","API call cleared");

    }
}
