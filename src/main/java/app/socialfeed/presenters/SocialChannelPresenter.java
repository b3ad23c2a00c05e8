/*
 * Loads the social channel list from the API and publishes it, or a single placeholder row,
 * through a LiveData that the hosting dashboard screen observes. start() needs a view that can
 * already supply its activity context. It first registers the LiveData observer, then posts the
 * loading state, then fires the request. The Rx chain validates the response on the io scheduler
 * and turns a failure into the API error state. Results go to channelObserver on the main thread.
 * States funnel through updateState, which falls back on the channels cached in AppPreferences, so
 * an offline or failed load can still show earlier data.
 */
package app.socialfeed.presenters;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import app.dashboard.DashboardConstants;
import app.res.StringResourceIds;

import api.ApiClient;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import errors.ErrorEvent;
import errors.ErrorType;
import errors.NoContentException;

import contracts.ChannelPresenter;
import contracts.ChannelView;

import preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

public class SocialChannelPresenter implements ChannelPresenter {


    public ChannelView view;
    /**
     * Single sink for every list state. postValue is used throughout, so updateState can be called
     * from any thread, and the value is delivered on the main thread.
     */
    public MutableLiveData<ArrayList<SocialChannelModel>> channelsLiveData;
    /**
     * Only onNext acts. A missing or empty list maps to NO_CHANNELS, and a non-empty one maps to
     * SUCCESS_CHANNEL_LOADING, which also caches it.
     */
    public Observer<BaseModel<ArrayList<SocialChannelModel>>> channelObserver;

