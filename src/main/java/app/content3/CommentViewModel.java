/*
 * Runs the comment screen's network work: adding, paging, deleting and flagging comments, and
 * searching users by keyword. Each operation builds an RxJava chain from ApiClient that posts a
 * loading state on subscribe and again on finish, unwraps the BaseModel in a map method that
 * throws when the response is unsuccessful, runs on the io scheduler, and delivers results on the
 * main thread to a public Observer field that posts into a MutableLiveData. Most chains turn
 * errors into an ErrorEvent on the inherited errors LiveData plus a placeholder value that the
 * observer filters out. commentCount is shared: it is set from server totals and also moved up or
 * down locally.
 */
package app.content3;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.GsonHolder;

import app.contentlist.CommentFragment;
import app.res.StringResourceIds;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import errors.CommentError;
import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import preferences.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class CommentViewModel extends BaseViewModel {
    /**
     * Only the add-comment chain posts here; the load, delete, flag and user chains post to the
     * inherited loading LiveData.
     */
    public MutableLiveData<LoadingState> loadingState;
    /**
     * Overwritten on every buildEmptyMessage call, so it holds the text from the most recent
     * build.
     */
    public String emptyMessage;

    /**
     * Set from server totals by mapComments and by mapComment when data is returned, and shifted
     * by one locally after an add without data or after a delete.
     */
    public MutableLiveData<Integer> commentCount;
    public MutableLiveData<List<Comment>> comments;
    public MutableLiveData<Comment> addedComment;
    public MutableLiveData<DeletedComment> deletedComment;
    public MutableLiveData<List<UserData>> users;
    public MutableLiveData<Comment> updatedComment;

    public int itemType;
    /**
     * canPost comes from init; the two hasMore flags are refreshed from the pagination block each
     * time mapComments or mapUsers sees a successful response.
     */
    public boolean canPost, hasMoreComments, hasMoreUsers;
    public UserData user;

    public CommentViewModel(Application application) {
        super(application);

        loadingState = new MutableLiveData<>();
        emptyMessage = "";
        commentCount = new MutableLiveData<>();
        comments = new MutableLiveData<>();
        addedComment = new MutableLiveData<>();
        deletedComment = new MutableLiveData<>();
        users = new MutableLiveData<>();
        updatedComment = new MutableLiveData<>();

        ActionHelper.initialize(application, AppPreferences.getInstance(application));
    }

    /**
     * Stores the item type, the posting permission and the user that buildEmptyMessage reads, so
     * it must run before any comments load.
     */
    public void init(int type, boolean hasCanWish, boolean hasComments, UserData user) {
        itemType = type;
        canPost = hasCanWish;
        this.user = user;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getLoading() {
        return loading;
    }

    // region Add Comment

    public MutableLiveData<Comment> getAddedComment() {
        return addedComment;
    }

    /**
     * Posts the new comment. Any failure, including an unsuccessful BaseModel thrown by
     * mapComment, is shown as a toast and swapped for an empty Comment, so commentObserver never
     * gets onError.
     */
    public void addComment(int id, CommentRequest request) {
        ApiClient.getInstance().postComment(id, request)
                .doOnSubscribe(this::showAddLoading)
                .doFinally(this::hideAddLoading)
                .map(this::mapComment)
                .onErrorReturn(new Function<Throwable, Comment>() {
                    @Override
                    public Comment apply(Throwable throwable) throws Exception {
                        ErrorEvent error = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errors.postValue(error);

                        return new Comment();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentObserver);
    }

    public Observer<Comment> commentObserver = new Observer<Comment>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Comment comment) {
            // Publishes only comments with a non-zero id, which is what keeps the empty
            // placeholder from onErrorReturn or mapComment out of addedComment.
            if (comment.getId() != 0) addedComment.postValue(comment);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * On success with data, the count comes from the server, for example a returned commentCount
     * of 7 posts 7. On success without data, the current count is bumped locally (4 becomes 5) and
     * an empty Comment is returned. On failure, the server message is thrown so onErrorReturn can
     * show it.
     */
    public final Comment mapComment(BaseModel<Comment> model) throws Exception {
        if (model.isSuccess()) {
            if (model.getData() != null) {
                commentCount.postValue(model.getData().getCommentCount());
            } else {
                Integer count = commentCount.getValue();
                // Skipped when no count has been loaded yet. Because postValue is asynchronous,
                // getValue may not yet reflect a post that is still pending.
                if (count != null) commentCount.postValue(count + 1);
            }

            return model.getData() != null ? model.getData() : new Comment();
        } else {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_TOAST);
        }
    }

    private void showAddLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    private void hideAddLoading() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    // endregion

    // region Get Comment

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Integer> getCommentCount() {
        return commentCount;
    }

    public MutableLiveData<List<Comment>> getCommentsLiveData() {
        return comments;
    }

    /**
     * Page 0 shows the loading state, while every page clears it in doFinally. Errors are posted
     * as error-view events and replaced with an empty list.
     */
    public void loadComments(int id, int page) {
        ApiClient.getInstance().getComments(id, page)
                .doOnSubscribe(disposable -> showCommentsLoading(page, disposable))
                .doFinally(this::hideCommentsLoading)
                .map(this::mapComments)
                .onErrorReturn(new Function<Throwable, List<Comment>>() {
                    @Override
                    public List<Comment> apply(Throwable throwable) throws Exception {
                        ErrorEvent errorEvent;

                        if (throwable instanceof HttpException) {
                            HttpException exc = (HttpException) throwable;
                            // A 409 on a milestone is replaced with the generic empty-comments
                            // text. A 409 on other types, and any other HTTP or non-HTTP error,
                            // passes the original throwable through, including the CommentError
                            // that mapComments throws for an empty page.
                            if (exc.code() == 409) {
                                if (itemType == CommentFragment.CommentType.MILESTONE.getValue()) {
                                    ErrorException exception = new ErrorException(getContext().getString(StringResourceIds.empty_msg_comments), ErrorType.ERROR_VIEW);
                                    errorEvent = new ErrorEvent(exception, ErrorType.ERROR_VIEW);
                                } else {
                                    errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                                }
                            } else {
                                errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                            }
                        } else {
                            errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        }

                        errors.postValue(errorEvent);

                        // An empty list reaches commentsObserver, which then posts nothing, so the
                        // error event is the only signal the view gets.
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentsObserver);
    }

    public Observer<List<Comment>> commentsObserver = new Observer<List<Comment>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<Comment> list) {
            // Empty lists are not posted, so observers of comments keep their previous value.
            if (!list.isEmpty()) comments.postValue(list);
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
     * Pagination is read before the data is checked, so hasMoreComments and the count update even
     * when the page is empty. An empty page throws CommentError carrying the built empty message.
     * Null data is returned as is, and RxJava 2's map then signals a NullPointerException that
     * onErrorReturn handles.
     */
    public final List<Comment> mapComments(BaseModel<List<Comment>> model) throws Exception {
        if (model.isSuccess()) {
            hasMoreComments = model.getPagination().hasMore();
            commentCount.postValue(model.getPagination().getTotalCount());
            if (model.getData() != null && model.getData().isEmpty())
                throw new CommentError(buildEmptyMessage(), ErrorType.ERROR_VIEW);
            else return model.getData();
        } else {
            throw new CommentError(buildEmptyMessage(), ErrorType.ERROR_VIEW);
        }
    }

    // only the first page shows the loading state
    private void showCommentsLoading(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            loading.postValue(LoadingState.LOADING);
        }
    }

    /**
     * Runs for every page, so a later page also posts LOADING_COMPLETED even though it never
     * posted LOADING.
     */
    private void hideCommentsLoading() throws Exception {
        loading.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Picks the empty-state text from itemType and canPost and also stores it in emptyMessage. For
     * milestones that can post, the user's first name is appended after a single space, so user must be
     * set through init first.
     */
    public String buildEmptyMessage() {
        // The default text, used when canPost is false for any item type.
        emptyMessage = getContext().getString(StringResourceIds.empty_msg_comments);

        if (itemType == CommentFragment.CommentType.MILESTONE.getValue()) {
            if (canPost)
                emptyMessage = getContext().getString(StringResourceIds.empty_msg_wish_canwish) + ' ' + user.getFirstName();
        } else {
            if (canPost)
                emptyMessage = getContext().getString(StringResourceIds.empty_msg_wish_cancomment);
        }

        return emptyMessage;
    }

    // endregion

    // region Delete Comment

    public MutableLiveData<DeletedComment> getDeletedCommentLiveData() {
        return deletedComment;
    }

    /**
     * Errors appear as a toast and become an empty DeletedComment, so deleteObserver's onError is
     * not reached through this chain.
     */
    public void deleteComment(int id) {
        ApiClient.getInstance().getDeletedComment(id)
                .doOnSubscribe(this::showDeleteLoading)
                .doFinally(this::hideDeleteLoading)
                .map(this::mapDeletedComment)
                .onErrorReturn(new Function<Throwable, DeletedComment>() {
                    @Override
                    public DeletedComment apply(Throwable throwable) throws Exception {
                        ErrorEvent error = new ErrorEvent(throwable, ErrorType.ERROR_TOAST);
                        errors.postValue(error);

                        return new DeletedComment();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteObserver);
    }

    public Observer<DeletedComment> deleteObserver = new Observer<DeletedComment>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(DeletedComment deletedComment) {
            // As with adds, only a non-zero id is published, which filters out the placeholder
            // from onErrorReturn.
            if (deletedComment.getId() != 0) CommentViewModel.this.deletedComment.postValue(deletedComment);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * The count is decremented locally rather than taken from the server, for example 5 becomes 4.
     * Nothing is posted if no count has been loaded yet.
     */
    public final DeletedComment mapDeletedComment(BaseModel<DeletedComment> model) throws Exception {
        if (model.isSuccess()) {
            Integer count = commentCount.getValue();
            if (count != null) commentCount.postValue(count - 1);
            return model.getData();
        } else {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_TOAST);
        }
    }

    private void showDeleteLoading(Disposable disposable) throws Exception {
        loading.postValue(LoadingState.LOADING);
    }

    private void hideDeleteLoading() throws Exception {
        loading.postValue(LoadingState.LOADING_COMPLETED);
    }

    // endregion

    // region Flag Comment

    public MutableLiveData<Comment> getUpdatedCommentLiveData() {
        return updatedComment;
    }

    /**
     * The request is built inside fromCallable so the JSON and Gson work runs on the io scheduler,
     * then flatMap sends it. With no onErrorReturn, a build, network or mapping failure reaches
     * updateObserver.onError and is shown as an alert.
     */
    public void flagComment(int id, String reason, int type) {
        Observable.fromCallable(buildFlagCallable(reason, type))
                .flatMap(request -> sendFlag(id, request))
                .doOnSubscribe(this::showFlagLoading)
                .doFinally(this::hideFlagLoading)
                .map(this::mapFlagResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateObserver);
    }

    public Observer<Comment> updateObserver = new Observer<Comment>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Comment comment) {
            // Receives whatever mapFlagResult returned, so this is the server's version of the
            // flagged comment.
            updatedComment.postValue(comment);
        }

        @Override
        public void onError(Throwable e) {
            // The only observer here that reports its own errors, because flagComment has no
            // onErrorReturn step.
            ErrorEvent error = new ErrorEvent(e, ErrorType.ERROR_ALERT);
            errors.postValue(error);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Failure throws with the server message and ERROR_ALERT. It ends the stream and surfaces
     * through updateObserver.onError.
     */
    public final Comment mapFlagResult(BaseModel<Comment> model) throws Exception {
        if (model.isSuccess()) {
            return model.getData();
        } else {
            throw new ErrorException(model.getMessage(), ErrorType.ERROR_ALERT);
        }
    }

    /**
     * The JSONObject is created when the callable is built, but it is filled only when
     * fromCallable invokes it on subscription.
     */
    public final Callable<FlagRequest> buildFlagCallable(String reason, int type) {
        JSONObject object = new JSONObject();
        return () -> buildFlagRequest(reason, object, type);
    }

    /**
     * Mutates the given JSONObject, then converts its text to a FlagRequest with the shared Gson.
     * For example, reason "spam" and type 2 give {"comment":"spam","flagged":true,"type":2}. A
     * null or empty reason leaves out the comment key.
     */
    public static FlagRequest buildFlagRequest(String reason, JSONObject object, int type) throws Exception {
        if (!TextUtils.isEmpty(reason)) object.put("comment", reason);
        object.put("flagged", true);
        object.put("type", type);
        return GsonHolder.getGson().fromJson(object.toString(), FlagRequest.class);
    }

    /**
     * Static so the flatMap lambda can call it directly. It only forwards to ApiClient and adds no
     * handling of its own.
     */
    public static ObservableSource<BaseModel<Comment>> sendFlag(int id, FlagRequest request) throws Exception {
        return ApiClient.getInstance().flagComment(id, request);
    }

    private void showFlagLoading(Disposable disposable) throws Exception {
        loading.postValue(LoadingState.LOADING);
    }

    private void hideFlagLoading() throws Exception {
        loading.postValue(LoadingState.LOADING_COMPLETED);
    }

    // endregion

    // region Users

    public MutableLiveData<List<UserData>> getUsersLiveData() {
        return users;
    }

    /**
     * Only an HTTP 401 produces an alert. Other HTTP errors, network errors and the
     * NoContentException from mapUsers are swallowed into an empty list, so the user list simply
     * stays unchanged.
     */
    public void loadUsers(String keyword, int page) {
        ApiClient.getInstance().getUsersByKeyword(keyword, page)
                .doOnSubscribe(this::showUsersLoading)
                .doFinally(this::hideUsersLoading)
                .map(this::mapUsers)
                .onErrorReturn(new Function<Throwable, List<UserData>>() {
                    @Override
                    public List<UserData> apply(Throwable throwable) throws Exception {
                        if (throwable instanceof HttpException) {
                            HttpException exc = (HttpException) throwable;
                            if (exc.code() == 401) {
                                ErrorEvent error = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                                errors.postValue(error);
                            }
                        }

                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(usersObserver);
    }

    public Observer<List<UserData>> usersObserver = new Observer<List<UserData>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(List<UserData> userData) {
            // As with comments, an empty search result leaves the users LiveData holding the
            // previous results.
            if (!userData.isEmpty()) users.postValue(userData);
        }

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public final List<UserData> mapUsers(BaseModel<List<UserData>> model) throws Exception {
        if (model.isSuccess()) {
            // Updated before the data is returned, so hasMoreUsers reflects the latest successful
            // page even when that page is empty.
            hasMoreUsers = model.getPagination().hasMore();
            return model.getData();
        } else {
            // ERROR_NONE marks this as silent. Since it is not an HttpException, onErrorReturn in
            // loadUsers posts no event for it.
            throw new NoContentException(getContext().getResources().getString(StringResourceIds.empty_data), ErrorType.ERROR_NONE);
        }
    }

    private void showUsersLoading(Disposable disposable) throws Exception {
        loading.postValue(LoadingState.LOADING);
    }

    private void hideUsersLoading() throws Exception {
        loading.postValue(LoadingState.LOADING_COMPLETED);
    }

    // endregion

    public boolean hasMoreComments() {
        return hasMoreComments;
    }

    public boolean hasMoreUsers() {
        return hasMoreUsers;
    }
}
