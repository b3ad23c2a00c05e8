/*
 * Fetches the list of available leaderboards and publishes it, together with the loading state and
 * errors, through LiveData. loadLeaderboards runs the request on an IO scheduler, posts LOADING on
 * subscribe and LOADING_COMPLETED when the chain ends, and passes the response through
 * parseLeaderboards. Any failure is posted to errorLiveData and replaced by an empty list, which
 * leaderboardObserver ignores, so the observer posts only non-empty lists.
 */
package app.leaderboard;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.network.LoadingState;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.LeaderboardEmptyException;

import java.util.ArrayList;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import api.ApiClient;
import app.res.StringResourceIds;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import tracking.ApiCallTracker;

public class LeaderboardListViewModel extends BaseViewModel {

    /**
     * Keeps the most recent non-empty leaderboard list; a failed reload leaves it untouched.
     */
    public MutableLiveData<ArrayList<LeaderboardModel>> leaderboardLiveData
            = new MutableLiveData<>();
    public Observer<ArrayList<LeaderboardModel>> leaderboardObserver = new Observer<ArrayList<LeaderboardModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ArrayList<LeaderboardModel> leaderboardModels) {
            // Also skips a successful response whose data is null, because parseLeaderboards
            // returns getData() without checking it.
            if(leaderboardModels != null && leaderboardModels.size() > 0){
                leaderboardLiveData.postValue(leaderboardModels);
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

    public LeaderboardListViewModel(Application application) {
        super(application);
    }

    public LiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<ArrayList<LeaderboardModel>> getLeaderboardList() {
        return leaderboardLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingStateLiveData;
    }

    /**
     * Returns the data of a successful response as is, which may be null or empty. On failure it
     * prefers the server's message and marks it ERROR_TOAST; when the message is null or empty it
     * falls back to the localized no-leaderboards text marked ERROR_VIEW. Either exception is
     * caught by onErrorReturn in loadLeaderboards.
     */
    public final ArrayList<LeaderboardModel> parseLeaderboards(
            BaseModel<ArrayList<LeaderboardModel>> leaderboardModelBaseModel) throws Exception{
        if(leaderboardModelBaseModel.isSuccess()){
            return leaderboardModelBaseModel.getData();
        }else if(!TextUtils.isEmpty(leaderboardModelBaseModel.getMessage())){
            throw new LeaderboardEmptyException(leaderboardModelBaseModel.getMessage(),
                    ErrorType.ERROR_TOAST);
        }else{
            throw new LeaderboardEmptyException(getContext().getString(StringResourceIds.There_are_no_leaderboards_available),
                    ErrorType.ERROR_VIEW);
        }
    }

    private void showLeaderboardLoading(Disposable disposable) throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING);
    }

    private void hideLeaderboardLoading() throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }


    public void loadLeaderboards() {

        ApiClient.getInstance()
                .getLeaderboards()
                .doOnSubscribe(disposable -> showLeaderboardLoading(disposable))
                .doFinally(() -> hideLeaderboardLoading())
                .map(response -> parseLeaderboards(response))
                .onErrorReturn(error -> {
                    // The caught exception, which carries its own ErrorType, is wrapped again here
                    // together with ERROR_VIEW.
                    errorLiveData.postValue(new ErrorEvent(error, ErrorType.ERROR_VIEW));
                    return new ArrayList<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(leaderboardObserver);

    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Clears the ApiCallTracker state as this view model is destroyed.
        ApiCallTracker.clearCalls();
        Utilities.d("Clear", "API call cleared");
    }
}
