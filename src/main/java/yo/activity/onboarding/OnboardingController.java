package yo.activity.onboarding;

import android.Manifest;

import androidx.fragment.app.Fragment;

import app.host.ActionCallback;

import rs.lib.mp.event.Signal;

import yo.activity.MainActivity;

/**
 * The location onboarding: its fragment tells why the app wants the location and asks for the
 * permission. onFinish gets whether it was granted.
 */
public class OnboardingController {
	public final Signal<Boolean> onFinish = new Signal<>();

	private final MainActivity activity;
	/**
	 * One fragment per controller, so getFragment always returns the same instance.
	 */
	private final OnboardingFragment fragment = new OnboardingFragment();
	private boolean started;
	private boolean disposed;

	public OnboardingController(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only sets the flag that isStarted reports; it shows nothing by itself.
	 */
	public void start() {
		this.started = true;
	}

	public boolean isStarted() {
		return this.started;
	}

	public Fragment getFragment() {
		return this.fragment;
	}

	/**
	 * Back is consumed while the onboarding is shown.
	 */
	public boolean onBackPressed() {
		return this.fragment.isAdded();
	}

	void requestPermission() {
		ActionCallback callback = granted -> finish(granted);
		// Fine and coarse location are asked together; the callback gets one granted flag for
		// both.
		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		this.activity.getPermissionHelper().requestPermissions(permissions, callback);
	}

	private void finish(boolean granted) {
		// A result arriving after dispose is dropped, so onFinish never fires after dispose.
		if (this.disposed) {
			return;
		}
		this.onFinish.dispatch(granted);
	}

	public void dispose() {
		this.disposed = true;
	}
}
