package app.dashboard;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.UserData;
import com.cybenex.network.LoadingState;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.res.StringResourceIds;
import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Users for the user list / picker (UserSearchFragment): a paged list and a paged search, each
 * with its own results, errors and "more pages" flag. Which user directory is asked depends on the
 * content type the list is for: 1 chat partners (chat/user), 7 people who can be recognized
 * (recognition/user), anything else all users, optionally within groups (user?groupIds).
 */
public class ActivityViewModel extends BaseViewModel {

    private final MutableLiveData<List<UserData>> users = new MutableLiveData<>();
    private final MutableLiveData<List<UserData>> searchResults = new MutableLiveData<>();
    private final MutableLiveData<Throwable> userErrors = new MutableLiveData<>();
    private final MutableLiveData<Throwable> searchErrors = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
    /**
     * Both flags are set inside map on the io thread, before the page is delivered, and are read
     * from the main thread.
     */
    private boolean nextPageAvailable;
    private boolean searchNextPageAvailable;
    /** The activity is not kept: the lists need only the application. */
    public ActivityViewModel(Application application, Activity activity) {
        super(application);
    }

    public LiveData<List<UserData>> getUsers() {
        return users;
    }

    public LiveData<List<UserData>> getSearchResults() {
        return searchResults;
    }

    public LiveData<Throwable> getUserErrors() {
        return userErrors;
    }

    public LiveData<Throwable> getSearchErrors() {
        return searchErrors;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public boolean isNextPageAvailable() {
        return nextPageAvailable;
    }

    public boolean isSearchNextPageAvailable() {
        return searchNextPageAvailable;
    }

    /** Page of the user list; only the first page shows the loading state. */
    public void loadUsers(int page, int contentType, ArrayList<Integer> groupIds) {
        // The plain list is the directory call with an empty query.
        compositeDisposable.add(directory(contentType, "", page, groupIds)
                .doOnSubscribe(d -> {
                    // Only the first page shows LOADING, but every page posts LOADING_COMPLETED
                    // when it ends.
                    if (page == 0) loadingState.postValue(LoadingState.LOADING);
                })
                .doFinally(() -> loadingState.postValue(LoadingState.LOADING_COMPLETED))
                .map(model -> {
                    // The flag is set before extract, so a failed response still updates it, to
                    // false when there is no pagination.
                    nextPageAvailable = hasMore(model);
                    return extract(model);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(users::setValue,
                        error -> userErrors.setValue(new ErrorEvent(error, ErrorType.ERROR_VIEW))));
    }

    /** Page of the search results for query. */
    public void searchUsers(String query, int page, int contentType, ArrayList<Integer> groupIds) {
        // Search never touches the loading state.
        compositeDisposable.add(directory(contentType, query, page, groupIds)
                .map(model -> {
                    searchNextPageAvailable = hasMore(model);
                    List<UserData> found = extract(model);
                    // An empty first page is no content, as the other lists report it: the picker clears its rows and shows the empty state.
                    if (page == 0 && found.isEmpty()) {
                        throw new NoContentException(getContext().getString(StringResourceIds.empty_message, getContext().getString(StringResourceIds.people)), ErrorType.ERROR_VIEW);
                    }
                    return found;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchResults::setValue,
                        error -> searchErrors.setValue(new ErrorEvent(error, ErrorType.ERROR_VIEW))));
    }

    private Observable<BaseModel<List<UserData>>> directory(int contentType, String query, int page, ArrayList<Integer> groupIds) {
        // Types 1 and 7 ignore groupIds.
        if (contentType == 1) {
            return ApiClient.getInstance().getUserListByName(page, query);
        } else if (contentType == 7) {
            return ApiClient.getInstance().getUsers(page, query);
        }
        // For example, groups [3, 5] become "3,5". A null or empty list sends null, meaning no
        // group filter.
        String groups = groupIds != null && !groupIds.isEmpty() ? TextUtils.join(",", groupIds) : null;
        return ApiClient.getInstance().getUsersByQuery(page, query, groups);
    }

    private static boolean hasMore(BaseModel<List<UserData>> model) {
        // A missing pagination block counts as no more pages.
        return model != null && model.getPagination() != null && model.getPagination().hasMore();
    }

    private static List<UserData> extract(BaseModel<List<UserData>> model) {
        // A null or unsuccessful response throws with the server message (null for a null model),
        // which lands in the matching error LiveData.
        if (model == null || !model.isSuccess()) {
            throw new IllegalStateException(model != null ? model.getMessage() : null);
        }
        // Null data becomes an empty list. loadUsers then delivers an empty page, while
        // searchUsers turns an empty first page into NoContentException.
        return model.getData() != null ? model.getData() : new ArrayList<>();
    }
}
