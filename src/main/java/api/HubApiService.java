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

import media.UploadMediaRequest;
import media.UploadedMediaResult2;

import mh.l_2;

import nk.a_2;
import nk.f_2;
import nk.h_2;
import nk.i_2;
import nk.j_2;
import nk.n_2;
import nk.o_2;
import nk.p_2;
import nk.q_2;
import nk.s_2;
import nk.t_2;
import nk.u_2;
import nk.x_2;

import pj.a0_2;
import pj.c0_2;
import pj.v_2;

import reactions.ReactionRequest;

/**
 * Endpoint declarations for the hub API. Several paths appear more than once with different return
 * types, so each method fixes how one caller reads the same response body. Every placeholder in
 * braces must match the name given on its parameter exactly, or the call cannot fill in the path.
 */
public interface HubApiService {
    @f_2("hub")
    l_2<BaseModel<AppHub>> getAppHub(@t_2("domain") String domain);

    /**
     * This is the only declaration besides the two upload methods and uploadFileToUrl that returns
     * lk.b_2 instead of l_2, so callers of refreshToken handle a different result type from every
     * other hub call.
     */
    @o_2("refresh-token")
    lk.b_2<BaseModel<TokenModel>> refreshToken(@a_2 RefreshTokenRequest request);

    /**
     * The categoryIds value is passed as one string rather than a list, so callers must join
     * several ids into a single value themselves.
     */
    @f_2("content")
    l_2<BaseModel<List<Content>>> getContents(@t_2("offset") int offset, @t_2("type") int type, @t_2("source") int source, @u_2 HashMap<String, String> query, @t_2("categoryIds") String categoryIds);

    @f_2("content/{contentId}")
    l_2<BaseModel<Content>> getContent(@s_2("contentId") String id, @u_2 Map<String, String> options);

    @f_2("recognition/{contentId}")
    l_2<BaseModel<Content>> getRecognition(@s_2("contentId") String id, @u_2 Map<String, String> options);


    /**
     * Unlike getContents, this method takes no categoryIds value, so recognitions cannot be
     * narrowed by category here.
     */
    @f_2("recognition")
    l_2<BaseModel<List<Content>>> getRecognitions(@t_2("offset") int offset, @t_2("type") int type, @t_2("source") int source, @u_2 HashMap<String, String> query);

    /**
     * The filter value is sent under the "filter" key alongside whatever the query map holds, so
     * the map should not carry its own "filter" entry as well.
     */
    @f_2("recognition/user/{userId}")
    l_2<BaseModel<List<Content>>> getUserRecognitions(@s_2("userId") String userId, @t_2("offset") int offset, @t_2("source") int source,
                                                           @u_2 HashMap<String, String> query, @t_2("filter") String filter);

    /**
     * The parameter named source is sent under the "type" key, not "source".
     */
    @f_2("recognition-type")
    l_2<BaseModel<List<RecognitionTemplet>>> getRecognitionTypes(@t_2("offset") int offset, @t_2("type") int source);

    /**
     * This uses the same path as getRecognitionTypes and adds only the "search" key, so both share
     * paging by offset and the same "type" value.
     */
    @f_2("recognition-type")
    l_2<BaseModel<List<RecognitionTemplet>>> getRecognitionTypesBySearch(@t_2("offset") int offset, @t_2("type") int source, @t_2("search") String searchQuery);

    @f_2("recognition-type/{id}")
    l_2<BaseModel<RecognitionTemplet>> getRecognitionType(@s_2("id") int id);

    @f_2("recognition/featured")
    l_2<BaseModel<List<HEFeaturedItem>>> getFeaturedRecognitions(@t_2("type") int type, @t_2("source") int source);

    @o_2("recognition")
    l_2<BaseModel<Content>> createRecognition(@a_2 ContentPostRequest request);

    @f_2("recognition/user/config")
    l_2<BaseModel<RecognitionConfig>> getRecognitionConfig();

