package report;

/**
 * What a flag (report) is about; FlagDialog passes the name in its arguments.
 */
public enum ReportTarget {
    /**
     * The constant's name is what FlagDialog receives, so renaming a constant changes the argument
     * it gets.
     */
    CONTENT,
    COMMENT,
    SOCIALFEED,
    USER
}
