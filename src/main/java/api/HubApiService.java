/*
 * Declares the hub's REST endpoints as a Retrofit interface, from which Retrofit generates an HTTP
 * client whose calls resolve these paths against a base URL configured elsewhere. Most methods
 * return an RxJava Observable of BaseModel wrapping the decoded payload; such an Observable is
 * cold, so no request goes out until something subscribes. A few methods return retrofit2.Call
 * instead and run only when execute or enqueue is called. The interface holds no state: each
 * request is built only from its own @Path, @Query, @QueryMap, @Body, @Header and @Url arguments.
 * Several paths are declared more than once with different parameters or response models, so the
 * caller picks the model a reply is decoded into by picking the method.
 */
package api;

import com.cybenex.app.model.AppReferral;
import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.app.model.DomainModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.RegisterTokenRequestModel;
import com.cybenex.app.model.RequestKeyModel;
import com.cybenex.app.model.TokenModel;
import com.cybenex.app.model.UpdateAccessTokenRequestModel;
import com.cybenex.app.model.UpdateAccessTokenResponseModel;
import com.cybenex.appactivitytrackor.models.ActivityTracker;
import com.cybenex.appactivitytrackor.models.NotificationTracker;
import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.LeaderboardModel;
import com.cybenex.base.model.SocialChannelDataModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.adminOption.UserSegment;
import com.cybenex.content.adminOption.timeZone;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.HEFeaturedItem;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.RecognitionTemplet;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.Request.RsvpRequest;
import com.cybenex.dashboard.newmodels.ActivityModel;
import com.cybenex.dashboard.newmodels.EncryptionKeyModel;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.PollRequest;
import com.cybenex.dashboard.newmodels.PollResponse;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.menumodels.AppMenuBadgeCount;
import com.cybenex.dashboard.newmodels.notificationmodels.Notification;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteRequestModel;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDeleteResult;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.LegacyContentModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.RefreshTokenRequest;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.rewards.new_models.RewardClaim;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.settings.models.Language;
import com.cybenex.settings.models.NotificationPermissionRequestModel;
import com.cybenex.settings.models.UserGroupModel;
import com.cybenex.socialfeed.models.SocialChannelJoinModel;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.newmodels.UrlPreview;
import com.cybenex.users.newmodels.AppUpdateData;
import com.cybenex.users.newmodels.LeadeboardPeroidModel;
import com.cybenex.users.newmodels.LeaderboardActivityModel;
import com.cybenex.users.newmodels.UserLeaderboard;

import app.util.StatusResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import upload.UploadMediaRequest;
import upload.UploadedMediaResult2;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import reactions.ReactionRequest;

/**
 * Paths without a leading slash are resolved relative to the base URL's path, so that base URL
 * must end in a slash for them to keep its last segment.
 */
public interface HubApiService {
    /**
     * The domain goes in the query string, so the hub is looked up by domain rather than by a path
     * segment.
     */
    @GET("hub")
    Observable<BaseModel<AppHub>> getAppHub(@Query("domain") String domain);

    /**
     * This is the only declaration besides the two upload methods and uploadFileToUrl that returns
     * retrofit2.Call instead of Observable, so callers of refreshToken handle a different result type from every
     * other hub call.
     */
    @POST("refresh-token")
    retrofit2.Call<BaseModel<TokenModel>> refreshToken(@Body RefreshTokenRequest request);

    /**
     * offset, type and source are primitives and are always sent, while a null categoryIds is left
     * out of the URL. Each entry of the query map is added as an extra parameter. A null key or
     * value in that map makes Retrofit throw instead of skipping the entry.
     */
    @GET("content")
    Observable<BaseModel<List<Content>>> getContents(@Query("offset") int offset, @Query("type") int type, @Query("source") int source, @QueryMap HashMap<String, String> query, @Query("categoryIds") String categoryIds);

    /**
     * The String id is URL-encoded into the path segment. Per-call options are appended as query
     * parameters from the map.
     */
    @GET("content/{contentId}")
    Observable<BaseModel<Content>> getContent(@Path("contentId") String id, @QueryMap Map<String, String> options);

    @GET("recognition/{contentId}")
    Observable<BaseModel<Content>> getRecognition(@Path("contentId") String id, @QueryMap Map<String, String> options);


