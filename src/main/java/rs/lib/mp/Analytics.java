package rs.lib.mp;

import java.util.Map;

/**
 * Analytics stand-in: no analytics service here; events are logged.
 */
public final class Analytics {
    private Analytics() {
    }

    /**
     * Only logs the name and params.
     */
    public static void logEvent(String name, Map<String, String> params) {
        Log.log("Analytics", name + " " + params);
    }
}
