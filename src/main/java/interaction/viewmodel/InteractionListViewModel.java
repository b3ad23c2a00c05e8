/*
 * Drives an interaction list screen. The list comes either ready-made from the launch arguments or
 * from a paged server query built from the menu item's type, offset and category filter.
 * loadInteractions runs the request on the io scheduler and turns the response into a list or a
 * NoContentException. It reports failures through errorLiveData and pushes non-empty results to
 * interactionsLiveData via interactionsObserver, with loadingLiveData marking the start and end of
 * each request. offset and hasMore carry the paging state between calls: the screen sets offset,
 * and each response updates hasMore. startSurvey fetches one chosen survey on its own.
 */
package interaction.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.network.LoadingState;
import com.cybenex.network.LoadingState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;

import app.res.StringResourceIds;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

public class InteractionListViewModel extends BaseViewModel {

    public MutableLiveData<LoadingState> stateLiveData = new MutableLiveData<>();
    public AppMenu appMenu;
    public ArrayList<InteractionDetailsModel> surveyList;
    public MutableLiveData<List<InteractionDetailsModel>> interactionsLiveData = new MutableLiveData<>();
    public int offset = 0;
    public boolean hasMore;

    public InteractionListViewModel(Application application, Bundle arguments) {
        super(application);
        // With no arguments both appMenu and surveyList stay null, so getAppMenuType returns 0 and
        // buildQueryParams yields an empty map.
        if (arguments != null) {
            // app_menu wins when both keys are present, and the passed survey list is then
            // ignored.
            if (arguments.containsKey("app_menu")) {
                this.appMenu = arguments.getParcelable("app_menu");
            } else if(arguments.containsKey("survey_list")){
                surveyList = arguments.getParcelableArrayList("survey_list");
                // A passed list is published at once, so the screen shows it without a network
                // call; LiveData keeps it until an observer becomes active.
                interactionsLiveData.postValue(surveyList);
            }
        }
    }

    public String getMenuTitle() {
        // Falls back to an empty string when there is no menu or no title; the empty_message text
        // is formatted with this value.
        return appMenu != null && !TextUtils.isEmpty(appMenu.getTitle()) ? appMenu.getTitle() : "";
    }

    public MutableLiveData<LoadingState> getStateLiveData() {
        return stateLiveData;
    }

    public AppMenu getAppMenu() {
        return appMenu;
    }

    public ArrayList<Integer> getCategoryIds() {
        // Returns null rather than an empty list when the menu, its filters or its categories are
        // missing.
        return appMenu != null && appMenu.getFilters() != null && appMenu.getFilters().getCategories() != null
                ? appMenu.getFilters().getCategories() : null;
    }


    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public void loadInteractions(Map<String, String> queryMap) {
        // Failures, including the NoContentException from extractInteractions, become an
        // ERROR_VIEW event and an empty list. Because the observer skips empty lists, the previous
        // interactionsLiveData value stays on screen.
        ApiClient.getInstance()
                .getInteractionDetailsList(queryMap)
                .doOnSubscribe(d -> loadingLiveData.postValue(LoadingState.LOADING))
                .doFinally(() -> loadingLiveData.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::extractInteractions)
                .onErrorReturn(throwable -> {
                    ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                    errorLiveData.postValue(errorEvent);
                    return new ArrayList<>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interactionsObserver);
    }

    public MutableLiveData<List<InteractionDetailsModel>> getInteractionsLiveData() {
        return interactionsLiveData;
    }

    public int getOffset() {
        return offset;
    }

    public Map<String, String> buildQueryParams() {
        Map<String, String> params = new HashMap<>();
        // Type 0, which includes having no menu, sends no parameters at all. Example: type 3,
        // offset 20 and categories [4, 7] give type=3, offset=20, categoryIds=4,7.
        if (getAppMenuType() != 0) {
            params.put("type", String.valueOf(appMenu.getType()));
            params.put("offset", String.valueOf(getOffset()));
            if (appMenu != null && appMenu.getFilters() != null && appMenu.getFilters().getCategories() != null) {
                params.put("categoryIds", TextUtils.join(",", appMenu.getFilters().getCategories()));
            }
        }
        return params;
    }

    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingLiveData;
    }

    public ArrayList<InteractionDetailsModel> getSurveyList() {
        return surveyList;
    }

    public int getAppMenuType() {
        return appMenu != null ? appMenu.getType() : 0;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Shared sink for loadInteractions; it runs on the main thread because of observeOn.
     */
    public Observer<List<InteractionDetailsModel>> interactionsObserver =
            new Observer<List<InteractionDetailsModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(List<InteractionDetailsModel> interactionModels) {
                    // An empty page leaves the current list untouched instead of clearing it.
                    if (!interactionModels.isEmpty()) {
                        interactionsLiveData.postValue(interactionModels);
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

    public final List<InteractionDetailsModel> extractInteractions(BaseModel<ArrayList<InteractionDetailsModel>> apiResult) throws Exception{
        // A missing body and an empty page fail the same way, with the menu title in the message
        // and an ERROR_VIEW type; onErrorReturn in loadInteractions catches both.
        if (apiResult == null || apiResult.getData() == null){
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message,
                    getMenuTitle()), ErrorType.ERROR_VIEW);
        }

        if (apiResult.getData().isEmpty()) {
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_message,
                    getMenuTitle()), ErrorType.ERROR_VIEW);
        }

        // hasMore keeps its previous value when the response has no meta block.
        if (apiResult.getMeta() != null) {
            hasMore = apiResult.getMeta().hasMore();
        }

        return apiResult.getData();
    }

    /**
     * offset is only stored here; buildQueryParams reads it on the next call.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Fetches a survey by id (GET forms/{id}) for the list item just opened and hands it to
     * interactionDetails, from which the screen opens it; SURVEY_LOADING marks the fetch.
     */
    public void startSurvey(int surveyId) {
        // The subscription goes into compositeDisposable. Unlike the list load, errors here are
        // shown as toasts rather than as an error view.
        compositeDisposable.add(ApiClient.getInstance().getInteractionDetailsById(surveyId)
                .doOnSubscribe(d -> loadingLiveData.postValue(LoadingState.SURVEY_LOADING))
                .doFinally(() -> loadingLiveData.postValue(LoadingState.SURVEY_LOADING_COMPLETED))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // setValue is used because observeOn has already moved delivery to the main
                    // thread. A response that fails isSuccess or has no data becomes a
                    // NoContentException toast.
                    if (response != null && response.isSuccess() && response.getData() != null) {
                        interactionDetails.setValue(response.getData());
                    } else {
                        errorLiveData.setValue(new NoContentException(getContext().getResources().getString(
                                StringResourceIds.empty_message, getMenuTitle()), ErrorType.ERROR_TOAST));
                    }
                }, throwable -> errorLiveData.setValue(new ErrorEvent(throwable, ErrorType.ERROR_TOAST))));
    }
}
