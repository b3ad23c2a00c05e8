/*
 * Wraps six Retrofit proxies of the same HubApiService interface, each created from a different
 * client that NetworkClient supplies, behind one lazily built shared instance. Most methods
 * forward their arguments to mainApi and return its Observable unchanged; domain lookup, token
 * update and logout use domainApi, raw uploads use streamApi, multipart batches use featureApi,
 * the support request uses keyApi, and altApi is handed out by its getter rather than called here.
 * reset drops the shared instance together with NetworkClient's state, so the next getInstance
 * builds new proxies. A few wrappers add logic: defaulting null option maps, picking a leaderboard
 * endpoint, building a source option and reading session values.
 */
package api;

import com.cybenex.app.model.AppReferral;
import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.app.model.DomainModel;
import com.cybenex.app.model.LegacyAppKeyRequestModel;
import com.cybenex.app.model.RegisterTokenRequestModel;
import com.cybenex.app.model.RequestKeyModel;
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
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.models.SubmissionModel;
import com.cybenex.interactions.NewInteraction.models.SurveyResultModel;
import com.cybenex.interactions.NewInteraction.models.SurveySubmissionModel;
import com.cybenex.location.new_models.Location;
import com.cybenex.network.NetworkClient;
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
import com.cybenex.util.Utilities;

import app.util.StatusResponse;
import preferences.AppPreferences;

import upload.UploadMediaRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.QueryMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

/**
 * Keeps no per-request state: every call's inputs come from its arguments, fixed values written
 * here, or SessionInfo and AppPreferences read at the moment of the call.
 */
public class ApiClient {

    /**
     * Set by getInstance on first use and cleared by reset; being public and not volatile, it can
     * also be read or replaced directly, outside the lock that getInstance takes.
     */
    public static ApiClient instance;

    /**
     * All six are proxies of the same interface, so any endpoint can be called on any of them; the
     * field chosen decides which NetworkClient client, with its base URL and settings, carries the
     * request. They stay null until the constructor assigns them.
     */
    public HubApiService streamApi, mainApi, altApi, domainApi, featureApi, keyApi;