    @GET("recognition")
    Observable<BaseModel<List<Content>>> getRecognitions(@Query("offset") int offset, @Query("type") int type, @Query("source") int source, @QueryMap HashMap<String, String> query);

    /**
     * The user id fills the path, and offset and source are always sent. A null filter drops that
     * parameter, giving the unfiltered list.
     */
    @GET("recognition/user/{userId}")
    Observable<BaseModel<List<Content>>> getUserRecognitions(@Path("userId") String userId, @Query("offset") int offset, @Query("source") int source,
                                                           @QueryMap HashMap<String, String> query, @Query("filter") String filter);

    /**
     * The Java parameter is named source but is sent as the "type" query parameter.
     */
    @GET("recognition-type")
    Observable<BaseModel<List<RecognitionTemplet>>> getRecognitionTypes(@Query("offset") int offset, @Query("type") int source);

    /**
     * Same path as getRecognitionTypes plus a search term. A null searchQuery is omitted, which
     * makes the request identical to getRecognitionTypes.
     */
    @GET("recognition-type")
    Observable<BaseModel<List<RecognitionTemplet>>> getRecognitionTypesBySearch(@Query("offset") int offset, @Query("type") int source, @Query("search") String searchQuery);

    /**
     * Fetches a single recognition type by its numeric id in the path.
     */
    @GET("recognition-type/{id}")
    Observable<BaseModel<RecognitionTemplet>> getRecognitionType(@Path("id") int id);

    /**
     * Same type and source pair as the recognition list, but the featured subpath returns
     * HEFeaturedItem entries rather than Content.
     */
    @GET("recognition/featured")
    Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedRecognitions(@Query("type") int type, @Query("source") int source);

    /**
     * Recognitions are posted with the same ContentPostRequest body that createContent sends to
     * the content path.
     */
    @POST("recognition")
    Observable<BaseModel<Content>> createRecognition(@Body ContentPostRequest request);

    @GET("recognition/user/config")
    Observable<BaseModel<RecognitionConfig>> getRecognitionConfig();

    @GET("product/{contentId}")
    Observable<BaseModel<Content>> getProduct(@Path("contentId") String id, @QueryMap Map<String, String> options);

    /**
     * Mirrors getContents under the product path, with the same null handling for the category
     * query.
     */
    @GET("product")
    Observable<BaseModel<List<Content>>> getProducts(@Query("offset") int offset, @Query("type") int type, @Query("source") int source, @QueryMap HashMap<String, String> query, @Query("categoryIds") String categoryIdsd);
    //Product
    @GET("product/barcode/{barcode-string}")
    Observable<BaseModel<Content>> getProductByBarcode(@Path("barcode-string") String barcode, @Query("origin") String deviceId);

    /**
     * sort and tabFilter are boxed Integers, so passing null leaves them out of the query; offset
     * is always sent.
     */
    @GET("feed/recognitions")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getRecognitionFeed(@Query("offset") int offset, @Query("sort") Integer sort, @Query("tabFilter") Integer tabFilter);

    @GET("feed/milestones")
    Observable<BaseModel<ArrayList<Content>>> getMilestoneFeed(@Query("offset") int offset, @Query("tabFilter") Integer tabFilter);

    /**
     * The user id is an int path segment here, unlike the String ids used by getUser and the
     * content lookups.
     */
    @GET("content/post/user/{userId}")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getUserPosts(@Path("userId") int userId, @Query("sort") int sort, @Query("offset") int offset);

    /**
     * asAdmin is a nullable Boolean; null omits it, and true or false is sent as that literal
     * text.
     */
    @GET("content-category")
    Observable<BaseModel<List<Category>>> getContentCategories(@Query("type") int type,
                                                             @Query("asAdmin") Boolean asAdmin);

    @POST("content")
    Observable<BaseModel<Content>> createContent(@Body ContentPostRequest request);

    /**
     * Every query parameter comes from the map; each value is converted to text with its string
     * form, and a null value makes Retrofit throw.
     */
    @GET("feed/content")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getContentFeed(@QueryMap Map<String, Object> queryMap);

