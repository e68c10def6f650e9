/*
 * Hosts the app's single main screen as one fragment: the TV root on TV devices, a location
 * onboarding flow when its conditions hold, and MainFragment in every other case. doBeforeCreate
 * decides whether a new instance is a real start or a duplicate to finish, using the static
 * ourIsDestroyed flag, which doDestroy sets again. Configuration changes, pause, resume and key
 * presses go out to listeners through public Signals, and new intents, focus changes, post-resume
 * and back presses go to the hosted HostFragment. The alarm wake lock and its five window flags
 * are taken with acquireAlarmWakeLock and dropped with releaseAlarmWakeLock or on destroy.
 */
package yo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.host.PermissionHelper;
import app.ui.activity.BaseActivity;

import lib.android.DeviceInfo;
import lib.android.Logger;
import lib.android.input.KeyEventInfo;
import lib.android.platform.util.LocationUtil;
import lib.android.platform.util.PermissionUtil;

import rs.lib.mp.Analytics;
import rs.lib.mp.ErrorReporting;
import rs.lib.mp.Flags;
import rs.lib.mp.event.Signal;
import rs.lib.util.Assert;

import yo.activity.onboarding.OnboardingController;
import yo.alarm.lib.AlarmWakeLock;
import yo.app.R;
import yo.host.Host;
import yo.host.config.RemoteConfig;
import yo.host.model.options.AppPreferences;
import yo.lib.mp.model.location.LocationManager;
import yo.tv.TvRootFragment;

