package yo.app;

import android.app.Application;
import android.os.Looper;

import app.core.AppContext;

import lib.android.DeviceInfo;

import rs.lib.mp.Dispatch;
import rs.lib.mp.Platform;
import rs.lib.mp.thread.ThreadController;

import yo.host.Host;

/**
 * Sets the app context and the main thread controller before anything else runs, then creates
 * the host with its model loaded.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set first: AppPreferences and AlarmWakeLock read it through Platform.
        Platform.Companion.setContext(this);
        // The main thread controller must exist before AppContext.init, which receives it.
        Dispatch.threadController = new ThreadController(Looper.getMainLooper());
        AppContext.init(this, Dispatch.threadController);
        DeviceInfo.init(this);
        Host.create();
    }
}
