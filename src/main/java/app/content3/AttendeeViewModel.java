/*
 * Loads one page of attendees for an id through ApiClient and exposes the outcome as LiveData for
 * a screen to observe. loadAttendees subscribes on the io scheduler and posts loading states
 * around the request. It turns a successful response into a list with extractAttendees and
 * delivers that list on the main thread to attendeesObserver. A failure becomes an error event on
 * the inherited error LiveData plus an empty list, which the observer drops, so the attendee
 * LiveData keeps its previous value. hasMore records whether the server reports further pages.
 */
package app.content3;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.network.LoadingState;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.res.StringResourceIds;

import api.ApiClient;

public class AttendeeViewModel extends BaseViewModel {
    /**
     * Written by extractAttendees on the io thread from the response pagination; only a successful
     * response changes it.
     */
    public boolean hasMore;
    public MutableLiveData<List<Attendee>> attendees = new MutableLiveData<>();

    public AttendeeViewModel(Application application) {
        super(application);
    }

    private void showLoading(Disposable disposable) throws Exception {
        statusLiveData.postValue(LoadingState.LOADING);
    }

    private void hideLoading() throws Exception {
        statusLiveData.postValue(LoadingState.LOADING_COMPLETED);
    }

    public MutableLiveData<List<Attendee>> getAttendees() {
        return this.attendees;
    }

    public MutableLiveData<Throwable> getError() {
        return this.errorLiveData;
    }

    /**
     * limit and offset go to the API unchanged. Each call replaces the attendees value with that
     * page rather than appending, so merging pages is left to the observer.
     */
    public void loadAttendees(int id, int limit, int offset) {
        ApiClient.getInstance()
                .getAttendees(id, limit, offset)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::extractAttendees)
                .onErrorReturn(new Function<Throwable, List<Attendee>>() {
                    @Override
                    public List<Attendee> apply(Throwable throwable) throws Exception {
                        // Catches failures from both the request and extractAttendees, so
                        // attendeesObserver.onError does not see them.
                        ErrorEvent errorEvent = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        errorLiveData.postValue(errorEvent);
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendeesObserver);

    }

    public Observer<List<Attendee>> attendeesObserver = new Observer<List<Attendee>>() {
        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onNext(List<Attendee> list) {
            // Empty lists are skipped, including the one returned on error.
            if (!list.isEmpty())
                attendees.postValue(list);
        }

        @Override
        public void onError(Throwable e) {
            forwardError(e);
        }

        @Override
        public void onComplete() {}
    };

    /**
     * On failure the message is the empty_message string formatted with the attendees title,
     * raised as a view-type NoContentException.
     */
    public final List<Attendee> extractAttendees(BaseModel<List<Attendee>> attendeeCustomBaseModel) throws Exception {
        if (!attendeeCustomBaseModel.isSuccess()) {
            String title = getApplication().getResources().getString(StringResourceIds.title_attendees);
            throw new NoContentException(getApplication().getResources().getString(StringResourceIds.empty_message, title),ErrorType.ERROR_VIEW);
        }
        hasMore = attendeeCustomBaseModel.getPagination().hasMore();
        return attendeeCustomBaseModel.getData();
    }

    public MutableLiveData<LoadingState> getStatus() {
        return this.statusLiveData;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