    @GET("product/featured")
    Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedProducts(@Query("type") int type, @Query("source") int source, @Query("categoryIds") String categoryIds);

    @GET("content/featured")
    Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedContentItems(@Query("type") int type, @Query("source") int source, @Query("categoryIds") String categoryIds);

    /**
     * This path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * in the base URL, unlike its sibling endpoints.
     */
    @GET("/app/feed/content/featured")
    Observable<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedContent(@QueryMap Map<String, Object> query);

    /**
     * Featured recognitions for the feed, ordered by the optional sort; a null sort is not sent.
     */
    @GET("feed/recognitions/featured")
    Observable<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedRecognitionsFeed(@Query("sort") Integer sort);

    /**
     * The content id goes in the path and the comment text in the body; the reply is the created
     * Comment.
     */
    @POST("content/action/{id}/comment")
    Observable<BaseModel<Comment>> postComment(@Path("id") int contentId, @Body CommentRequest request);


    @GET("content/action/{id}/comment")
    Observable<BaseModel<List<Comment>>> getContentComments(@Path("id") int contentId, @Query("offset") int offset);

    /**
     * Pages through the users who liked an item, starting at offset.
     */
    @GET("content/action/{id}/like")
    Observable<BaseModel<List<UserData>>> getContentLikers(@Path("id") int contentId, @Query("offset") int offset);

    /**
     * The three like declarations share one path; they differ only in body type (LikeRequest or
     * ReactionRequest) and in whether the reply is decoded as Content or SocialFeedDataModel.
     */
    @POST("content/action/{id}/like")
    Observable<BaseModel<Content>> likeContentItem(@Path("id") int contentId, @Body LikeRequest request);

    @POST("content/action/{id}/share")
    Observable<BaseModel<ExternalShare>> shareContent(@Path("id") int contentId);

    /**
     * Same request as likeContentItem, with the reply read as a social feed item instead.
     */
    @POST("content/action/{id}/like")
    Observable<BaseModel<SocialFeedDataModel>> setContentLike( @Path("id") int contentId, @Body LikeRequest request);

    /**
     * Sends a ReactionRequest rather than a LikeRequest to the same like path.
     */
    @POST("content/action/{id}/like")
    Observable<BaseModel<SocialFeedDataModel>> likeSocialFeedItem(@Path("id") int contentId, @Body ReactionRequest request);

    @POST("content/event/{id}/rsvp")
    Observable<BaseModel<Attendee>> rsvpEvent(@Path("id") int eventId, @Body RsvpRequest request);

    /**
     * status filters attendees and is always sent, together with the paging offset.
     */
    @GET("content/event/{id}/rsvp")
    Observable<BaseModel<List<Attendee>>> getEventAttendees(@Path("id") int eventId, @Query("status") int status, @Query("offset") int offset);


    /**
     * The four flag declarations post a FlagRequest to the same path; what the id names depends on
     * the method chosen, and so does the model the reply decodes into.
     */
    @POST("flag/{id}")
    Observable<BaseModel<Content>> reportContent(@Path("id") int contentId, @Body FlagRequest request);

    @POST("flag/{id}")
    Observable<BaseModel<SocialFeedDataModel>> flagContent(@Path("id") int contentId, @Body FlagRequest flagRequest);

    /**
     * Here the path id is a comment id, and the reply is read as that Comment.
     */
    @POST("flag/{id}")
    Observable<BaseModel<Comment>> flagComment(@Path("id") int commentId, @Body FlagRequest flagRequest);

    /**
     * Here the path id is a user id, and the reply is decoded as UserData.
     */
    @POST("flag/{id}")
    Observable<BaseModel<UserData>> flagUser(@Path("id") int userId, @Body FlagRequest flagRequest);

    @GET("tos")
    Observable<BaseModel<AppTermsOfService>> getTermsOfService();

    /**
     * The terms id travels only in the path; the POST has no body.
     */
    @POST("tos/{id}")
    Observable<BaseModel<AppTermsOfService>> acceptTermsOfService(@Path("id") int termsOfService);

    //Forms
    @GET("forms")
    Observable<BaseModel<ArrayList<InteractionDetailsModel>>> getSurveys(@QueryMap Map<String, String> query);

