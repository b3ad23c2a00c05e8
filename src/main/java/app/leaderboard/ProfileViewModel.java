/*
 * Loads a user profile, turns its raw attribute values into display strings, and submits flag
 * reports. All results are published as LiveData. loadProfile sends the result through
 * processProfile and then baseUserObserver into profileLiveData, and routes failures either to a
 * page-positioned error model or to baseErrors. submitFlag builds a FlagRequest, sends it, unwraps
 * the returned user with extractUser and posts it to userLiveData, with failures going to
 * alertErrors. Both requests drive the same inherited loadingState.
 */
package app.leaderboard;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.cybenex.base.BaseModel;
import com.cybenex.base.BaseViewModel;
import com.cybenex.base.model.PositionedErrorModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.network.LoadingState;
import com.cybenex.network.processapi.PostProcessingEnabler;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import api.ApiClient;
import api.GsonHolder;

import errors.ErrorEvent;
import errors.ErrorException;
import errors.ErrorType;
import errors.NoContentException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

import preferences.AppPreferences;

import core.R;

import io.reactivex.functions.Function;

public class ProfileViewModel extends BaseViewModel {

    public Activity activity;
    public MutableLiveData<UserData> profileLiveData;
    /**
     * Holds the user returned by a flag submission, kept separate from profileLiveData.
     */
    public MutableLiveData<UserData> userLiveData = new MutableLiveData<>();

    /**
     * Stays null until initErrorModel is called. While it is null, profile failures go to
     * baseErrors instead.
     */
    public MutableLiveData<PositionedErrorModel> errorModelLiveData;
    /**
     * Set to true when a profile load fails and cleared when a later load delivers data.
     */
    public boolean errorShown = false;

    public ProfileViewModel(@NonNull Application application, Activity activity) {
        super(application);
        profileLiveData = new MutableLiveData<>();
    }


    public LiveData<UserData> getProfileData() {
        return profileLiveData;
    }

