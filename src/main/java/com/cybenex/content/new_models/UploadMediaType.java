package com.cybenex.content.new_models;

import java.util.ArrayList;
import java.util.UUID;

import enums.UploadOwnerType;

/**
 * One upload job shown as a row of the upload dialog: who owns it (the owner decides the uploader
 * and the request ids), what it is attached to (target), its title and the picked files with their
 * names and sizes. A job for media already on the server carries its url or media id instead.
 */
public class UploadMediaType {

    /**
     * Fresh for every instance. A retry must reuse the same job object to keep its id and resume
     * its uploads.
     */
    private final String uploadId = UUID.randomUUID().toString();
    private final UploadOwnerType ownerType;
    private UploadOwnerType targetType;
    private final String title;
    private String url;
    private int mediaId;
    private int questionId;
    private int fileSize;
    /**
     * filePaths, fileNames and fileSizes are read together as one entry per picked file, so they
     * must be kept the same length and order.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<String> fileNames = new ArrayList<>();
    private ArrayList<Integer> fileSizes = new ArrayList<>();

    /** The target defaults to the owner. */
    public UploadMediaType(UploadOwnerType ownerType, String title) {
        this.ownerType = ownerType;
        // Until changed, the file kind follows the owner.
        this.targetType = ownerType;
        this.title = title;
    }

    /** A job whose target differs from its owner, e.g. a survey answer's media kind. */
    public UploadMediaType(UploadOwnerType ownerType, UploadOwnerType targetType, String title) {
        // Runs the two-argument constructor first, so the id and title are set before the target
        // is overridden.
        this(ownerType, title);
        this.targetType = targetType;
    }

    /** The survey question the job's files answer. */
    public int getId() {
        // Despite its name, this returns the survey question id, not the upload id or a media id.
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /** The kind of the job's files, as its target names it (e.g. survey_submission_image). */
    public String getFileType() {
        // Throws if targetType was set to null through setTargetType.
        return targetType.getValue();
    }

    /** Identifies this job's uploads so a retry can resume them. */
    public String getUploadId() {
        return uploadId;
    }

    public UploadOwnerType getOwnerType() {
        return ownerType;
    }

    public UploadOwnerType getTargetType() {
        return targetType;
    }

    public void setTargetType(UploadOwnerType targetType) {
        this.targetType = targetType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    /** Ids and URLs of the media created for this upload, in file order. */
    private ArrayList<Integer> mediaIds = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();

    public ArrayList<Integer> getMediaIds() {
        return mediaIds;
    }

    public void setMediaIds(ArrayList<Integer> mediaIds) {
        this.mediaIds = mediaIds;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(ArrayList<String> filePaths) {
        this.filePaths = filePaths;
    }

    public ArrayList<String> getFileNames() {
        return fileNames;
    }

    /**
     * Returns the live list: there is no setter, so callers add names and sizes straight into
     * these lists.
     */
    public ArrayList<Integer> getFileSizes() {
        return fileSizes;
    }
}
