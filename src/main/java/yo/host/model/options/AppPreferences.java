/*
 * Static reads and writes of the private preferences file named app. The file is looked up through
 * the platform context on each call, so that context must be set first.
 */
package yo.host.model.options;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.mp.Platform;

public final class AppPreferences {
    private AppPreferences() {
    }

    private static SharedPreferences preferences() {
        return Platform.Companion.getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply stores the value in memory at once and writes the file in the background.
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return preferences().getString(key, null);
    }
}
