/*
 * Tracks in a static flag whether the service exists in this process, set on create and cleared on
 * destroy.
 */
package yo.alarm.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's alarm service; isRunning tells whether it runs.
 */
public class AlarmService extends Service {
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null, so clients cannot bind; the service can only be started.
        return null;
    }
}
