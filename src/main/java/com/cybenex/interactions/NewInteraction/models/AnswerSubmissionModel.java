/*
 * Carries one question's answer two ways: to the server through Gson, which fills the serialized
 * fields and skips the transient ones, and between screens as a Parcelable, which carries every
 * field including signature and filePath. The id lists are kept apart by kind: answers, options,
 * items, choices and selected options. Each list stays null until it is set or parsed. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.cybenex.interactions.NewInteraction.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's answer to one survey question, filled by the question page and sent in
 * SurveySubmissionModel. Media and signature answers are sent by their uploaded reference: a
 * mediaId of 0 marks a local file (filePath) still to be uploaded. filePath and signature never
 * leave the device (transient).
 */
public class AnswerSubmissionModel implements Parcelable {

    @SerializedName("questionId")
    private int questionId;

    @SerializedName("answerIds")
    private ArrayList<Integer> answerIds;

    @SerializedName("optionIds")
    private ArrayList<Integer> optionIds;

    @SerializedName("itemIds")
    private ArrayList<Integer> itemIds;

    @SerializedName("choiceIds")
    private ArrayList<Integer> choiceIds;

    @SerializedName("selectedOptions")
    private ArrayList<Integer> selectedOptions;

    @SerializedName("textAnswer")
    private String textAnswer;

    @SerializedName("comment")
    private String comment;

    /**
     * An Integer rather than an int, so "no media" can stay null; writeValue and readValue keep
     * that null across a parcel.
     */
    @SerializedName("mediaId")
    private Integer mediaId;

    @SerializedName("uploadedUrl")
    private String uploadedUrl;

    /**
     * transient, so Gson leaves it out of the request body and ignores it when parsing, yet
     * writeToParcel still carries it.
     */
    private transient String signature;

    private transient String filePath;

    /**
     * Lets a page build an answer field by field through the setters, starting with every list and
     * string null.
     */
    public AnswerSubmissionModel() {
    }

    /**
     * Adding a field means adding it at the same place here and in writeToParcel; otherwise every
     * later field is read from the wrong bytes.
     */
    protected AnswerSubmissionModel(Parcel in) {
        questionId = in.readInt();
        answerIds = readIntList(in);
        optionIds = readIntList(in);
        itemIds = readIntList(in);
        choiceIds = readIntList(in);
        selectedOptions = readIntList(in);
        textAnswer = in.readString();
        comment = in.readString();
        mediaId = (Integer) in.readValue(Integer.class.getClassLoader());
        uploadedUrl = in.readString();
        signature = in.readString();
        filePath = in.readString();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Integer> readIntList(Parcel in) {
        // readValue gives back what writeValue stored: null for a null list, otherwise an
        // ArrayList whose elements come back as Integer, which keeps the unchecked cast sound.
        return (ArrayList<Integer>) in.readValue(ArrayList.class.getClassLoader());
    }

    public static final Creator<AnswerSubmissionModel> CREATOR = new Creator<AnswerSubmissionModel>() {
        @Override
        public AnswerSubmissionModel createFromParcel(Parcel in) {
            return new AnswerSubmissionModel(in);
        }

        @Override
        public AnswerSubmissionModel[] newArray(int size) {
            return new AnswerSubmissionModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        // writeValue tags each list with its type, so a null list is written as null and read back
        // as null by readIntList.
        dest.writeValue(answerIds);
        dest.writeValue(optionIds);
        dest.writeValue(itemIds);
        dest.writeValue(choiceIds);
        dest.writeValue(selectedOptions);
        dest.writeString(textAnswer);
        dest.writeString(comment);
        dest.writeValue(mediaId);
        dest.writeString(uploadedUrl);
        // The transient fields are parcelled on purpose of the format here, so a local file path
        // or signature survives being passed between screens.
        dest.writeString(signature);
        dest.writeString(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public ArrayList<Integer> getAnswerIds() {
        return answerIds;
    }

    public void setAnswerIds(ArrayList<Integer> answerIds) {
        this.answerIds = answerIds;
    }

    public ArrayList<Integer> getOptionIds() {
        return optionIds;
    }

    public void setOptionIds(ArrayList<Integer> optionIds) {
        this.optionIds = optionIds;
    }

    public ArrayList<Integer> getItemIds() {
        return itemIds;
    }

    public void setItemIds(ArrayList<Integer> itemIds) {
        this.itemIds = itemIds;
    }

    public ArrayList<Integer> getChoiceIds() {
        return choiceIds;
    }

    public void setChoiceIds(ArrayList<Integer> choiceIds) {
        this.choiceIds = choiceIds;
    }

    public void setSelectedOptions(ArrayList<Integer> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public void setTextAnswer(String textAnswer) {
        this.textAnswer = textAnswer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getMediaId() {
        return mediaId;
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public void setUploadedUrl(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