    /**
     * Submissions of one form, filtered by whatever keys the caller puts in the query map.
     */
    @GET("forms/{id}/submissions")
    Observable<BaseModel<List<SubmissionModel>>> getSurveySubmissions(@Path("id") int surveyId, @QueryMap Map<String, String> query);

    /**
     * Answers travel in the body; the reply is a SurveyResultModel rather than the form itself.
     */
    @POST("forms/{surveyId}")
    Observable<BaseModel<SurveyResultModel>> submitSurvey(@Path("surveyId") int surveyId, @Body SurveySubmissionModel request);

    /**
     * Three declarations read the same form path: this one with an int id and no query,
     * getSurveyForSubmission with a submissionFor value, and getSurveyDetails with a String id and
     * an options map.
     */
    @GET("forms/{surveyId}")
    Observable<BaseModel<InteractionDetailsModel>> getSurveyById(@Path("surveyId") int id);

    @GET("forms/{id}/summary")
    Observable<BaseModel<InteractionDetailsModel>> getSurveySummary(@Path("id") int id);

    /**
     * A null search or null offset is dropped from the query, since both are object types.
     */
    @GET("forms/user")
    Observable<BaseModel<List<UserData>>> searchFormUsers(@Query("search") String query, @Query("offset") Integer offset);

    @GET("forms/{surveyId}")
    Observable<BaseModel<InteractionDetailsModel>> getSurveyForSubmission(@Path("surveyId") int formId, @Query("submissionFor") int submissionFor);

    /**
     * Leaderboard scoped to one form, paged by offset.
     */
    @GET("forms/{id}/leaderboard")
    Observable<BaseModel<UserLeaderboard>> getSurveyLeaderboard(@Path("id") int surveyId, @Query("offset") int offset);

    @GET("forms/{surveyId}")
    Observable<BaseModel<InteractionDetailsModel>> getSurveyDetails(@Path("surveyId") String id, @QueryMap Map<String, String> options);
    //Leaderboard
    @GET("leaderboard")
    Observable<BaseModel<ArrayList<LeaderboardModel>>> getLeaderboards();

    /**
     * getLeaderboard and getLeaderboardSummary send identical requests and decode into the same
     * type.
     */
    @GET("leaderboard/{id}")
    Observable<BaseModel<UserLeaderboard>> getLeaderboard(@Path("id") int leaderboardId, @Query("offset") int offset);

    @GET("leaderboard/{id}")
    Observable<BaseModel<UserLeaderboard>> getLeaderboardSummary(@Path("id") int id, @Query("offset") int offset);

    /**
     * Both ids are path segments, so a specific cycle of a leaderboard is addressed directly.
     */
    @GET("leaderboard/{id}/list/{leaderboardCycleId}")
    Observable<BaseModel<UserLeaderboard>> getLeaderboardCycle(@Path("id") int id, @Path("leaderboardCycleId") int leaderboardCycleId, @Query("offset") int offset);

    /**
     * Lists a leaderboard's periods; the cycle ids used by getLeaderboardCycle presumably come
     * from here.
     */
    @GET("leaderboard/{id}/list")
    Observable<BaseModel<LeadeboardPeroidModel>> getLeaderboardPeriods(@Path("id") int id, @Query("offset") int offset);

    @GET("leaderboard/{id}/activities")
    Observable<BaseModel<LeaderboardActivityModel>> getLeaderboardActivities(@Path("id") int id);

    //Milestone
    @GET("milestone/wish")
    Observable<BaseModel<List<Content>>> getWishMilestones(@Query("fromNotification") boolean fromNotification);

    /**
     * Anniversary milestones, paged by offset.
     */
    @GET("milestone/anniversary")
    Observable<BaseModel<List<Content>>> getAnniversaryMilestones(@Query("offset") int offset);

    @GET("milestone/birthdays")
    Observable<BaseModel<List<Content>>> getBirthdays(@Query("offset") int offset);
    /**
     * The body is a bare int, boxed and passed to the body converter as a single value rather than
     * wrapped in an object.
     */
    @PATCH("content/{id}")
    Observable<BaseModel<Content>> patchContent(@Path("id") int contentId, @Body int status);

    /**
     * The milestone id is a String path segment and is URL-encoded.
     */
    @GET("milestone/{milestoneId}")
    Observable<BaseModel<Content>> getMilestone(@Path("milestoneId") String milestoneId);

