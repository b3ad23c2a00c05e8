/*
 * Loads paged data for one leaderboard in two shapes, a period leaderboard of leaders and a user
 * leaderboard of users, and publishes each through its own LiveData. Each load method builds an
 * RxJava chain that posts LOADING on subscribe and LOADING_COMPLETED at the end, validates the
 * response, turns failures into an ErrorEvent on errorLiveData, and hands the result to an
 * observer on the main thread. loadUserLeaderboard, loadUserRank and loadRankedUsers differ only
 * in the ApiClient call; they share validateUserResponse and userLeaderboardObserver, so whichever
 * finishes last sets userLeaderboardLiveData. The validators also update hasMore and read
 * emptyMessage, state shared by every request.
 */
package app.leaderboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.network.LoadingState;
import com.cybenex.users.newmodels.LeadeboardPeroidModel;
import com.cybenex.users.newmodels.UserLeaderboard;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.LeaderboardEmptyException;
import errors.NoContentException;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import api.ApiClient;
import app.res.StringResourceIds;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LeaderboardViewModel extends BaseViewModel {
    /**
     * Whether the server reported another page, taken from the pagination of the last valid
     * response of either kind; it keeps its previous value when a response has no pagination or
     * fails validation.
     */
    public boolean hasMore = false;

    /**
     * Publishes users only for a successful response with a non-null data object holding at least
     * one user; any other successful response posts a newly constructed UserLeaderboard, and a
     * null or unsuccessful response posts nothing.
     */
    public Observer<BaseModel<UserLeaderboard>> userLeaderboardObserver = new Observer<BaseModel<UserLeaderboard>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UserLeaderboard> userLeaderboardBaseModel) {
            if (userLeaderboardBaseModel != null && userLeaderboardBaseModel.isSuccess()) {
                if (userLeaderboardBaseModel.getData() != null && !userLeaderboardBaseModel.getData().getUsers().isEmpty()) {
                    userLeaderboardLiveData.postValue(userLeaderboardBaseModel.getData());
                } else {
                    userLeaderboardLiveData.postValue(new UserLeaderboard());
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Posts period data only when the data object exists and has at least one leader; otherwise
     * periodLeaderboardLiveData keeps its previous value.
     */
    public Observer<BaseModel<LeadeboardPeroidModel>> periodLeaderboardObserver = new Observer<BaseModel<LeadeboardPeroidModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<LeadeboardPeroidModel> periodLeaderboard) {
            if (periodLeaderboard != null && periodLeaderboard.getData() != null
                    && !periodLeaderboard.getData().getLeaders().isEmpty()) {
                periodLeaderboardLiveData.postValue(periodLeaderboard.getData());
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<UserLeaderboard> userLeaderboardLiveData = new MutableLiveData<>();
    public MutableLiveData<LeadeboardPeroidModel> periodLeaderboardLiveData = new MutableLiveData<>();
    /**
     * Text for the empty-result exceptions; set in the constructor only when the bundle has the
     * extra_label key, otherwise filled in by the first call to validateUserResponse.
     */
    public String emptyMessage;

    public LeaderboardViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        // Only the key's presence is checked; its value is never read, and the message always
        // comes from the no_leaderboard_users resource.
        if (bundle != null && bundle.containsKey("extra_label")) {
            emptyMessage = getContext().getString(StringResourceIds.no_leaderboard_users);
        }
    }

    public LiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<LeadeboardPeroidModel> getPeriodLeaderboard() {
        return periodLeaderboardLiveData;
    }
    public MutableLiveData<UserLeaderboard> getUserLeaderboard() {
        return userLeaderboardLiveData;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingStateLiveData;
    }

    /**
     * The show and hide helpers of all four loaders post to the one loadingStateLiveData, so when
     * requests overlap the first to end posts LOADING_COMPLETED while the others may still be
     * running.
     */
    private void showPeriodLoading(Disposable disposable) throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING);
    }

    private void hidePeriodLoading() throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showUserLoading(Disposable disposable) throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING);
    }

    private void hideUserLoading() throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }


    private void showUserRankLoading(Disposable disposable) throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING);
    }

    private void hideUserRankLoading() throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showRankedLoading(Disposable disposable) throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING);
    }

    private void hideRankedLoading() throws Exception {
        loadingStateLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }


    /**
     * Returns the flag set by the last validated response; it stays false until a response with
     * pagination reports more pages.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Rejects a null response, an unsuccessful one, a null data object and a null or empty leaders
     * list, all with the same NoContentException message and ERROR_VIEW type. emptyMessage may
     * still be null here when the constructor did not set it and validateUserResponse has not yet
     * run.
     */
    public final BaseModel<LeadeboardPeroidModel> validatePeriodResponse(BaseModel<LeadeboardPeroidModel> response)
            throws Exception {
        if (response == null) {
            throw new NoContentException(emptyMessage, ErrorType.ERROR_VIEW);
        } else if (!response.isSuccess()) {
            throw new NoContentException(emptyMessage, ErrorType.ERROR_VIEW);
        } else if (response.getData() == null) {
            throw new NoContentException(emptyMessage, ErrorType.ERROR_VIEW);
        } else if (response.getData().getLeaders() == null || response.getData().getLeaders().isEmpty()) {
            throw new NoContentException(emptyMessage, ErrorType.ERROR_VIEW);
        } else {
            // hasMore changes only on this success path; for example, a response with leaders
            // whose pagination reports more pages sets it to true.
            if (response.getPagination() != null) {
                hasMore = response.getPagination().hasMore();
            }
            return response;
        }
    }

    public final BaseModel<UserLeaderboard> validateUserResponse(BaseModel<UserLeaderboard> response)
            throws Exception {
        // Ensures a message exists before any exception is built; once set, it is kept for later
        // calls, including validatePeriodResponse.
        if (TextUtils.isEmpty(emptyMessage)) {
            emptyMessage = getContext().getString(StringResourceIds.no_leaderboard_users);
        }
        if (response == null) {
            throw new LeaderboardEmptyException(emptyMessage, ErrorType.ERROR_VIEW);
        } else if (!response.isSuccess()) {
            throw new LeaderboardEmptyException(emptyMessage, ErrorType.ERROR_VIEW);
        } else if (response.getData() == null) {
            throw new LeaderboardEmptyException(emptyMessage, ErrorType.ERROR_VIEW);
        } else if (response.getData().getUsers() == null || response.getData().getUsers().isEmpty()) {
            throw new LeaderboardEmptyException(emptyMessage, ErrorType.ERROR_VIEW);
        } else {
            if (response.getPagination() != null) {
                hasMore = response.getPagination().hasMore();
            }
            return response;
        }
    }

    /**
     * page is passed straight to the API; this method neither tracks nor advances it, and hasMore
     * is refreshed only when the response validates.
     */
    public void loadPeriodLeaderboard(int leaderboardId, int page) {
        ApiClient.getInstance()
                .getLeaderboardPeriod(leaderboardId, page)
                .doOnSubscribe(disposable -> showPeriodLoading(disposable))
                .doFinally(() -> hidePeriodLoading())
                .map(response -> validatePeriodResponse(response))
                .onErrorReturn(error -> {
                    // Errors from the request and from validatePeriodResponse both arrive here and
                    // are posted with ERROR_VIEW.
                    ErrorEvent errorEvent = new ErrorEvent(error, ErrorType.ERROR_VIEW);
                    errorLiveData.postValue(errorEvent);
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(periodLeaderboardObserver);

    }

    /**
     * Fetches one page of users; failures are posted as errors and replaced by an empty BaseModel
     * before userLeaderboardObserver receives the result.
     */
    public void loadUserLeaderboard(int leaderboardId, int page) {
        ApiClient.getInstance()
                .getUserLeaderboardPage(leaderboardId, page)
                .doOnSubscribe(disposable -> showUserLoading(disposable))
                .doFinally(() -> hideUserLoading())
                .map(response -> validateUserResponse(response))
                .onErrorReturn(error -> {
                    ErrorEvent errorEvent = new ErrorEvent(error, ErrorType.ERROR_VIEW);
                    errorLiveData.postValue(errorEvent);
                    return new BaseModel<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userLeaderboardObserver);
    }

    /**
     * Same flow as loadUserLeaderboard but calls getLeaderboard with the user id and uses the rank
     * loading helpers.
     */
    public void loadUserRank(int leaderboardId, int page, int userId) {
        ApiClient.getInstance()
                .getLeaderboard(leaderboardId,page,userId)
                .doOnSubscribe(disposable -> showUserRankLoading(disposable))
                .doFinally(() -> hideUserRankLoading())
                .map(response -> validateUserResponse(response))
                .onErrorReturn(error -> {
                    ErrorEvent errorEvent = new ErrorEvent(error, ErrorType.ERROR_VIEW);
                    errorLiveData.postValue(errorEvent);
                    return new BaseModel<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userLeaderboardObserver);
    }

    /**
     * Same flow again through getUserLeaderboard; the result overwrites userLeaderboardLiveData
     * just as the other two user loaders do.
     */
    public void loadRankedUsers(int leaderboardId, int page, int userId) {
        ApiClient.getInstance()
                .getUserLeaderboard(leaderboardId, page, userId)
                .doOnSubscribe(disposable -> showRankedLoading(disposable))
                .doFinally(() -> hideRankedLoading())
                .map(response -> validateUserResponse(response))
                .onErrorReturn(error -> {
                    ErrorEvent errorEvent = new ErrorEvent(error, ErrorType.ERROR_VIEW);
                    errorLiveData.postValue(errorEvent);
                    return new BaseModel<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userLeaderboardObserver);
    }
}