    @f_2("product/{contentId}")
    l_2<BaseModel<Content>> getProduct(@s_2("contentId") String id, @u_2 Map<String, String> options);

    /**
     * As with getContents, categoryIds is one joined string. The parameter name differs, but the
     * key sent is still "categoryIds".
     */
    @f_2("product")
    l_2<BaseModel<List<Content>>> getProducts(@t_2("offset") int offset, @t_2("type") int type, @t_2("source") int source, @u_2 HashMap<String, String> query, @t_2("categoryIds") String categoryIdsd);
    //Product
    @f_2("product/barcode/{barcode-string}")
    l_2<BaseModel<Content>> getProductByBarcode(@s_2("barcode-string") String barcode, @t_2("origin") String deviceId);

    /**
     * sort and tabFilter are boxed Integer values, so callers may pass null here, which int
     * parameters elsewhere in this interface do not allow.
     */
    @f_2("feed/recognitions")
    l_2<BaseModel<ArrayList<UnifiedFeed>>> getRecognitionFeed(@t_2("offset") int offset, @t_2("sort") Integer sort, @t_2("tabFilter") Integer tabFilter);

    @f_2("feed/milestones")
    l_2<BaseModel<ArrayList<Content>>> getMilestoneFeed(@t_2("offset") int offset, @t_2("tabFilter") Integer tabFilter);

    /**
     * Here userId is an int, while getUserRecognitions and getUser take their user ids as String.
     */
    @f_2("content/post/user/{userId}")
    l_2<BaseModel<ArrayList<UnifiedFeed>>> getUserPosts(@s_2("userId") int userId, @t_2("sort") int sort, @t_2("offset") int offset);

    @f_2("content-category")
    l_2<BaseModel<List<Category>>> getContentCategories(@t_2("type") int type,
                                                             @t_2("asAdmin") Boolean asAdmin);

    @o_2("content")
    l_2<BaseModel<Content>> createContent(@a_2 ContentPostRequest request);

    /**
     * The feed filters arrive as one map with Object values, so the keys and value types are fixed
     * only by the callers that build the map.
     */
    @f_2("feed/content")
    l_2<BaseModel<ArrayList<UnifiedFeed>>> getContentFeed(@u_2 Map<String, Object> queryMap);

    @f_2("product/featured")
    l_2<BaseModel<List<HEFeaturedItem>>> getFeaturedProducts(@t_2("type") int type, @t_2("source") int source, @t_2("categoryIds") String categoryIds);

    @f_2("content/featured")
    l_2<BaseModel<List<HEFeaturedItem>>> getFeaturedContentItems(@t_2("type") int type, @t_2("source") int source, @t_2("categoryIds") String categoryIds);

    /**
     * This is the only path in this interface that begins with "/", so it is written differently
     * from the relative paths around it. Keep that in mind before removing the slash or copying
     * the form.
     */
    @f_2("/app/feed/content/featured")
    l_2<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedContent(@u_2 Map<String, Object> query);

    @f_2("feed/recognitions/featured")
    l_2<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedRecognitionsFeed(@t_2("sort") Integer sort);

    @o_2("content/action/{id}/comment")
    l_2<BaseModel<Comment>> postComment(@s_2("id") int contentId, @a_2 CommentRequest request);


    @f_2("content/action/{id}/comment")
    l_2<BaseModel<List<Comment>>> getContentComments(@s_2("id") int contentId, @t_2("offset") int offset);

    @f_2("content/action/{id}/like")
    l_2<BaseModel<List<UserData>>> getContentLikers(@s_2("id") int contentId, @t_2("offset") int offset);

    /**
     * likeContentItem, setContentLike and likeSocialFeedItem all target
     * "content/action/{id}/like". They differ only in the request body type (LikeRequest or
     * ReactionRequest) and in whether the reply is read as Content or SocialFeedDataModel.
     */
    @o_2("content/action/{id}/like")
    l_2<BaseModel<Content>> likeContentItem(@s_2("id") int contentId, @a_2 LikeRequest request);