    /**
     * Milestone search uses POST so its criteria travel in a MilestoneRequestModel body rather
     * than in the query.
     */
    @POST("feed/milestones/search")
    Observable<BaseModel<List<Content>>> searchMilestones(@Body MilestoneRequestModel request);


    /**
     * groupIds is a single String parameter; a null value sends no group filter.
     */
    @GET("user")
    Observable<BaseModel<List<UserData>>> searchUsers(@Query("search") String query, @Query("offset") Integer offset, @Query("groupIds") String groupIds);

    /**
     * The user searches below share one shape (search text plus optional offset) but hit different
     * paths, each scoped to its own feature.
     */
    @GET("recognition/user")
    Observable<BaseModel<List<UserData>>> searchRecognitionUsers(@Query("search") String query, @Query("offset") Integer offset);

    @GET("chat/user")
    Observable<BaseModel<List<UserData>>> searchChatUsers(@Query("search") String query, @Query("offset") Integer offset);

    @GET("social/posts/user")
    Observable<BaseModel<List<UserData>>> searchPostUsers(@Query("search") String query, @Query("offset") Integer offset);

    /**
     * Reads the current user through the same path that updateUserProfile writes with PUT.
     */
    @GET("user/edit")
    Observable<BaseModel<UserData>> getCurrentUserProfile();

    @GET("hub/domain")
    Observable<BaseModel<DomainModel>> searchDomains(@Query("search") String search);

    /**
     * Looks up any user by String id, with extra options sent as query parameters.
     */
    @GET("user/{userId}")
    Observable<BaseModel<UserData>> getUser(@Path("userId") String id, @QueryMap Map<String, String> options);

    /**
     * The value map is converted with each value's string form; null values make Retrofit throw.
     */
    @GET("usergroup")
    Observable<BaseModel<ArrayList<UserGroupModel>>> getUserGroups(@QueryMap HashMap<String, Object> query);

    /**
     * The reportee id is a boxed Integer path value; passing null makes Retrofit throw, because
     * path values must not be null.
     */
    @GET("user/{id}/reportees")
    Observable<BaseModel<List<UserData>>> getReportees(@Path(("id")) Integer userReporteeIds,@Query("search") String query, @Query("offset") int offset);

    @PUT("user/edit")
    Observable<BaseModel<UserData>> updateUserProfile(@Body EditProfileRequestModel request);

    /**
     * BaseModel is used raw here, so the reply's payload has no declared type.
     */
    @PUT("user/reset-password")
    Observable<BaseModel> changePassword(@Body ChangePasswordRequestModel request);

    /**
     * Segments are filtered only by the keys the caller puts into the map.
     */
    @GET("usersegment")
    Observable<BaseModel<List<UserSegment>>> getUserSegments(@QueryMap HashMap<String, Object> query);

    /**
     * The language code is sent as a path segment under user, with no request body.
     */
    @PATCH("user/{langCode}")
    Observable<BaseModel<UserData>> updateUserLanguage(@Path("langCode") String selectedLang);

    @GET("user/activity")
    Observable<BaseModel<ArrayList<ActivityModel>>> getUserActivities();

    /**
     * Activities are sent as one batched list. A null deviceId or deviceType header is left off
     * the request, not sent as empty.
     */
    @POST("user/activity")
    Observable<BaseModel<List<ActivityTracker>>> trackUserActivity(@Body List<ActivityTrackerRequest> request, @Header("deviceId") String deviceId, @Header("deviceType") String deviceType);

    //Search
    @POST("unifiedfeed/search")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> searchUnifiedFeed(@Body GlobalSearchRequestModel searchRequest);

    /**
     * The whole query comes from the map, and the same feed can be searched with
     * searchUnifiedFeed.
     */
    @GET("unifiedfeed")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeed(@QueryMap Map<String, Object> queryMap);

    /**
     * A poll vote goes in the body and the updated PollResponse comes back.
     */
    @POST("unifiedfeed/poll")
    Observable<BaseModel<PollResponse>> submitPoll(@Body PollRequest request);

