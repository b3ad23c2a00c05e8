/*
 * Thin reflection helpers around Class.forName: one returns the class, or null after printing
 * ClassNotFoundException, and the other only reports whether the name resolves.
 */
package app.util;

public class ClassUtils {

    public static Class<?> loadClass(String className) {
        Class<?> mClass = null;
        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return mClass;
    }

    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