    @o_2("content/action/{id}/share")
    l_2<BaseModel<ExternalShare>> shareContent(@s_2("id") int contentId);

    @o_2("content/action/{id}/like")
    l_2<BaseModel<SocialFeedDataModel>> setContentLike( @s_2("id") int contentId, @a_2 LikeRequest request);

    @o_2("content/action/{id}/like")
    l_2<BaseModel<SocialFeedDataModel>> likeSocialFeedItem(@s_2("id") int contentId, @a_2 ReactionRequest request);

    @o_2("content/event/{id}/rsvp")
    l_2<BaseModel<Attendee>> rsvpEvent(@s_2("id") int eventId, @a_2 RsvpRequest request);

    @f_2("content/event/{id}/rsvp")
    l_2<BaseModel<List<Attendee>>> getEventAttendees(@s_2("id") int eventId, @t_2("status") int status, @t_2("offset") int offset);


    /**
     * The four flag methods below share "flag/{id}" with the same FlagRequest body. The id may be
     * a content, comment or user id, and only the declared return type tells them apart, so the
     * caller must pick the method that matches the kind of item being flagged.
     */
    @o_2("flag/{id}")
    l_2<BaseModel<Content>> reportContent(@s_2("id") int contentId, @a_2 FlagRequest request);

    @o_2("flag/{id}")
    l_2<BaseModel<SocialFeedDataModel>> flagContent(@s_2("id") int contentId, @a_2 FlagRequest flagRequest);

    @o_2("flag/{id}")
    l_2<BaseModel<Comment>> flagComment(@s_2("id") int commentId, @a_2 FlagRequest flagRequest);

    @o_2("flag/{id}")
    l_2<BaseModel<UserData>> flagUser(@s_2("id") int userId, @a_2 FlagRequest flagRequest);

    @f_2("tos")
    l_2<BaseModel<AppTermsOfService>> getTermsOfService();

    /**
     * The terms-of-service id goes into the path, so it must be the id returned by
     * getTermsOfService.
     */
    @o_2("tos/{id}")
    l_2<BaseModel<AppTermsOfService>> acceptTermsOfService(@s_2("id") int termsOfService);

    //Forms
    @f_2("forms")
    l_2<BaseModel<ArrayList<InteractionDetailsModel>>> getSurveys(@u_2 Map<String, String> query);

    @f_2("forms/{id}/submissions")
    l_2<BaseModel<List<SubmissionModel>>> getSurveySubmissions(@s_2("id") int surveyId, @u_2 Map<String, String> query);

    @o_2("forms/{surveyId}")
    l_2<BaseModel<SurveyResultModel>> submitSurvey(@s_2("surveyId") int surveyId, @a_2 SurveySubmissionModel request);

    /**
     * getSurveyById, getSurveyForSubmission and getSurveyDetails all use "forms/{surveyId}". They
     * differ in the extra query data and in id type: String for getSurveyDetails, int for the
     * other two.
     */
    @f_2("forms/{surveyId}")
    l_2<BaseModel<InteractionDetailsModel>> getSurveyById(@s_2("surveyId") int id);

    @f_2("forms/{id}/summary")
    l_2<BaseModel<InteractionDetailsModel>> getSurveySummary(@s_2("id") int id);

    @f_2("forms/user")
    l_2<BaseModel<List<UserData>>> searchFormUsers(@t_2("search") String query, @t_2("offset") Integer offset);

    @f_2("forms/{surveyId}")
    l_2<BaseModel<InteractionDetailsModel>> getSurveyForSubmission(@s_2("surveyId") int formId, @t_2("submissionFor") int submissionFor);

    @f_2("forms/{id}/leaderboard")
    l_2<BaseModel<UserLeaderboard>> getSurveyLeaderboard(@s_2("id") int surveyId, @t_2("offset") int offset);

