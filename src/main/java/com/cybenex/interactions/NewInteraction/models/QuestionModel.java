/*
 * Holds one question as Gson parses it: text, hint, type codes, scale bounds and labels, media
 * attachments, answer options, and submitted and correct answers. It also holds view state derived
 * from these. refresh() recomputes every visibility field and the answered and videoAvailable
 * flags. updateAnswersVisibility reads imageVisibility and videoVisibility, which the earlier
 * steps in refresh set, so the order of calls in refresh matters. The Parcel constructor and
 * writeToParcel mirror each other field by field, derived state included. SectionModel,
 * ResultModel and SubmissionModel hold lists of these questions through CREATOR.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.cybenex.content.new_models.Attachment;
import com.cybenex.content.new_models.AudioFileData;
import com.cybenex.network.processapi.Refreshable;
import com.cybenex.socialfeed.models.MediaData;

import java.util.ArrayList;

public class QuestionModel implements Parcelable, Refreshable
{
    /**
     * Used by createTypedArrayList in the section, result and submission models to rebuild
     * question lists.
     */
    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };

    @Override
    public void refresh() {
        updateQuestionTextVisibility();
        updateHintVisibility();
        updateVideoVisibility();
        updateImageVisibility();
        updateAudioVisibility();
        updateDocumentVisibility();
        updateAnswersVisibility();
    }

    @SerializedName("id")
    private int id;

    @SerializedName("questionText")
    private String questionText;

    @SerializedName("hint")
    private String hint;

    @SerializedName("questionType")
    private int questionType;

    @SerializedName("position")
    private int position;

    @SerializedName("mandatory")
    private boolean mandatory;

    @SerializedName("includeOther")
    private boolean includeOther;

    @SerializedName("includeComment")
    private boolean includeComment;

    @SerializedName("totalNumberOfItemPick")
    private int totalNumberOfItemPick;

    @SerializedName("numberOfItemsPick")
    private int numberOfItemsPick;

    @SerializedName("questionSubType")
    private int questionSubType;

    @SerializedName("scaleMax")
    private int scaleMax;

    @SerializedName("scaleMin")
    private int scaleMin;

    @SerializedName("minLabel")
    private String minLabel;

    @SerializedName("maxLabel")
    private String maxLabel;

    @SerializedName("image")
    private MediaData image;

    @SerializedName("video")
    private MediaData video;

    @SerializedName("audio")
    private AudioFileData audio;

    @SerializedName("document")
    private Attachment document;

    @SerializedName("answers")
    private ArrayList<AnswerModel> answers;

    @SerializedName("questionNumber")
    private int questionNumber;

    public AnswerSubmissionModel answerSubmission;

    /**
     * The JSON key isCorrect maps to a field named correct, so the getter is isCorrect().
     */
    @SerializedName("isCorrect")
    private boolean correct;

    @SerializedName("submittedAnswers")
    private ArrayList<AnswerModel> submittedAnswers;

    @SerializedName("correctAnswers")
    private ArrayList<AnswerModel> correctAnswers;


    /**
     * The visibility fields default to GONE so views stay hidden until refresh runs. The Parcel
     * constructor overwrites them with the saved values.
     */
    public int questionTextVisibility = View.GONE;
    public int imageVisibility = View.GONE;
    /**
     * videoAvailable is derived by updateVideoVisibility, and answered is derived by
     * updateImageVisibility. refresh overwrites both.
     */
    public boolean videoAvailable;
    public int answersVisibility=View.GONE;
    public boolean answered;
    public int audioVisibility=View.GONE;
    public int documentVisibility=View.GONE;
    public int hintVisibility=View.GONE;
    public int videoVisibility=View.GONE;

    /**
     * The order must match writeToParcel exactly: JSON fields first, then the seven visibility
     * ints (image, answers, questionText, audio, document, hint, video), then answered and
     * videoAvailable.
     */
    public QuestionModel(Parcel in) {
        id = in.readInt();
        questionText = in.readString();
        hint = in.readString();
        questionType = in.readInt();
        position = in.readInt();
        mandatory = in.readByte() != 0;
        includeOther = in.readByte() != 0;
        includeComment = in.readByte() != 0;
        totalNumberOfItemPick = in.readInt();
        numberOfItemsPick = in.readInt();
        questionSubType = in.readInt();
        scaleMax = in.readInt();
        scaleMin = in.readInt();
        minLabel = in.readString();
        maxLabel = in.readString();
        image = in.readParcelable(MediaData.class.getClassLoader());
        video = in.readParcelable(MediaData.class.getClassLoader());
        audio = in.readParcelable(AudioFileData.class.getClassLoader());
        document = in.readParcelable(Attachment.class.getClassLoader());
        // A list that was written as null by writeTypedList comes back null, not empty. The same
        // holds for submittedAnswers and correctAnswers.
        answers = in.createTypedArrayList(AnswerModel.CREATOR);
        questionNumber = in.readInt();
        answerSubmission = in.readParcelable(AnswerSubmissionModel.class.getClassLoader());
        correct = in.readByte() != 0;
        submittedAnswers = in.createTypedArrayList(AnswerModel.CREATOR);
        correctAnswers = in.createTypedArrayList(AnswerModel.CREATOR);
        imageVisibility = in.readInt();
        answersVisibility = in.readInt();
        questionTextVisibility = in.readInt();
        audioVisibility = in.readInt();
        documentVisibility = in.readInt();
        hintVisibility = in.readInt();
        videoVisibility = in.readInt();
        answered = in.readByte() != 0;
        videoAvailable = in.readByte() != 0;
    }

    public int getQuestionSubType() {
        return questionSubType;
    }

    public int getQuestionTextVisibility() {
        return questionTextVisibility;
    }

    public int getScaleMax() {
        return scaleMax;
    }

    public int getScaleMin() {
        return scaleMin;
    }

    public AnswerSubmissionModel getAnswerSubmission() {
        return answerSubmission;
    }

    public ArrayList<AnswerModel> getSubmittedAnswers() {
        return submittedAnswers;
    }

    public int getTotalNumberOfItemPick() {
        return totalNumberOfItemPick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getQuestionType() {
        return questionType;
    }

    public MediaData getVideo() {
        return video;
    }

    public int getVideoVisibility() {
        return videoVisibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(questionText);
        dest.writeString(hint);
        dest.writeInt(questionType);
        dest.writeInt(position);
        dest.writeByte((byte) (mandatory ? 1 : 0));
        dest.writeByte((byte) (includeOther ? 1 : 0));
        dest.writeByte((byte) (includeComment ? 1 : 0));
        dest.writeInt(totalNumberOfItemPick);
        dest.writeInt(numberOfItemsPick);
        dest.writeInt(questionSubType);
        dest.writeInt(scaleMax);
        dest.writeInt(scaleMin);
        dest.writeString(minLabel);
        dest.writeString(maxLabel);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(document, flags);
        dest.writeTypedList(answers);
        dest.writeInt(questionNumber);
        dest.writeParcelable(answerSubmission, flags);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeTypedList(submittedAnswers);
        dest.writeTypedList(correctAnswers);
        dest.writeInt(imageVisibility);
        dest.writeInt(answersVisibility);
        dest.writeInt(questionTextVisibility);
        dest.writeInt(audioVisibility);
        dest.writeInt(documentVisibility);
        dest.writeInt(hintVisibility);
        dest.writeInt(videoVisibility);
        dest.writeByte((byte) (answered ? 1 : 0));
        dest.writeByte((byte) (videoAvailable ? 1 : 0));

    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setDocumentVisibility(int documentVisibility) {
        this.documentVisibility = documentVisibility;
    }

    public void setAudioVisibility(int audioVisibility) {
        this.audioVisibility = audioVisibility;
    }

    public void setHintVisibility(int hintVisibility) {
        this.hintVisibility = hintVisibility;
    }

    public void setAnswersVisibility(int answersVisibility) {
        this.answersVisibility = answersVisibility;
    }

    public boolean isIncludeComment() {
        return includeComment;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isIncludeOther() {
        return includeOther;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public ArrayList<AnswerModel> getAnswers() {
        return answers;
    }

    public int getAnswersVisibility() {
        return answersVisibility;
    }

    public int getImageVisibility() {
        return imageVisibility;
    }

    /**
     * Needs both an attachment and a non-empty URL. An attachment object with an empty URL is
     * still hidden.
     */
    public final void updateDocumentVisibility() {
        if(getDocument() != null && !TextUtils.isEmpty(getDocument().getUrl())){
            setDocumentVisibility(View.VISIBLE);
        }else{
            setDocumentVisibility(View.GONE);
        }
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    /**
     * Same rule as the document: an audio object without a URL stays hidden.
     */
    public final void updateAudioVisibility() {
        if(getAudio() != null && !TextUtils.isEmpty(getAudio().getUrl())){
            setAudioVisibility(View.VISIBLE);
        }else{
            setAudioVisibility(View.GONE);
        }
    }

    public final void updateHintVisibility() {
        if(!TextUtils.isEmpty(getHint())){
            setHintVisibility(View.VISIBLE);
        }else{
            setHintVisibility(View.GONE);
        }
    }

    public int getHintVisibility() {
        return hintVisibility;
    }

    public AudioFileData getAudio() {
        return audio;
    }

    public ArrayList<AnswerModel> getCorrectAnswers() {
        return correctAnswers;
    }

    // Answers are shown only for a question with an image and no video
    public final void updateAnswersVisibility() {
        // This reads the computed visibility fields, not the media, so stale fields give a stale
        // answer. For example, image VISIBLE with video VISIBLE gives GONE, and image VISIBLE with
        // video GONE gives VISIBLE.
        if(getImageVisibility() == View.VISIBLE && getVideoVisibility() == View.VISIBLE){
            setAnswersVisibility(View.GONE);
        }else if(getImageVisibility() == View.VISIBLE){
            setAnswersVisibility(View.VISIBLE);
        }else{
            setAnswersVisibility(View.GONE);
        }
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public Attachment getDocument() {
        return document;
    }

    /**
     * Also sets answered to true exactly when the image is shown (media type 0) and to false
     * otherwise. After refresh, answered therefore follows imageVisibility, and any earlier
     * setAnswered call is overwritten.
     */
    public final void updateImageVisibility() {
        if(getImage() != null && getImage().getMediaType() == 0 ){
            setImageVisibility(View.VISIBLE);
            setAnswered(true);
        }else{
            setImageVisibility(View.GONE);
            setAnswered(false);
        }
    }

    public int getId() {
        return id;
    }

    public void setQuestionTextVisibility(int questionTextVisibility) {
        this.questionTextVisibility = questionTextVisibility;
    }

    public String getHint() {
        return hint;
    }

    public void setAnswerSubmission(AnswerSubmissionModel answerSubmission) {
        this.answerSubmission = answerSubmission;
    }

    public final void updateQuestionTextVisibility() {
        if(!TextUtils.isEmpty(getQuestionText())){
            setQuestionTextVisibility(View.VISIBLE);
        }else{
            setQuestionTextVisibility(View.GONE);
        }
    }

    public MediaData getImage() {
        return image;
    }

    /**
     * A video is shown when it has a non-empty URL, and videoAvailable follows that result. Both
     * branches set answersVisibility to GONE, so answers can only become visible if
     * updateAnswersVisibility runs afterwards.
     */
    public final void updateVideoVisibility() {
        if(getVideo() != null && !TextUtils.isEmpty(getVideo().getUrl())){
            setVideoVisibility(View.VISIBLE);
            setAnswersVisibility(View.GONE);
            setVideoAvailable(true);
        }else {
            setVideoVisibility(View.GONE);
            setAnswersVisibility(View.GONE);
            setVideoAvailable(false);
        }
    }

    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    public void setVideoAvailable(boolean videoAvailable) {
        this.videoAvailable = videoAvailable;
    }

    public void setImageVisibility(int imageVisibility) {
        this.imageVisibility = imageVisibility;
    }

    public void setVideoVisibility(int videoVisibility) {
        this.videoVisibility = videoVisibility;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public int getNumberOfItemsPick() {
        return numberOfItemsPick;
    }

    public String getQuestionText() {
        return questionText;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }
}
