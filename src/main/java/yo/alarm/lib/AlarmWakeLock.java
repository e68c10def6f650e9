package yo.alarm.lib;

import android.content.Context;
import android.os.PowerManager;

import rs.lib.mp.Platform;

/**
 * Keeps the CPU awake while an alarm shows: a partial wake lock, held once however often it is
 * acquired and let go by one release.
 */
public final class AlarmWakeLock {
    /**
     * Single instance, so every caller shares one lock.
     */
    public static final AlarmWakeLock INSTANCE = new AlarmWakeLock();

    private PowerManager.WakeLock wakeLock;

    private AlarmWakeLock() {
    }

    public boolean isHeld() {
        return this.wakeLock != null && this.wakeLock.isHeld();
    }

    public void acquire() {
        if (isHeld()) {
            return;
        }
        // Needs the Platform context, which App.onCreate sets.
        PowerManager powerManager = (PowerManager) Platform.Companion.getContext().getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "yo:alarm");
        // Not reference counted, so one release frees it however many acquires came before.
        this.wakeLock.setReferenceCounted(false);
        this.wakeLock.acquire();
    }

    public void release() {
        if (isHeld()) {
            this.wakeLock.release();
        }
    }
}