    public MutableLiveData<PositionedErrorModel> getErrorModel() {
        return errorModelLiveData;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public LiveData<Throwable> getBaseErrors() {
        return baseErrors;
    }

    public LiveData<Throwable> getAlertErrors() {
        return alertErrors;
    }

    /**
     * Call this before loadProfile so that errors are tagged with the page position.
     */
    public void initErrorModel() {
        errorModelLiveData = new MutableLiveData<>();
    }

    public boolean getErrorShown() {
        return errorShown;
    }

    /**
     * Rejects a null, unsuccessful or data-less response with the same empty_message text
     * formatted with the data string. It then fills each attribute's display value in place and
     * returns the same model.
     */
    public final BaseModel<UserData> processProfile(BaseModel<UserData> userBaseModel) throws Exception {
        final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
        if (userBaseModel == null) {
            throw new NoContentException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.data)), ErrorType.ERROR_VIEW);
        } else {
            if (!userBaseModel.isSuccess()) {
                throw new NoContentException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.data)), ErrorType.ERROR_VIEW);
            } else {
                if (userBaseModel.getData() != null) {
                    if (userBaseModel.getData().getAttributes() != null && !userBaseModel.getData().getAttributes().isEmpty()) {
                        JsonElement jsonElement;
                        // Attributes with a null value get no display value, but they are still
                        // refreshed at the end of the loop.
                        for (int i = 0; i < userBaseModel.getData().getAttributes().size(); i++) {
                            if (userBaseModel.getData().getAttributes().get(i).getValue() != null) {
                                jsonElement = gson.toJsonTree(userBaseModel.getData().getAttributes().get(i).getValue());
                                // The shape of the value decides the path: an object is parsed as
                                // a user or a nested attribute, an array is joined, and a
                                // primitive is used directly.
                                if (jsonElement instanceof JsonArray || jsonElement instanceof JsonObject) {
                                    if (!(jsonElement instanceof JsonArray)) {

                                        // A reportToUser object becomes a UserData, and its first
                                        // and last names form the display value.
                                        if (userBaseModel.getData().getAttributes().get(i).getAttributeKey().equalsIgnoreCase("reportToUser")) {
                                            UserData reportedToUser = gson.fromJson(jsonElement, UserData.class);
                                            if (reportedToUser != null) {
                                                userBaseModel.getData().getAttributes().get(i).setUser(reportedToUser);
                                                userBaseModel.getData().getAttributes().get(i).setDisplayValue(Utilities.getUserName(reportedToUser.getFirstName(),reportedToUser.getLastName()));
                                            }
                                        }else {
                                            // Any other object is read as a nested attribute. Only
                                            // a primitive inner value is shown; a nested array,
                                            // object or null leaves the display value unset.
                                            UserProfileAttribute profileAttribute = gson.fromJson(jsonElement, UserProfileAttribute.class);
                                            JsonElement profileValue = gson.toJsonTree(profileAttribute.getValue());
                                            if (profileValue != null && !(profileValue instanceof JsonArray) && !(profileValue instanceof JsonObject) && !(profileValue instanceof JsonNull)) {
                                                userBaseModel.getData().getAttributes().get(i).setDisplayValue(profileValue.getAsString());
                                            }

                                        }


                                    } else {
                                        // a list value is shown as its plain values joined by commas
                                        UserProfileAttribute[] listAttributes = null;
                                        // Parse failures are passed to handleError and leave
                                        // joinedValue empty, so the display value is not changed.
                                        String joinedValue = "";
                                        try {
                                            listAttributes = gson.fromJson(jsonElement.getAsJsonArray().toString(), UserProfileAttribute[].class);
                                        } catch (JsonSyntaxException parseError) {
                                            handleError(parseError);
                                        }
                                        // Only primitive values are joined. For example, values
                                        // "A", "B" and an object give "A,B".
                                        if (listAttributes != null && listAttributes.length > 0) {
                                            for (UserProfileAttribute listAttribute : listAttributes) {
                                                JsonElement listValue = gson.toJsonTree(listAttribute.getValue());
                                                if (!(listValue instanceof JsonArray) && !(listValue instanceof JsonObject) && !(listValue instanceof JsonNull)) {
                                                    if (TextUtils.isEmpty(joinedValue)) {
                                                        joinedValue = listValue.getAsString();
                                                    } else {
                                                        joinedValue = joinedValue + "," + listValue.getAsString();
                                                    }
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(joinedValue)) {
                                            userBaseModel.getData().getAttributes().get(i).setDisplayValue(joinedValue);
                                        }
                                    }
                                } else {
                                    // The keys firstname, lastname, preferredname and title are
                                    // matched case-insensitively and also copied into the matching
                                    // UserData fields.
                                    userBaseModel.getData().getAttributes().get(i).setDisplayValue(jsonElement.getAsString());

                                    if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeKey()) && userBaseModel.getData().getAttributes().get(i).getAttributeKey().equalsIgnoreCase("firstname")) {
                                        userBaseModel.getData().setFirstName(userBaseModel.getData().getAttributes().get(i).getDisplayValue());
                                    }

                                    if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeKey()) && userBaseModel.getData().getAttributes().get(i).getAttributeKey().equalsIgnoreCase("lastname")) {
                                        userBaseModel.getData().setLastName(userBaseModel.getData().getAttributes().get(i).getDisplayValue());
                                    }

                                    if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeKey()) && userBaseModel.getData().getAttributes().get(i).getAttributeKey().equalsIgnoreCase("preferredname")) {
                                        userBaseModel.getData().setPreferredName(userBaseModel.getData().getAttributes().get(i).getDisplayValue());
                                    }

                                    if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeKey()) && userBaseModel.getData().getAttributes().get(i).getAttributeKey().equalsIgnoreCase("title")) {
                                        userBaseModel.getData().setTitle(userBaseModel.getData().getAttributes().get(i).getDisplayValue());
                                    }

                                    //reformat dates from yyyy-MM-dd to a display format
                                    if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeType()) && userBaseModel.getData().getAttributes().get(i).getAttributeType().equalsIgnoreCase("DATE")) {
                                        if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeKey())) {
                                            // For a DATE value of 1990-03-05, a birthdate key
                                            // gives a month name followed by 05, a hiredate key
                                            // adds ", 1990", and any other key gives 05-03-1990.
                                            if (userBaseModel.getData().getAttributes().get(i).getAttributeKey().equalsIgnoreCase("birthdate")) {
                                                reformatDate(userBaseModel.getData().getAttributes().get(i), "MMMM dd");
                                            } else if (userBaseModel.getData().getAttributes().get(i).getAttributeKey().equalsIgnoreCase("hiredate")) {
                                                reformatDate(userBaseModel.getData().getAttributes().get(i), "MMMM dd, yyyy");
                                            } else {
                                                reformatDate(userBaseModel.getData().getAttributes().get(i), "dd-MM-yyyy");
                                            }

                                        }
                                    }

                                    // This checks the attribute type, not the key. A type of
                                    // birthdate keeps the yyyy-MM-dd form but rewrites it in
                                    // canonical form.
                                    if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeType()) && userBaseModel.getData().getAttributes().get(i).getAttributeType().equalsIgnoreCase("birthdate")) {
                                        if (!TextUtils.isEmpty(userBaseModel.getData().getAttributes().get(i).getAttributeKey())) {
                                            normalizeDate(userBaseModel.getData().getAttributes().get(i));
                                        }
                                    }
                                }
                            }

                            // refresh() runs for every attribute, whether or not a display value
                            // was set.
                            userBaseModel.getData().getAttributes().get(i).refresh();

                        }
                    }
                } else {
                    throw new NoContentException(getApplication().getResources().getString(R.string.empty_message, getApplication().getResources().getString(R.string.data)), ErrorType.ERROR_VIEW);
                }
            }
        }

        return userBaseModel;
    }

    /**
     * pagePosition is used only to tag errors, so a multi-page screen can show a failure on the
     * right page.
     */
    public void loadProfile(final int pagePosition, final String userId, Map<String, String> params) {
        ApiClient.getInstance().getUserProfile(userId, params)
                .doOnSubscribe(disposable -> onLoadingStarted(disposable))
                .doFinally(() -> onLoadingCompleted())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(userBaseModel -> processProfile(userBaseModel))
                .onErrorReturn(new Function<Throwable, BaseModel<UserData>>() {
                    @Override
                    public BaseModel<UserData> apply(Throwable throwable) throws Exception {
                        // errorShown is set before the error is routed, so observers of either
                        // error channel can read it as true.
                        errorShown = true;
                        ErrorEvent error = new ErrorEvent(throwable, ErrorType.ERROR_VIEW);
                        if (errorModelLiveData != null) {
                            PositionedErrorModel positionedErrorModel = new PositionedErrorModel();
                            positionedErrorModel.setPosition(pagePosition);
                            positionedErrorModel.setError(error);
                            errorModelLiveData.postValue(positionedErrorModel);
                        } else {
                            baseErrors.postValue(error);
                        }
                        return null;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(baseUserObserver);
    }
    public Observer<BaseModel<UserData>>  baseUserObserver =  new Observer<BaseModel<UserData>>() {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(BaseModel<UserData> baseModel) {
            // Responses with null data are ignored, which leaves errorShown and the last profile
            // as they were.
            if (baseModel != null && baseModel.getData() != null) {
                errorShown = false;
                profileLiveData.postValue(baseModel.getData());
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    };


    public void submitFlag(final int postId, String comment, int type) {

        // The FlagRequest is built lazily when the chain is subscribed on the io scheduler. The
        // server response is then unwrapped by extractUser, so an unsuccessful reply reaches
        // userObserver.onError.
        Observable.fromCallable(createFlagCallable(comment, type))
                .flatMap(flagRequest -> submitFlagRequest(postId, flagRequest))
                .doOnSubscribe(d -> onRequestLoadingStarted(d))
                .doFinally(() -> onRequestLoadingCompleted())
                .map((Function<BaseModel<UserData>, UserData>) userDataBaseModel -> extractUser(userDataBaseModel))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(userObserver);
    }


    /**
     * Observer object assigned to interact with flag submission
     */
    public Observer<UserData> userObserver = new Observer<UserData>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(UserData user) {
            userLiveData.postValue(user);
        }

        @Override
        public void onError(Throwable e) {
            // Flag failures are shown as alerts rather than error views.
            ErrorEvent error = new ErrorEvent(e, ErrorType.ERROR_ALERT);
            alertErrors.postValue(error);
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * extract the user from the flag response
     */
    public final UserData extractUser(BaseModel<UserData> userDataBaseModel) throws Exception {
        // The server's message is carried in an ErrorException of type ERROR_ALERT, which
        // userObserver.onError posts to alertErrors.
        if (!userDataBaseModel.isSuccess()) {
            throw new ErrorException(userDataBaseModel.getMessage(), ErrorType.ERROR_ALERT);
        }
        return userDataBaseModel.getData();
    }

    /**
     * creates a callable carrying the construction of flag model
     *
     * @param comment    comment to be flagged
     * @param flaggedPos flag type
     * @return callable
     */
    public final Callable<FlagRequest> createFlagCallable(final String comment, final int flaggedPos) {
        // The JSONObject is created when the callable is made and filled only when it runs.
        final JSONObject obj = new JSONObject();
        return () ->
                buildFlagRequest(comment, obj, flaggedPos)
                ;
    }

    /**
     * Builds the body as JSON and converts it through the shared Gson. For example, comment "spam"
     * with type 2 gives {"comment":"spam","flagged":true,"type":2}. An empty or null comment
     * leaves the comment key out.
     */
    public static FlagRequest buildFlagRequest(String comment, JSONObject flagObject, int flaggedPos) throws Exception {
        if (!TextUtils.isEmpty(comment)) {
            flagObject.put("comment", comment);
        }
        flagObject.put("flagged", true);
        flagObject.put("type", flaggedPos);

        return GsonHolder.getGson().fromJson(flagObject.toString(), FlagRequest.class);
    }

    public static ObservableSource<BaseModel<UserData>> submitFlagRequest(int postId, FlagRequest flagRequest) throws Exception {
        return ApiClient.getInstance().reportUser(postId, flagRequest);
    }

    /**
     * Executed when the flag request terminates or is disposed
     */
    private void onRequestLoadingCompleted() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Executed when the flag request is subscribed
     */
    private void onRequestLoadingStarted(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }

    /**
     * Executed when the profile request terminates or is disposed
     */
    private void onLoadingCompleted() throws Exception {
        loadingState.postValue(LoadingState.LOADING_COMPLETED);
    }

    /**
     * Executed when the profile request is subscribed
     */
    private void onLoadingStarted(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.LOADING);
    }
    public LiveData<UserData> getUserLiveData() {
        return userLiveData;
    }

    public final void reformatDate(UserProfileAttribute userProfileAttribute, String currentFormat)  {
       try {
           // Parsing and formatting both use UTC so the calendar day cannot shift with the device
           // time zone. Input must be yyyy-MM-dd; a ParseException goes to handleError and leaves
           // the value unchanged.
           DateFormat parser = new SimpleDateFormat("yyyy-MM-dd", AppPreferences.LOCALE);
           parser.setTimeZone(TimeZone.getTimeZone("UTC"));
           Date date = parser.parse(userProfileAttribute.getDisplayValue());
           SimpleDateFormat formatter = new SimpleDateFormat(currentFormat,AppPreferences.LOCALE);
           formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
           userProfileAttribute.setDisplayValue(formatter.format(date));

       }catch (ParseException e){
           handleError(e);
       }
    }

    public void normalizeDate(UserProfileAttribute userProfileAttribute) {
        try {
            DateFormat parser = new SimpleDateFormat("yyyy-MM-dd",AppPreferences.LOCALE);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // SimpleDateFormat is lenient by default, so an input such as 1990-3-5 comes back as
            // 1990-03-05.
            userProfileAttribute.setDisplayValue(parser.format(parser.parse(userProfileAttribute.getDisplayValue())));

        }catch (ParseException e){
            handleError(e);
        }
    }

}
