/*
 * Runs the alarm flow for MainFragment. An alarm id from an intent or from an AlarmInstance is
 * loaded through the content resolver, a notification is shown on the UI thread, and the start
 * prompt is launched on the GL thread. promptListener reads the prompt's choice and applies it on
 * the UI thread, either snoozing (then finishing the activity) or dismissing, each by broadcasting
 * a state-change intent and clearing alarmInstance. After a dismiss, while the activity holds the
 * alarm wake lock, wakeListener keeps rearming the wake timer until no user action has happened
 * for wakeTimeoutMs, and then releases the lock. dispose hides the notifier and stops the timer.
 */
package yo.activity;

import android.content.Intent;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

import app.host.HostSession;
import app.host.view.alarm.AlarmStartController;

import lib.android.Logger;

import rs.lib.mp.ErrorReporting;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.util.Assert;

import yo.alarm.AlarmNotifier;
import yo.alarm.lib.AlarmService;
import yo.alarm.lib.AlarmStateManager;
import yo.alarm.lib.provider.AlarmInstance;
import yo.host.Host;

/**
 * Main activity controller for alarm-based intent.
 */
public class MainAlarmController {
	/**
	 * The constructor replaces this default with the system screen-off timeout, or with one minute
	 * if that setting cannot be read.
	 */
	private long wakeTimeoutMs = 10000L;
	private final MainFragment fragment;
	private AlarmInstance alarmInstance;
	private AlarmNotifier alarmNotifier;
	private Timer wakeTimer;

	public MainAlarmController(MainFragment fragment) {
		this.fragment = fragment;
		this.alarmNotifier = new AlarmNotifier(fragment.getActivity());
		this.wakeTimeoutMs = Settings.System.getLong(getMainActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1L);
		// -1 is the default passed to getLong, so it means the setting was missing.
		if (this.wakeTimeoutMs == -1L) {
			this.wakeTimeoutMs = TimeUnit.MINUTES.toMillis(1L);
		}
	}

	private void snoozeAlarm() {
		Logger.info("MainAlarmController", "snoozeAlarm()");
		this.alarmNotifier.hide();
		if (getMainActivity().isAlarmWakeLockHeld()) {
			getMainActivity().releaseAlarmWakeLock();
		}
		// The state-change intent is built from the current instance before alarmInstance is
		// cleared, so later prompt choices see null and do nothing.
		Intent intent = AlarmStateManager.createStateChangeIntent(getMainActivity().getApplicationContext(), "SNOOZE_TAG", this.alarmInstance, 4);
		this.alarmInstance = null;
		getMainActivity().sendBroadcast(intent);
	}

	private void startWakeTimer(long delayMs) {
		Logger.infoFormat("MainAlarmController", "startWakeTimer: %d sec", delayMs / 1000);
		// Any earlier timer is stopped first, so at most one timer and one registration of
		// wakeListener exist at a time.
		stopWakeTimer();
		this.wakeTimer = new Timer(delayMs, 1);
		this.wakeTimer.onTick.add(this.wakeListener);
		this.wakeTimer.start();
	}

	private void stopWakeTimer() {
		if (this.wakeTimer != null) {
			Logger.info("MainAlarmController", "stopWakeTimer");
			this.wakeTimer.stop();
			this.wakeTimer.onTick.remove(this.wakeListener);
			this.wakeTimer = null;
		}
	}

