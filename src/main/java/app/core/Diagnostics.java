/*
 * Static logging to Android's log under one tag at debug, warning and error levels, plus public
 * flags and thread counters kept as plain statics.
 */
package app.core;

import android.util.Log;

public final class Diagnostics {
    private static final String TAG = "Diagnostics";
    public static boolean verbose = false;
    public static int runningThreadCount;
    public static int totalThreadCount;

    private Diagnostics() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void reportError(String title, String details) {
        // Title and details become one error entry, split by a newline.
        Log.e(TAG, title + "\n" + details);
    }
}
