/*
 * Holds one interaction as Gson parses it from the JSON keys in the @SerializedName annotations,
 * plus view state in int fields that take View.VISIBLE or View.GONE. refresh() recomputes
 * displayDate and every visibility field from the parsed data, so it has to run after data is
 * loaded or changed before the visibility getters can be relied on. The model moves between
 * Android components through a Parcel. writeToParcel and the Parcel constructor handle the same
 * fields in the same order, derived visibility included, so a restored copy keeps its computed
 * state without another refresh. Sections own lists of QuestionModel, and getAllQuestions flattens
 * them into one list.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.cybenex.base.model.UserData;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.network.processapi.Refreshable;
import com.cybenex.socialfeed.models.MediaData;

import java.util.ArrayList;

public class InteractionDetailsModel  implements Parcelable, Refreshable {

    @Override
    public void refresh() {
        displayDate = publishedOn;
        updateTitleVisibility();
        updateDescriptionVisibility();
        updateImageVisibility();
        updateAnonymousSubmissionVisibility();
        updateGamificationVisibility();
        updateShowResultVisibility();
        updateIndividualResultVisibility();

        updateIncentiveVisibility();
        updateIncentiveDetailVisibility();
    }

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("publishedOn")
    private String publishedOn;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private MediaData image;

    @SerializedName("uniqueId")
    private String uniqueId;

    @SerializedName("message")
    private String message;

    /**
     * Gson fills this list from the singular JSON key in the annotation. It stays null when that
     * key is missing.
     */
    @SerializedName("section")
    private ArrayList<SectionModel> sections;

    @SerializedName("type")
    private int type;

    @SerializedName("gamification")
    private Gamification gamification;

    @SerializedName("incentives")
    private Incentives incentives;

    @SerializedName("submissions")
    private Submission submissions;

    @SerializedName("showResultToUser")
    private ShowResultToUser showResultToUser;

    @SerializedName("url")
    private String url;

    /**
     * Kept as a boxed Boolean so a missing JSON value stays null rather than false. writeToParcel
     * keeps null, true and false apart with a three-value byte.
     */
    @SerializedName("featured")
    private Boolean featured;

    /**
     * No-argument constructor for Gson. Until refresh runs, the visibility fields keep their
     * declared initial values: GONE for image, gamification, showResult and individualResult, and
     * 0 for the rest, which is View.VISIBLE.
     */
    public InteractionDetailsModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: first the five unannotated
     * fields, then the JSON fields, then displayDate and the nine visibility ints. A field added
     * to only one side, or at a different position, shifts every later read.
     */
    public InteractionDetailsModel(Parcel in) {
        user = in.readParcelable(UserData.class.getClassLoader());
        message = in.readString();
        deepLink = in.readParcelable(DeepLinkData.class.getClassLoader());
        footerText = in.readString();
        active = in.readByte() != 0;
        uniqueId = in.readString();
        id = in.readInt();
        title = in.readString();
        publishedOn = in.readString();
        description = in.readString();
        image = in.readParcelable(MediaData.class.getClassLoader());
        // If writeTypedList wrote a null list, this returns null, so a null sections list comes
        // back as null.
        sections = in.createTypedArrayList(SectionModel.CREATOR);
        type = in.readInt();
        gamification = in.readParcelable(Gamification.class.getClassLoader());
        incentives = in.readParcelable(Incentives.class.getClassLoader());
        submissions = in.readParcelable(Submission.class.getClassLoader());
        showResultToUser = in.readParcelable(ShowResultToUser.class.getClassLoader());
        url = in.readString();
        // 0 = null, 1 = true, anything else = false
        byte tmpFeatured = in.readByte();
        featured = tmpFeatured == 0 ? null : tmpFeatured == 1;
        displayDate = in.readString();
        titleVisibility = in.readInt();
        descriptionVisibility = in.readInt();
        imageVisibility = in.readInt();
        anonymousSubmissionVisibility = in.readInt();
        gamificationVisibility = in.readInt();
        incentiveVisibility = in.readInt();
        incentiveDetailVisibility = in.readInt();
        showResultVisibility = in.readInt();
        individualResultVisibility = in.readInt();
    }

    /**
     * Android finds this static field named CREATOR to rebuild instances from a Parcel. Both
     * methods delegate to the Parcel constructor or size a typed array.
     */
    public static final Creator<InteractionDetailsModel> CREATOR = new Creator<InteractionDetailsModel>() {
        @Override
        public InteractionDetailsModel createFromParcel(Parcel in) {
            return new InteractionDetailsModel(in);
        }

        @Override
        public InteractionDetailsModel[] newArray(int size) {
            return new InteractionDetailsModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.message);
        dest.writeParcelable(this.deepLink, flags);
        dest.writeString(this.footerText);
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeString(this.uniqueId);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.publishedOn);
        dest.writeString(this.description);
        dest.writeParcelable(this.image, flags);
        dest.writeTypedList(this.sections);
        dest.writeInt(this.type);
        dest.writeParcelable(this.gamification, flags);
        dest.writeParcelable(this.incentives, flags);
        dest.writeParcelable(this.submissions, flags);
        dest.writeParcelable(this.showResultToUser, flags);
        dest.writeString(this.url);
        // Encodes null as 0, true as 1 and false as 2. For example, Boolean.FALSE is written as 2
        // and read back as false.
        dest.writeByte((byte) (this.featured == null ? 0 : this.featured ? 1 : 2));
        dest.writeString(this.displayDate);
        dest.writeInt(this.titleVisibility);
        dest.writeInt(this.descriptionVisibility);
        dest.writeInt(this.imageVisibility);
        dest.writeInt(this.anonymousSubmissionVisibility);
        dest.writeInt(this.gamificationVisibility);
        dest.writeInt(this.incentiveVisibility);
        dest.writeInt(this.incentiveDetailVisibility);
        dest.writeInt(this.showResultVisibility);
        dest.writeInt(this.individualResultVisibility);
    }

    public int getShowResultVisibility() {
        return showResultVisibility;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIncentiveDetailVisibility() {
        return incentiveDetailVisibility;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SectionModel> getSections() {
        return sections;
    }

    public String getFooterText() {
        return footerText;
    }

    /**
     * A null or empty title becomes "" and is hidden. For example, null gives title "" and GONE,
     * while "Quiz" gives VISIBLE. Because the field is normalised here, getTitle returns "" rather
     * than null after refresh.
     */
    public final void updateTitleVisibility() {
        if(!TextUtils.isEmpty(title)){
            setTitleVisibility(View.VISIBLE);
        }else{
            title = "";
            setTitleVisibility(View.GONE);
        }
    }

    public ShowResultToUser getShowResultToUser() {
        return showResultToUser;
    }

    public void setTitleVisibility(int titleVisibility) {
        this.titleVisibility = titleVisibility;
    }

    public int getIndividualResultVisibility() {
        return individualResultVisibility;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public Submission getSubmissions() {
        return submissions;
    }

    public String getUrl() {
        return url;
    }

    /** The link to share the interaction by (SessionManager.shareInteraction reads it back). */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleVisibility() {
        return titleVisibility;
    }

    public UserData getUser() {
        return user;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Shown only when a Submission exists and reports anonymous submission. A missing submissions
     * object hides it.
     */
    public final void updateAnonymousSubmissionVisibility() {
        if(getSubmissions() != null && getSubmissions().isAnonymousSubmission()){
            setAnonymousSubmissionVisibility(View.VISIBLE);
        }else{
            setAnonymousSubmissionVisibility(View.GONE);
        }
    }

    public void setAnonymousSubmissionVisibility(int anonymousSubmissionVisibility) {
        this.anonymousSubmissionVisibility = anonymousSubmissionVisibility;
    }

    public void setDeepLink(DeepLinkData deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * Same rule as the title: a null or empty description is replaced by "" and hidden.
     */
    public final void updateDescriptionVisibility() {
        if(!TextUtils.isEmpty(description)){
            setDescriptionVisibility(View.VISIBLE);
        }else{
            description = "";
            setDescriptionVisibility(View.GONE);
        }
    }

    public void setDescriptionVisibility(int descriptionVisibility) {
        this.descriptionVisibility = descriptionVisibility;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(MediaData image) {
        this.image = image;
    }

    public int getAnonymousSubmissionVisibility() {
        return anonymousSubmissionVisibility;
    }

    /**
     * Shown only when an image exists and its getMediaType() returns 0. Any other media type, or
     * no image, hides it.
     */
    public final void updateImageVisibility() {
        if(getImage() != null && getImage().getMediaType() == 0){
            setImageVisibility(View.VISIBLE);
        }else{
            setImageVisibility(View.GONE);
        }
    }

    public DeepLinkData getDeepLink() {
        return deepLink;
    }

    public String getDescription() {
        return description;
    }

    public void setImageVisibility(int imageVisibility) {
        this.imageVisibility = imageVisibility;
    }

    public int getDescriptionVisibility() {
        return descriptionVisibility;
    }

    /**
     * Hidden when gamification is missing or isEnabled() is false.
     */
    public final void updateGamificationVisibility() {
        if(getGamification() != null && getGamification().isEnabled()){
            setGamificationVisibility(View.VISIBLE);
        }else{
            setGamificationVisibility(View.GONE);
        }
    }

    public void setGamificationVisibility(int gamificationVisibility) {
        this.gamificationVisibility = gamificationVisibility;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * All three conditions must hold. For example, type 1 with amount 0 gives GONE, and type 2
     * with amount 50 also gives GONE, because type 2 is handled by
     * updateIncentiveDetailVisibility.
     */
    public final void updateIncentiveVisibility(){
        if(getIncentives() != null &&
                getIncentives().getType() == 1 &&
                getIncentives().getAmount() > 0){
            setIncentiveVisibility(View.VISIBLE);
        }else{
            setIncentiveVisibility(View.GONE);
        }
    }

    public Gamification getGamification() {
        return gamification;
    }

    public void setIncentiveVisibility(int incentiveVisibility) {
        this.incentiveVisibility = incentiveVisibility;
    }

    /**
     * Mirrors the consolidatedSubmissions flag of showResultToUser, and is GONE when that object
     * is null. This is independent of the individual flag, so both result views can be visible at
     * once.
     */
    public final void updateShowResultVisibility() {
        if(getShowResultToUser() != null && getShowResultToUser().isConsolidatedSubmissions()){
            setShowResultVisibility(View.VISIBLE);
        }else{
            setShowResultVisibility(View.GONE);
        }
    }

    public int getId() {
        return id;
    }

    public void setShowResultVisibility(int showResultVisibility) {
        this.showResultVisibility = showResultVisibility;
    }

    public MediaData getImage() {
        return image;
    }

    /**
     * Visible for type 2 or 3 whatever the amount. updateIncentiveVisibility needs type 1, so the
     * two incentive fields are never both VISIBLE.
     */
    public final void updateIncentiveDetailVisibility(){
        if(getIncentives() != null &&
                (getIncentives().getType() == 2 ||
                        getIncentives().getType() == 3)){
            setIncentiveDetailVisibility(View.VISIBLE);
        }else{
            setIncentiveDetailVisibility(View.GONE);
        }
    }

    public void setIncentiveDetailVisibility(int incentiveDetailVisibility) {
        this.incentiveDetailVisibility = incentiveDetailVisibility;
    }

    public int getImageVisibility() {
        return imageVisibility;
    }

    public Incentives getIncentives() {
        return incentives;
    }

    public int getGamificationVisibility() {
        return gamificationVisibility;
    }

    public void setSections(ArrayList<SectionModel> sections) {
        this.sections = sections;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    /**
     * Mirrors individualSubmissions of showResultToUser, and is GONE when that object is null.
     */
    public final void updateIndividualResultVisibility() {
        if(getShowResultToUser() != null && getShowResultToUser().isIndividualSubmissions()){
            setIndividualResultVisibility(View.VISIBLE);
        }else{
            setIndividualResultVisibility(View.GONE);
        }
    }

    public String getMessage() {
        return message;
    }

    public int getIncentiveVisibility() {
        return incentiveVisibility;
    }

    public void setIndividualResultVisibility(int individualResultVisibility) {
        this.individualResultVisibility = individualResultVisibility;
    }

    /**
     * The visibility fields are public and hold View constants. They are set through the update
     * methods and also travel in the parcel.
     */
    public int titleVisibility;

    public String getDisplayDate() {
        return displayDate;
    }

    /**
     * Set only by refresh, as a direct copy of publishedOn. It is null on a Gson-built instance
     * until refresh runs.
     */
    public String displayDate;
    public int descriptionVisibility;
    public int imageVisibility = View.GONE;
    public int anonymousSubmissionVisibility;
    public int gamificationVisibility= View.GONE;
    public int incentiveVisibility;
    public int incentiveDetailVisibility;
    public int showResultVisibility= View.GONE;
    public int individualResultVisibility= View.GONE;
    public UserData user;
    public DeepLinkData  deepLink;
    public String footerText;
    public boolean active;


    /**
     * Returns a new, never-null list that concatenates the sections' questions in section order,
     * skipping null sections and null or empty question lists. For example, sections [A(q1, q2),
     * null, B(q3)] give [q1, q2, q3]. The list is new but the QuestionModel objects are shared, so
     * changing one also changes it inside its section.
     */
    public ArrayList<QuestionModel> getAllQuestions(){
        ArrayList<QuestionModel> questions = new ArrayList<>();
        if(getSections() != null && getSections().size() > 0){
            for(SectionModel section : getSections()){
                if(section != null && section.getQuestions() != null && section.getQuestions().size() > 0){
                    questions.addAll(section.getQuestions());
                }
            }
        }
        return questions;
    }

    public void setSubmissions(Submission submissions) {
        this.submissions = submissions;
    }
}