    public ApiClient() {
        // A failure from NetworkClient or from create is logged and swallowed, so construction
        // still returns and getInstance caches a partly built object; fields after the failing
        // line stay null. For example, if getDomainClient throws, mainApi, streamApi and
        // featureApi are set while domainApi, keyApi and altApi remain null, and later getDomain
        // or logout calls throw a NullPointerException.
        try {

            mainApi = NetworkClient.getInstance().getMainClient().create(HubApiService.class);
            streamApi = NetworkClient.getInstance().getStreamClient().create(HubApiService.class);
            featureApi = NetworkClient.getInstance().getFeatureClient().create(HubApiService.class);
            domainApi = NetworkClient.getInstance().getDomainClient().create(HubApiService.class);
            keyApi = NetworkClient.getInstance().getKeyClient().create(HubApiService.class);
            altApi = NetworkClient.getInstance().getAltClient().create(HubApiService.class);

        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * NetworkClient is reset before the instance is cleared, so the next getInstance builds its
     * proxies from whatever clients NetworkClient supplies after its own reset. Code that kept a
     * reference to the old ApiClient, or to one of its service fields, keeps using the old
     * proxies.
     */
    public static void reset() {
        NetworkClient.reset();
        instance = null;
    }

    /**
     * The class-level lock makes concurrent first callers share one construction; once set, every
     * call returns the same object until reset clears it.
     */
    public static synchronized ApiClient getInstance() {

        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    /**
     * The three domain calls here share domainApi rather than mainApi, so they follow the domain
     * client's configuration.
     */
    public Observable<BaseModel<DomainModel>> getDomain(String id) {
        return domainApi.searchDomains(id);
    }

    public Observable<BaseModel<DomainModel>> getDomainByLegacyKey(LegacyAppKeyRequestModel requestModel) {
        return domainApi.updateLegacyAppKey(requestModel);
    }

    public Observable<BaseModel<UpdateAccessTokenResponseModel>> updateAccessToken(@retrofit2.http.Body UpdateAccessTokenRequestModel requestModel, String key, String token) {
        return domainApi.updateLegacyToken(requestModel, key, "a", token);
    }

    public Observable<BaseModel<AppHub>> getAppHub(String id) {
        return mainApi.getAppHub(id);
    }

    public Observable<BaseModel<AppStyle>> getAppStyle() {
        return mainApi.getAppStyle();
    }

    public Observable<BaseModel<List<Language>>> getLanguages() {
        return mainApi.getLanguages();
    }

    public Observable<BaseModel<ArrayList<AppMenu>>> getAppMenus() {
        return mainApi.getMenu();
    }

    public Observable<BaseModel<AppPermissions>> getAppPermissions() {
        return mainApi.getAppPermissions();
    }

    public Observable<BaseModel<AppReferral>> getAppReferral() {
        return mainApi.getAppReferral();
    }

    public Observable<BaseModel<UserData>> getCurrentUser() {
        return mainApi.getCurrentUserProfile();
    }

    /**
     * A null filters map is replaced by a new empty HashMap so the service method always receives
     * a map; a non-null map is passed through as the same object, not a copy.
     */
    public Observable<BaseModel<UserData>> getUserProfile(String userId, Map<String, String> filters) {

        if (filters == null) {
            filters = new HashMap<>();
        }

        return mainApi.getUser(userId, filters);
    }

    public Observable<BaseModel<UserData>> getUserByKey(String key) {
        return mainApi.updateUserLanguage(key);
    }

    public Observable<BaseModel<UserData>> editProfile(EditProfileRequestModel requestModel) {
        return mainApi.updateUserProfile(requestModel);
    }

    public Observable<BaseModel<UserData>> updateTimeZone(timeZone zone) {
        return mainApi.updateTimeZone(zone);
    }

    /**
     * Sends the same FlagRequest type that flagSocialFeed, flagContent and flagComment use, with
     * the user id first.
     */
    public Observable<BaseModel<UserData>> reportUser(int id, FlagRequest request) {
        return mainApi.flagUser(id, request);
    }

    public Observable<BaseModel<ArrayList<AppMenuBadgeCount>>> getAppMenuBadges() {
        return mainApi.getMenuBadgeCounts();
    }

    public Observable<BaseModel<ArrayList<LeaderboardModel>>> getLeaderboards() {
        return mainApi.getLeaderboards();
    }

    public Observable<BaseModel<LeaderboardActivityModel>> getLeaderboardActivity(int leaderboardId) {
        return mainApi.getLeaderboardActivities(leaderboardId);
    }

    public Observable<BaseModel<LeadeboardPeroidModel>> getLeaderboardPeriod(int leaderboardId, int realmId) {
        return mainApi.getLeaderboardPeriods(leaderboardId, realmId);
    }

    /**
     * A leaderboardId of -1 selects the per-user endpoint and drops leaderboardId; any other value
     * selects the survey endpoint and drops userId. For example, getLeaderboard(-1, 42, 0) calls
     * mainApi.getLeaderboard(42, 0), while getLeaderboard(5, 42, 20) calls
     * mainApi.getSurveyLeaderboard(5, 20).
     */
    public Observable<BaseModel<UserLeaderboard>> getLeaderboard(int leaderboardId, int userId, int offset) {

        if (leaderboardId != -1) {

            return mainApi.getSurveyLeaderboard(leaderboardId, offset);

        } else {

            return mainApi.getLeaderboard(userId, offset);
        }
    }

    /**
     * Unlike getLeaderboard there is no sentinel check; leaderboardId, periodId and offset go to
     * getLeaderboardCycle in the order given.
     */
    public Observable<BaseModel<UserLeaderboard>> getUserLeaderboard(int leaderboardId, int periodId, int offset) {
        return mainApi.getLeaderboardCycle(leaderboardId, periodId, offset);
    }

    public Observable<BaseModel<UserLeaderboard>> getUserLeaderboardPage(int userId, int offset) {
        return mainApi.getLeaderboardSummary(userId, offset);
    }

    /**
     * Argument order differs from this signature: the keyword goes first and the id second, so
     * getUsersByKeyword("ann", 9) sends searchPostUsers("ann", 9).
     */
    public Observable<BaseModel<List<UserData>>> getUsersByKeyword(String keyword, int id) {
        return mainApi.searchPostUsers(keyword, id);
    }

    /**
     * Reorders to type, id, keyword; getUsersByQuery(9, "team", "ann") sends searchUsers("team",
     * 9, "ann").
     */
    public Observable<BaseModel<List<UserData>>> getUsersByQuery(int id, String type, String keyword) {
        return mainApi.searchUsers(type, id, keyword);
    }

    /**
     * The name goes first and metaId second in the service call, the reverse of this signature.
     */
    public Observable<BaseModel<List<UserData>>> getUserListByName(int metaId, String name) {
        return mainApi.searchChatUsers(name, metaId);
    }

    /**
     * groupCode goes first and metaId second; getUsersPage below does the same swap for
     * getChatList.
     */
    public Observable<BaseModel<List<UserData>>> getUsers(int metaId, String groupCode) {
        return mainApi.searchRecognitionUsers(groupCode, metaId);
    }

    public Observable<BaseModel<List<UserData>>> getUsersByGroup(String type, int metaId) {
        return mainApi.searchFormUsers(type, metaId);
    }

    /**
     * metaId is a boxed Integer, so callers may pass null; it is forwarded unchanged with type and
     * page.
     */
    public Observable<BaseModel<List<UserData>>> getUserList(Integer metaId, String type, int page) {
        return mainApi.getReportees(metaId, type, page);
    }

    public Observable<BaseModel<List<UserData>>> getUsersPage(int metaId, String groupCode) {
        return mainApi.getChatList(groupCode, metaId);
    }

    /**
     * The first service argument is always null here; only the offset comes from the caller.
     */
    public Observable<BaseModel<List<com.cybenex.chat.new_models.Message>>> getChatRooms(int offset) {
        return mainApi.getChatRooms(null, offset);
    }

    /** Users who liked a content item, one page from offset (GET content/action/{id}/like). */
    public Observable<BaseModel<List<UserData>>> getContentLikers(int contentId, int offset) {
        return mainApi.getContentLikers(contentId, offset);
    }

    public Observable<BaseModel<List<UserData>>> getUserListById(int id, int offset) {
        return mainApi.getUsersById(id, offset);
    }

    public Observable<BaseModel<List<Department>>> getDepartments(int id) {
        return mainApi.getDepartmentList(id);
    }

    public Observable<BaseModel<List<Department>>> searchDepartments(int id, String keyword) {
        return mainApi.getDepartments(keyword, id);
    }

    /**
     * Unlike getUserProfile, filters gets no null default and is forwarded as given;
     * getLocationsPage below does the same, with page moved ahead of locationId.
     */
    public Observable<BaseModel<List<Location>>> getLocations(int metaId, Map<String, String> filters) {
        return mainApi.getLocations(metaId, filters);
    }

    public Observable<BaseModel<List<Location>>> getLocationsPage(int locationId, String page, Map<String, String> filters) {
        return mainApi.searchLocations(page, locationId, filters);
    }

    public Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedItemsPage(int metaId, int category, String page) {
        return mainApi.getFeaturedContentItems(metaId, category, page);
    }

    /**
     * The first service argument is fixed at 7 on every call; the caller chooses only metaId.
     */
    public Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedItemsByType(int metaId) {
        return mainApi.getFeaturedRecognitions(7, metaId);
    }

    /**
     * The first service argument is fixed at 3; metaId and key follow in that order.
     */
    public Observable<BaseModel<List<HEFeaturedItem>>> getFeaturedItemsByQuery(int metaId, String key) {
        return mainApi.getFeaturedProducts(3, metaId, key);
    }

    public Observable<BaseModel<ArrayList<SocialChannelModel>>> getSocialChannels(HashMap<String, Object> options) {
        return mainApi.getSocialChannels(options);
    }

    /**
     * userId is forwarded as the only argument; getNotificationDetails takes metaId and offset
     * instead.
     */
    public Observable<BaseModel<ArrayList<Notification>>> getNotifications(int userId) {
        return mainApi.getNotifications(userId);
    }

    public Observable<BaseModel<NotificationChatCount>> getNotificationChatCount() {
        return mainApi.getNotificationCount();
    }

    public Observable<BaseModel<SocialChannelModel>> getSocialChannel(int channelId) {
        return mainApi.getSocialChannel(channelId);
    }

    public Observable<BaseModel<SocialChannelDataModel>> getSocialChannelData(int channelId) {
        return mainApi.getMenuChannels(channelId);
    }

    /**
     * The caller's StatusResponse is sent with the channel id to requestToJoinChannel, while
     * joinSocialChannel and leaveSocialChannel send a SocialChannelJoinModel.
     */
    public Observable<BaseModel<SocialChannelModel>> updateSocialChannel(int channelId, StatusResponse response) {
        return mainApi.requestToJoinChannel(channelId, response);
    }

    public Observable<BaseModel<SocialChannelModel>> leaveSocialChannel(int channelId, SocialChannelJoinModel model) {
        return mainApi.leaveSocialChannel(channelId, model);
    }

    public Observable<BaseModel<SocialChannelModel>> joinSocialChannel(int channelId, SocialChannelJoinModel model) {
        return mainApi.joinSocialChannel(channelId, model);
    }

    public Observable<BaseModel<SocialFeedDataModel>> getSocialFeedDetails(int postId, LikeRequest request) {
        // Despite this method's name, it sends a like request for the post (content/action/{id}/like).
        return mainApi.setContentLike(postId, request);
    }

    public Observable<BaseModel<SocialFeedDataModel>> deleteSocialFeed(int postId) {
        return mainApi.deleteSocialPost(postId);
    }

    /**
     * The post id is sent as a String; a null options map becomes an empty one before the call, as
     * in getUserProfile.
     */
    public Observable<BaseModel<SocialFeedDataModel>> getSocialFeedByKey(String postId, Map<String, String> options) {

        if (options == null) {
            options = new HashMap<>();
        }

        return mainApi.getSocialPost(postId, options);
    }

    /**
     * orderBy and offset are boxed, so callers may pass null; getUnifiedFeedPage takes primitives
     * for the same three values and goes to getUserPosts instead.
     */
    public Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeed(int userId, Integer orderBy, Integer offset) {
        return mainApi.getRecognitionFeed(userId, orderBy, offset);
    }

    /**
     * Options here are an Object-valued map; getUnifiedFeeds takes String values and goes to
     * getSocialFeed, getUnifiedFeedSearch goes to getUnifiedFeed, and globalSearch sends a request
     * model instead of a map.
     */
    public Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeedByFilter(Map<String, Object> options) {
        return mainApi.getContentFeed(options);
    }

    public Observable<BaseModel<List<Content>>> getContentFiltered(int offSet, int userId, @QueryMap HashMap<String, String> filterMap, String sortOrder, String id) {
        return mainApi.getUserRecognitions(id, offSet, userId, filterMap, sortOrder);
    }

    /**
     * The second service argument is fixed at 7, between id and offset.
     */
    public Observable<BaseModel<List<Content>>> getContentFeed(int id, int offset, @QueryMap HashMap<String, String> filterMap) {
        return mainApi.getRecognitions(id, 7, offset, filterMap);
    }

    public Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeedPage(int userId, int orderBy, int offset) {
        return mainApi.getUserPosts(userId, orderBy, offset);
    }

    public Observable<BaseModel<UrlPreview>> getUrlPreview(String url) {
        return mainApi.getUrlPreview(url);
    }

    public Observable<BaseModel<DeepLinkData>> getDeepLinkData(String key, int id) {
        return mainApi.getDeepLinkData(key, id);
    }

    public Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeeds(Map<String, String> options) {
        return mainApi.getSocialFeed(options);
    }

    public Observable<BaseModel<ArrayList<UnifiedFeed>>> getUnifiedFeedSearch(Map<String, Object> options) {
        return mainApi.getUnifiedFeed(options);
    }

    public Observable<BaseModel<ArrayList<UnifiedFeed>>> globalSearch(GlobalSearchRequestModel request) {
        return mainApi.searchUnifiedFeed(request);
    }

    public Observable<BaseModel<SocialFeedDataModel>> flagSocialFeed(int postId, FlagRequest request) {
        return mainApi.flagContent(postId, request);
    }

    /**
     * 13 is fixed as the middle argument, between metaId and templateId;
     * getRecognitionTemplatesByType sends it second, after type.
     */
    public Observable<BaseModel<List<RecognitionTemplet>>> getRecognitionTemplets(int metaId, String templateId) {
        return mainApi.getRecognitionTypesBySearch(metaId, 13, templateId);
    }

    public Observable<BaseModel<List<RecognitionTemplet>>> getRecognitionTemplatesByType(int type) {
        return mainApi.getRecognitionTypes(type, 13);
    }

    public Observable<BaseModel<RecognitionTemplet>> getRecognitionTemplet(int userId) {
        return mainApi.getRecognitionType(userId);
    }

    public Observable<BaseModel<List<UserSegment>>> getUserSegments(@QueryMap HashMap<String, Object> options) {
        return mainApi.getUserSegments(options);
    }

    public Observable<BaseModel<ArrayList<UserGroupModel>>> getUserGroups(@QueryMap HashMap<String, Object> options) {
        return mainApi.getUserGroups(options);
    }

    public Observable<BaseModel<ArrayList<Reward>>> getRewards(int metaId) {
        return mainApi.getRewards(metaId);
    }

    /**
     * A null options map becomes an empty HashMap, so getReward always receives a map; the same
     * default guards getContent, getInteractionDetailsByKey, getContentByUrl and getContentByCode.
     */
    public Observable<BaseModel<Reward>> getReward(String key, Map<String, String> options) {

        if (options == null) {
            options = new HashMap<>();
        }

        return mainApi.getReward(key, options);
    }

    public Observable<BaseModel<ArrayList<RewardClaim>>> getRewardClaims(int metaId) {
        return mainApi.getRewardClaims(metaId);
    }

    public Observable<BaseModel<RewardClaim>> getRewardClaim(int metaId) {
        return mainApi.getRewardClaim(metaId);
    }

    public Observable<BaseModel<Reward>> claimReward(ClaimRewardRequest request) {
        return mainApi.claimReward(request);
    }

    /**
     * isEligible is boxed, so null may be passed through alongside metaId.
     */
    public Observable<BaseModel<List<Category>>> getCategories(int metaId, Boolean isEligible) {
        return mainApi.getContentCategories(metaId, isEligible);
    }

    public Observable<BaseModel<Content>> getContent(String productKey, Map<String, String> filters) {

        if (filters == null) {
            filters = new HashMap<>();
        }

        return mainApi.getProduct(productKey, filters);
    }

    /**
     * 3 is fixed as the second service argument, after offSet and before userId, filterMap and
     * sortOrder.
     */
    public Observable<BaseModel<List<Content>>> getContentList(int offSet, int userId, @QueryMap HashMap<String, String> filterMap, String sortOrder) {
        return mainApi.getProducts(offSet, 3, userId, filterMap, sortOrder);
    }

    public Observable<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedItemsById(Integer metaId) {
        return mainApi.getFeaturedRecognitionsFeed(metaId);
    }

    public Observable<BaseModel<ArrayList<HEFeaturedItem>>> getFeaturedItems(Map<String, Object> options) {
        return mainApi.getFeaturedContent(options);
    }

    public Observable<BaseModel<NotificationDetails>> getNotificationDetails(int metaId, int offset) {
        return mainApi.getNotificationDetails(metaId, offset);
    }

    public Observable<BaseModel<ArrayList<ActivityModel>>> getActivities() {
        return mainApi.getUserActivities();
    }

    /**
     * applicationKey is forwarded as the only argument; the returned model comes from mainApi, not
     * keyApi.
     */
    public Observable<BaseModel<EncryptionKeyModel>> getEncryptionKey(String applicationKey) {
        return mainApi.getEncryptionKey(applicationKey);
    }

    public Observable<BaseModel<DeletedComment>> getDeletedComment(int metaId) {
        return mainApi.deleteComment(metaId);
    }

    public Observable<BaseModel<InteractionDetailsModel>> getInteractionDetails(int metaId) {
        return mainApi.getSurveySummary(metaId);
    }

    public Observable<BaseModel<ArrayList<InteractionDetailsModel>>> getInteractionDetailsList(Map<String, String> options) {
        return mainApi.getSurveys(options);
    }

    public Observable<BaseModel<InteractionDetailsModel>> getInteractionDetailsById(int metaId) {
        return mainApi.getSurveyById(metaId);
    }

    public Observable<BaseModel<SurveyResultModel>> submitSurvey(int type, SurveySubmissionModel submissionModel) {
        return mainApi.submitSurvey(type, submissionModel);
    }

    public Observable<BaseModel<NotificationPermissionRequestModel>> updateNotificationPermissions(NotificationPermissionRequestModel requestModel) {
        return mainApi.updateNotificationPermission(requestModel);
    }

    public Observable<BaseModel<NotificationPermissionRequestModel>> getNotificationPermissions() {
        return mainApi.getNotificationPermission();
    }

    public Observable<BaseModel<InteractionDetailsModel>> getInteractionDetailsByKey(String postId, Map<String, String> options) {

        if (options == null) {
            options = new HashMap<>();
        }

        return mainApi.getSurveyDetails(postId, options);
    }

    public Observable<BaseModel<List<SubmissionModel>>> getSubmissions(int metaId, Map<String, String> filters) {
        return mainApi.getSurveySubmissions(metaId, filters);
    }

    public Observable<BaseModel<InteractionDetailsModel>> getInteractionDetailsPage(int meta, int offSet) {
        return mainApi.getSurveyForSubmission(meta, offSet);
    }

    /**
     * registerToken and unregisterToken take the same request model type and differ only in the
     * service call they make.
     */
    public Observable<BaseModel<Object>> registerToken(RegisterTokenRequestModel requestModel) {
        return mainApi.registerDevice(requestModel);
    }

    public Observable<BaseModel<Object>> unregisterToken(RegisterTokenRequestModel requestModel) {
        return mainApi.unregisterDevice(requestModel);
    }

    public Observable<BaseModel<Location>> getLocation(int locationId) {
        return mainApi.getLocation(locationId);
    }

    /**
     * getContentDetail builds its options map before delegating here, so on that path the null
     * branch is never taken.
     */
    public Observable<BaseModel<Content>> getContentByUrl(String url, Map<String, String> options) {

        if (options == null) {
            options = new HashMap<>();
        }

        return mainApi.getContent(url, options);
    }

    /** One content item by its id; source says where it is opened from (sent as "source"). */
    public Observable<BaseModel<Content>> getContentDetail(int contentId, int source) {
        // A new map is built on every call and both numbers become strings: getContentDetail(15,
        // 2) calls getContentByUrl("15", {source=2}), which skips its null default and sends
        // mainApi.getContent("15", that map).
        Map<String, String> options = new HashMap<>();
        options.put("source", String.valueOf(source));
        return getContentByUrl(String.valueOf(contentId), options);
    }

    public Observable<BaseModel<Content>> getContentByIds(String uniqueId, String user) {
        return mainApi.getContentByIds(uniqueId, user);
    }

    /**
     * Same null default as getContentByUrl, but the call goes to getRecognition rather than
     * getContent.
     */
    public Observable<BaseModel<Content>> getContentByCode(String code, Map<String, String> options) {

        if (options == null) {
            options = new HashMap<>();
        }


        return mainApi.getRecognition(code, options);
    }

    public Observable<BaseModel<Content>> createContent(ContentPostRequest request) {
        return mainApi.createContent(request);
    }

    public Observable<BaseModel<List<Content>>> getContentsByCategory(int categoryId) {
        return mainApi.getContentsByCategory(categoryId);
    }

    public Observable<BaseModel<List<Content>>> getContentsByCategoryV2(int categoryId) {
        return mainApi.getAnniversaryMilestones(categoryId);
    }

    /** Birthday milestones page (GET milestone/birthdays?offset). */
    public Observable<BaseModel<List<Content>>> getContentsByPage(int offset) {
        return mainApi.getBirthdays(offset);
    }

    public Observable<BaseModel<List<Content>>> getContentsByFlag(boolean isReal) {
        return mainApi.getWishMilestones(isReal);
    }

    /**
     * The milestone a campaign link names (the link's "m-" prefix already removed by the caller).
     */
    public Observable<BaseModel<Content>> getContentByName(String name) {
        return mainApi.getMilestone(name);
    }

    /**
     * online is boxed, so it may be null; offset is always a primitive.
     */
    public Observable<BaseModel<ArrayList<Content>>> getContentsList(int offset, Integer online) {
        return mainApi.getMilestoneFeed(offset, online);
    }

    /**
     * filterMap is a raw HashMap, so its key and value types are not checked at compile time;
     * meta2, localOffset, order, filterMap and sortOrder go to getContents in that order.
     */
    public Observable<BaseModel<List<Content>>> getContentsPage(int meta2, int localOffset, int order, HashMap filterMap,
                                                         String sortOrder) {
        return mainApi.getContents(meta2, localOffset, order, filterMap, sortOrder);
    }

    /**
     * id and count go to patchContent in that order; nothing else is added.
     */
    public Observable<BaseModel<Content>> patchContent(int id, int count) {
        return mainApi.patchContent(id, count);
    }

    public Observable<BaseModel<Content>> likeContentItem(int postId, LikeRequest contentLike) {
        return mainApi.likeContentItem(postId, contentLike);
    }

    public Observable<BaseModel<Content>> flagContent(int contentId, FlagRequest flagRequest) {
        return mainApi.reportContent(contentId, flagRequest);
    }

    /**
     * productId and offset go to getContentComments; postComment below sends a CommentRequest for
     * the same kind of id.
     */
    public Observable<BaseModel<List<Comment>>> getComments(int productId, int offset) {
        return mainApi.getContentComments(productId, offset);
    }

    public Observable<BaseModel<Comment>> postComment(int productId, CommentRequest commentRequest) {
        return mainApi.postComment(productId, commentRequest);
    }

    public Observable<BaseModel<Comment>> flagComment(int commentId, FlagRequest flagRequest) {
        return mainApi.flagComment(commentId, flagRequest);
    }

    public Observable<BaseModel<RecognitionConfig>> getRecognitionConfig() {
        return mainApi.getRecognitionConfig();
    }

    public Observable<BaseModel<Content>> getFeaturedContent(String id) {
        return mainApi.getFeaturedContet(id);
    }

    public Observable<BaseModel<ExternalShare>> getExternalShare(int productId) {
        return mainApi.shareContent(productId);
    }

    /**
     * Unlike most methods here this returns a Retrofit Call on streamApi, so nothing is sent until
     * the caller runs execute or enqueue, and a Call can be run only once; clone it to send again.
     * url, body and parameters are forwarded unchanged.
     */
    public retrofit2.Call<ResponseBody> getStream(String url, RequestBody body, Map<String, String> parameters) {
        return streamApi.uploadFileToUrl(url, body, parameters);
    }

    /**
     * The result is a raw BaseModel, as for logout and requestKey, so it has no compile-time
     * payload type.
     */
    public Observable<BaseModel> changePassword(ChangePasswordRequestModel requestModel) {
        return mainApi.changePassword(requestModel);
    }

    /**
     * Sends the same setContentLike call as getSocialFeedDetails above, with the post id and like
     * request unchanged.
     */
    public Observable<BaseModel<SocialFeedDataModel>> likeSocialFeed(int postId, LikeRequest contentLike) {
        return mainApi.setContentLike(postId, contentLike);
    }

    public Observable<BaseModel<List<SocialFeedDataModel>>> getSocialFeeds(Map<String, String> filterMap) {
        return mainApi.getSocialPosts(filterMap);
    }

    public Observable<BaseModel<SocialFeedDataModel>> postFeed(PostFeedRequestModel feedRequestModel) {
        return mainApi.createSocialPost(feedRequestModel);
    }

    /**
     * postId is boxed and passed with the same request model type that postFeed uses to create a
     * post.
     */
    public Observable<BaseModel<SocialFeedDataModel>> updateSocialFeed(Integer postId, PostFeedRequestModel feedRequestModel) {
        return mainApi.updateSocialFeedDetailsById(postId, feedRequestModel);
    }

    public Observable<BaseModel> logout() {
        // This calls the domain service's logout. Each header takes its own value at the moment of
        // the call: the access token, the app's language, the device, the platform and the tenant.
        return domainApi.logout(SessionInfo.getAccessToken(), AppPreferences.languageCode, SessionInfo.getDeviceId(), SessionInfo.getPlatform(), SessionInfo.getAppKey());
    }

    /**
     * The milestone search is sent as a single request model rather than a query map.
     */
    public Observable<BaseModel<List<Content>>> getMileStones(@retrofit2.http.Body MilestoneRequestModel milestoneRequestModel) {
        return mainApi.searchMilestones(milestoneRequestModel);
    }

    //NOTIFICATION Details
    public Observable<BaseModel<NotificationDeleteResult>> deleteNotifications(NotificationDeleteRequestModel requestModel) {
        // Which notifications are removed is decided by the request model; this method only
        // forwards it.
        return mainApi.deleteAllNotifications(requestModel);
    }

    public Observable<BaseModel<PollResponse>> submitPoll(PollRequest requestItem) {
        return mainApi.submitPoll(requestItem);
    }

    public Observable<BaseModel<List<ActivityTracker>>> trackActivities(ArrayList<ActivityTrackerRequest> requests) {
        // The device id and access token are read from SessionInfo at the moment of the call and
        // passed as explicit arguments after the batch; trackNotifications below passes only its
        // batch.
        return mainApi.trackUserActivity(requests, SessionInfo.getDeviceId(), SessionInfo.getAccessToken());
    }

    public Observable<BaseModel<List<NotificationTracker>>> trackNotifications(ArrayList<NotificationTrackerRequest> requests) {
        return mainApi.markNotificationsViewed(requests);
    }

    public Observable<BaseModel<List<upload.UploadedMediaResult2>>> getSignedMediaUrls(UploadMediaRequest mediaRequest) {
        return mainApi.getSignedMediaUrls(mediaRequest);
    }

    public Observable<BaseModel<Translation>> getTranslation(int id, Map<String, String> params) {
        return mainApi.translatePost(id, params);
    }

    public retrofit2.Call<ResponseBody> sendBatch(List<MultipartBody.Part> partList) {
        // Returns a Retrofit Call on featureApi, like sendBatchWithKey, so the caller must execute
        // or enqueue it; the parts list is forwarded unchanged.
        return featureApi.uploadRoomImages(partList);
    }

    public retrofit2.Call<ResponseBody> sendBatchWithKey(List<MultipartBody.Part> partList, String userId) {
        // userId follows the parts list as the second service argument.
        return featureApi.uploadRoomAttachments(partList, userId);
    }

    public HubApiService getAltApi() {
        // Returns the same proxy as the public altApi field, which is null if construction failed
        // before it was assigned.
        return altApi;
    }

    public Observable<BaseModel<AppUpdateData>> getAppUpdate(String platform) {
        return mainApi.getAppUpdate(platform);
    }

    public Observable<BaseModel<AppTermsOfService>> getTermsOfService() {
        return mainApi.getTermsOfService();
    }

    public Observable<BaseModel<AppTermsOfService>> getTermsOfServiceById(int termsId) {
        // Forwards termsId to the service's acceptTermsOfService call.
        return mainApi.acceptTermsOfService(termsId);
    }

    /**
     * Takes the same ContentPostRequest type as createContent but calls the service's
     * createRecognition.
     */
    public Observable<BaseModel<Content>> createRecognition(ContentPostRequest contentPostRequest) {
        return mainApi.createRecognition(contentPostRequest);
    }

    /**
     * The only call in this class routed through keyApi.
     */
    public Observable<BaseModel> requestKey(RequestKeyModel requestKeyModel) {
        return keyApi.submitSupportRequest(requestKeyModel);
    }

    /**
     * meta, meta2 and offset go to getEventAttendees in order; rsvpAttendee below sends meta2 with
     * the RSVP request.
     */
    public Observable<BaseModel<List<Attendee>>> getAttendees(int meta, int meta2, int offset) {
        return mainApi.getEventAttendees(meta, meta2, offset);
    }

    public Observable<BaseModel<Attendee>> rsvpAttendee(int meta2, RsvpRequest rsvpRequest) {
        return mainApi.rsvpEvent(meta2, rsvpRequest);
    }
}