	private EventListener promptListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			Logger.debug("MainAlarmController", "onAlarmPromptFinish");
			AlarmStartController alarmStartController = getHostSession().getContent().alarmModel.getStartController();
			// The listener removes itself so that each prompt is handled once. The choice is read
			// here and then applied on the UI thread.
			alarmStartController.onFinish.remove(MainAlarmController.this.promptListener);
			int choice = alarmStartController.choice;
			getMainActivity().runOnUiThread(() -> handlePromptChoice(choice));
		}

		private void handlePromptChoice(int choice) {
			// Returns if the fragment is gone or the alarm was already snoozed or dismissed, for
			// example by snooze().
			if (fragment.isDisposed()) {
				return;
			}
			if (alarmInstance == null) {
				return;
			}
			// Snooze also closes the activity. Any other choice changes nothing.
			if (choice == AlarmStartController.CHOICE_SNOOZE) {
				snoozeAlarm();
				getMainActivity().finish();
			} else if (choice == AlarmStartController.CHOICE_DISMISS) {
				dismissAlarm();
			}
		}
	};

	private void cancelPrompt() {
		if (this.fragment.isDisposed()) {
			return;
		}

		HostSession host = getHostSession();
		AlarmStartController alarmStartController = host.getContent().alarmModel.getStartController();
		if (alarmStartController.isRunning()) {
			alarmStartController.cancel();
		}
	}

	private EventListener wakeListener = new EventListener<Event>() {
		/**
		 * fired by the wake timer started after dismissing an alarm
		 */
		@Override
		public void onEvent(Event msg) {
			// A tick that arrives after the timer was stopped is ignored.
			if (wakeTimer == null) {
				return;
			}
			Logger.info("MainAlarmController", "onWakeTimerTick::onEvent");
			stopWakeTimer();
			if (getMainActivity().isAlarmWakeLockHeld()) {
				// Example: with a 60000 ms timeout and the last user action 20000 ms ago, the
				// timer is rearmed for 40000 ms. Once 60000 ms or more have passed, the lock is
				// released.
				long elapsed = System.currentTimeMillis() - fragment.getLastUserActionTime();
				if (elapsed >= wakeTimeoutMs) {
					getMainActivity().releaseAlarmWakeLock();
				} else {
					startWakeTimer(wakeTimeoutMs - elapsed);
				}
			}
		}
	};

	private void dismissAlarm() {
		Logger.info("MainAlarmController", "dismissAlarm()");
		this.alarmNotifier.hide();
		Intent intent = AlarmStateManager.createStateChangeIntent(getMainActivity().getApplicationContext(), "DISMISS_TAG", this.alarmInstance, 7);
		this.alarmInstance = null;
		getMainActivity().sendBroadcast(intent);
		if (getMainActivity().isAlarmWakeLockHeld()) {
			// The wake timer starts only when the activity holds the wake lock. Otherwise there is
			// nothing to release later.
			startWakeTimer(wakeTimeoutMs);
		}
	}

	private MainActivity getMainActivity() {
		return (MainActivity) this.fragment.getActivity();
	}

	private HostSession getHostSession() {
		return this.fragment.getHostSession();
	}

	private void handleAlarmStart(long alarmInstanceId) {
		// If the id matches no stored instance, nothing is shown or prompted.
		this.alarmInstance = AlarmInstance.getInstance(getMainActivity().getContentResolver(), alarmInstanceId);
		Logger.info("MainAlarmController", "handleAlarmStart(), myAlarmInstance=" + this.alarmInstance + ", alarmInstanceId=" + alarmInstanceId);
		if (this.alarmInstance == null) {
			return;
		}
		HostSession hostSession = getHostSession();
		Assert.checkNotNull(hostSession.getGlThreadController(), "GL thread controller is null");
		// The notification is queued before the GL readiness check, so it still appears when the
		// prompt cannot start.
		getMainActivity().runOnUiThread(() -> MainAlarmController.this.showAlarm());
		if (!hostSession.isGlThreadReady()) {
			ErrorReporting.instance.logException(new IllegalStateException("GL thread is not ready yet"));
			return;
		}
		// The prompt is started on the GL thread because it works through the GL-side content
		// model.
		hostSession.getGlThreadController().post(() -> startAlarmPrompt());
	}

	private void showAlarm() {
		this.alarmNotifier.show(this.alarmInstance);
	}

	private void startAlarmPrompt() {
		if (this.fragment.isDisposed()) {
			return;
		}
		HostSession hostSession = getHostSession();
		AlarmStartController alarmStartController = hostSession.getContent().alarmModel.getStartController();
		// The listener is registered before start so that it cannot miss the finish event.
		alarmStartController.onFinish.add(this.promptListener);
		alarmStartController.start();
	}

	public void snooze() {
		// The wake lock is released even when no alarm is active. With an active alarm, the alarm
		// is snoozed and the running prompt is cancelled on the GL thread. Any choice it still
		// reports finds alarmInstance null.
		if (getMainActivity().isAlarmWakeLockHeld()) {
			getMainActivity().releaseAlarmWakeLock();
		}
		if (this.alarmInstance != null) {
			snoozeAlarm();
			getHostSession().getGlThreadController().post(() -> MainAlarmController.this.cancelPromptOnGlThread());
		}
	}

	private void cancelPromptOnGlThread() {
		cancelPrompt();
	}

	public void cancelWakeTimer() {
		stopWakeTimer();
	}

	public void dispose() {
		Logger.debug("MainAlarmController", "dispose");
		this.alarmNotifier.hide();
		this.alarmNotifier.dispose();
		stopWakeTimer();
	}

	/**
	 * Handles non-null alarm-related intent for the main activity.
	 */
	public void handleAlarmIntent(Intent intent) {
		// Both entry points need the host model loaded and throw otherwise.
		if (!Host.getInstance().isModelLoaded()) {
			throw new IllegalStateException("HostModel is not loaded yet");
		}
		if (!intent.hasExtra("_id")) {
			Logger.info("MainAlarmController", "handleAlarmIntent(), alarm intent has NO alarm instance id");
			return;
		}
		// The -1 default is never used, because the extra's presence was checked above.
		long alarmInstanceId = intent.getLongExtra("_id", -1L);
		handleAlarmStart(alarmInstanceId);
	}

	public void onAlarmInstance(AlarmInstance instance) {
		if (!Host.getInstance().isModelLoaded()) {
			throw new IllegalStateException("HostModel is not loaded yet");
		}
		handleAlarmStart(instance.id);
	}

	public boolean isAlarmServiceRunning() {
		return AlarmService.isRunning();
	}
}
