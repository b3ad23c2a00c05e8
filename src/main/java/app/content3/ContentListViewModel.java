/*
 * Loads a paged, sortable list of content items and a featured strip for one menu, and fetches
 * external share data for a single item. The constructor reads menu type, poster, label,
 * categories and an optional user filter from the launch Bundle. loadContent and loadFeatured use
 * menuType to choose the ApiClient endpoint. Each call runs on io, unwraps the BaseModel envelope
 * in an extract method and reaches a field Observer on the main thread. extractContents also
 * updates hasData, message, sort options and hasMore, and turns an empty or failed response into a
 * NoContentException whose text depends on the filter user and menu type.
 */
package app.content3;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import api.ApiClient;

import preferences.AppPreferences;

import app.res.StringResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ContentListViewModel extends BaseViewModel {

    /**
     * Latest non-empty page of content; empty pages are never posted.
     */
    public MutableLiveData<List<Content>> contentList = new MutableLiveData<>();
    /**
     * Mirrors the hasData flag of every non-null response seen by extractContents, whether it
     * succeeded or not.
     */
    public MutableLiveData<Boolean> hasData = new MutableLiveData<>();
    /**
     * Server-supplied message, posted only when it is non-empty.
     */
    public MutableLiveData<String> message = new MutableLiveData<>();
    public MutableLiveData<List<HEFeaturedItem>> featuredItems = new MutableLiveData<>();
    public MutableLiveData<ExternalShare> shareResult = new MutableLiveData<>();

    /**
     * Selects the endpoint. Values 9, 2 and 5 use the paged endpoints with types 4, 2 and 1; 10
     * uses the query endpoints; 12 uses the feed, filtered or by-type endpoints.
     */
    public int menuType;
    /**
     * Assigned from getInt, so it is 0 rather than null when the extra is absent.
     */
    public Integer postedBy;
    public String label;
    public String userName;
    public ArrayList<Integer> categories;
    /**
     * Comma-joined form of categories sent to the API, e.g. [3, 7] becomes "3,7"; null when no
     * categories were passed.
     */
    public String categoryIds;
    /**
     * Pagination hasMore of the last non-empty content page.
     */
    public boolean hasMore;
    public ArrayList<Sort> sortOptions;
    /**
     * String forms of the filter extras; they stay null when the extra was absent or -1.
     */
    public String filterType;
    public String filterUserId;
    /**
     * Null means no sort is chosen; getSelectedSortId then returns -1, which loadContent treats as
     * sending no sort parameter.
     */
    public Sort selectedSort = null;

    /**
     * Unlike ContentLikesViewModel, this constructor reads the bundle without a null check, so a
     * non-null bundle is required.
     */
    public ContentListViewModel(@NonNull Application application, Bundle bundle) {
        super(application);

        ActionHelper.applySettings(application, AppPreferences.getSettings(application));
        this.menuType = bundle.getInt("extra_menu_type");
        this.postedBy = bundle.getInt("extra_posted_by");
        this.label = bundle.getString("extra_label");
        this.userName = bundle.getString("extra_user_name");
        // -1 is both the default for a missing extra and the marker for no filter.
        int filter = bundle.getInt("extra_content_filter", -1);
        int filterUser = bundle.getInt("extra_content_filter_userid", -1);
        categories = (ArrayList<Integer>) bundle.getSerializable("extra_categories");
        if (categories != null) {
            categoryIds = TextUtils.join(",", categories);
        }
        if (filter != -1) {
            this.filterType = String.valueOf(filter);
        }
        if (filterUser != -1) {
            this.filterUserId = String.valueOf(filterUser);
        }
    }

    public MutableLiveData<List<Content>> getContentList() {
        return contentList;
    }

    public MutableLiveData<Throwable> getErrorEvents() {
        return errorEvents;
    }

    public MutableLiveData<List<HEFeaturedItem>> getFeaturedItems() {
        return featuredItems;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Boolean> getHasData() {
        return hasData;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public Sort getSelectedSort() {
        return selectedSort;
    }

    public int getSelectedSortId() {
        if (selectedSort != null) {
            return selectedSort.getId();
        }
        return -1;
    }

    public ArrayList<Sort> getSortOptions() {
        return sortOptions;
    }


    public boolean getHasMore() {
        return hasMore;
    }

    public void setSelectedSort(Sort selectedSort) {
        this.selectedSort = selectedSort;
    }

    public void setSortOptions(ArrayList<Sort> sortOptions) {
        this.sortOptions = sortOptions;
    }

    public MutableLiveData<ExternalShare> getShareResult() {
        return shareResult;
    }

    /**
     * Uses the CIRCULAR_ loading states, kept separate from the LOADING states that loadContent
     * posts.
     */
    private void showCircularLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.CIRCULAR_LOADING);
    }

    private void hideCircularLoading() throws Exception {
        loadingState.postValue(LoadingState.CIRCULAR_LOADING_COMPLETED);
    }

    /**
     * Fetches share data for one communication and posts it to shareResult. This chain has no
     * onErrorReturn, so a network failure or the error thrown by extractShare ends the stream in
     * shareObserver.onError, which shows a toast.
     */
    public void loadShare(int communicationId) throws Exception {

        ApiClient.getInstance().getExternalShare(communicationId)
                .doOnSubscribe(this::showCircularLoading)
                .doFinally(this::hideCircularLoading)
                .map(this::extractShare)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shareObserver);
    }

    public Observer<ExternalShare> shareObserver = new Observer<ExternalShare>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ExternalShare externalShare) {
            shareResult.postValue(externalShare);
        }

        @Override
        public void onError(Throwable e) {
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_TOAST);
            errorEvents.postValue(errorEvent);
        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Loads one page of content. A sort of -1 sends no sort parameter; any other value is sent as
     * its string form. The type-4 paged request built first is kept for menuType 9 and for any
     * menu type not listed below.
     */
    public void loadContent(int page, int sort) {

        HashMap<String, String> paramters = new HashMap<>();

        if (sort != -1)
            paramters.put("sort", String.valueOf(sort));

        Observable<BaseModel<List<Content>>> flowable = ApiClient.getInstance().
                getContentsPage(page, 4, postedBy, paramters, categoryIds);

        // Pick the endpoint that matches the current menu type
        if (menuType == 9) {
            flowable = ApiClient.getInstance().
                    getContentsPage(page, 4, postedBy, paramters, categoryIds);
        } else if (menuType == 2) {
            flowable = ApiClient.getInstance().
                    getContentsPage(page, 2, postedBy, paramters, categoryIds);
        } else if (menuType == 5) {
            flowable = ApiClient.getInstance().
                    getContentsPage(page, 1, postedBy, paramters, categoryIds);
        } else if (menuType == 10) {
            flowable = ApiClient.getInstance().getContentList(page, postedBy, paramters, categoryIds);
        } else if (menuType == 12) {
            // With a filter user, the filtered endpoint receives filterType and filterUserId;
            // otherwise the general feed is used. postedBy is never null here because the
            // constructor always assigns it from getInt.
            if (filterUserId != null)
                flowable = ApiClient.getInstance().getContentFiltered(page, postedBy.intValue(), paramters, filterType, filterUserId);
            else
                flowable = ApiClient.getInstance().getContentFeed(page, postedBy.intValue(), paramters);
        }

        // The full loading state appears only for page 0. Errors, including the NoContentException
        // thrown by extractContents for an empty page, become ERROR_VIEW events plus an empty
        // list, which contentObserver skips so the current list stays.
        flowable.doOnSubscribe(d -> this.showLoading(page, d))
                .doFinally(this::hideLoading)
                .map(this::extractContents)
                .onErrorReturn(new Function<Throwable, List<Content>>() {
                    @Override
                    public List<Content> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        errorEvents.postValue(errorEvent);
                        return new ArrayList<Content>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);

    }

    private void showLoading(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            loadingState.postValue(LoadingState.LOADING);
        }
    }

    private void hideLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Receives content pages on the main thread; onError only sees failures that escape the
     * onErrorReturn step.
     */
    public Observer<List<Content>> contentObserver = new Observer<List<Content>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Content> newPage) {
            if (!newPage.isEmpty())
                contentList.postValue(newPage);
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
     * Loads the featured strip with the same menuType mapping as loadContent, without paging.
     * Every failure, including an empty result, is replaced with an empty list and posts no error
     * event, so featuredItems keeps its previous value.
     */
    public void loadFeatured(int sort) {


        Observable<BaseModel<List<HEFeaturedItem>>> flowable = ApiClient.getInstance().
                getFeaturedItemsPage(4, postedBy, categoryIds);

        if (menuType == 9) {
            flowable = ApiClient.getInstance().
                    getFeaturedItemsPage(4, postedBy, categoryIds);
        } else if (menuType == 2) {
            flowable = ApiClient.getInstance().
                    getFeaturedItemsPage(2, postedBy, categoryIds);
        } else if (menuType == 5) {
            flowable = ApiClient.getInstance().
                    getFeaturedItemsPage(1, postedBy, categoryIds);
        } else if (menuType == 10) {
            flowable = ApiClient.getInstance().getFeaturedItemsByQuery(postedBy, categoryIds);
        } else if (menuType == 12) {
            flowable = ApiClient.getInstance().getFeaturedItemsByType(postedBy);
        }

        flowable.
                map(this::extractFeatured)
                .onErrorReturn(new Function<Throwable, List<HEFeaturedItem>>() {
                    @Override
                    public List<HEFeaturedItem> apply(Throwable throwable) throws Exception {
                        return new ArrayList<HEFeaturedItem>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(featuredObserver);

    }

    /**
     * Skips empty lists, which include every failure that loadFeatured maps.
     */
    public Observer<List<HEFeaturedItem>> featuredObserver = new Observer<List<HEFeaturedItem>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<HEFeaturedItem> newPage) {
            if (!newPage.isEmpty())
                featuredItems.postValue(newPage);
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
     * Unwraps a content page and records side data. A sort list in a successful response replaces
     * sortOptions. Success with items sets hasMore and returns them. Success with no items and any
     * failure both throw a NoContentException, and the two branches choose its text the same way.
     */
    public final List<Content> extractContents(BaseModel<List<Content>> listBaseModel)
            throws Exception {
        // Runs on the io thread for every response, so the settings stored in preferences at that
        // moment are applied, not only those from construction.
        ActionHelper.applySettings(getApplication(), AppPreferences.getSettings(getApplication()));

        if (listBaseModel != null) {
            hasData.postValue(listBaseModel.hasData());

            if (!TextUtils.isEmpty(listBaseModel.getMessage())) {
                message.postValue(listBaseModel.getMessage());
            }
        }

        if (listBaseModel.isSuccess()) {
            if (listBaseModel.getSortList() != null)
                setSortOptions(listBaseModel.getSortList());
            if ((listBaseModel.getData() != null && !listBaseModel.getData().isEmpty())) {
                hasMore = listBaseModel.getPagination().hasMore();
                return listBaseModel.getData();
            } else if (!TextUtils.isEmpty(filterUserId)) {
                int uId = Integer.parseInt(filterUserId);
                if (uId != -1 && uId == AppPreferences.getUserId(getApplication().getApplicationContext())) {
                    if (menuType != 12)
                        throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_self_posts), ErrorType.ERROR_VIEW);
                    else {
                        if (Integer.parseInt(filterType) == 1)
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_self_recognitions), ErrorType.ERROR_VIEW);

                        else
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_self_recognitions_received), ErrorType.ERROR_VIEW);

                    }
                } else if (uId != -1) {
                    // Filter on another user: outside menu 12 the generic text names recognitions.
                    // In menu 12 the text names that user, and a missing userName is treated as
                    // empty. With no filter user, the generic text names the screen label.
                    if (menuType != 12)
                        throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, getApplication().getResources().getString(StringResourceIds.recognitions)), ErrorType.ERROR_VIEW);
                    else {
                        if (TextUtils.isEmpty(userName)) {
                            userName = "";
                        }
                        if (Integer.parseInt(filterType) == 1)
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_recognitions_others, Utilities.getUserName(userName, "")), ErrorType.ERROR_VIEW);
                        else
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_recognitions_recieved_others, Utilities.getUserName(userName, "")), ErrorType.ERROR_VIEW);
                    }
                } else
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, label), ErrorType.ERROR_VIEW);
            } else
                throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, label), ErrorType.ERROR_VIEW);

        } else {
            // Failed responses get the same empty-state text as an empty successful page, so the
            // server error itself is not shown.
            if (!TextUtils.isEmpty(filterUserId)) {
                int uId = Integer.parseInt(filterUserId);
                if (uId != -1 && uId == AppPreferences.getUserId(getApplication().getApplicationContext())) {
                    if (menuType != 12)
                        throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_self_posts), ErrorType.ERROR_VIEW);
                    else {
                        if (Integer.parseInt(filterType) == 1)
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_self_recognitions), ErrorType.ERROR_VIEW);

                        else
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_self_recognitions_received), ErrorType.ERROR_VIEW);

                    }
                } else if (uId != -1) {
                    if (menuType != 12)
                        throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, getApplication().getResources().getString(StringResourceIds.recognitions)), ErrorType.ERROR_VIEW);
                    else {
                        if (TextUtils.isEmpty(userName)) {
                            userName = "";
                        }
                        if (Integer.parseInt(filterType) == 1)
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_recognitions_others, Utilities.getUserName(userName, "")), ErrorType.ERROR_VIEW);
                        else
                            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_recognitions_recieved_others, Utilities.getUserName(userName, "")), ErrorType.ERROR_VIEW);
                    }
                } else
                    throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, label), ErrorType.ERROR_VIEW);
            } else
                throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, label), ErrorType.ERROR_VIEW);

        }

    }

    /**
     * Unlike the other extract methods, this one throws with ERROR_TOAST; shareObserver.onError
     * wraps the thrown exception in a toast event.
     */
    public final ExternalShare extractShare(BaseModel<ExternalShare> listBaseModel)
            throws Exception {

        if (listBaseModel.isSuccess()) {
            return listBaseModel.getData();
        } else {
            ErrorException errorException = new ErrorException(listBaseModel.getError(), ErrorType.ERROR_TOAST);
            throw errorException;
        }

    }

    /**
     * Empty data and failures both throw with ERROR_NONE, and loadFeatured's onErrorReturn
     * discards them.
     */
    public final List<HEFeaturedItem> extractFeatured(BaseModel<List<HEFeaturedItem>> listBaseModel)
            throws Exception {
        if (listBaseModel.isSuccess()) {
            if ((listBaseModel.getData() != null && !listBaseModel.getData().isEmpty()))
                return listBaseModel.getData();
            else
                throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_data), ErrorType.ERROR_NONE);

        } else
            throw new ErrorException(listBaseModel.getError(), ErrorType.ERROR_NONE);
    }

}
