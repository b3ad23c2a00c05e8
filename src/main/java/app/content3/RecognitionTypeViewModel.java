/*
 * Loads recognition templates for three uses: one template by id, a paged list of template types,
 * and a paged, query-filtered content list. Each load runs on the io scheduler and validates the
 * response in an extract method. The result is delivered on the main thread to a dedicated
 * observer, which posts it to its own LiveData. The two paged lists record pagination in
 * hasMoreTypes and hasMoreContent and show loading only for page 0. They turn failures into
 * view-type error events on errorLiveData plus an empty list, which their observers drop. The
 * single-template load has no fallback, so its failures reach the observer and go to
 * alertErrorLiveData as alert-type events.
 */
package app.content3;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.network.LoadingState;

import errors.NoContentException;
import errors.ErrorEvent;
import errors.ErrorType;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.res.StringResourceIds;

import api.ApiClient;

public class RecognitionTypeViewModel extends BaseViewModel {
    /**
     * Set from the types response pagination only when pagination is present, so otherwise it
     * keeps the previous page's value; it starts false.
     */
    public boolean hasMoreTypes;
    /**
     * Follows the same rule as hasMoreTypes, for the content list.
     */
    public boolean hasMoreContent;
    /**
     * Holds only the most recently loaded page of types; each successful non-empty page replaces
     * the value.
     */
    public MutableLiveData<List<RecognitionTemplet>> recognitionTypes = new MutableLiveData<>();
    public MutableLiveData<List<RecognitionTemplet>> recognitionContents = new MutableLiveData<>();
    public MutableLiveData<RecognitionTemplet> selectedTemplet = new MutableLiveData<>();

    public RecognitionTypeViewModel(Application application, Bundle arguments) {
        super(application);
        if (arguments != null) {
            RecognitionTemplet recognitionTemplet = arguments.getParcelable("extra_recognition_type");
        }
    }

    private void showLoading(Disposable disposable) throws Exception {
        statusLiveData.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        statusLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    public MutableLiveData<Throwable> getError() {
        return errorLiveData;
    }

    public MutableLiveData<Throwable> getContentError() {
        return alertErrorLiveData;
    }

    public MutableLiveData<RecognitionTemplet> getTemplet() {
        return selectedTemplet;
    }

    public MutableLiveData<List<RecognitionTemplet>> getTypes() {
        return recognitionTypes;
    }

    public MutableLiveData<List<RecognitionTemplet>> getContents() {
        return recognitionContents;
    }

    public MutableLiveData<LoadingState> getStatus() {
        return this.statusLiveData;
    }

    //region TEMPLET-DETAILS
    public void loadTemplet(int templetId) {
        // Without onErrorReturn, a failed request or an unsuccessful response goes to
        // templetObserver.onError.
        ApiClient.getInstance()
                .getRecognitionTemplet(templetId)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::extractTemplet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templetObserver);

    }
    public Observer<RecognitionTemplet> templetObserver = new Observer<RecognitionTemplet>() {
        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onNext(RecognitionTemplet recognitionTemplet) {
            getTempletLiveData().postValue(recognitionTemplet);
        }

        @Override
        public void onError(Throwable e) {
            // Wraps the failure as an alert-type event and posts it to alertErrorLiveData through
            // getLoadError.
            ErrorEvent errorEvent = new ErrorEvent(e, ErrorType.ERROR_ALERT);
            getLoadError().postValue(errorEvent);
        }

        @Override
        public void onComplete() {}
    };

