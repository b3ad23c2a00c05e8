package com.cybenex.base;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.util.Utilities;

import io.reactivex.disposables.CompositeDisposable;
import api.ApiClient;
import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the app's view models. Holds the shared error stream (ErrorEvent/ErrorException values,
 * also reachable as errorLiveData and error), the loading stream (statusLiveData, status and
 * loadingLiveData are one LiveData), the network availability that BaseActivity posts, the
 * interaction (survey) details that BaseFragment opens, and the subscriptions to drop on clear.
 */
public class BaseViewModel extends AndroidViewModel {

    public final MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    /**
     * Each alias names the same LiveData object, so a value posted under any name reaches
     * observers of every name.
     */
    public final MutableLiveData<Throwable> error = errorLiveData;

    public final MutableLiveData<LoadingState> statusLiveData = new MutableLiveData<>();
    public final MutableLiveData<LoadingState> status = statusLiveData;
    public final MutableLiveData<LoadingState> loadingLiveData = statusLiveData;

    /** The loading stream under the names some view models use (one LiveData with statusLiveData). */
    public final MutableLiveData<LoadingState> loadingState = statusLiveData;
    public final MutableLiveData<LoadingState> loadingStateLiveData = statusLiveData;
    public final MutableLiveData<LoadingState> loadingStatus = statusLiveData;
    public final MutableLiveData<LoadingState> baseLoading = statusLiveData;
    public final MutableLiveData<LoadingState> baseLoadingState = statusLiveData;
    public final MutableLiveData<LoadingState> loading = statusLiveData;
    public final MutableLiveData<LoadingState> loadingStates = statusLiveData;

    /** The error stream under other names (one LiveData with errorLiveData). */
    public final MutableLiveData<Throwable> baseErrors = errorLiveData;
    public final MutableLiveData<Throwable> errorData = errorLiveData;
    public final MutableLiveData<Throwable> baseError = errorLiveData;
    public final MutableLiveData<Throwable> viewError = errorLiveData;
    public final MutableLiveData<Throwable> errors = errorLiveData;
    public final MutableLiveData<Throwable> errorLive = errorLiveData;
    public final MutableLiveData<Throwable> failureLive = errorLiveData;
    public final MutableLiveData<Throwable> errorEvents = errorLiveData;

    /** Errors shown as alerts, and a second list's errors, kept apart from the main error stream. */
    public final MutableLiveData<Throwable> alertErrors = new MutableLiveData<>();
    public final MutableLiveData<Throwable> alertErrorLiveData = alertErrors;
    public final MutableLiveData<Throwable> secondaryErrorData = new MutableLiveData<>();
    /** Outcome of a finished background step, kept apart from the error stream (ChatViewModel.getCompletionLive). */
    public final MutableLiveData<Throwable> completionLive = new MutableLiveData<>();

    public final MutableLiveData<Boolean> networkAvailability = new MutableLiveData<>();
    public final MutableLiveData<InteractionDetailsModel> interactionDetails = new MutableLiveData<>();

    /**
     * onCleared() empties this container. Every request whose result must not arrive after the
     * view model is gone belongs in it.
     */
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public Application getApp() {
        return getApplication();
    }

    /** A request failed outside its own error handling: logged and posted to the error stream. */
    public void onLoadFailed(Throwable throwable) {
        // Logs first, then publishes. The error stream gets the throwable as it is, not wrapped in
        // an ErrorEvent.
        handleError(throwable);
        // postValue can be called from any thread. If several errors are posted before the main
        // thread runs, observers see only the last one.
        errorLiveData.postValue(throwable);
    }

    /** A failure inside a request chain: logged and posted to the error stream. */
    public void reportError(Throwable throwable) {
        onLoadFailed(throwable);
    }

    /** The error stream under the getter some screens observe. */
    public androidx.lifecycle.LiveData<Throwable> getErrorEvents() {
        return errorEvents;
    }

    /** An observer's error handed on to the error stream (content view models). */
    public void forwardError(Throwable throwable) {
        onLoadFailed(throwable);
    }

    public Context getContext() {
        // The application context outlives every screen, so holding it here does not leak an
        // activity.
        return getApplication().getApplicationContext();
    }

    public MutableLiveData<Boolean> getNetworkAvailability() {
        return networkAvailability;
    }

    public MutableLiveData<InteractionDetailsModel> getInteractionDetails() {
        return interactionDetails;
    }

    /** Logs an unexpected failure inside the view model; errors for the screen go to errorLiveData. */
    public void handleError(Throwable throwable) {
        Utilities.Log(throwable);
    }

    @Override
    protected void onCleared() {
        // clear() disposes every subscription, which drops in-flight requests so their callbacks
        // never touch LiveData of a cleared view model.
        compositeDisposable.clear();
        super.onCleared();
    }

    /** Loads a survey and publishes it on interactionDetails, from which the screen opens it. */
    public void openInteraction(int interactionId) {
        // Each call starts a new request. Calling again before the first answer arrives can
        // publish two sets of details.
        ApiClient.getInstance().getInteractionDetailsById(interactionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<InteractionDetailsModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so that onCleared() can cancel the request while it is still
                        // in flight.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<InteractionDetailsModel> model) {
                        // A response with success set but no data is reported as no content, not
                        // published.
                        if (model != null && model.isSuccess() && model.getData() != null) {
                            interactionDetails.setValue(model.getData());
                        } else {
                            // setValue is allowed here because observeOn puts this callback on the
                            // main thread. The message is null when the model itself is null.
                            errorLiveData.setValue(new ErrorEvent(new NoContentException(
                                    model != null ? model.getMessage() : null, ErrorType.ERROR_TOAST), ErrorType.ERROR_TOAST));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike onLoadFailed(), this path wraps the error for a toast and does
                        // not log it.
                        errorLiveData.setValue(new ErrorEvent(e, ErrorType.ERROR_TOAST));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
