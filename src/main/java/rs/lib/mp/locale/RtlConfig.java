package rs.lib.mp.locale;

import android.view.View;

import rs.lib.mp.Platform;

/**
 * Whether the layout runs right to left, read from the app context's configuration.
 */
public final class RtlConfig {
    /**
     * Read once when the class loads, so Platform's context must already be set by then.
     */
    public static boolean isFlipped = Platform.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

    private RtlConfig() {
    }
}
