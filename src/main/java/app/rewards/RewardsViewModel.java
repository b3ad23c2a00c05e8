/*
 * Drives a rewards list screen and lets a reward be claimed from it. loadRewards fetches a store's
 * rewards, and validateRewards checks the response, records hasMore and builds an empty-state
 * message from the title. rewardsObserver then posts the list to rewards. claimReward runs
 * separately with its own claimLoadingState and claimError, validating through validateReward and
 * posting the claimed reward via rewardObserver. Because the claim state is kept apart, a claim
 * never touches the list's loadingState or error.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.network.LoadingState;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;

import api.ApiClient;

import app.res.StringResourceIds;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class RewardsViewModel extends BaseViewModel {
    /**
     * Screen label from the bundle's extra_label; validateRewards replaces an empty value with the
     * rewards_title text and keeps it.
     */
    public String title;
    /**
     * Paging flag from the last valid list response's meta; false until one arrives.
     */
    public boolean hasMore = false;
    public MutableLiveData<ArrayList<Reward>> rewards;
    /**
     * Progress for claimReward only, separate from the inherited loadingState used by loadRewards.
     */
    public MutableLiveData<LoadingState> claimLoadingState = new MutableLiveData<>();
    /**
     * Claim failures, posted as ERROR_ALERT events; load failures go to the inherited error
     * instead.
     */
    public MutableLiveData<Throwable> claimError = new MutableLiveData<>();
    /**
     * Reward returned by the last successful claim.
     */
    public MutableLiveData<Reward> reward;
    public Activity activity;
    private final Application application;

    public RewardsViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.application = application;
        rewards = new MutableLiveData<>();
        reward = new MutableLiveData<>();
        MutableLiveData<String> status = new MutableLiveData<>();

        // Without extra_label the title stays null until validateRewards supplies a default.
        if(bundle != null && bundle.containsKey("extra_label")) {
            title = bundle.getString("extra_label");
        }
    }
    /**
     * Posts only a successful response with non-null data; each delivery replaces the whole list.
     */
    public Observer<BaseModel<ArrayList<Reward>>> rewardsObserver = new Observer<BaseModel<ArrayList<Reward>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(@NonNull BaseModel<ArrayList<Reward>> rewardArrayListBaseModel) {
            if(rewardArrayListBaseModel != null && rewardArrayListBaseModel.isSuccess() && rewardArrayListBaseModel.getData() != null) {
                rewards.postValue(rewardArrayListBaseModel.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public Observer<BaseModel<Reward>> rewardObserver = new Observer<BaseModel<Reward>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(@NonNull BaseModel<Reward> rewardModel) {
            if(rewardModel != null && rewardModel.isSuccess() && rewardModel.getData() != null) {
                reward.postValue(rewardModel.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    public MutableLiveData<Throwable> getClaimError() {
        return claimError;
    }

    public LiveData<ArrayList<Reward>> getRewards() {
        return rewards;
    }

    public LiveData<Reward> getReward() {
        return reward;
    }

    public MutableLiveData<LoadingState> getClaimLoadingState() {
        return claimLoadingState;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    @SuppressLint("CheckResult")
    public void claimReward(ClaimRewardRequest request) {
        ApiClient apiClient = ApiClient.getInstance();
        // showClaimLoading and hideClaimLoading bracket the request on claimLoadingState;
        // validateReward runs before observeOn moves delivery to the main thread.
        apiClient.claimReward(request)
                .doOnSubscribe(this::showClaimLoading)
                .doFinally(this::hideClaimLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateReward)
                .onErrorReturn(new Function<Throwable, BaseModel<Reward>>() {
                    @Override
                    public BaseModel<Reward> apply(@NonNull Throwable throwable) throws Exception {
                        // Goes to claimError, not error, so a failed claim does not trigger the
                        // list's error handling.
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        claimError.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rewardObserver);
    }

    @SuppressLint("CheckResult")
    public void loadRewards(int storeId) {
        ApiClient apiClient = ApiClient.getInstance();
        // Request on Schedulers.io(), validation before the main-thread switch, and doFinally
        // clearing loadingState on success, failure or disposal.
        apiClient.getRewards(storeId)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateRewards)
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Reward>>>() {
                    @Override
                    public BaseModel<ArrayList<Reward>> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rewardsObserver);
    }

    private void showClaimLoading(Disposable d) throws Exception  {
        claimLoadingState.postValue(LoadingState.LOADING);
    }

    private void hideClaimLoading() throws Exception {
        claimLoadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showLoading(Disposable d) throws Exception  {
        this.loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Example: with extra_label absent, title becomes the rewards_title text and every failure
     * message is empty_message formatted with it; with extra_label set, that label is used
     * instead. An empty but non-null list passes.
     */
    public final BaseModel<ArrayList<Reward>> validateRewards(BaseModel<ArrayList<Reward>> data) throws Exception {
        if(TextUtils.isEmpty(title)) {
            title = application.getResources().getString(StringResourceIds.rewards_title);
        }
        if (data == null) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_message,title),
                    ErrorType.ERROR_VIEW);
        }

        if (!data.isSuccess()) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_message,title),
                    ErrorType.ERROR_VIEW);
        }

        if (data.getData() == null) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.empty_message, title),
                    ErrorType.ERROR_VIEW);
        }

        // Set before onNext posts the list, so an observer of rewards reads the flag for that same
        // response.
        hasMore = data.getMeta().hasMore();

        return data;
    }

    /**
     * Unlike the list check, a failed or data-less claim carries the server's own text from
     * getMessage, while a null response throws ErrorException with only the ERROR_ALERT type.
     */
    public final BaseModel<Reward> validateReward(BaseModel<Reward> data) throws Exception {
        if (data == null) {
            throw new ErrorException(ErrorType.ERROR_ALERT);
        }

        if (!data.isSuccess()) {
            throw new ErrorException(data.getMessage(), ErrorType.ERROR_ALERT);
        }

        if (data.getData() == null) {
            throw new ErrorException(data.getMessage(), ErrorType.ERROR_ALERT);
        }

        return data;
    }
}