    /**
     * Checks run in order: an unsuccessful response throws at once, pagination is recorded next,
     * and only then is null data rejected. So a successful response whose pagination reports more
     * pages but which has no data sets hasMoreTypes to true and still throws.
     */
    public final List<RecognitionTemplet> extractTypes(BaseModel<List<RecognitionTemplet>> templates) throws Exception {
        if (!templates.isSuccess())
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_recogition_type), ErrorType.ERROR_VIEW);
        if (templates.getPagination() != null)
            hasMoreTypes = templates.getPagination().hasMore();
        if (templates.getData() == null)
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message_recogition_type), ErrorType.ERROR_VIEW);
        else
            return templates.getData();
    }

    /**
     * Tagged ERROR_ALERT, unlike the list extracts, which matches the alert-type event
     * templetObserver posts.
     */
    public final RecognitionTemplet extractTemplet(BaseModel<RecognitionTemplet> templetModel) throws Exception {
        if (!templetModel.isSuccess())
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_data), ErrorType.ERROR_ALERT);
        else
            return templetModel.getData();
    }


    private MutableLiveData<RecognitionTemplet> getTempletLiveData() {
        return this.selectedTemplet;
    }

    private MutableLiveData<Throwable> getLoadError() {
        return alertErrorLiveData;
    }
    //endregion

    //region TYPES
    public void loadTypes(int page) {
        // Example: loadTypes(0) posts SHIMMER_LOADING then SHIMMER_LOADING_COMPLETED, while
        // loadTypes(2) posts only SHIMMER_LOADING_COMPLETED, since doFinally runs for every page.
        ApiClient.getInstance()
                .getRecognitionTemplatesByType(page)
                .doOnSubscribe(disposable -> showShimmerIfFirstPage(page, disposable))
                .doFinally(this::hideShimmer)
                .map(this::extractTypes)
                .onErrorReturn(new Function<Throwable, List<RecognitionTemplet>>() {
                    @Override
                    public List<RecognitionTemplet> apply(Throwable throwable) throws Exception {
                        // Catches failures from both the request and extractTypes. typesObserver
                        // drops the empty list returned here, so recognitionTypes keeps its last
                        // page.
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        getErrorLiveData().postValue(errorEvent);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(typesObserver);
    }
    public Observer<List<RecognitionTemplet>> typesObserver = new Observer<List<RecognitionTemplet>>() {
        @Override
        public void onSubscribe(Disposable d) {}
        @Override
        public void onNext(List<RecognitionTemplet> types) {
            // An empty successful page is skipped the same way as the error fallback, so it does
            // not clear recognitionTypes.
            if (!types.isEmpty())
                getTypesLiveData().postValue(types);
        }

        @Override
        public void onError(Throwable e) {
            // Upstream failures are already converted by onErrorReturn before they reach this
            // observer.
            forwardError(e);
        }

        @Override
        public void onComplete() {}
    };

    /**
     * The Disposable parameter exists only to fit doOnSubscribe and is not used; later pages start
     * loading without a status change.
     */
    private void showShimmerIfFirstPage(int page, Disposable disposable) throws Exception {
        if (page == 0) {
            statusLiveData.postValue(LoadingState.SHIMMER_LOADING);
        }
    }

    private void hideShimmer() throws Exception {
        statusLiveData.postValue(LoadingState.SHIMMER_LOADING_COMPLETED);
    }

    public boolean hasMoreTypes() {
        return hasMoreTypes;
    }

    private MutableLiveData<List<RecognitionTemplet>> getTypesLiveData() {
        return this.recognitionTypes;
    }

    private MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }


    //endregion

    //region CONTENTS
    /**
     * @description shows the loading state for the first page
     */
    private void showLoadingIfFirstPage(int currentPage, Disposable disposable) throws Exception {
        // Page 0 posts LOADING and later pages post nothing here, though hideLoadingIfFirstPage
        // still posts LOADING_COMPLETED when they finish.
        if (currentPage == 0)
            statusLiveData.postValue(LoadingState.LOADING);
    }
    private void hideLoadingIfFirstPage() throws Exception {
        // Takes no page, so it runs after every page's request, not just the first.
        statusLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    public boolean hasMoreContent() {
        return hasMoreContent;
    }

    /**
     * @description extracts the content list and stores whether more pages follow
     */
    public final List<RecognitionTemplet> extractContents(BaseModel<List<RecognitionTemplet>> recognitionTemplets) throws Exception {
        // Same order as extractTypes: pagination is stored in hasMoreContent before the null data
        // check, and both failures use the content_list_empty_message text.
        if (!recognitionTemplets.isSuccess())
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.content_list_empty_message),ErrorType.ERROR_VIEW);
        if (recognitionTemplets.getPagination() != null)
            hasMoreContent = recognitionTemplets.getPagination().hasMore();
        if (recognitionTemplets.getData() == null)
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.content_list_empty_message),ErrorType.ERROR_VIEW);
        else
            return recognitionTemplets.getData();
    }
    /**
     * @description get the content list from api
     */
    public void loadContents(int currentPage, String query) {
        // currentPage and query go to getRecognitionTemplets unchanged. Each successful non-empty
        // page replaces recognitionContents, so merging pages is left to the observer.
        ApiClient.getInstance()
                .getRecognitionTemplets(currentPage, query)
                .doOnSubscribe(disposable -> showLoadingIfFirstPage(currentPage, disposable))
                .doFinally(this::hideLoadingIfFirstPage)
                .map(this::extractContents)
                .onErrorReturn(new Function<Throwable, List<RecognitionTemplet>>() {
                    @Override
                    public List<RecognitionTemplet> apply(Throwable throwable) throws Exception {
                        // Failures become a view-type event on errorLiveData plus an empty list,
                        // which contentsObserver ignores.
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        getErrorLiveData().postValue(errorEvent);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentsObserver);
    }
    public Observer<List<RecognitionTemplet>> contentsObserver = new Observer<List<RecognitionTemplet>>() {
        @Override
        public void onSubscribe(Disposable d) {}
        @Override
        public void onNext(List<RecognitionTemplet> contents) {
            // Skips empty lists, whether they come from the error fallback or from an empty
            // successful page.
            if (!contents.isEmpty())
                getContentsLiveData().postValue(contents);
        }

        @Override
        public void onError(Throwable e) {
            forwardError(e);
        }

        @Override
        public void onComplete() {}
    };
    private MutableLiveData<List<RecognitionTemplet>> getContentsLiveData() {
        return this.recognitionContents;
    }
    //endregion
}
