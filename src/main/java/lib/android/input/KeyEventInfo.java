package lib.android.input;

import android.view.KeyEvent;

/**
 * A key event with its time.
 */
public class KeyEventInfo {
    public final KeyEvent event;
    /**
     * Taken from the caller, not from the event. Its unit is whatever the caller uses.
     */
    public final long time;

    public KeyEventInfo(KeyEvent event, long time) {
        this.event = event;
        this.time = time;
    }
}
