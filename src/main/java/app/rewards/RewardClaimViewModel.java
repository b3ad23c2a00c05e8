/*
 * Holds a single reward claim for the UI. The claim is seeded from a Parcelable in the launching
 * Bundle and can be refreshed from the API. loadClaim fetches by id on an io thread, and
 * validateClaim turns an empty or failed response into a NoContentException. The error handler
 * posts that failure as an ERROR_VIEW ErrorEvent to the inherited error LiveData. Valid results
 * reach claimObserver on the main thread, which writes them to claim, while loadingState moves to
 * LOADING on subscribe and LOADING_COMPLETED when the stream ends or is disposed.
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
import com.cybenex.rewards.new_models.RewardClaim;

import api.ApiClient;

import app.res.StringResourceIds;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

public class RewardClaimViewModel extends BaseViewModel {

    /**
     * Current claim, written only through postValue, so writes from the constructor or from
     * background threads reach observers on the main thread.
     */
    public MutableLiveData<RewardClaim> claim;
    public Activity activity;
    private final Application app;

    public RewardClaimViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        this.app = application;
        MutableLiveData<String> status = new MutableLiveData<>();
        claim = new MutableLiveData<>();

        // The bundle seed is optional: a null bundle, a missing key or a null parcelable leaves
        // claim unset until loadClaim delivers. postValue defers the write, so claim.getValue() is
        // still null right after construction.
        if(bundle != null && bundle.containsKey("EXTRA_REWARD_DATA") &&
                bundle.getParcelable("EXTRA_REWARD_DATA") != null) {
            claim.postValue((RewardClaim) bundle.getParcelable("EXTRA_REWARD_DATA"));
        }
    }

    /**
     * Receives validated responses on the main thread and repeats the three checks of
     * validateClaim, so only a successful, non-null payload is posted to claim.
     */
    public Observer<BaseModel<RewardClaim>> claimObserver = new Observer<BaseModel<RewardClaim>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(@NonNull BaseModel<RewardClaim> rewardClaimBaseModel) {
            if(rewardClaimBaseModel != null && rewardClaimBaseModel.isSuccess() && rewardClaimBaseModel.getData() != null) {
                claim.postValue(rewardClaimBaseModel.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };


    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<RewardClaim> getClaim() {
        return claim;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @SuppressLint("CheckResult")
    public void loadClaim(int id) {
        ApiClient apiClient = ApiClient.getInstance();
        // Order of operators: showLoading fires at subscription, subscribeOn moves the request to
        // Schedulers.io(), map validates before observeOn switches delivery to the main thread,
        // and doFinally resets loadingState whether the call succeeds, fails or is disposed.
        apiClient.getRewardClaim(id)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateClaim)
                .onErrorReturn(new Function<Throwable, BaseModel<RewardClaim>>() {
                    @Override
                    public BaseModel<RewardClaim> apply(@NonNull Throwable throwable) throws Exception {
                        // Every failure, whether network or a NoContentException from
                        // validateClaim, is wrapped as an ERROR_VIEW event regardless of the
                        // exception's own type.
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(claimObserver);
    }

    /**
     * Uses postValue because this may run off the main thread; the Disposable argument is not
     * kept.
     */
    private void showLoading(Disposable d) throws Exception  {
        this.loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Throws NoContentException with the no_data_found text for a null response, an unsuccessful
     * one, or one whose data is null; otherwise returns the same object unchanged.
     */
    public final BaseModel<RewardClaim> validateClaim(BaseModel<RewardClaim> data) throws Exception {
        if (data == null) {
            throw new NoContentException(app.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_VIEW);
        }

        if (!data.isSuccess()) {
            throw new NoContentException(app.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_VIEW);
        }

        if (data.getData() == null) {
            throw new NoContentException(app.getResources().getString(StringResourceIds.no_data_found),
                    ErrorType.ERROR_VIEW);
        }

        return data;
    }

}
