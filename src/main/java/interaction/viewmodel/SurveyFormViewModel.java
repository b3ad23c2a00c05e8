/*
 * Holds the survey form being filled in and refreshes it from three server calls: a full load by
 * id, a single page by index, and a form submission to a given URL. All three validate the
 * response with validateResponse, post errors to errorLiveData, end quietly, and feed any valid
 * model to the shared detailsObserver. That observer merges the new model with the current
 * surveyDetails, makes it the current one and publishes it on resultLiveData. The launch arguments
 * supply the starting survey and the label used as the title in error messages.
 */
package interaction.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;

import java.util.Map;

import api.ApiClient;

import app.res.StringResourceIds;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

public class SurveyFormViewModel extends BaseViewModel {

    /**
     * Taken from the LABEL argument and used as the survey title in error messages.
     */
    public String label;
    public MutableLiveData<InteractionDetailsModel> resultLiveData = new MutableLiveData<>();
    public InteractionDetailsModel surveyDetails;
    public Observer<InteractionDetailsModel> detailsObserver =
            new Observer<InteractionDetailsModel>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(InteractionDetailsModel invitation) {
                    // A failed request emits nothing, so only a received model replaces the
                    // current survey.
                    if (invitation != null) {
                        // carry the known user and sections over before the new model replaces the old one
                        if (surveyDetails != null && surveyDetails.getUser() != null) {
                            // The known user always replaces whatever user the response carries,
                            // even a non-null one.
                            invitation.setUser(surveyDetails.getUser());
                        }
                        // A response without sections keeps the sections of the old model; only
                        // non-empty lists count.
                        if ((invitation.getSections() == null || invitation.getSections().size() == 0)
                                && surveyDetails != null) {
                            invitation.setSections(surveyDetails.getSections());
                        }
                        // From here on the response object itself is the current survey, so the
                        // next response merges against it.
                        setSurveyDetails(invitation);
                        if (!TextUtils.isEmpty(invitation.getMessage())) {
                            surveyDetails.setMessage(invitation.getMessage());
                        }
                        // Observers of resultLiveData receive the merged model, not the raw
                        // response.
                        resultLiveData.postValue(invitation);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    handleError(e);
                }

                @Override
                public void onComplete() {

                }
            };

    public SurveyFormViewModel(Application application, Bundle arguments) {
        super(application);
        // Without arguments both label and surveyDetails stay null, and the first response then
        // keeps its own user and sections.
        if (arguments != null) {
            arguments.getInt("SELECTED_INTERACTION_ID");
            this.label = arguments.getString("LABEL");
            this.surveyDetails = arguments.getParcelable("SURVEY_DATA_RESULT");
        }
    }

    public String getSurveyTitle() {
        return label;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public void loadDetailsPage(int interactionId, int pageIndex) {
        // Errors here become ERROR_TOAST events. onErrorResumeNext then ends the stream empty, so
        // detailsObserver sees no item.
        ApiClient.getInstance()
                .getInteractionDetailsPage(interactionId, pageIndex)
                .doOnSubscribe(d -> loadingLiveData.postValue(LoadingState.LOADING))
                .doFinally(() -> loadingLiveData.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::validateResponse)
                .doOnError(throwable -> {
                    ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                    errorLiveData.postValue(errorEvent);
                })
                .onErrorResumeNext(Observable.<InteractionDetailsModel>empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsObserver);
    }

    public InteractionDetailsModel getSurveyDetails() {
        return surveyDetails;
    }

    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingLiveData;
    }

    public void loadDetails(int interactionId) {
        // Unlike loadDetailsPage, this posts the raw throwable to errorLiveData instead of an
        // ErrorEvent.
        ApiClient.getInstance()
                .getInteractionDetailsById(interactionId)
                .doOnSubscribe(d -> loadingLiveData.postValue(LoadingState.LOADING))
                .doFinally(() -> loadingLiveData.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::validateResponse)
                .doOnError(throwable -> {
                    errorLiveData.postValue(throwable);
                })
                .onErrorResumeNext(Observable.<InteractionDetailsModel>empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsObserver);
    }

    public void submitForm(String url, Map<String, String> queryMap) {
        // Sends queryMap to the given url. The returned model goes through the same merge as a
        // loaded page, so a reply without sections keeps the form's current sections.
        ApiClient.getInstance()
                .getInteractionDetailsByKey(url, queryMap)
                .doOnSubscribe(d -> loadingLiveData.postValue(LoadingState.LOADING))
                .doFinally(() -> loadingLiveData.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::validateResponse)
                .doOnError(throwable -> {
                    errorLiveData.postValue(throwable);
                })
                .onErrorResumeNext(Observable.<InteractionDetailsModel>empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsObserver);
    }

    public MutableLiveData<InteractionDetailsModel> getResultLiveData() {
        return resultLiveData;
    }

    private InteractionDetailsModel validateResponse(BaseModel<InteractionDetailsModel> apiResponse) throws Exception {
        // Both failures use ERROR_TOAST with the label in the message, and both end up in
        // doOnError of the calling chain.
        if (!apiResponse.isSuccess()) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message,
                    getSurveyTitle()), ErrorType.ERROR_TOAST);
        }

        if (apiResponse.getData() == null) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message,
                    getSurveyTitle()), ErrorType.ERROR_TOAST);
        }

        return apiResponse.getData();
    }

    /**
     * Replaces the current survey that the next response merges with.
     */
    public void setSurveyDetails(InteractionDetailsModel surveyDetails) {
        this.surveyDetails = surveyDetails;
    }
}