    @f_2("forms/{surveyId}")
    l_2<BaseModel<InteractionDetailsModel>> getSurveyDetails(@s_2("surveyId") String id, @u_2 Map<String, String> options);
    //Leaderboard
    @f_2("leaderboard")
    l_2<BaseModel<ArrayList<LeaderboardModel>>> getLeaderboards();

    /**
     * getLeaderboard and getLeaderboardSummary are the same request with identical parameters.
     * They are kept as separate names only.
     */
    @f_2("leaderboard/{id}")
    l_2<BaseModel<UserLeaderboard>> getLeaderboard(@s_2("id") int leaderboardId, @t_2("offset") int offset);

    @f_2("leaderboard/{id}")
    l_2<BaseModel<UserLeaderboard>> getLeaderboardSummary(@s_2("id") int id, @t_2("offset") int offset);

    @f_2("leaderboard/{id}/list/{leaderboardCycleId}")
    l_2<BaseModel<UserLeaderboard>> getLeaderboardCycle(@s_2("id") int id, @s_2("leaderboardCycleId") int leaderboardCycleId, @t_2("offset") int offset);

    @f_2("leaderboard/{id}/list")
    l_2<BaseModel<LeadeboardPeroidModel>> getLeaderboardPeriods(@s_2("id") int id, @t_2("offset") int offset);

    @f_2("leaderboard/{id}/activities")
    l_2<BaseModel<LeaderboardActivityModel>> getLeaderboardActivities(@s_2("id") int id);

    //Milestone
    @f_2("milestone/wish")
    l_2<BaseModel<List<Content>>> getWishMilestones(@t_2("fromNotification") boolean fromNotification);

    @f_2("milestone/anniversary")
    l_2<BaseModel<List<Content>>> getAnniversaryMilestones(@t_2("offset") int offset);

    @f_2("milestone/birthdays")
    l_2<BaseModel<List<Content>>> getBirthdays(@t_2("offset") int offset);
    /**
     * The body is a bare int status, not an object, so it is sent as that value alone.
     */
    @n_2("content/{id}")
    l_2<BaseModel<Content>> patchContent(@s_2("id") int contentId, @a_2 int status);

    @f_2("milestone/{milestoneId}")
    l_2<BaseModel<Content>> getMilestone(@s_2("milestoneId") String milestoneId);

    @o_2("feed/milestones/search")
    l_2<BaseModel<List<Content>>> searchMilestones(@a_2 MilestoneRequestModel request);


    @f_2("user")
    l_2<BaseModel<List<UserData>>> searchUsers(@t_2("search") String query, @t_2("offset") Integer offset, @t_2("groupIds") String groupIds);

    @f_2("recognition/user")
    l_2<BaseModel<List<UserData>>> searchRecognitionUsers(@t_2("search") String query, @t_2("offset") Integer offset);

    @f_2("chat/user")
    l_2<BaseModel<List<UserData>>> searchChatUsers(@t_2("search") String query, @t_2("offset") Integer offset);

    @f_2("social/posts/user")
    l_2<BaseModel<List<UserData>>> searchPostUsers(@t_2("search") String query, @t_2("offset") Integer offset);

    @f_2("user/edit")
    l_2<BaseModel<UserData>> getCurrentUserProfile();

    @f_2("hub/domain")
    l_2<BaseModel<DomainModel>> searchDomains(@t_2("search") String search);

    @f_2("user/{userId}")
    l_2<BaseModel<UserData>> getUser(@s_2("userId") String id, @u_2 Map<String, String> options);

    @f_2("usergroup")
    l_2<BaseModel<ArrayList<UserGroupModel>>> getUserGroups(@u_2 HashMap<String, Object> query);

