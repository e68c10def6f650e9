/*
 * Checks how MainActivity handles an alarm-triggered intent. With a stored alarm instance, it
 * holds a wake lock, posts a notification and shows a prompt whose buttons store a new state;
 * without one, it shows nothing. Lock release after a dismiss is timed by the system screen-off
 * timeout, and a later snooze releases a lock acquired again.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.view.RenderView;

import rs.lib.gl.SurfaceRenderer;

import yo.alarm.lib.AlarmWakeLock;
import yo.alarm.lib.provider.AlarmInstance;
import yo.alarm.lib.provider.AlarmProvider;

@RunWith(RobolectricTestRunner.class)
public class MainAlarmTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void storeAlarm() {
        // Resets the static that marks a live instance and any lock left by an earlier test, then
        // stores instance 7 and a 30000 ms screen-off timeout.
        ReflectionHelpers.setStaticField(MainActivity.class, "ourIsDestroyed", true);
        AlarmWakeLock.INSTANCE.release();
        ContentValues values = new ContentValues();
        values.put("_id", 7L);
        this.context.getContentResolver().insert(AlarmProvider.INSTANCES_URI, values);
        Settings.System.putLong(this.context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000L);
    }

    private void launch(Intent intent) {
        this.activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SurfaceRenderer renderer = (SurfaceRenderer) ((RenderView) ((ViewGroup) this.activity.getFragment().getView()).getChildAt(0)).renderer;
        // Drives the renderer by hand through creation, a 320 by 400 size and one frame.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 400);
        renderer.onDrawFrame(null);
    }

    private static Intent alarm(Long id) {
        Intent intent = new Intent(MainFragment.ACTION_ALARM_TRIGGERED);
        // A null id yields an intent with no "_id" extra, which is the missing-instance case.
        return id == null ? intent : intent.putExtra("_id", id);
    }

    private int notices() {
        return shadowOf((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private int storedState() {
        // Runs pending main-looper work first, so any queued update lands before instance 7 is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return AlarmInstance.getInstance(this.context.getContentResolver(), 7).state;
    }

    private void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmLaunchPromptsAndSnoozeClosesTheActivity() {
        launch(alarm(7L));
        assertTrue(AlarmWakeLock.INSTANCE.isHeld());
        assertEquals(1, notices());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        answer(AlertDialog.BUTTON_POSITIVE);
        // The positive button stores state 4, the same value controller.snooze() produces in the
        // last test.
        assertEquals(4, storedState());
        assertEquals(0, notices());
        assertFalse(AlarmWakeLock.INSTANCE.isHeld());
        assertTrue(this.activity.isFinishing());
    }

    @Test
    public void dismissKeepsTheLockUntilTheScreenOffTimeoutPassesIdle() {
        launch(alarm(7L));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(7, storedState());
        assertFalse(this.activity.isFinishing());
        // 29000 ms is short of the 30000 ms timeout set in storeAlarm, so the lock is still held;
        // the next 1000 ms reaches the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29000));
        assertTrue(AlarmWakeLock.INSTANCE.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(AlarmWakeLock.INSTANCE.isHeld());
    }

    @Test
    public void intentWithoutStoredInstanceShowsNothing() {
        launch(alarm(null));
        // Neither an intent without an id nor id 99, which was never stored, produces a
        // notification or a dialog.
        launch(alarm(99L));
        assertEquals(0, notices());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void promptAnsweredAfterSnoozeChangesNothingAndSnoozeAlwaysReleases() {
        launch(alarm(7L));
        MainAlarmController controller = ((MainFragment) this.activity.getFragment()).getAlarmController();
        controller.snooze();
        // The prompt, answered after snooze has already stored 4, leaves that state unchanged.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, storedState());

        // Reacquiring the lock and snoozing again still releases it.
        this.activity.acquireAlarmWakeLock();
        controller.snooze();
        assertFalse(AlarmWakeLock.INSTANCE.isHeld());
    }
}
