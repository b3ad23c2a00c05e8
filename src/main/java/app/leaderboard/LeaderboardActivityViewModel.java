/*
 * Loads the activity entries of one leaderboard and exposes them, the loading state and errors
 * through LiveData for a screen to observe. loadActivities builds one RxJava chain: subscribing
 * posts LOADING, the response goes through parseActivities, any failure is posted to errorLiveData
 * and replaced by an empty list, and LOADING_COMPLETED is posted when the chain ends. Results
 * reach activitiesObserver on the main thread, which publishes only non-empty lists to
 * activitiesLiveData. The loading and error LiveData come from BaseViewModel.
 */
package app.leaderboard;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.network.LoadingState;
import com.cybenex.users.newmodels.LeaderboardActivityModel;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import java.util.ArrayList;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import api.ApiClient;
import app.res.StringResourceIds;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import tracking.ApiCallTracker;

public class LeaderboardActivityViewModel extends BaseViewModel {


    /**
     * Receives the result of loadActivities on the main thread. Failures upstream become an empty
     * list, and parseActivities never returns an empty list on success, so an empty list here
     * means the load failed and activitiesLiveData keeps its previous value.
     */
    public Observer<ArrayList<LeaderboardActivityModel>> activitiesObserver = new Observer<ArrayList<LeaderboardActivityModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ArrayList<LeaderboardActivityModel> activityModels) {
            if (activityModels != null && activityModels.size() > 0) {
                activitiesLiveData.postValue(activityModels);
            }
        }

        @Override
        public void onError(Throwable e) {
            onLoadFailed(e);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Holds the last non-empty activity list; a later failed load leaves it unchanged.
     */
    public MutableLiveData<ArrayList<LeaderboardActivityModel>> activitiesLiveData = new MutableLiveData<>();


    public LeaderboardActivityViewModel(Application application) {
        super(application);
    }

    public LiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingStateLiveData;
    }

    public MutableLiveData<ArrayList<LeaderboardActivityModel>> getActivities() {
        return activitiesLiveData;
    }



    /**
     * Checks the response and wraps the single data model in a one-element list; it does not split
     * the model's activities into separate entries. For example, a successful response whose data
     * holds three activities yields a list of size one holding that data object. Both failure
     * cases throw ErrorException with ERROR_VIEW, built from the empty_message format filled with
     * a localized label, and onErrorReturn in loadActivities catches them.
     */
    public final ArrayList<LeaderboardActivityModel> parseActivities(BaseModel<LeaderboardActivityModel> leaderboardActivityModelBaseModel) throws Exception {

        ArrayList<LeaderboardActivityModel> leaderboardActivityModels = new ArrayList<>();

        if(!leaderboardActivityModelBaseModel.isSuccess()){
            throw  new ErrorException(getContext().getResources()
                    .getString(StringResourceIds.empty_message,getContext().getResources().getString(StringResourceIds.acivities))
                    , ErrorType.ERROR_VIEW);
        }

        // A successful flag is not enough: a null or empty activity collection is also treated as
        // a failure.
        if (leaderboardActivityModelBaseModel.getData().getActivities() == null
                || leaderboardActivityModelBaseModel.getData().getActivities().isEmpty()) {
            throw new ErrorException(getContext().getResources()
                    .getString(StringResourceIds.empty_message,
                            getContext().getResources().getString(StringResourceIds.activities)),
                    ErrorType.ERROR_VIEW);
        } else {
            leaderboardActivityModels.add(leaderboardActivityModelBaseModel.getData());
        }

        return leaderboardActivityModels;
    }


    private void showActivityLoading(Disposable disposable) throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING);
    }

    private void hideActivityLoading() throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }


    /**
     * doFinally posts LOADING_COMPLETED once the chain ends, whether parsing succeeded or failed;
     * subscribeOn moves the request off the main thread and observeOn brings the result back to it
     * for the observer.
     */
    public void loadActivities(int leaderboardId) {
        ApiClient.getInstance()
                .getLeaderboardActivity(leaderboardId)
                .doOnSubscribe(disposable -> showActivityLoading(disposable))
                .doFinally(() -> hideActivityLoading())
                .map(response -> parseActivities(response))
                .onErrorReturn(error -> {
                    // The alert-type error event is posted here rather than in the observer, so
                    // the screen learns of the failure while the observer only sees an empty list.
                    errorLiveData.postValue(new ErrorEvent(error, ErrorType.ERROR_ALERT));
                    return new ArrayList<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(activitiesObserver);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Clears the ApiCallTracker state when this view model is destroyed, then logs that it did
        // so.
        ApiCallTracker.clearCalls();
        Utilities.d("Clear", "API call cleared");
    }
}
