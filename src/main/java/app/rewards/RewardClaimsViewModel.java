/*
 * Loads a store's list of reward claims and exposes it, the loading state and errors as LiveData.
 * loadClaims runs the request on an io thread. validateClaims rejects empty or failed responses
 * with a NoContentException carrying the no_rewards_self text and records the paging flag. The
 * error handler posts an ERROR_VIEW ErrorEvent to the inherited error. Valid lists reach
 * claimsObserver on the main thread, which posts them to claims.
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

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class RewardClaimsViewModel extends BaseViewModel {

    /**
     * Whether the server reports more claims; taken from the response meta by validateClaims and
     * false until a valid response arrives.
     */
    public boolean hasMore = false;
    public MutableLiveData<ArrayList<RewardClaim>> claims;
    public Activity activity;

    /**
     * Only the claims holder is created here; the list stays unset until loadClaims succeeds.
     */
    public RewardClaimsViewModel(Application application, Activity activity, Bundle bundle) {
        super(application);
        claims = new MutableLiveData<>();

    }

    /**
     * Posts only a successful response with non-null data; each delivery replaces the previous
     * list rather than appending to it.
     */
    public Observer<BaseModel<ArrayList<RewardClaim>>> claimsObserver = new Observer<BaseModel<ArrayList<RewardClaim>>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(@NonNull BaseModel<ArrayList<RewardClaim>> arrayListBaseModel) {
            if(arrayListBaseModel != null && arrayListBaseModel.isSuccess() && arrayListBaseModel.getData() != null) {
                claims.postValue(arrayListBaseModel.getData());
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };


    public LiveData<ArrayList<RewardClaim>> getClaims() {
        return claims;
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
    public void loadClaims(int storeId) {
        ApiClient apiClient = ApiClient.getInstance();
        // showLoading runs on subscribe and hideLoading on termination or disposal; validation
        // happens on the io side before observeOn moves delivery to the main thread.
        apiClient.getRewardClaims(storeId)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribeOn(Schedulers.io())
                .map(this::validateClaims)
                .onErrorReturn(new Function<Throwable, BaseModel<ArrayList<RewardClaim>>>() {
                    @Override
                    public BaseModel<ArrayList<RewardClaim>> apply(@NonNull Throwable throwable) throws Exception {
                        // Wraps any failure, network or validation, as an ERROR_VIEW event on the
                        // inherited error LiveData.
                        ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        error.postValue(event);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(claimsObserver);
    }

    private void showLoading(Disposable d) throws Exception  {
        this.loadingState.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }


    /**
     * A null response, an unsuccessful flag or a null list all throw the same NoContentException;
     * an empty but non-null list passes and is posted.
     */
    public final BaseModel<ArrayList<RewardClaim>> validateClaims(BaseModel<ArrayList<RewardClaim>> data) throws Exception {
        if (data == null) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.no_rewards_self),
                    ErrorType.ERROR_VIEW);
        }

        if (!data.isSuccess()) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.no_rewards_self),
                    ErrorType.ERROR_VIEW);
        }

        if (data.getData() == null) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.no_rewards_self),
                    ErrorType.ERROR_VIEW);
        }

        // Set here, before onNext posts the list, so an observer of claims reads the flag
        // belonging to that same response.
        hasMore = data.getMeta().hasMore();

        return data;
    }

}
