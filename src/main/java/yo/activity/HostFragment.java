package yo.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * A fragment that MainActivity hosts in its dock: it hears the activity's back presses, new
 * intents, post-resume and window focus.
 */
public abstract class HostFragment extends Fragment {
	/**
	 * True when the press closed something of the fragment's; nothing to close by default.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	/**
	 * Empty by default, so a fragment overrides only the activity callbacks it needs.
	 */
	public void onNewIntent(Intent intent) {
	}

	public void onPostResume() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
