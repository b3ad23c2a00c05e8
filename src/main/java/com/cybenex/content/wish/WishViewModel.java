/*
 * Steps through a list of wishes passed in a Bundle. init reads the list and the start index, then
 * shows the wish at that index. showCurrentWish sets the flag from the wish type, starts loading
 * the wish text and posts the wish to currentWishLiveData. next only moves the index, so the
 * caller must call showCurrentWish to display the new position. sendWish separately fetches one
 * content item from the API and posts it to todayWishLiveData; failures go to the error LiveData
 * inherited from BaseViewModel.
 */
package com.cybenex.content.wish;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.res.SessionManager;

import api.ApiClient;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.network.LoadingState;
import com.cybenex.util.Utilities;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class WishViewModel extends BaseViewModel {
    public MutableLiveData<String> wishText = new MutableLiveData();
    public MutableLiveData<Content> currentWishLiveData = new MutableLiveData();
    /**
     * Both are set by init from the Bundle. index stays 0 when the bundle holds none, and next can
     * move it past the end.
     */
    public ArrayList<Content> wishes;
    public int index;
    /**
     * Mirrors the last value posted to currentWishLiveData so that it can be read synchronously.
     */
    public Content currentWish;
    /**
     * True exactly when the wish last shown has type 1; updated on each showCurrentWish.
     */
    public boolean flagged;

    /**
     * Used by the observer in loadWishText to reach wishText.
     */
    public static MutableLiveData wishTextOf(WishViewModel viewModel) {
        return viewModel.wishText;
    }

    public Content getCurrentWish() {
        return this.currentWish;
    }

    public MutableLiveData<Content> getCurrentWishLiveData() {
        return this.currentWishLiveData;
    }

    public int getIndex() {
        return this.index;
    }

    public MutableLiveData<String> getWishTextLiveData() {
        return this.wishText;
    }

    public MutableLiveData<LoadingState> getLoadingStateLiveData() {
        return this.loadingState;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return this.error;
    }

    /** The wish opened from the dashboard's wish cards (sendWish), shown as today's wish. */
    public MutableLiveData<Content> todayWishLiveData = new MutableLiveData<>();

    public MutableLiveData<Content> getTodayWishLiveData() {
        return this.todayWishLiveData;
    }

    /**
     * Returns the same LiveData as getErrorLiveData, so observers of either one receive the errors
     * posted by sendWish.
     */
    public MutableLiveData<Throwable> getWishErrorLiveData() {
        return this.error;
    }

    /** Loads the milestone (GET milestone/{id}) the user picked to send a wish to and posts it. */
    public void sendWish(String milestoneId) {
        ApiClient.getInstance().getContentByName(milestoneId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<Content>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<Content> model) {
                        // A response counts only when it is marked successful and carries data.
                        // Otherwise its message is wrapped in an Exception and posted to error.
                        if (model.isSuccess() && model.getData() != null) {
                            todayWishLiveData.postValue(model.getData());
                        } else {
                            error.postValue(new Exception(model.getMessage()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        error.postValue(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public ArrayList<Content> getWishes() {
        return this.wishes;
    }

    public void init(Bundle bundle) {
        if (bundle != null) {
            // A null bundle leaves wishes and index untouched. A null or empty list shows nothing.
            this.wishes = bundle.getParcelableArrayList("extra_wishes");
            this.index = bundle.getInt("extra_index", 0);
        }
        if (this.wishes != null && !this.wishes.isEmpty()) {
            showCurrentWish();
        }
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void next() {
        // Only advances the index; it neither bounds it nor refreshes the displayed wish.
        this.index++;
    }

    public final void loadWishText(Content content) throws Exception {
        if (content != null) {
            // SessionManager.getWishText runs immediately on the calling thread, because
            // Observable.just takes an already computed value; only the delivery is scheduled. A
            // null or empty text posts nothing, so observers keep the previous wish's text.
            Observable.just(SessionManager.getWishText(content)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onNext(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        wishTextOf(WishViewModel.this).postValue(s);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.Log(e);
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable disposable) {

                }
            });
        }
    }

    public final void setCurrentWish(Content content) {
        this.currentWish = content;
        // currentWish changes at once, while postValue delivers the value to observers later on
        // the main thread, so the call works from any thread.
        this.currentWishLiveData.postValue(content);
    }

    public final void showCurrentWish() {
        try {
            // An index past the end does nothing. With 3 wishes, index 2 shows the last one, and
            // calling next and then this method leaves that wish on screen. Exceptions, such as
            // those from a negative index, go to handleError.
            if (this.index <= this.wishes.size() - 1) {
                Content content = this.wishes.get(this.index);
                if (content.getWishType() == 1) {
                    this.flagged = true;
                } else {
                    this.flagged = false;
                }
                // Text loading starts before the wish is posted, and the text arrives separately
                // through wishText.
                loadWishText(content);
                setCurrentWish(content);
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    public WishViewModel(Application app, Bundle args) {
        super(app);
        new MutableLiveData<>();
        // The Bundle is read at once, so the first wish is posted during construction.
        init(args);
    }
}