    /**
     * The reportee id is a boxed Integer placed in the path, so a null value cannot build a usable
     * path.
     */
    @f_2("user/{id}/reportees")
    l_2<BaseModel<List<UserData>>> getReportees(@s_2(("id")) Integer userReporteeIds,@t_2("search") String query, @t_2("offset") int offset);

    @p_2("user/edit")
    l_2<BaseModel<UserData>> updateUserProfile(@a_2 EditProfileRequestModel request);

    /**
     * The reply is read as a raw BaseModel with no payload type, here and in submitSupportRequest
     * and logout.
     */
    @p_2("user/reset-password")
    l_2<BaseModel> changePassword(@a_2 ChangePasswordRequestModel request);

    @f_2("usersegment")
    l_2<BaseModel<List<UserSegment>>> getUserSegments(@u_2 HashMap<String, Object> query);

    /**
     * The language code is placed in the path right after "user/", so it shares that prefix with
     * "user/edit" and other user routes. A code equal to one of those segment names would address
     * a different route.
     */
    @n_2("user/{langCode}")
    l_2<BaseModel<UserData>> updateUserLanguage(@s_2("langCode") String selectedLang);

    @f_2("user/activity")
    l_2<BaseModel<ArrayList<ActivityModel>>> getUserActivities();

    /**
     * The device id and type are sent as headers on this request and are not part of the body
     * list.
     */
    @o_2("user/activity")
    l_2<BaseModel<List<ActivityTracker>>> trackUserActivity(@a_2 List<ActivityTrackerRequest> request, @i_2("deviceId") String deviceId, @i_2("deviceType") String deviceType);

    //Search
    @o_2("unifiedfeed/search")
    l_2<BaseModel<ArrayList<UnifiedFeed>>> searchUnifiedFeed(@a_2 GlobalSearchRequestModel searchRequest);

    @f_2("unifiedfeed")
    l_2<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeed(@u_2 Map<String, Object> queryMap);

    @o_2("unifiedfeed/poll")
    l_2<BaseModel<PollResponse>> submitPoll(@a_2 PollRequest request);

    //Social Feed
    @f_2("feed/social")
    l_2<BaseModel<ArrayList<UnifiedFeed>>> getSocialFeed(@u_2 Map<String, String> options);

    @f_2("social/posts")
    l_2<BaseModel<List<SocialFeedDataModel>>> getSocialPosts(@u_2 Map<String, String> options);

    @o_2("social/posts")
    l_2<BaseModel<SocialFeedDataModel>> createSocialPost(@a_2 PostFeedRequestModel requestModel);

    @f_2("social/posts/link-preview")
    l_2<BaseModel<UrlPreview>> getUrlPreview(@t_2("url") String urlLink);

    @f_2("social/posts/{id}")
    l_2<BaseModel<SocialFeedDataModel>> getSocialPost(@s_2("id") String id, @u_2 Map<String, String> options);

    @f_2("social/channels")
    l_2<BaseModel<ArrayList<SocialChannelModel>>> getSocialChannels(@u_2 Map<String, Object> query);

    @f_2("social/channels/{id}")
    l_2<BaseModel<SocialChannelModel>> getSocialChannel(@s_2("id") int channelId);

    @f_2("social/posts/{feed_id}/translate")
    l_2<BaseModel<Translation>> translatePost(@s_2("feed_id") int postId, @u_2 Map<String, String> query);

    @o_2("social/channels/{channel_id}/join")
    l_2<BaseModel<SocialChannelModel>> joinSocialChannel(@s_2("channel_id") int channelId,
                                                              @a_2 SocialChannelJoinModel socialChannelJoinModel);

    @o_2("social/channels/{channel_id}/join-request")
    l_2<BaseModel<SocialChannelModel>> requestToJoinChannel(@s_2("channel_id") int channelId, @a_2 StatusResponse status);

    @p_2("social/posts/{id}")
    l_2<BaseModel<SocialFeedDataModel>> updateSocialFeedDetailsById(@s_2("id") Integer postId, @a_2 PostFeedRequestModel model);