    //Social Feed
    @GET("feed/social")
    Observable<BaseModel<ArrayList<UnifiedFeed>>> getSocialFeed(@QueryMap Map<String, String> options);

    /**
     * Posts are filtered by the options map alone.
     */
    @GET("social/posts")
    Observable<BaseModel<List<SocialFeedDataModel>>> getSocialPosts(@QueryMap Map<String, String> options);

    /**
     * Creates a post; updateSocialFeedDetailsById sends the same request model with PUT to edit
     * one.
     */
    @POST("social/posts")
    Observable<BaseModel<SocialFeedDataModel>> createSocialPost(@Body PostFeedRequestModel requestModel);

    /**
     * The URL to preview is sent as a query value, so Retrofit percent-encodes it.
     */
    @GET("social/posts/link-preview")
    Observable<BaseModel<UrlPreview>> getUrlPreview(@Query("url") String urlLink);

    @GET("social/posts/{id}")
    Observable<BaseModel<SocialFeedDataModel>> getSocialPost(@Path("id") String id, @QueryMap Map<String, String> options);

    /**
     * Channel filters and paging come only from the map.
     */
    @GET("social/channels")
    Observable<BaseModel<ArrayList<SocialChannelModel>>> getSocialChannels(@QueryMap Map<String, Object> query);

    @GET("social/channels/{id}")
    Observable<BaseModel<SocialChannelModel>> getSocialChannel(@Path("id") int channelId);

    /**
     * Target-language options for the translation travel in the query map.
     */
    @GET("social/posts/{feed_id}/translate")
    Observable<BaseModel<Translation>> translatePost(@Path("feed_id") int postId, @QueryMap Map<String, String> query);

    /**
     * Joining and leaving a channel send the same SocialChannelJoinModel body.
     */
    @POST("social/channels/{channel_id}/join")
    Observable<BaseModel<SocialChannelModel>> joinSocialChannel(@Path("channel_id") int channelId,
                                                              @Body SocialChannelJoinModel socialChannelJoinModel);

    /**
     * Sends the StatusResponse object as the join-request body.
     */
    @POST("social/channels/{channel_id}/join-request")
    Observable<BaseModel<SocialChannelModel>> requestToJoinChannel(@Path("channel_id") int channelId, @Body StatusResponse status);

    /**
     * Integer postId must not be null, since it fills a path segment.
     */
    @PUT("social/posts/{id}")
    Observable<BaseModel<SocialFeedDataModel>> updateSocialFeedDetailsById(@Path("id") Integer postId, @Body PostFeedRequestModel model);

    @HTTP(hasBody = true, method = "DELETE", path = "social/channels/{channel_id}/leave-channel")
    Observable<BaseModel<SocialChannelModel>> leaveSocialChannel(@Path("channel_id") int channelId, @Body SocialChannelJoinModel socialChannelJoinModel);

    /**
     * The menu and its badge counts come from separate requests, so the badge counts can be
     * fetched without reloading the menu.
     */
    @GET("menu")
    Observable<BaseModel<ArrayList<AppMenu>>> getMenu();

    /**
     * The menu id selects which menu item's channel data is returned.
     */
    @GET("menu/{menuId}")
    Observable<BaseModel<SocialChannelDataModel>> getMenuChannels(@Path("menuId") int id);

    @GET("menu/badges")
    Observable<BaseModel<ArrayList<AppMenuBadgeCount>>> getMenuBadgeCounts();

    /**
     * getDepartments and getDepartmentList share the path; the second omits the search parameter
     * entirely.
     */
    @GET("department")
    Observable<BaseModel<List<Department>>> getDepartments(@Query("search") String query, @Query("offset") int offset);

    @GET("department")
    Observable<BaseModel<List<Department>>> getDepartmentList(@Query("offset") int offset);

    @GET("location/{id}")
    Observable<BaseModel<Location>> getLocation(@Path("id") int id);

    /**
     * Entries in the options map are appended after search and offset; if the map repeats either
     * key, both values are sent.
     */
    @GET("location")
    Observable<BaseModel<List<Location>>> searchLocations(@Query("search") String query, @Query("offset") int offset, @QueryMap Map<String, String> options);

    /**
     * Same path as searchLocations without the search term.
     */
    @GET("location")
    Observable<BaseModel<List<Location>>> getLocations(@Query("offset") int offset, @QueryMap Map<String, String> query);

