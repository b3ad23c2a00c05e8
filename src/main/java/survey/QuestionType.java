package survey;

/**
 * Survey question types (QuestionModel.getQuestionType) and, for MEDIA questions, the kind of file
 * asked for (QuestionModel.getQuestionSubType), as numbered in the forms API.
 */
public final class QuestionType {

    /**
     * These are the forms API's numbers; changing or reordering them breaks parsing.
     */
    public static final int INFO = 0;
    public static final int SINGLE_CHOICE = 1;
    public static final int MULTIPLE_CHOICE = 2;
    public static final int DROPDOWN = 3;
    public static final int RATING_WITH_COMMENT = 4;
    public static final int CHOICE_WITH_COMMENT = 5;
    public static final int OPTION_LIST = 6;
    public static final int ITEM_LIST = 7;
    public static final int CHOICE_LIST = 8;
    public static final int MEDIA = 9;
    public static final int SIGNATURE = 10;

    /**
     * The sub-types reuse 0–3 and mean something only for MEDIA questions. Compare them only with
     * getQuestionSubType.
     */
    public static final int SUB_TYPE_IMAGE = 0;
    public static final int SUB_TYPE_VIDEO = 1;
    public static final int SUB_TYPE_AUDIO = 2;
    public static final int SUB_TYPE_FILE = 3;

    private QuestionType() {
    }
}
