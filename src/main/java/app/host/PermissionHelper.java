package app.host;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests runtime permissions for its activity with request codes of its own, and calls each
 * request's callback with its result.
 */
public class PermissionHelper {
    /**
     * Codes count up from here, so each request gets a callback of its own.
     */
    private static final int FIRST_REQUEST_CODE = 0x7000;

    private final Activity activity;
    private final Map<Integer, ActionCallback> callbacks = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, ActionCallback callback) {
        // Post-increment: the first request gets FIRST_REQUEST_CODE and each next request one
        // more.
        int requestCode = this.nextRequestCode++;
        this.callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this.activity, permissions, requestCode);
    }

    /**
     * Lets the activity tell this helper's results from other results before passing them on.
     */
    public boolean canHandle(int requestCode) {
        return this.callbacks.containsKey(requestCode);
    }

    /**
     * The callback gets true when every permission was granted; an interrupted request has no
     * results and gets false.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes for which canHandle is true may come here. Removing the callback means each
        // one runs once.
        ActionCallback callback = this.callbacks.remove(requestCode);
        // Starts false when there are no results, so an interrupted request gives false. For
        // example, {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.run(granted);
    }
}