public class MainActivity extends BaseActivity {
	/**
	 * Count of live instances: doCreate increments it and doDestroy decrements it, and a wake lock
	 * still held when the count reaches 0 is reported.
	 */
	private static int instanceCounter = 0;
	private boolean finishRequested;
	/**
	 * Static across instances. It starts true so that the first creation counts as a fresh start,
	 * is cleared when an instance is accepted, and is set again only when an instance that was not
	 * asked to finish is destroyed.
	 */
	private static boolean ourIsDestroyed;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		ourIsDestroyed = true;
	}

	private boolean isDestroyed;
	private OnboardingController onboardingController;
	public Signal configurationEvents = new Signal();

	public Signal pauseEvents = new Signal();
	public Signal resumeEvents = new Signal();
	public Signal<KeyEventInfo> keyEvents = new Signal();
	/**
	 * Starts true so that the first onResume passes its guard and dispatches resumeEvents.
	 */
	private boolean paused = true;
	private AlarmWakeLock alarmWakeLock = AlarmWakeLock.INSTANCE;
	private PermissionHelper permissionHelper = new PermissionHelper(this);

	public MainActivity() {
		super(Host.getInstance().activityTracker, R.id.dock);
		this.isNavBarThemesSupported = false;
	}

	@Override
	protected void doBeforeCreate(Bundle savedInstanceState) {
		if (DeviceInfo.isTv) {
			this.setTheme(R.style.YoTvTheme);
		}
		processLaunchIntent(getIntent());
		boolean isTaskRoot = isTaskRoot();
		boolean isBroughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
		// Example: a cold launch has ourIsDestroyed true and is task root, so it is accepted.
		// While an accepted instance is alive, ourIsDestroyed is false, so any new instance is
		// treated as a duplicate.
		boolean notStartedOrReincarnated = ourIsDestroyed && (isTaskRoot || !isBroughtToFront);

		String flags = String.format("isTaskRoot=%b,isBroughtToFront=%b,ourIsDestroyed=%b", isTaskRoot, isBroughtToFront, ourIsDestroyed);
		if (DEBUG_LIFECYCLE) {
			Logger.log("MainActivity.doBeforeCreate() " + flags);
		}

		// An alarm intent can keep a duplicate instance alive, and it takes the wake lock when the
		// instance is accepted.
		boolean isAlarmIntent = "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(getIntent().getAction());
		if (notStartedOrReincarnated) {
			ourIsDestroyed = false;
			if (isAlarmIntent) {
				acquireAlarmWakeLock();
			}
			return;
		}
		// finishRequested stops doDestroy from setting ourIsDestroyed, so destroying a duplicate
		// does not mark the surviving instance as gone. A duplicate started by an alarm intent is
		// flagged like this but not finished.
		finishRequested = true;
		if (!isAlarmIntent) {
			finish();
		}
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity);

		Logger.debug(MainActivity.class.getSimpleName(), "doCreate: ourInstanceCounter=" + instanceCounter);
		instanceCounter++;
	}

	@Override
	protected Fragment doCreateFragment(Bundle savedInstanceState) {
		Fragment fragment = createFragment();
		Logger.infoFormat(MainActivity.class.getSimpleName(), "doCreateFragment: %s", fragment);
		return fragment;
	}

	@Override
	protected void doDestroy() {
		Logger.info(MainActivity.class.getSimpleName(), "doDestroy: ourInstanceCounter=" + instanceCounter);
		instanceCounter--;
		// Any wake lock this instance holds is released on destroy.
		if (this.alarmWakeLock.isHeld()) {
			this.alarmWakeLock.release();
		}
		// If the last instance is destroyed with the lock still held, debug builds throw and other
		// builds report the error and continue.
		if (instanceCounter == 0 && this.alarmWakeLock.isHeld()) {
			if (Flags.debug) {
				throw new IllegalStateException("Wake lock NOT released");
			}
			ErrorReporting.report(new IllegalStateException("Wake lock NOT released"));
		}
		isDestroyed = true;
		if (!finishRequested) {
			ourIsDestroyed = true;
		}
		closeOnboarding();
	}

	public void acquireAlarmWakeLock() {
		// releaseAlarmWakeLock clears these same five flags, so keep the two lists in step.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		this.alarmWakeLock.acquire();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("MainActivity.onActivityResult(), requestCode=" + requestCode);
	}

	public void onBackPressed() {
		// Back presses go to onboarding first, then to MainFragment, then finish the activity
		// while paused, and only otherwise reach the default handling.
		if (this.onboardingController != null) {
			if (this.onboardingController.onBackPressed()) {
				return;
			}
		}
		if (getFragment() == null) {
			return;
		}
		if (getFragment() instanceof MainFragment) {
			if (getHostFragment().handleBackPressed()) {
				return;
			}
		}
		if (this.paused) {
			finish();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Listeners get the new Configuration wrapped in a ConfigurationEvent after the base class
		// has applied it.
		configurationEvents.dispatch(new ConfigurationEvent(newConfig));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		Logger.log("onKeyDown, keyCode=" + keyCode + ", event=" + event);
		// Listeners see every key-down with its down time before the base handling, and the return
		// value is the base class's.
		this.keyEvents.dispatch(new KeyEventInfo(event, event.getDownTime()));
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a HostFragment gets the intent, and it is skipped if the fragment is no longer
		// attached to an activity.
		if (getFragment() != null && getFragment() instanceof HostFragment) {
			if (getHostFragment().getActivity() == null) {
				return;
			}
			getHostFragment().onNewIntent(intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.paused = true;
		this.pauseEvents.dispatch(null);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		if (this.getFragment() != null) {
			if (this.getFragment() instanceof HostFragment) {
				getHostFragment().onPostResume();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes that the PermissionHelper issued are answered by it, and all other codes
		// go to the base class.
		if (permissionHelper.canHandle(requestCode)) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.log("MainActivity.onRestart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume without an onPause in between does not dispatch resumeEvents again.
		if (!this.paused) {
			return;
		}
		this.paused = false;

		this.resumeEvents.dispatch(null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (this.getFragment() != null) {
			if (this.getFragment() instanceof HostFragment) {
				this.getHostFragment().onWindowFocusChanged(hasFocus);
			}
		}
	}

	private void closeOnboarding() {
		if (this.onboardingController != null) {
			this.onboardingController.dispose();
			this.onboardingController = null;
		}
	}

	private HostFragment getHostFragment() {
		// After doDestroy this returns null rather than the fragment.
		if (isDestroyed) {
			return null;
		}
		return (HostFragment) getFragment();
	}

	public PermissionHelper getPermissionHelper() {
		return this.permissionHelper;
	}

	private Fragment createFragment() {
		// TV devices always get the TV root and never onboarding.
		if (DeviceInfo.isTv) {
			return new TvRootFragment();
		}

		RemoteConfig remoteConfig = Host.getInstance().getRemoteConfig();
		LocationManager locationManager = Host.getInstance().getModel().getLocationManager();
		// Onboarding needs all of the following: the seen preference unset, fine location not
		// granted (below Android M this condition always holds), location available on the device,
		// the remote feature enabled, and no home location id.
		boolean onboardingWanted = !AppPreferences.getBoolean("pref_location_onboarding_seen", false) &&
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !PermissionUtil.isGranted(this, "android.permission.ACCESS_FINE_LOCATION")) &&
				LocationUtil.isLocationAvailable(this) &&
				remoteConfig.isFeatureEnabled("location_onboarding") &&
				locationManager.getHomeId() == null;
		// This analytics event depends only on geolocation being off on M or later with event
		// logging enabled, and not on whether onboarding is shown.
		if (!locationManager.isGeoLocationEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RemoteConfig.isEventLoggingEnabled()) {
			Analytics.logEvent("onboarding_perms_rcd", null);
		}
		if (onboardingWanted) {
			OnboardingController onboardingController = new OnboardingController(this);
			Assert.check(!onboardingController.isStarted(), "Already started");
			onboardingController.onFinish.add(this::onOnboardingDone);
			Fragment fragment = onboardingController.getFragment();
			this.onboardingController = onboardingController;
			// The seen preference is set before start, so onboarding appears at most once even if
			// the user never finishes it.
			AppPreferences.setBoolean("pref_location_onboarding_seen", true);
			onboardingController.start();
			return fragment;
		}
		return new MainFragment();
	}

	/**
	 * The onboarding result is ignored: the main fragment always replaces onboarding, and then the
	 * controller is disposed.
	 */
	private void onOnboardingDone(Boolean result) {
		showMainFragment();
		closeOnboarding();
	}

	private void showMainFragment() {
		showFragment(new MainFragment());
	}

	public boolean isAlarmWakeLockHeld() {
		return this.alarmWakeLock.isHeld();
	}

	public boolean isPaused() {
		return this.paused;
	}

	public OnboardingController getOnboardingController() {
		return onboardingController;
	}

	public void releaseAlarmWakeLock() {
		Logger.log(this + ".releaseAlarmWakeLock()");
		// Clears the same five window flags that acquireAlarmWakeLock adds, then releases the
		// lock.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		this.alarmWakeLock.release();
	}

	private void processLaunchIntent(Intent intent) {
	}
}
