package rs.lib.mp;

import android.content.Context;

/**
 * The app context, read as Platform.Companion.getContext() from Java and Platform.getContext()
 * from Kotlin.
 */
public final class Platform {
    public static final Companion Companion = new Companion();
    /**
     * Null until setContext is called. RtlConfig reads it when its class loads, so it must be set
     * before then.
     */
    private static Context context;

    private Platform() {
    }

    public static Context getContext() {
        return context;
    }

    public static final class Companion {
        private Companion() {
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context value) {
            context = value;
        }
    }
}
