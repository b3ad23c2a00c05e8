package enums;

/**
 * Who an upload belongs to; getValue() is the name the upload request carries for it.
 */
public enum UploadOwnerType {
    CHAT("chat"),
    USER("user"),
    CONTENT("content"),
    SOCIALFEED("socialfeed"),
    MEDIA_GALLERY("media_gallery"),
    // Survey answers: the survey owns them, the question's media kind is the target.
    SURVEY("survey"),
    SURVEY_SUBMISSION_IMAGE("survey_submission_image"),
    SURVEY_SIGNATURE_IMAGE("survey_signature_image"),
    SURVEY_SUBMISSION_VIDEO("survey_submission_video"),
    SURVEY_SUBMISSION_AUDIO("survey_submission_audio"),
    SURVEY_SUBMISSION_FILE("survey_submission_file");

    /**
     * Requests carry these strings, not the constant names, so changing one changes what the
     * server receives.
     */
    private final String value;

    UploadOwnerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