    /**
     * Reads chat/list as users; getChatRooms reads the same path as messages.
     */
    @GET("chat/list")
    Observable<BaseModel<List<UserData>>> getChatList(@Query("search") String query, @Query("offset") Integer offset);

    /** The same rows read as conversations (room, last message, its time, unread count). */
    @GET("chat/list")
    Observable<BaseModel<List<com.cybenex.chat.new_models.Message>>> getChatRooms(@Query("search") String query, @Query("offset") Integer offset);

    @GET("notification/count")
    Observable<BaseModel<NotificationChatCount>> getNotificationCount();

    /**
     * Notifications are paged by offset.
     */
    @GET("notification")
    Observable<BaseModel<ArrayList<Notification>>> getNotifications(@Query("offset") int offset);

    /**
     * Feed items tied to one notification, paged by offset.
     */
    @GET("notification/{id}/feed")
    Observable<BaseModel<NotificationDetails>> getNotificationDetails(@Path("id") int notificationId, @Query("offset") int offset);

    /**
     * Marks many notifications viewed in one PATCH carrying a list of tracker requests.
     */
    @PATCH("notification/multiple-view")
    Observable<BaseModel<List<NotificationTracker>>>
    markNotificationsViewed(@Body List<NotificationTrackerRequest> request);

    @HTTP(hasBody = true, method = "DELETE", path = "notification/delete-all")
    Observable<BaseModel<NotificationDeleteResult>> deleteAllNotifications(@Body NotificationDeleteRequestModel request);

    /**
     * This method takes a full URL and its own header map instead of a path under the hub base, so
     * a signed upload target such as one from getSignedMediaUrls can be used as given. The reply
     * is returned raw as ResponseBody rather than wrapped in BaseModel.
     */
    @PUT
    retrofit2.Call<ResponseBody> uploadFileToUrl(@Url String url, @Body RequestBody file, @HeaderMap Map<String, String> headers);

    /**
     * Exchanges a legacy token for a new access token. The device and tenant headers are per-call
     * arguments, and any that is null is omitted.
     */
    @POST("update-legacy-token")
    Observable<BaseModel<UpdateAccessTokenResponseModel>> updateLegacyToken(@Body UpdateAccessTokenRequestModel request,
                                                                          @Header("deviceId") String deviceId,
                                                                          @Header("deviceType") String deviceType, @Header("tenant") String appDomain);

    /**
     * Trades a legacy app key for the matching DomainModel.
     */
    @POST("update-legacy-appkey")
    Observable<BaseModel<DomainModel>> updateLegacyAppKey(@Body LegacyAppKeyRequestModel request);

    @GET("reward")
    Observable<BaseModel<ArrayList<Reward>>> getRewards(@Query("offset") int offset);

    /**
     * The support request goes in the body, and the reply payload is untyped.
     */
    @POST("support")
    Observable<BaseModel> submitSupportRequest(@Body RequestKeyModel supportRequestModel);

    @POST("hub/user/register-device")
    Observable<BaseModel<Object>> registerDevice(@Body RegisterTokenRequestModel request);

    @HTTP(hasBody = true, method = "DELETE", path = "hub/user/device")
    Observable<BaseModel<Object>> unregisterDevice(@Body RegisterTokenRequestModel request);

    @GET("user/notification-permission")
    Observable<BaseModel<NotificationPermissionRequestModel>> getNotificationPermission();

    /**
     * The same model type is both read from and posted to this path.
     */
    @POST("user/notification-permission")
    Observable<BaseModel<NotificationPermissionRequestModel>> updateNotificationPermission(@Body NotificationPermissionRequestModel request);

    /**
     * The time zone object is sent as the PATCH body and the updated UserData comes back.
     */
    @PATCH("user/timezone")
    Observable<BaseModel<UserData>> updateTimeZone(@Body timeZone request);

    /**
     * Only the id path segment is sent; the reply describes the deleted comment.
     */
    @retrofit2.http.DELETE("content/action/{id}/comment")
    Observable<BaseModel<DeletedComment>> deleteComment(@Path("id") int contentId);

