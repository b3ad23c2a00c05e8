/*
 * Fetches a fixed-size set of categories through ApiClient and publishes them as LiveData, with
 * shimmer loading states on the inherited status LiveData. loadCategories runs the request on the
 * io scheduler, validates the response in extractCategories and delivers the list to
 * categoriesObserver on the main thread. Any failure before that point is posted as an alert-type
 * error event and replaced by an empty list. The observer ignores that empty list, so the
 * categories LiveData keeps its last value.
 */
package app.content3;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Category;
import com.cybenex.network.LoadingState;
import com.cybenex.util.ActionHelper;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.res.StringResourceIds;

import api.ApiClient;

public class CategoryViewModel extends BaseViewModel {
    public MutableLiveData<List<Category>> categories = new MutableLiveData<>();

    public CategoryViewModel(Application application) {
        super(application);
        // Runs once per view model instance, before any load, with the application's stored
        // preferences.
        ActionHelper.apply(getApplication(), AppPreferences.get(getApplication()));
    }


    private void showLoading(Disposable disposable) throws Exception {
        statusLiveData.postValue(LoadingState.SHIMMER_LOADING);
    }

    private void hideLoading() throws Exception {
        statusLiveData.postValue(LoadingState.SHIMMER_LOADING_COMPLETED);
    }

    public void loadCategories(Boolean useCaches) {
        // Number of rows requested; it goes to getCategories together with the caller's cache
        // flag.
        int rows = 4;
        ApiClient.getInstance()
                .getCategories(rows, useCaches)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::extractCategories)
                .onErrorReturn(new Function<Throwable, List<Category>>() {
                    @Override
                    public List<Category> apply(Throwable throwable) throws Exception {
                        // The event is tagged ERROR_ALERT even when extractCategories threw an
                        // exception marked ERROR_VIEW; the wrapped throwable keeps its own type.
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_ALERT);
                        errorLiveData.postValue(errorEvent);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categoriesObserver);
    }
    public MutableLiveData<List<Category>> getCategories() {
        return this.categories;
    }

    public MutableLiveData<Throwable> getError() {
        return this.errorLiveData;
    }

    public MutableLiveData<LoadingState> getStatus() {
        return this.statusLiveData;
    }

    //region CATEGORIES-OBSERVER - load categories
    public Observer<List<Category>> categoriesObserver = new Observer<List<Category>>() {
        @Override
        public void onSubscribe(Disposable d) {}
        @Override
        public void onNext(List<Category> categories) {
            // Skips empty lists, which is also how the error fallback leaves the current
            // categories untouched.
            if (!categories.isEmpty())
                CategoryViewModel.this.categories.postValue(categories);
        }

        @Override
        public void onError(Throwable e) {
            forwardError(e);
        }

        @Override
        public void onComplete() {}
    };
    //endregion

    //region Parse Categories
    public final List<Category> extractCategories(BaseModel<List<Category>> categoryBaseModel) throws Exception {
        // An unsuccessful response and a missing data list get the same no_category_available
        // message, so callers cannot tell them apart by text.
        if (!categoryBaseModel.isSuccess())
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.no_category_available),ErrorType.ERROR_VIEW);
        if (categoryBaseModel.getData() == null)
            throw new ErrorException(getApplication().getResources().getString(StringResourceIds.no_category_available),ErrorType.ERROR_VIEW);
        else
            return categoryBaseModel.getData();
    }
    //endregion
}
