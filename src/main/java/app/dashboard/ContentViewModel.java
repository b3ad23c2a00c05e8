/*
 * Loads pages of Content from ApiClient, either by category page or as a milestone search, and
 * publishes them to the contents LiveData. Both load methods build the same Rx chain. A loading
 * state is posted on subscribe for page 0, and extractContents validates the response and records
 * whether more pages exist. Any failure is posted to viewError as an ErrorEvent and replaced by an
 * empty list, and the shared contentSubscriber posts only non-empty lists. Requests run on the io
 * scheduler and results are observed on the main thread.
 */
package app.dashboard;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;

import api.ApiClient;

import core.R;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

public class ContentViewModel extends BaseViewModel {

    /**
     * Holds the latest non-empty result; a failed or empty load leaves the previous list in place
     * because contentSubscriber skips empty lists.
     */
    public MutableLiveData<List<Content>> contents = new MutableLiveData<>();
    /**
     * Updated from the page info of each successful response; when a response carries no page
     * info, the value from the earlier load stays.
     */
    public boolean hasMoreContent;

    public ContentViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<Content>> getContents() {
        return contents;
    }

    /**
     * Exposes the base class's viewError, which both load chains fill with ErrorEvent values.
     */
    public MutableLiveData<Throwable> getErrorEvents() {
        return viewError;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return baseLoadingState;
    }

    public boolean isHasMoreContent() {
        return hasMoreContent;
    }

    /**
     * Unwraps a response into its content list, or throws NoContentException typed ERROR_VIEW when
     * the call failed or the list is null or empty; both cases use the same formatted message.
     * ActionHelper.setLocale runs first with the stored preferences, before the message strings
     * are resolved. This runs inside the Rx map step, so a throw here goes to onErrorReturn rather
     * than to the subscriber.
     */
    public final List<Content> extractContents(BaseModel<List<Content>> contentModel) throws Exception {
        ActionHelper.setLocale(getApplication(), AppPreferences.getPreferences(getApplication()));
        if (!contentModel.isSuccess()) {
            throw new NoContentException(
                    getApplication().getResources().getString(R.string.birthday_aniversary_search_comman,
                            getApplication().getResources().getString(R.string.an_aniversary)),
                    ErrorType.ERROR_VIEW);
        } else if (contentModel.getData() == null || contentModel.getData().isEmpty()) {
            throw new NoContentException(
                    getApplication().getResources().getString(R.string.birthday_aniversary_search_comman,
                            getApplication().getResources().getString(R.string.an_aniversary)),
                    ErrorType.ERROR_VIEW);
        } else {
            if (contentModel.getPageInfo() != null) {
                this.hasMoreContent = contentModel.getPageInfo().hasMoreData();
            }
            return contentModel.getData();

        }
    }

    /**
     * Fetches one category page. doOnSubscribe and doFinally bracket the whole request and map
     * validates it. onErrorReturn turns any error from the request or from extractContents into an
     * ErrorEvent plus an empty list, which contentSubscriber then drops.
     */
    public void loadContentsByPage(int pageIndex) {
        ApiClient.getInstance().getContentsByCategoryV2(pageIndex)
                .doOnSubscribe(disposable -> showFirstPageLoading(pageIndex, disposable))
                .doFinally(this::hideLoading)
                .map(contentModel -> extractContents(contentModel))
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        viewError.postValue(errorEvent);
                        // An empty list flows on in place of the error, so onNext runs and ignores
                        // it; the failure itself travels only through viewError.
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentSubscriber);
    }

    /**
     * Only page 0 posts LOADING, while the finishing step posts LOADING_COMPLETED for every page;
     * for example, pageIndex 2 posts nothing here but still posts LOADING_COMPLETED at the end.
     */
    private void showFirstPageLoading(int pageIndex, Disposable disposable) throws Exception {
        if (pageIndex == 0) {
            baseLoadingState.postValue(LoadingState.LOADING);
        }
    }

    private void hideLoading() throws Exception {
        baseLoadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Builds a milestone request from page, query and milestoneType, which is sent as the feed
     * type. It then runs the request through the same validate, error and subscriber path as
     * loadContentsByPage, so results land in the same contents LiveData.
     */
    public void submitMilestone(int page, String query, int milestoneType) {
        MilestoneRequestModel milestoneRequestModel = new MilestoneRequestModel();
        milestoneRequestModel.setPage(page);
        milestoneRequestModel.setFeedType(milestoneType);
        milestoneRequestModel.setQuery(query);

        // Only the first page shows the loading indicator.
        ApiClient.getInstance().getMileStones(milestoneRequestModel)
                .doOnSubscribe(disposable -> showMilestoneLoading(page, disposable))
                .doFinally(this::hideMilestoneLoading)
                .map(contentModel -> extractContents(contentModel))
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        viewError.postValue(errorEvent);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentSubscriber);
    }


    private void showMilestoneLoading(int pageIndex, Disposable disposable) throws Exception {
        if (pageIndex == 0) {
            baseLoadingState.postValue(LoadingState.LOADING);
        }
    }

    private void hideMilestoneLoading() throws Exception {
        baseLoadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Shared by both load methods, so a category page and a milestone result overwrite each other
     * in contents.
     */
    public Observer<List<Content>> contentSubscriber = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            // No op
        }

        @Override
        public void onNext(List<Content> contentModels) {
            if (!contentModels.isEmpty()) {
                contents.postValue(contentModels);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            handleError(throwable);
        }

        @Override
        public void onComplete() {
            // No op
        }
    };
}
