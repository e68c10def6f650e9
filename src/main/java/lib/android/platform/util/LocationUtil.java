package lib.android.platform.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class LocationUtil {
    private LocationUtil() {
    }

    /**
     * Whether the device has a location service at all.
     */
    public static boolean isLocationAvailable(Context context) {
        // Checks the hardware feature only, not whether location is switched on or permitted.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }
}
