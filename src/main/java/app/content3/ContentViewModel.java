/*
 * Drives a content screen's network calls: fetching a content item by id, creating content or
 * recognitions, and loading a recognition configuration. Each public load method subscribes on the
 * io scheduler and wraps the request with loading states on the one inherited status LiveData. It
 * then unwraps the response with an extract method that throws on an unsuccessful response, and
 * hands the result to an observer on the main thread. Results land in three LiveData fields.
 * Failures are posted as alert-type error events: to errorLiveData for the configuration and to
 * alertErrorLiveData for the other calls. None of these chains substitutes a fallback value, so
 * errors reach the observers' onError.
 */
package app.content3;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import api.ApiClient;

public class ContentViewModel extends BaseViewModel {
    /**
     * Receives the results of createContent and createRecognition through createContentObserver.
     */
    public MutableLiveData<Content> contentResult = new MutableLiveData<>();
    /**
     * Receives the content fetched by loadContentById; the create calls do not write here.
     */
    public MutableLiveData<Content> contentUpdateResult = new MutableLiveData<>();
    public MutableLiveData<RecognitionConfig> recognitionConfigResult = new MutableLiveData<>();

    public ContentViewModel(Application application) {
        super(application);
    }

    /**
     * Same LiveData that recognitionConfigObserver posts configuration failures to.
     */
    public MutableLiveData<Throwable> getLoadError() {
        return this.errorLiveData;
    }

    /**
     * Receives failures from both create calls and from loadContentById.
     */
    public MutableLiveData<Throwable> getPostError() {
        return this.alertErrorLiveData;
    }

    public MutableLiveData<Content> getContent() {
        return this.contentResult;
    }

    public MutableLiveData<Content> getUpdatedContent() {
        return this.contentUpdateResult;
    }

    //region RECOGNITION CONFIG [FEATURE]
    private void showConfigLoading(Disposable disposable) throws Exception {
        // postValue hands the value to the main thread. If LOADING_COMPLETED is posted before that
        // task runs, observers may see only the later value.
        statusLiveData.postValue(LoadingState.LOADING);
    }

    private void hideConfigLoading() throws Exception {
        statusLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * @Description RECOGNITION CONFIG
     */
    public void loadRecognitionConfig() {
        // There is no onErrorReturn here, so a failed request or an unsuccessful response goes to
        // recognitionConfigObserver.onError.
        ApiClient.getInstance()
                .getRecognitionConfig()
                .doOnSubscribe(this::showConfigLoading)
                .doFinally(this::hideConfigLoading)
                .map(this::extractConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recognitionConfigObserver);
    }
    /**
     * A single observer instance serves every loadRecognitionConfig call, and its onSubscribe
     * keeps no Disposable.
     */
    public Observer<RecognitionConfig> recognitionConfigObserver = new Observer<RecognitionConfig>() {
        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onNext(RecognitionConfig config) {
            getConfigResult().postValue(config);
        }

        @Override
        public void onError(Throwable e) {
            // Wraps the failure as an alert-type event before posting it to errorLiveData.
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_ALERT);
            getConfigError().postValue(errorEvent);
        }

        @Override
        public void onComplete() {}
    };
    /**
     * Private alias of errorLiveData, used only by recognitionConfigObserver.
     */
    private MutableLiveData<Throwable> getConfigError() {
        return this.errorLiveData;
    }
    private MutableLiveData<RecognitionConfig> getConfigResult() {
        return this.recognitionConfigResult;
    }

    public MutableLiveData<RecognitionConfig> getRecognitionConfig() {
        return recognitionConfigResult;
    }
    //endregion

    public MutableLiveData<LoadingState> getStatus() {
        return this.statusLiveData;
    }

    //region INITIAL LOAD LOADING

    /**
     * @Description initial load content
     */
    private void showLoading(Disposable disposable) throws Exception {
        statusLiveData.postValue(LoadingState.LOADING);
    }
    private void hideLoading() throws Exception {
        statusLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }
    //endregion

    //region SUB FLOW LOAD LOADING

