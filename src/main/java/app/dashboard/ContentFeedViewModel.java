/*
 * Loads feed content and hands it to the UI through LiveData. loadCombinedFeed zips three API
 * calls (featured items, unified feed, contents list) and merges them into one list. loadPosts
 * fetches only the unified feed. Each source turns its failures into an empty result, so the zip
 * or the observer still receives an item. Both loads run on the io scheduler and deliver on the
 * main thread to the shared contentObserver, which posts a non-empty list to contents or a
 * no-content error to error. The mapping methods also update hasMore and latestId as they convert
 * a response, so these fields reflect the last response converted.
 */
package app.dashboard;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import api.ApiClient;

import app.res.StringResourceIds;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

public class ContentFeedViewModel extends BaseViewModel {

    /**
     * Filled only by contentObserver, and only with non-empty lists; empty results go to error
     * instead.
     */
    public MutableLiveData<List<Content>> contents = new MutableLiveData<>();
    /**
     * One observer instance is subscribed by both loadCombinedFeed and loadPosts and receives each
     * list on the main thread.
     */
    public Observer<ArrayList<Content>> contentObserver;

    /**
     * Set only by toContentModel, when the response meta reports position 0 and at least one item
     * converted.
     */
    public String latestId;

    /**
     * Copied from the response meta by both mapping methods; toContentModel also resets it to
     * false when the response data is null.
     */
    public boolean hasMore;

    public ContentFeedViewModel(@NonNull Application application) {
        super(application);
        contentObserver = new Observer<ArrayList<Content>>() {
            /**
             * Sends one item to the downstream.
             *
             * @param item the item to signal, not null
             */
            @Override
            public void onNext(ArrayList<Content> item) {
                // A null or empty list becomes a NoContentException wrapped in an ERROR_VIEW
                // ErrorEvent, so an all-empty combined feed shows the error view rather than an
                // empty list.
                if (item == null || item.isEmpty()) {
                    NoContentException signal = new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, getApplication().getResources().getString(StringResourceIds.recognitions)), ErrorType.ERROR_VIEW);
                    error.postValue(new ErrorEvent(signal, ErrorType.ERROR_VIEW));
                } else {
                    contents.postValue(item);
                }
            }

            /**
             * Implementors of this method should make sure it is safe to call
             * {@link Disposable#dispose()} from inside the
             * method.
             *
             * @param d the {@link Disposable} instance whose {@link Disposable#dispose()}
             *          can be called anytime.
             */
            @Override
            public void onSubscribe(Disposable d) {

            }

            /**
             * Notifies the Observer that the {@link Observable} has finished sending push-based notifications.
             * <p>
             * The {@link Observable} will not call this method if it calls {@link #onError}.
             */
            @Override
            public void onComplete() {

            }

