/*
 * Loads the server details for one survey handed in through the launch arguments. loadDetails
 * fetches by the survey's id, and validateDetails turns an unsuccessful or empty response into a
 * NoContentException. Failures become ERROR_VIEW events on errorLiveData while the stream ends
 * with no item. A valid response that carries a URL is posted to titleLiveData and sets
 * detailsShown.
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

public class SurveyDetailsViewModel extends BaseViewModel {

    public InteractionDetailsModel surveyDetails;
    public MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    public boolean detailsShown = false;

    public SurveyDetailsViewModel(Application application, Bundle arguments) {
        super(application);
        // surveyDetails stays null without a survey_details entry, and loadDetails then cannot run
        // because it reads the id from it.
        if (arguments != null) {
            this.surveyDetails = arguments.getParcelable("survey_details");
        }
    }

    public String getTitle() {
        // Returns an empty string when there is no survey or its title is empty; validateDetails
        // formats its error message with this value.
        return getSurveyDetails() != null && !TextUtils.isEmpty(getSurveyDetails().getTitle()) && !TextUtils.isEmpty(getSurveyDetails().getTitle())
                ? getSurveyDetails().getTitle() : "";
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MutableLiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    public InteractionDetailsModel getSurveyDetails() {
        return surveyDetails;
    }

    public boolean isDetailsShown() {
        return detailsShown;
    }


    public void loadDetails() {
        // Requires surveyDetails to be set. onErrorResumeNext replaces any failure with an empty
        // stream, so after an error detailsObserver gets no onNext, only onComplete.
        ApiClient.getInstance()
                .getInteractionDetails(getSurveyDetails().getId())
                .doOnSubscribe(d -> loadingLiveData.postValue(LoadingState.LOADING))
                .doFinally(() -> loadingLiveData.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::validateDetails)
                .onErrorResumeNext(throwable -> {
                    ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                    errorLiveData.postValue(errorEvent);
                    return Observable.<InteractionDetailsModel>empty();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsObserver);
    }

    public Observer<InteractionDetailsModel> detailsObserver =
            new Observer<InteractionDetailsModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(InteractionDetailsModel details) {
                    // Responses without a URL are dropped silently: detailsShown keeps its value
                    // and nothing is posted.
                    if (details != null && !TextUtils.isEmpty(details.getUrl())){
                        setDetailsShown(true);
                        // titleLiveData carries the URL from the response, not the survey title.
                        titleLiveData.postValue(details.getUrl());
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

    private InteractionDetailsModel validateDetails(BaseModel<InteractionDetailsModel> apiResult) throws Exception{
        // Both checks raise the same message, so the screen cannot tell a failed call from a
        // missing body.
        if (!apiResult.isSuccess()) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message,
                    getTitle()), ErrorType.ERROR_VIEW);
        }

        if (apiResult.getData() == null) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message,
                    getTitle()), ErrorType.ERROR_VIEW);
        }

        return apiResult.getData();
    }

    public void setDetailsShown(boolean detailsShown) {
        this.detailsShown = detailsShown;
    }
}