    public SocialChannelPresenter(ChannelView view) {
        channelObserver=new Observer<BaseModel<ArrayList<SocialChannelModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseModel<ArrayList<SocialChannelModel>> response) {
                if (response.getData() == null || response.getData() == null || response.getData().isEmpty()) {
                    updateState(DashboardConstants.LoadState.NO_CHANNELS.getCode(), null);

                } else {
                    updateState(DashboardConstants.LoadState.SUCCESS_CHANNEL_LOADING.getCode(), response.getData());
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        this.view=view;
        this.channelsLiveData = new MutableLiveData<>();
    }

    public final Context getContext(){
        return view.getActivityContext();
    }

    public MutableLiveData<ArrayList<SocialChannelModel>> getChannelsLiveData() {
        return channelsLiveData;
    }

    /**
     * The observer is registered before the first post. LOADING is posted before the request so
     * the loading row shows while the call is in flight.
     */
    @Override
    public void start() {
        observeChannels();
        updateState(DashboardConstants.LoadState.LOADING.getCode(), null);
        loadChannels();
    }

    /**
     * Returns a successful response unchanged. An unsuccessful one throws NoContentException with
     * the server message, which the onErrorReturn step in loadChannels turns into the API_ERROR
     * state.
     */
    public final BaseModel<ArrayList<SocialChannelModel>> validateResponse(BaseModel<ArrayList<SocialChannelModel>> response) throws Exception {
        if (response == null)
            throw new NoContentException(response.getMessage(), ErrorType.ERROR_LOG);
        if (!response.isSuccess()) {
            throw new NoContentException(response.getMessage(), ErrorType.ERROR_LOG);
        }
        return response;
    }

    public final void observeChannels() {
        // Rows reach the view only when the host is DashboardActivity. Observing with the activity
        // as lifecycle owner pauses delivery while it is stopped and drops the observer when it is
        // destroyed.
        if (view.getActivityContext() instanceof DashboardActivity) {
            getChannelsLiveData().observe((LifecycleOwner) view.getActivityContext(), new androidx.lifecycle.Observer<ArrayList<SocialChannelModel>>() {
                @Override
                public void onChanged(@Nullable ArrayList<SocialChannelModel> categoryModels) {
                    // Null or empty lists are skipped, leaving the previous rows on screen.
                    if (categoryModels != null && !categoryModels.isEmpty()) {
                        try {

                            view.showChannels(categoryModels);
                        } catch (com.google.gson.JsonSyntaxException e) {
                            Utilities.Log(e);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    }
                }
            });
        }
    }

    public void loadChannels() {
        // The request takes an empty parameter map. subscribeOn(io) moves the network call and
        // validateResponse off the main thread. observeOn(mainThread) sits after onErrorReturn, so
        // channelObserver runs on the main thread.
        ApiClient.getInstance().getSocialChannels(new HashMap<>())
                .doOnSubscribe(SocialChannelPresenter::showLoadingOnSubscribe)
                .doFinally(SocialChannelPresenter::onRequestFinished)
                .subscribeOn(Schedulers.io())
                .map(this::validateResponse)
                .onErrorReturn(throwable -> {
                    // A network or validation failure is reported to the view, then the list
                    // switches to the API_ERROR state.
                    ErrorEvent event = new ErrorEvent(throwable, ErrorType.ERROR_LOG);
                    view.showError(event);
                    updateState(DashboardConstants.LoadState.API_ERROR.getCode(), null);
                    return null;
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(channelObserver);
    }

    public static void showLoadingOnSubscribe(Disposable disposable) throws Exception {
    }

    public static void onRequestFinished() throws Exception {
    }

    /**
     * Picks the rows to post from the state code, using the cached list for fallbacks. For
     * example, offline LOADING with three cached channels posts those three unchanged, while with
     * none cached it posts one no-internet row of view type 2.
     */
    public void updateState(int state, ArrayList<SocialChannelModel> properties) {
        boolean dataAvailable = false;
        ArrayList<SocialChannelModel> news = AppPreferences.getSocialChannels(getContext());
        if (news == null) {
            news = new ArrayList<>();
        }
        if (news.size() > 0) {
            dataAvailable = true;
        }

        if (state == DashboardConstants.LoadState.LOADING.getCode()) {
            if (ActionHelper.isNetworkAvailable(getContext())) {
                SocialChannelModel footerModel = new SocialChannelModel();
                footerModel.setViewType(1);
                footerModel.setName(getContext().getString(StringResourceIds.album_loading));
                footerModel.setLoading(true);
                // The loading row goes in at index 0 of the cached list. With 3 cached channels
                // the view gets 4 rows, the first one flagged as loading.
                news.add(0, footerModel);
                channelsLiveData.postValue(news);
            } else {
                if (!dataAvailable){
                    SocialChannelModel footerModel = new SocialChannelModel();
                    footerModel.setViewType(2);
                    footerModel.setName(getContext().getString(StringResourceIds.no_internet) + "\n" + getContext().getString(StringResourceIds.HE_CONNECTION_ERROR_MESSAGE));
                    news.add(0, footerModel);
                }
                channelsLiveData.postValue(news);

            }

        } else if (state == DashboardConstants.LoadState.API_ERROR.getCode()) {

            // With cached data the error row is skipped and the cached list is reposted as is.
            if (!dataAvailable) {
                String errorMessage = getContext().getString(StringResourceIds.error_msg_channel_api);

                SocialChannelModel mStandardSoccerStats = new SocialChannelModel();
                mStandardSoccerStats.setViewType(2);
                // Falls back to the generic message when the channel error string resolves empty.
                if (TextUtils.isEmpty(errorMessage)) {
                    mStandardSoccerStats.setName(getContext().getString(StringResourceIds.something_went_wrong));
                } else {
                    mStandardSoccerStats.setName(errorMessage);
                }
                news.add(0, mStandardSoccerStats);
            }
            channelsLiveData.postValue(news);

        } else if (state == DashboardConstants.LoadState.SUCCESS_CHANNEL_LOADING.getCode()) {
            // A successful list overwrites the cache, so later LOADING and error states fall back
            // to it.
            AppPreferences.saveSocialChannels(properties, getContext());
            channelsLiveData.postValue(properties);
        } else if (state== DashboardConstants.LoadState.NO_CHANNELS.getCode()){
        // show no channels if there are no channels found
            new HashMap<>();
            // The empty state ignores the cache and posts exactly one row of view type 3.
            ArrayList<SocialChannelModel> noChannelsArray = new ArrayList<>();
            SocialChannelModel model = new SocialChannelModel();
            model.setViewType(3);
            model.setName(getContext().getString(StringResourceIds.msg_empty_channel));
            noChannelsArray.add(0, model);
            channelsLiveData.postValue(noChannelsArray);
        }


    }


}