            /**
             * Notifies the Observer that the {@link Observable} has experienced an error condition.
             * <p>
             * If the {@link Observable} calls this method, it will not thereafter call {@link #onNext} or
             * {@link #onComplete}.
             *
             * @param e the exception encountered by the Observable
             */
            @Override
            public void onError(Throwable e) {
                // Forwards to the base class's handleError.
                handleError(e);
            }
        };
    }

    public MutableLiveData<List<Content>> getContents() {
        return contents;
    }

    public MutableLiveData<Throwable> getError() {
        return error;
    }

    // load featured items, unified feed and contents list together
    public void loadCombinedFeed(int contextId, Integer position, Integer pageSize) {
        // The featured request always uses id 3, whatever contextId is. Its failures become an
        // empty BaseModel without posting any error, so the zip still gets an item from this
        // source.
        Observable<BaseModel<ArrayList<Content>>> featuredSource = ApiClient.getInstance().getFeaturedItemsById(3).map(this::toFeaturedContent).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Content>>>() {
            @Override
            public BaseModel<ArrayList<Content>> apply(Throwable throwable) throws Exception {
                return new BaseModel<>();
            }
        });

        // Failures here, including the NoContentException that toContentModel throws on null or
        // empty data, post an ERROR_VIEW event before falling back to an empty model. An error can
        // therefore show even when the other two sources return data.
        Observable<BaseModel<ArrayList<Content>>> unifiedFeedSource = ApiClient.getInstance().getUnifiedFeed(contextId, position, pageSize).map(this::toContentModel).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Content>>>() {
            @Override
            public BaseModel<ArrayList<Content>> apply(Throwable throwable) throws Exception {
                ErrorEvent signal = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                error.postValue(signal);
                return new BaseModel<>();
            }
        });

        // The contents list is used without any conversion, and its failures silently become an
        // empty model.
        Observable<BaseModel<ArrayList<Content>>> contentSource = ApiClient.getInstance().getContentsList(contextId, pageSize).onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Content>>>() {
            @Override
            public BaseModel<ArrayList<Content>> apply(Throwable throwable) throws Exception {
                return new BaseModel<>();
            }
        });

        // zip waits for one item from each of the three sources. Every source replaces errors with
        // an empty BaseModel, so the merge function runs even when requests fail.
        Observable.zip(featuredSource, unifiedFeedSource.onErrorReturn(new Function<Throwable, BaseModel<ArrayList<Content>>>() {
            @Override
            public BaseModel<ArrayList<Content>> apply(Throwable throwable) throws Exception {
                return new BaseModel<>();
            }
        }), contentSource, new Function3<BaseModel<ArrayList<Content>>, BaseModel<ArrayList<Content>>, BaseModel<ArrayList<Content>>, ArrayList<Content>>() {
            @Override
            public ArrayList<Content> apply(BaseModel<ArrayList<Content>> featuredList, BaseModel<ArrayList<Content>> unifiedList, BaseModel<ArrayList<Content>> contentList) throws Exception {
                // A source counts only when its model and data are non-null and its data is
                // non-empty, so a fallback model and an empty page are treated the same.
                boolean isFeaturedListValid = (featuredList != null && featuredList.getData() != null && !featuredList.getData().isEmpty());
                boolean isContentListValid = (contentList != null && contentList.getData() != null && !contentList.getData().isEmpty());
                boolean isUnifiedListValid = (unifiedList != null && unifiedList.getData() != null && !unifiedList.getData().isEmpty());

                // Each addAll inserts at index 0 and featured goes in last, so the order is
                // featured, then contents list, then unified. Example: unified [U1,U2], content
                // [C1], featured [F] gives [C1,U1,U2] and then [F,C1,U1,U2]. The unified list is
                // changed in place.
                if (isUnifiedListValid) {
                    if (isContentListValid) unifiedList.getData().addAll(0, contentList.getData());
                    if (isFeaturedListValid) unifiedList.getData().addAll(0, featuredList.getData());
                    return unifiedList.getData();
                }

                // Without unified items, the featured entry still goes in front of the content
                // items.
                if (isContentListValid) {
                    if (isFeaturedListValid) contentList.getData().addAll(0, featuredList.getData());
                    return contentList.getData();
                }

                if (isFeaturedListValid) return featuredList.getData();
                // Reached when no source has data; contentObserver reports this empty list as a
                // no-content error.
                return new ArrayList<>();
            }
        }).doOnSubscribe(s -> markLoadingOnSubscribe(contextId, s))
                .doFinally(() -> {
                    // Runs on completion, error or disposal and is posted for every contextId,
                    // whereas LOADING is posted only for id 0.
                    loading.postValue(LoadingState.LOADING_COMPLETED);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }

    public String getLatestId() {
        return latestId;
    }

    /**
     * Any failure, including the NoContentException that toUnifiedContents throws for null or
     * empty data, posts an ErrorEvent and delivers an empty list. contentObserver then posts its
     * own no-content event for that empty list as well.
     */
    public void loadPosts(int cat, Integer page, Integer pageSize) {
        ApiClient.getInstance().getUnifiedFeed(cat, page, pageSize).map(this::toUnifiedContents).onErrorReturn(new Function<Throwable, ArrayList<Content>>() {
            @Override
            public ArrayList<Content> apply(Throwable throwable) throws Exception {
                ErrorEvent signal = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                error.postValue(signal);
                return new ArrayList<>();
            }
        }).doOnSubscribe(s -> markLoadingOnSubscribeSimple(cat, s))
                .doFinally(() -> markLoadingCompleted())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentObserver);
    }

    /**
     * Only id 0 shows the loading state; loads with any other id start without posting LOADING.
     */
    private void markLoadingOnSubscribe(int cat, Disposable subscription) {
        if (cat == 0) {
            loading.postValue(LoadingState.LOADING);
        }
    }


    /**
     * Applies the same id-0 rule for loadPosts.
     */
    private void markLoadingOnSubscribeSimple(int cat, Disposable subscription) {
        if (cat == 0) {
            loading.postValue(LoadingState.LOADING);
        }
    }

    private void markLoadingCompleted() {
        loading.postValue(LoadingState.LOADING_COMPLETED);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Calls prepare on every non-null featured item and then wraps the whole list in a single
     * Content of type 12. The featured items therefore occupy one entry in the merged feed. An
     * unsuccessful response or an empty list gives a model whose data is an empty list, which the
     * zip treats as having no data.
     */
    public final BaseModel<ArrayList<Content>> toFeaturedContent(BaseModel<ArrayList<HEFeaturedItem>> response) throws Exception {

        if (response != null && response.isSuccess()) {
            if (response.getData() != null && !response.getData().isEmpty()) {
                for (HEFeaturedItem content : response.getData()) {
                    if (content != null) {
                        content.prepare();
                    }
                }

                // wrap all featured items into a single content of type 12
                BaseModel<ArrayList<Content>> model = new BaseModel<>();
                ArrayList<Content> list = new ArrayList<>();
                Content featureContent = new Content();
                featureContent.setType(12);
                featureContent.setFeaturedList(response.getData());
                list.add(featureContent);
                model.setData(list);
                return model;
            } else {
                BaseModel<ArrayList<Content>> model = new BaseModel<>();
                model.setData(new ArrayList<>());
                return model;
            }
        } else {
            BaseModel<ArrayList<Content>> model = new BaseModel<>();
            model.setData(new ArrayList<>());
            return model;
        }
    }

    /**
     * Turns one unified-feed page into a plain Content list. It throws NoContentException when
     * data is null or empty and takes hasMore from the meta. Each entry's payload is then
     * converted to Content through a Gson JSON tree. Entries that are null, have null data or are
     * not JSON objects are skipped. Conversion failures go to handleError for that entry and the
     * loop continues, so the result can be smaller than the page or even empty.
     */
    public final ArrayList<Content> toUnifiedContents(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
        // A new Gson with the PostProcessingEnabler factory is built on each call, and the same
        // instance is used for both directions of the conversion.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

        if (response.getData() == null) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message, getApplication().getResources().getString(StringResourceIds.posts_lowercase)), ErrorType.ERROR_VIEW);
        }

        // Transforming from BaseModel<ArrayList<UnifiedFeed>> to ArrayList<Content>
        if (response.getData() == null || response.getData().isEmpty()) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message, getApplication().getResources().getString(StringResourceIds.posts_lowercase)), ErrorType.ERROR_VIEW);
        }

        // With no meta, hasMore keeps the value from the previous response.
        if (response.getMeta()!=null) {
            hasMore = response.getMeta().isHasMore();
        }

        ArrayList<Content> contents = new ArrayList<>();

        for (UnifiedFeed unifiedFeed : response.getData()) {
            try {
                if (unifiedFeed == null || unifiedFeed.getData() == null)
                    continue;

                // Serialising the payload and reading it back as Content means a payload converts
                // whenever its JSON shape matches Content's fields; arrays and primitives fail the
                // isJsonObject check and are dropped.
                JsonElement unifiedFeedJson = gson.toJsonTree(unifiedFeed.getData());
                if (unifiedFeedJson == null)
                    continue;

                try {
                    if (unifiedFeedJson.isJsonObject()) {
                        Content responseContent = gson.fromJson(unifiedFeedJson, Content.class);
                        contents.add(responseContent);
                    }
                } catch (JsonSyntaxException ex) {
                    // Parse errors for one entry are reported while the remaining entries are
                    // still converted.
                    handleError(ex);
                }

            } catch (Exception e) {
                handleError(e);
            }

        }

        return contents;
    }

    /**
     * Converts a page in the same way as toUnifiedContents but keeps the result wrapped in a
     * BaseModel that copies the response meta and message. It also records latestId.
     */
    public final BaseModel<ArrayList<Content>> toContentModel(BaseModel<ArrayList<UnifiedFeed>> response) throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

        BaseModel<ArrayList<Content>> activeList = new BaseModel<>();

        // Only null data resets hasMore to false; a non-null empty list throws further down
        // without changing hasMore.
        if (response.getData() == null) {
            hasMore = false;
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, getApplication().getResources().getString(StringResourceIds.recognitions)), ErrorType.ERROR_VIEW);
        }

        if (response.getMeta() != null) { // - > contains pagination data only
            activeList.setMeta(response.getMeta());
        }

        if (response.getMessage() != null) {
            activeList.setMessage(response.getMessage());
        }

        // Transforming from BaseModel<ArrayList<UnifiedFeed>> to BaseModel<ArrayList<Content>>
        if (response.getData() == null || response.getData().isEmpty()) {
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_comman, getApplication().getResources().getString(StringResourceIds.recognitions)), ErrorType.ERROR_VIEW);
        }


        // Runs only after the empty check has passed, so an empty page leaves hasMore unchanged.
        if (response.getMeta() != null)
            hasMore = response.getMeta().isHasMore();

        ArrayList<Content> contents = new ArrayList<>();

        for (UnifiedFeed unifiedFeed : response.getData()) {
            try {
                if (unifiedFeed == null || unifiedFeed.getData() == null)
                    continue;

                JsonElement unifiedFeedJson = gson.toJsonTree(unifiedFeed.getData());
                if (unifiedFeedJson == null)
                    continue;

                try {
                    if (unifiedFeedJson.isJsonObject()) {
                        Content responseContent = gson.fromJson(unifiedFeedJson, Content.class);
                        contents.add(responseContent);
                    }
                } catch (JsonSyntaxException ex) {
                    handleError(ex);
                }

            } catch (Exception e) {
                handleError(e);
            }

        }

        // Only a page at position 0 updates latestId. For example, position 0 with converted items
        // [A,B] stores A's published display value, while position 20 leaves the earlier value in
        // place.
        if (contents.size() > 0 && response.getMeta() != null && response.getMeta().getPosition() == 0)
            latestId = contents.get(0).getPublishedDisplay();

        activeList.setData(contents);
        return activeList;
    }

    public MutableLiveData<LoadingState> getLoading() {
        return loading;
    }

    @Override
    public void onCleared() {
        // Only delegates to the base class.
        super.onCleared();
    }
}