    @retrofit2.http.DELETE("social/posts/{id}")
    Observable<BaseModel<SocialFeedDataModel>> deleteSocialPost(@Path("id") int postId);

    /**
     * The reward id is a String path segment, with extra options sent as query parameters.
     */
    @GET("reward/{id}")
    Observable<BaseModel<Reward>> getReward(@Path("id") String rewardID, @QueryMap Map<String, String> options);

    @GET("reward/claim")
    Observable<BaseModel<ArrayList<RewardClaim>>> getRewardClaims(@Query("offset") int offset);

    /**
     * Fetches one claim by the int id in the path.
     */
    @GET("reward/claim/{id}")
    Observable<BaseModel<RewardClaim>> getRewardClaim(@Path("id") int contentId);

    /**
     * The reply to a claim is the Reward itself, not a RewardClaim; claims are read back through
     * getRewardClaims.
     */
    @POST("reward/claim")
    Observable<BaseModel<Reward>> claimReward(@Body ClaimRewardRequest request);

    @GET("hub-language")
    Observable<BaseModel<List<Language>>> getLanguages();

    @GET("user/apppermission")
    Observable<BaseModel<AppPermissions>> getAppPermissions();

    /**
     * Returns UploadedMediaResult2 entries for the media described in the request.
     */
    @POST("media/signed-url")
    Observable<BaseModel<List<UploadedMediaResult2>>> getSignedMediaUrls(@Body UploadMediaRequest uploadMediaRequest);

    /**
     * Queries the encryption key by domain, in the same way getAppHub and getAppUpdate query by
     * domain.
     */
    @GET("hub/encryption")
    Observable<BaseModel<EncryptionKeyModel>> getEncryptionKey(@Query("domain") String domain);

    /**
     * Both type and id are sent as query parameters, and id is always present because it is a
     * primitive.
     */
    @GET("content/legacy")
    Observable<BaseModel<LegacyContentModel>> getLegacyContent(@Query("type") String type, @Query("id") int id);

    @GET("ui")
    Observable<BaseModel<AppStyle>> getAppStyle();

    /**
     * Authorization, language, device and tenant headers are all supplied by the caller; any of
     * them passed as null is left off the request.
     */
    @GET("logout")
    Observable<BaseModel> logout(@Header("Authorization") String deviceToken, @Header("Accept-Language") String language,
                               @Header("deviceId") String deviceId,
                               @Header("deviceType") String deviceType, @Header("tenant") String appDomain);

    @GET("hub/app-update")
    Observable<BaseModel<AppUpdateData>> getAppUpdate(@Query("domain") String domain);

    @GET("hub/app-referral")
    Observable<BaseModel<AppReferral>> getAppReferral();

    // Chat/Rooms
    @retrofit2.http.Multipart
    @POST("rooms/attachment/{type}")
    retrofit2.Call<ResponseBody> uploadRoomAttachments(@Part List<MultipartBody.Part> attachments, @Path("type") String roomType);

    @retrofit2.http.Multipart
    @POST("rooms/image")
    retrofit2.Call<ResponseBody> uploadRoomImages(@Part List<MultipartBody.Part> files);

    // Endpoints ApiClient calls that were not declared here; paths follow the sibling endpoints.

    @GET("content/{id}")
    Observable<BaseModel<Content>> getContentByIds(@Path("id") String uniqueId, @Query("key") String idKey);

    /**
     * The category id is an int and is always sent as the categoryIds query parameter.
     */
    @GET("content")
    Observable<BaseModel<List<Content>>> getContentsByCategory(@Query("categoryIds") int categoryId);

    /**
     * Reads one featured item by String id from the featured subpath.
     */
    @GET("content/featured/{id}")
    Observable<BaseModel<Content>> getFeaturedContet(@Path("id") String id);

    /**
     * The key fills the path and the numeric id goes in the query.
     */
    @GET("deeplink/{key}")
    Observable<BaseModel<DeepLinkData>> getDeepLinkData(@Path("key") String key, @Query("id") int id);

    /**
     * Pages through the users of one group, selected by the id in the path.
     */
    @GET("usergroup/{id}/users")
    Observable<BaseModel<List<UserData>>> getUsersById(@Path("id") int groupId, @Query("offset") int offset);
}
