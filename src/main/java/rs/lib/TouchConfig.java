package rs.lib;

import android.content.Context;
import android.view.ViewConfiguration;

import rs.lib.mp.Platform;

/**
 * Touch measures of the device, read from the app context.
 */
public final class TouchConfig {
    /** The platform's scaled touch slop, in pixels. */
    public static final int slop;
    /** Pixels per inch of the display. */
    public static final float scale;

    static {
        // Read once when the class loads, so the platform context must be set before the first
        // use.
        Context context = Platform.getContext();
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // xdpi is the horizontal density only: pixels per inch, not a density factor.
        scale = context.getResources().getDisplayMetrics().xdpi;
    }

    private TouchConfig() {
    }
}
