/*
 * Holds the survey screen's state and submits its answers. The constructor reads the interaction
 * and its id from the launching extras once. submitAnswers runs the network call on an io thread
 * and posts LOADING and LOADING_COMPLETED to submissionLiveData around it. It turns the reply into
 * a result or an ErrorException and delivers that on the main thread, either to resultLiveData or,
 * wrapped as an alert ErrorEvent, to errorLiveData. The subscription joins the base class's
 * compositeDisposable.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.network.LoadingState;

import api.ApiClient;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Backs the survey-taking screen: holds the survey handed over by the welcome screen (extras
 * "SURVEY_DATA_RESULT" and "SELECTED_INTERACTION_ID") and submits the answers. The submission has
 * its own loading stream; its result, or an alert error, goes out through LiveData.
 */
public class SurveyViewModel extends BaseViewModel {

    public Activity activity;
    /**
     * Stays null when the extras are null or carry no SURVEY_DATA_RESULT parcelable.
     */
    public InteractionDetailsModel interaction;
    public int interactionId;
    public MutableLiveData<LoadingState> submissionLiveData = new MutableLiveData<>();
    public MutableLiveData<SurveyResultModel> resultLiveData = new MutableLiveData<>();

    public SurveyViewModel(Application application, Activity activity, Bundle extras) {
        super(application);
        if (extras != null) {
            interaction = extras.getParcelable("SURVEY_DATA_RESULT");
            // The interaction's own id is only the default, used when the extras have no
            // SELECTED_INTERACTION_ID; with neither, the id is 0. Example: extras holding only an
            // interaction whose id is 42 give interactionId 42.
            interactionId = extras.getInt("SELECTED_INTERACTION_ID", interaction != null ? interaction.getId() : 0);
        }
    }

    public InteractionDetailsModel getInteraction() {
        return interaction;
    }

    public int getInteractionId() {
        return interactionId;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * Loading state of the submission alone, kept apart from loadingLiveData so the screen can
     * show it separately.
     */
    public MutableLiveData<LoadingState> getSubmissionLiveData() {
        return submissionLiveData;
    }

    public MutableLiveData<SurveyResultModel> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Posts the answers to forms/{surveyId}. An unsuccessful response or one without a result is an
     * alert carrying the server's message.
     */
    public void submitAnswers(int surveyId, SurveySubmissionModel submission) {
        // postValue is used for the loading states because they may fire off the main thread.
        // doFinally also runs when the subscription is disposed, so LOADING_COMPLETED follows
        // LOADING on success, on error and on cancel.
        ApiClient.getInstance()
                .submitSurvey(surveyId, submission)
                .doOnSubscribe(d -> submissionLiveData.postValue(LoadingState.LOADING))
                .doFinally(() -> submissionLiveData.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::validateResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SurveyResultModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the disposable here lets the pending submission be disposed
                        // together with the view model's other calls when compositeDisposable is
                        // cleared.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(SurveyResultModel result) {
                        // setValue is allowed here because observeOn has moved delivery to the
                        // main thread.
                        resultLiveData.setValue(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure arrives here, including the ErrorException thrown by
                        // validateResult, and is shown as an alert.
                        errorLiveData.setValue(new ErrorEvent(e, ErrorType.ERROR_ALERT));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Runs inside map, so a thrown exception ends the stream through onError instead of reaching
     * resultLiveData. Example: a reply with success true but no data throws an alert carrying the
     * server's message.
     */
    private SurveyResultModel validateResult(BaseModel<SurveyResultModel> response) throws Exception {
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_ALERT);
        }
        if (!response.isSuccess() || response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_ALERT);
        }
        return response.getData();
    }
}
