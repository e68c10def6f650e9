/*
 * Wraps android.util.Log. info, warn and exception use the shared tag "rs" at info, warning and
 * error level, while log takes its own tag at debug level.
 */
package rs.lib.mp;

public final class Log {
    private static final String TAG = "rs";

    private Log() {
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void exception(Throwable e) {
        android.util.Log.e(TAG, getStackTraceString(e));
    }

    public static String getStackTraceString(Throwable e) {
        return android.util.Log.getStackTraceString(e);
    }
}
