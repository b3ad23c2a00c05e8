/*
 * Loads and saves the user's editable profile through one shared pipeline. request wraps either
 * call: it posts loading states to loadingLiveData, unwraps the BaseModel reply with extractUser
 * on an io thread and delivers on the main thread. Each subscription goes into
 * compositeDisposable. The two public calls differ only in where their results and errors land: a
 * load fills profileLiveData or reports a toast on failureLiveData, and a save fills userLiveData
 * or reports an alert on errorLiveData.
 */
package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.UserData;
import com.cybenex.network.LoadingState;
import com.cybenex.settings.models.EditProfileRequestModel;

import api.ApiClient;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Backs the edit-profile screen: loads the signed-in user's editable profile (GET user/edit) and
 * saves the edited attributes (user/edit). A load failure goes to failureLiveData, so the screen
 * can still show what it has; a save failure goes to errorLiveData.
 */
public class EditProfileViewModel extends BaseViewModel {

    public Activity activity;
    public Bundle extras;
    public MutableLiveData<UserData> profileLiveData = new MutableLiveData<>();
    public MutableLiveData<UserData> userLiveData = new MutableLiveData<>();
    /**
     * Receives failures of loadUserProfile only; save failures never come here.
     */
    public MutableLiveData<Throwable> failureLiveData = new MutableLiveData<>();

    public EditProfileViewModel(Application application, Activity activity, Bundle extras) {
        super(application);
        this.extras = extras;
    }

    /** The profile as loaded for editing. */
    public MutableLiveData<UserData> getProfileLiveData() {
        return profileLiveData;
    }

    /** The user as returned by a successful save. */
    public MutableLiveData<UserData> getUserLiveData() {
        return userLiveData;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public MutableLiveData<Throwable> getFailureLiveData() {
        return failureLiveData;
    }

    public MutableLiveData<LoadingState> getLoadingLiveData() {
        return loadingLiveData;
    }

    public void loadUserProfile() {
        // Errors, including the alert ErrorException from extractUser, are wrapped here as a toast
        // ErrorEvent, so a failed load is reported as a toast.
        compositeDisposable.add(request(ApiClient.getInstance().getCurrentUser())
                .subscribe(profileLiveData::setValue,
                        throwable -> failureLiveData.setValue(new ErrorEvent(throwable, ErrorType.ERROR_TOAST))));
    }

    public void saveProfile(EditProfileRequestModel request) {
        // Runs the same pipeline as a load; the saved user comes back in the reply and is
        // published on userLiveData.
        compositeDisposable.add(request(ApiClient.getInstance().editProfile(request))
                .subscribe(userLiveData::setValue,
                        throwable -> errorLiveData.setValue(new ErrorEvent(throwable, ErrorType.ERROR_ALERT))));
    }

    /**
     * doFinally posts LOADING_COMPLETED on success, on error or when the subscription is disposed,
     * so every LOADING is followed by a completion.
     */
    private Observable<UserData> request(Observable<BaseModel<UserData>> call) {
        return call
                .doOnSubscribe(d -> loadingLiveData.postValue(LoadingState.LOADING))
                .doFinally(() -> loadingLiveData.postValue(LoadingState.LOADING_COMPLETED))
                .map(this::extractUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null reply throws without a message. An unsuccessful reply, or one with no data, throws
     * with the server's message. Otherwise the user data is returned.
     */
    private UserData extractUser(BaseModel<UserData> response) throws Exception {
        if (response == null) {
            throw new ErrorException(ErrorType.ERROR_ALERT);
        }
        if (!response.isSuccess() || response.getData() == null) {
            throw new ErrorException(response.getMessage(), ErrorType.ERROR_ALERT);
        }
        return response.getData();
    }
}
