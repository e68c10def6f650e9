/*
 * Thin static wrappers over android.util.Log: log and debug write at debug level, while info and
 * infoFormat write at info level.
 */
package lib.android;

import android.util.Log;

public final class Logger {
    private static final String TAG = "app";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        // String.format uses the default locale and throws on a bad format before anything is
        // logged.
        Log.i(tag, String.format(format, args));
    }
}
