package lib.android;

import android.content.Context;
import android.content.res.Configuration;

public final class DeviceInfo {
    /** Whether the device is a TV (its UI mode type is television); set when the app starts. */
    public static boolean isTv;

    private DeviceInfo() {
    }

    /**
     * isTv stays false until this runs.
     */
    public static void init(Context context) {
        // The mask drops the night-mode bits, so a TV in night mode still matches.
        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        isTv = type == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
