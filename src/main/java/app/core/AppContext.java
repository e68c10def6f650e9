/*
 * Keeps one process-wide AppContext holding the app Context and the main-thread controller. init
 * must run before getInstance or the nested AssetManager is used, since both read the static
 * instance.
 */
package app.core;

import android.content.Context;

import rs.lib.mp.thread.ThreadController;

/**
 * The app's context and main-thread controller, set when the app starts.
 */
public final class AppContext {
    private static AppContext instance;
    public final Context context;
    public final ThreadController threadController;

    private AppContext(Context context, ThreadController threadController) {
        this.context = context;
        this.threadController = threadController;
    }

    /**
     * Replaces any earlier instance; the assignment is not synchronized.
     */
    public static void init(Context context, ThreadController threadController) {
        instance = new AppContext(context, threadController);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static final class AssetManager {
        private static final AssetManager assetManager = new AssetManager();

        private AssetManager() {
        }

        public static AssetManager getAssetManager() {
            return assetManager;
        }

        public android.content.res.AssetManager getAssets() {
            // Reads the static instance on every call, so it throws NullPointerException if init
            // has not run yet.
            return instance.context.getAssets();
        }
    }
}