    /**
     * @Description update content sub flow load
     */
    private void showUpdateLoading(Disposable disposable) throws Exception {
        // Posts the same state as the other show methods. Every flow shares statusLiveData, so a
        // call that finishes posts LOADING_COMPLETED even while another is still running.
        statusLiveData.postValue(LoadingState.LOADING);
    }
    private void hideUpdateLoading() throws Exception {
        statusLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }
    //endregion

    //region SUB FLOW POST LOADING

    /**
     * @Description post content sub flow LOADING
     */
    private void showPostLoading(Disposable disposable) throws Exception {
        statusLiveData.postValue(LoadingState.LOADING);
    }
    private void hidePostLoading() throws Exception {
        statusLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }
    //endregion

    //region CREATE CONTENT
    public void createContent(ContentPostRequest request) {
        // Both this and the method below report to createContentObserver.
        ApiClient.getInstance()
                .createContent(request)
                .doOnSubscribe(this::showUpdateLoading)
                .doFinally(this::hideUpdateLoading)
                .map(this::extractContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createContentObserver);

    }
    //endregion

    //region POST RECOGNITION
    public void createRecognition(ContentPostRequest postRequest) {
        // Calls createRecognition on the API; success posts to contentResult and failure to the post
        // error LiveData.
        ApiClient.getInstance()
                .createRecognition(postRequest)
                .doOnSubscribe(this::showPostLoading)
                .doFinally(this::hidePostLoading)
                .map(this::extractContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createContentObserver);

    }
    //endregion

    //region UPDATE CONTENT [new-Content]
    public Observer<Content> createContentObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onNext(Content content) {
            getContentResult().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            // Create failures are tagged ERROR_ALERT regardless of the thrown exception's own
            // type.
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_ALERT);
            getPostError().postValue(errorEvent);
        }

        @Override
        public void onComplete() {}
    };
    //endregion

    //region LOAD CONTENT
    public void loadContentById(int contentId) {
        // The second argument is always 1 for this call; success goes to contentUpdateResult and
        // failure to alertErrorLiveData.
        ApiClient.getInstance()
                .getContentDetail(contentId, 1)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::extractContentById)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentByIdObserver);
    }
    /**
     * Turns an unsuccessful response into an alert-type ErrorException carrying the server's
     * message; on success the data is returned as is.
     */
    public final Content extractContentById(BaseModel<Content> baseModel) throws Exception {
        if (!baseModel.isSuccess()) {
            throw new ErrorException(baseModel.getMessage(), ErrorType.ERROR_ALERT);
        }
        return baseModel.getData();
    }
    public Observer<Content> contentByIdObserver = new Observer<Content>() {
        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onNext(Content content) {
            // Posts to contentUpdateResult, which getUpdatedContent exposes.
            getUpdateResult().postValue(content);
        }

        @Override
        public void onError(Throwable e) {
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_ALERT);
            getContentByIdError().postValue(errorEvent);
        }

        @Override
        public void onComplete() {}
    };
    /**
     * Private alias of alertErrorLiveData, which is also exposed publicly as getPostError.
     */
    private MutableLiveData<Throwable> getContentByIdError() {
        return this.alertErrorLiveData;
    }
    private MutableLiveData<Content> getUpdateResult() {
        return this.contentUpdateResult;
    }

    /**
     * Same rule as extractContentById, used by both create flows.
     */
    public final Content extractContent(BaseModel<Content> contentBaseModel) throws Exception {
        if (!contentBaseModel.isSuccess()) {
            throw new ErrorException(contentBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        } else {
            return contentBaseModel.getData();
        }
    }
    /**
     * Applies the same rule to the recognition configuration response.
     */
    public final RecognitionConfig extractConfig(BaseModel<RecognitionConfig> configBaseModel) throws Exception {
        if (!configBaseModel.isSuccess()) {
            throw new ErrorException(configBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        } else {
            return configBaseModel.getData();
        }
    }
    private MutableLiveData<Content> getContentResult() {
        return this.contentResult;
    }
    //endregion

}
