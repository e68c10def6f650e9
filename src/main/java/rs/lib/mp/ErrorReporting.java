/*
 * Logs reports of throwables together with every key/value pair set so far. Params keep their
 * insertion order, and a repeated key overwrites its value in place. Both static methods lock the
 * class, so params set from other threads show up in later reports.
 */
package rs.lib.mp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error reporting. No crash-report service here: reports are logged with the params set.
 */
public final class ErrorReporting {
    public static final ErrorReporting instance = new ErrorReporting();
    private static final Map<String, String> params = new LinkedHashMap<>();

    private ErrorReporting() {
    }

    public static synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public static synchronized void report(Throwable e) {
        Log.log("ErrorReporting", "report " + params + "\n" + Log.getStackTraceString(e));
    }

    public void logException(Throwable e) {
        report(e);
    }
}
