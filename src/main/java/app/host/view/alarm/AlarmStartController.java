package app.host.view.alarm;

import android.app.Activity;
import android.app.AlertDialog;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

import yo.app.R;

/**
 * The ringing alarm's prompt: a dialog with Snooze and Dismiss. A choice sets `choice` (1 snooze,
 * 2 dismiss) and dispatches onFinish; cancel closes it with no choice.
 */
public class AlarmStartController {
    public static final int CHOICE_SNOOZE = 1;
    public static final int CHOICE_DISMISS = 2;
    public final Signal<Event> onFinish = new Signal<>();
    public int choice;
    private final Activity activity;
    private AlertDialog dialog;
    private boolean running;

    public AlarmStartController(Activity activity) {
        this.activity = activity;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Called on the GL thread; the dialog is shown on the UI thread.
     */
    public void start() {
        this.running = true;
        // Reset so a choice from an earlier ring does not linger.
        this.choice = 0;
        this.activity.runOnUiThread(() -> {
            // When cancel came between start and this UI run, no dialog is shown.
            if (!this.running) return;
            // Not cancelable: back and outside taps cannot close it, only a button or cancel().
            this.dialog = new AlertDialog.Builder(this.activity)
                    .setTitle(R.string.alarm_notice)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alarm_snooze, (d, which) -> this.finish(CHOICE_SNOOZE))
                    .setNegativeButton(R.string.alarm_dismiss, (d, which) -> this.finish(CHOICE_DISMISS))
                    .show();
        });
    }

    private void finish(int choice) {
        // Ignores a press after cancel and a second press, so onFinish fires at most once per
        // start.
        if (!this.running) return;
        this.running = false;
        this.choice = choice;
        // The dialog closes itself after a button press, so only the reference is dropped here.
        this.dialog = null;
        this.onFinish.dispatch(new Event("finish"));
    }

    public void cancel() {
        // Cleared at once so a pending start shows nothing. No onFinish is sent for a cancel.
        this.running = false;
        // The dialog belongs to the UI thread, so it is dismissed there.
        this.activity.runOnUiThread(() -> {
            if (this.dialog != null) this.dialog.dismiss();
            this.dialog = null;
        });
    }
}
