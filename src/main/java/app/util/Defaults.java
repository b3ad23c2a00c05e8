/*
 * Holds one shared, mutable default: a limit of 100 that any code can read or change.
 */
package app.util;

public class Defaults {

    public static int limit = 100;

}