    /**
     * The request is declared with method DELETE and hasBody set to true so that the channel join
     * model can travel with it. Removing hasBody would leave a body parameter on a request
     * declared without one.
     */
    @h_2(hasBody = true, method = "DELETE", path = "social/channels/{channel_id}/leave-channel")
    l_2<BaseModel<SocialChannelModel>> leaveSocialChannel(@s_2("channel_id") int channelId, @a_2 SocialChannelJoinModel socialChannelJoinModel);

    @f_2("menu")
    l_2<BaseModel<ArrayList<AppMenu>>> getMenu();

    @f_2("menu/{menuId}")
    l_2<BaseModel<SocialChannelDataModel>> getMenuChannels(@s_2("menuId") int id);

    @f_2("menu/badges")
    l_2<BaseModel<ArrayList<AppMenuBadgeCount>>> getMenuBadgeCounts();

    @f_2("department")
    l_2<BaseModel<List<Department>>> getDepartments(@t_2("search") String query, @t_2("offset") int offset);

    @f_2("department")
    l_2<BaseModel<List<Department>>> getDepartmentList(@t_2("offset") int offset);

    @f_2("location/{id}")
    l_2<BaseModel<Location>> getLocation(@s_2("id") int id);

    @f_2("location")
    l_2<BaseModel<List<Location>>> searchLocations(@t_2("search") String query, @t_2("offset") int offset, @u_2 Map<String, String> options);

    @f_2("location")
    l_2<BaseModel<List<Location>>> getLocations(@t_2("offset") int offset, @u_2 Map<String, String> query);

    @f_2("chat/list")
    l_2<BaseModel<List<UserData>>> getChatList(@t_2("search") String query, @t_2("offset") Integer offset);

    @f_2("notification/count")
    l_2<BaseModel<NotificationChatCount>> getNotificationCount();

    @f_2("notification")
    l_2<BaseModel<ArrayList<Notification>>> getNotifications(@t_2("offset") int offset);

    @f_2("notification/{id}/feed")
    l_2<BaseModel<NotificationDetails>> getNotificationDetails(@s_2("id") int notificationId, @t_2("offset") int offset);

    @n_2("notification/multiple-view")
    l_2<BaseModel<List<NotificationTracker>>>
    markNotificationsViewed(@a_2 List<NotificationTrackerRequest> request);

    /**
     * Like leaveSocialChannel, this is a DELETE that carries a body, in this case the list of
     * notifications to remove.
     */
    @h_2(hasBody = true, method = "DELETE", path = "notification/delete-all")
    l_2<BaseModel<NotificationDeleteResult>> deleteAllNotifications(@a_2 NotificationDeleteRequestModel request);

    /**
     * This method takes a full URL and its own header map instead of a path under the hub base, so
     * a signed upload target such as one from getSignedMediaUrls can be used as given. The reply
     * is returned raw as c0_2 rather than wrapped in BaseModel.
     */
    @p_2
    lk.b_2<c0_2> uploadFileToUrl(@x_2 String url, @a_2 a0_2 file, @j_2 Map<String, String> headers);

    /**
     * The tenant domain and device details are passed as explicit headers here, so this call
     * carries them even when no other request has set them yet.
     */
    @o_2("update-legacy-token")
    l_2<BaseModel<UpdateAccessTokenResponseModel>> updateLegacyToken(@a_2 UpdateAccessTokenRequestModel request,
                                                                          @i_2("deviceId") String deviceId,
                                                                          @i_2("deviceType") String deviceType, @i_2("tenant") String appDomain);

    @o_2("update-legacy-appkey")
    l_2<BaseModel<DomainModel>> updateLegacyAppKey(@a_2 LegacyAppKeyRequestModel request);

    @f_2("reward")
    l_2<BaseModel<ArrayList<Reward>>> getRewards(@t_2("offset") int offset);

