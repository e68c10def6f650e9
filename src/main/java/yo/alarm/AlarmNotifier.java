/*
 * Posts and cancels one ongoing alarm notification under a fixed id, using the activity given at
 * construction as its context. After dispose drops that activity, hide does nothing.
 */
package yo.alarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import yo.alarm.lib.provider.AlarmInstance;
import yo.app.R;

/**
 * Shows the notice of the ringing alarm instance as a notification.
 */
public class AlarmNotifier {
    /**
     * On Android O and later the notification goes to this channel, created with high importance.
     */
    public static final String CHANNEL_ID = "alarm";
    /**
     * A fixed id: each show replaces the earlier notice and hide cancels whichever is showing.
     */
    private static final int NOTIFICATION_ID = 1;
    private Activity activity;

    public AlarmNotifier(Activity activity) {
        this.activity = activity;
    }

    private NotificationManager manager() {
        return (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show(AlarmInstance instance) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every show; creating a channel whose id already exists does not change its
            // importance, so repeat calls keep the first setting.
            this.manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, this.activity.getString(R.string.alarm_channel), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this.activity, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this.activity);
        }
        // Ongoing, so the user cannot swipe it away; only hide removes it.
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(this.activity.getString(R.string.alarm_notice))
                .setOngoing(true);
        this.manager().notify(NOTIFICATION_ID, builder.build());
    }

    public void hide() {
        if (this.activity == null) return;
        this.manager().cancel(NOTIFICATION_ID);
    }

    public void dispose() {
        this.activity = null;
    }
}
