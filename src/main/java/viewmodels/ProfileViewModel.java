/*
 * Loads the profile panel's data and switches the user's language. refresh fetches the current
 * user and records the session it was asked for, clearing that record on failure; shouldRefresh
 * compares this record with the session set through setSession. loadProfile runs refresh and also
 * fetches the language list. All three requests unwrap the BaseModel reply with extract on an io
 * thread, deliver on the main thread and join compositeDisposable. Only the user request drives
 * the loading state.
 */
package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.UserData;
import com.cybenex.network.LoadingState;
import com.cybenex.settings.models.Language;

import java.util.List;

import api.ApiClient;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Backs the dashboard's profile panel: the signed-in user (GET user/edit), the hub's languages
 * (GET hub-language) and a language switch (user/{langCode}). The profile is loaded again only
 * when the session it was loaded for has changed, or when its last load failed.
 */
public class ProfileViewModel extends BaseViewModel {

    public MutableLiveData<UserData> user = new MutableLiveData<>();
    public MutableLiveData<List<Language>> languages = new MutableLiveData<>();
    public MutableLiveData<UserData> languageUpdate = new MutableLiveData<>();
    /**
     * Receives errors of updateLanguage only; user and language-list failures go to errorLiveData.
     */
    public MutableLiveData<Throwable> languageError = new MutableLiveData<>();

    /** The session the current profile was loaded for, and the one now in use. */
    public String loadedSession;
    public String session;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<UserData> getUser() {
        return user;
    }

    public MutableLiveData<List<Language>> getLanguages() {
        return languages;
    }

    public MutableLiveData<UserData> getLanguageUpdate() {
        return languageUpdate;
    }

    public MutableLiveData<Throwable> getLanguageError() {
        return languageError;
    }

    public MutableLiveData<Throwable> getError() {
        return errorLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * True when setSession has changed the session since the last successful or pending load.
     * Example: loadedSession "a" and session "b" give true. Two nulls count as equal, so with
     * session null a failed load, which resets loadedSession to null, does not ask for a reload.
     */
    public boolean shouldRefresh() {
        return !TextUtils.equals(session, loadedSession);
    }

    /** Loads the user and the languages; the activity is not kept. */
    public void loadProfile(Activity activity) {
        refresh();
        // The language list has no loading state of its own, and its failure shares errorLiveData
        // with the user request.
        compositeDisposable.add(ApiClient.getInstance().getLanguages()
                .map(this::extract)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(languages::setValue,
                        throwable -> errorLiveData.setValue(new ErrorEvent(throwable, ErrorType.ERROR_TOAST))));
    }

    public void refresh() {
        // The session is recorded before the request starts, so shouldRefresh returns false while
        // the request is running and does not trigger a second load.
        loadedSession = session;
        compositeDisposable.add(ApiClient.getInstance().getCurrentUser()
                .doOnSubscribe(d -> loadingState.postValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::extract)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user::setValue,
                        throwable -> {
                            // Forgetting the session makes shouldRefresh true again, so the next
                            // check retries the load.
                            loadedSession = null;
                            errorLiveData.setValue(new ErrorEvent(throwable, ErrorType.ERROR_TOAST));
                        }));
    }

    public void updateLanguage(String languageCode) {
        // getUserByKey is called with the language code, and the user it returns is published on
        // languageUpdate.
        compositeDisposable.add(ApiClient.getInstance().getUserByKey(languageCode)
                .map(this::extract)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(languageUpdate::setValue,
                        throwable -> languageError.setValue(new ErrorEvent(throwable, ErrorType.ERROR_TOAST))));
    }

    /**
     * Shared by all three requests, for any data type. A thrown ErrorException reaches the
     * subscriber's error handler, which wraps it as a toast ErrorEvent.
     */
    private <T> T extract(BaseModel<T> response) throws Exception {
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_TOAST);
        }
        if (!response.isSuccess() || response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_TOAST);
        }
        return response.getData();
    }
}
