/*
 * Fetches pages of Content either by page number or through a milestone search, and publishes them
 * through contents, loadingState and errors. Both loadContents and searchContents use the same
 * RxJava stages. A start hook shows loading only for page 0, and parseContents validates the
 * response and updates hasMore. onErrorReturn posts failures and substitutes an empty list, and
 * the shared contentsObserver publishes the result. Because both requests post to the same
 * contents LiveData, observers see whichever response arrives last.
 */
package app.dashboard;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;

import app.res.StringResourceIds;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;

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

public class ContentViewModel2 extends BaseViewModel {

    public MutableLiveData<List<Content>> contents = new MutableLiveData<>();

    /**
     * Starts as false and is set from the last response that carries pagination; a response
     * without pagination leaves the previous value.
     */
    public boolean hasMore;

    public ContentViewModel2(Application application) {
        super(application);
    }

    public MutableLiveData<List<Content>> getContents() {
        return contents;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public boolean getHasMore()  {
        return hasMore;
    }


    public Observer<List<Content>> contentsObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Content> contentArrayList) {
            // Empty lists come only from onErrorReturn after a failure, since parseContents throws
            // on empty data, so they are skipped to keep the current page.
            if (!contentArrayList.isEmpty()) {
                contents.postValue(contentArrayList);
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

    /**
     * Only the first page shows the full LOADING state. For example, page 2 posts nothing here,
     * yet onLoadingCompleted still posts LOADING_COMPLETED when the request finishes.
     */
    private void onLoadingStarted(int page, Disposable d) throws Exception {

        if (page == 0) {
            this.loadingState.postValue(LoadingState.LOADING);
        }
    }

    private void onLoadingCompleted() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Applies the saved preferences through ActionHelper before any check, so this happens for
     * failed responses too. An unsuccessful or empty response throws NoContentException with the
     * same message in both cases.
     */
    public final List<Content> parseContents(BaseModel<List<Content>> baseModel) throws Exception{
        ActionHelper.applyPreferences(getApplication(), AppPreferences.load(getApplication()));
        if (!baseModel.isSuccess())
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.birthday_aniversary_search_comman, getApplication().getResources().getString(StringResourceIds.a_birthday)), ErrorType.ERROR_VIEW);
        if (baseModel.getData() == null || baseModel.getData().isEmpty())
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.birthday_aniversary_search_comman, getApplication().getResources().getString(StringResourceIds.a_birthday)), ErrorType.ERROR_VIEW);

        // Written on the io thread inside map and read later through getHasMore.
        if (baseModel.getPagination() != null) {
            hasMore = baseModel.getPagination().hasMore();
        }
        return baseModel.getData();
    }
    public void loadContents(int page) {
        ApiClient.getInstance().getContentsByPage(page)
                .doOnSubscribe(disposable -> onLoadingStarted(page, disposable))
                .doFinally(this::onLoadingCompleted)
                .map(baseObjectBaseModel -> parseContents(baseObjectBaseModel))
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        // Observers of errors receive the throwable wrapped with ERROR_VIEW,
                        // including the NoContentException that parseContents raises for an empty
                        // page.
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        errors.postValue(errorEvent);
                        return new ArrayList<>();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentsObserver);
    }

    private void onSearchLoadingStarted(int page, Disposable d) throws Exception {

        if (page == 0) {
            this.loadingState.postValue(LoadingState.LOADING);
        }
    }

    private void onSearchLoadingCompleted() throws Exception {
        this.loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Sends page, feedType and query in a MilestoneRequestModel. Results share parseContents and
     * contentsObserver with loadContents, so hasMore and contents reflect whichever request
     * finished last.
     */
    public void searchContents(int page, String query, int feedType) {
        MilestoneRequestModel milestoneRequestModel = new MilestoneRequestModel();
        milestoneRequestModel.setPage(page);
        milestoneRequestModel.setFeedType(feedType);
        milestoneRequestModel.setQuery(query);
        ApiClient.getInstance().getMileStones(milestoneRequestModel)
                .doOnSubscribe(disposable -> onSearchLoadingStarted(page, disposable))
                .doFinally(this::onSearchLoadingCompleted)
                .map(baseObjectBaseModel -> parseContents(baseObjectBaseModel))
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        errors.postValue(errorEvent);
                        return new ArrayList<>();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentsObserver);
    }
}