    @o_2("support")
    l_2<BaseModel> submitSupportRequest(@a_2 RequestKeyModel supportRequestModel);

    @o_2("hub/user/register-device")
    l_2<BaseModel<Object>> registerDevice(@a_2 RegisterTokenRequestModel request);

    /**
     * Device removal uses a DELETE with the same RegisterTokenRequestModel body that
     * registerDevice sends, so both requests must describe the device the same way.
     */
    @h_2(hasBody = true, method = "DELETE", path = "hub/user/device")
    l_2<BaseModel<Object>> unregisterDevice(@a_2 RegisterTokenRequestModel request);

    @f_2("user/notification-permission")
    l_2<BaseModel<NotificationPermissionRequestModel>> getNotificationPermission();

    @o_2("user/notification-permission")
    l_2<BaseModel<NotificationPermissionRequestModel>> updateNotificationPermission(@a_2 NotificationPermissionRequestModel request);

    @n_2("user/timezone")
    l_2<BaseModel<UserData>> updateTimeZone(@a_2 timeZone request);

    /**
     * Only the content id is sent here, never a comment id, so the path alone does not name which
     * comment is removed.
     */
    @nk.b_2("content/action/{id}/comment")
    l_2<BaseModel<DeletedComment>> deleteComment(@s_2("id") int contentId);

    @nk.b_2("social/posts/{id}")
    l_2<BaseModel<SocialFeedDataModel>> deleteSocialPost(@s_2("id") int postId);

    @f_2("reward/{id}")
    l_2<BaseModel<Reward>> getReward(@s_2("id") String rewardID, @u_2 Map<String, String> options);

    @f_2("reward/claim")
    l_2<BaseModel<ArrayList<RewardClaim>>> getRewardClaims(@t_2("offset") int offset);

    @f_2("reward/claim/{id}")
    l_2<BaseModel<RewardClaim>> getRewardClaim(@s_2("id") int contentId);

    @o_2("reward/claim")
    l_2<BaseModel<Reward>> claimReward(@a_2 ClaimRewardRequest request);

    @f_2("hub-language")
    l_2<BaseModel<List<Language>>> getLanguages();

    @f_2("user/apppermission")
    l_2<BaseModel<AppPermissions>> getAppPermissions();

    @o_2("media/signed-url")
    l_2<BaseModel<List<UploadedMediaResult2>>> getSignedMediaUrls(@a_2 UploadMediaRequest uploadMediaRequest);

    @f_2("hub/encryption")
    l_2<BaseModel<EncryptionKeyModel>> getEncryptionKey(@t_2("domain") String domain);

    @f_2("content/legacy")
    l_2<BaseModel<LegacyContentModel>> getLegacyContent(@t_2("type") String type, @t_2("id") int id);

    @f_2("ui")
    l_2<BaseModel<AppStyle>> getAppStyle();

    /**
     * The Authorization, language, device and tenant values are all supplied by the caller as
     * headers on logout itself, so this request does not depend on values attached elsewhere.
     */
    @f_2("logout")
    l_2<BaseModel> logout(@i_2("Authorization") String deviceToken, @i_2("Accept-Language") String language,
                               @i_2("deviceId") String deviceId,
                               @i_2("deviceType") String deviceType, @i_2("tenant") String appDomain);

    @f_2("hub/app-update")
    l_2<BaseModel<AppUpdateData>> getAppUpdate(@t_2("domain") String domain);

    @f_2("hub/app-referral")
    l_2<BaseModel<AppReferral>> getAppReferral();

    // Chat/Rooms
    @nk.l_2
    @o_2("rooms/attachment/{type}")
    lk.b_2<c0_2> uploadRoomAttachments(@q_2 List<v_2.b_2> attachments, @s_2("type") String roomType);

    @nk.l_2
    @o_2("rooms/image")
    lk.b_2<c0_2> uploadRoomImages(@q_2 List<v_2.b_2> files);
}
