/*
 * Backs a reward detail screen. It holds the shown reward, seeded from a Parcelable in the Bundle
 * or fetched with loadReward, and the result of claiming a reward through claimReward. Both
 * requests run on an io thread and deliver on the main thread to separate observers: loadObserver
 * writes reward and claimObserver writes claimResult. A load failure is posted to error as an
 * ERROR_VIEW event, a claim failure as ERROR_ALERT. Both flows post to the same inherited
 * loadingState, so a load and a claim in flight together drive one indicator.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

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

import java.util.Map;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class RewardDetailViewModel extends BaseViewModel {

    /**
     * Reward returned by a successful claim, kept apart from reward so observers can react to the
     * claim outcome on its own.
     */
    public MutableLiveData<Reward> claimResult;
    /**
     * Reward being displayed, from the bundle seed or the latest valid loadReward response.
     */
    public MutableLiveData<Reward> reward;
    public Activity activity;
    private final Application application;

    public RewardDetailViewModel(Application application, Activity activity,Bundle bundle) {
        super(application);
        this.application = application;
        claimResult = new MutableLiveData<>();
        reward = new MutableLiveData<>();
        // Optional seed: a null bundle, a missing key or a null parcelable leaves reward unset,
        // and postValue means the value is not readable until the main thread processes it.
        if(bundle != null && bundle.containsKey("EXTRA_REWARD_DATA") &&
                bundle.getParcelable("EXTRA_REWARD_DATA") != null) {
            reward.postValue((Reward) bundle.getParcelable("EXTRA_REWARD_DATA"));
        }
    }

    /**
     * Handles claimReward results; only a successful response with non-null data reaches
     * claimResult.
     */
    public Observer<BaseModel<Reward>> claimObserver = new Observer<BaseModel<Reward>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(@NonNull BaseModel<Reward> rewardModel) {
            if(rewardModel != null && rewardModel.isSuccess() && rewardModel.getData() != null) {
                claimResult.postValue(rewardModel.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Handles loadReward results, replacing any seeded reward with the fetched one when the
     * response is valid.
     */
    public Observer<BaseModel<Reward>> loadObserver = new Observer<BaseModel<Reward>>() {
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


    public LiveData<Reward> getClaimResult() {
        return claimResult;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<Reward> getReward() {
        return reward;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @SuppressLint("CheckResult")
    public void loadReward(String id, Map<String,String> data) {
        ApiClient apiClient = ApiClient.getInstance();
        // id and data go to ApiClient.getReward unchanged; loading is shown on subscribe, cleared
        // on termination or disposal, and validation runs before observeOn switches to the main
        // thread.
        apiClient.getReward(id, data)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateReward)
                .onErrorReturn(new Function<Throwable, BaseModel<Reward>>() {
                    @Override
                    public BaseModel<Reward> apply(@NonNull Throwable throwable) throws Exception {
                        // Load failures of any kind become ERROR_VIEW events.
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadObserver);
    }

    @SuppressLint("CheckResult")
    public void claimReward(ClaimRewardRequest claimRewardRequest) {
        ApiClient apiClient = ApiClient.getInstance();
        // Same chain shape as loadReward, but validation uses validateRewardAlert and failures are
        // tagged ERROR_ALERT instead of ERROR_VIEW.
        apiClient.claimReward(claimRewardRequest)
                .doOnSubscribe(this::showClaimLoading)
                .doFinally(this::hideClaimLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateRewardAlert)
                .onErrorReturn(new Function<Throwable, BaseModel<Reward>>() {
                    @Override
                    public BaseModel<Reward> apply(@NonNull Throwable throwable) throws Exception {
                        ErrorEvent event = new ErrorEvent(throwable,ErrorType.ERROR_ALERT);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(claimObserver);
    }

    /**
     * Posts to the same loadingState as showLoading, so claim and load progress are not told
     * apart.
     */
    private void showClaimLoading(Disposable d) throws Exception  {
        this.loadingState.postValue(LoadingState.LOADING);
    }

    private void hideClaimLoading() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    private void showLoading(Disposable d) throws Exception  {
        this.loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Rejects a null, unsuccessful or data-less load response with NoContentException and the
     * no_data_found text.
     */
    public final BaseModel<Reward> validateReward(BaseModel<Reward> data) throws Exception {
        if (data == null) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_VIEW);
        }

        if (!data.isSuccess()) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_VIEW);
        }

        if (data.getData() == null) {
            throw new NoContentException(application.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_VIEW);
        }

        return data;
    }

    /**
     * Claim counterpart of validateReward: the same three checks and text, but it throws
     * ErrorException tagged ERROR_ALERT.
     */
    public final BaseModel<Reward> validateRewardAlert(BaseModel<Reward> data) throws Exception {
        if (data == null) {
            throw new ErrorException(application.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_ALERT);
        }

        if (!data.isSuccess()) {
            throw new ErrorException(application.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_ALERT);
        }

        if (data.getData() == null) {
            throw new ErrorException(application.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_ALERT);
        }

        return data;
    }

}
