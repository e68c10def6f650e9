package app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lib.android.Logger;

/**
 * An activity showing one fragment in its container. onCreate runs doBeforeCreate and stops there
 * when that finished the activity; then doCreate, then doCreateFragment's fragment is shown.
 * Creation and destruction are reported to the activity tracker.
 */
public abstract class BaseActivity extends FragmentActivity {
    /** Logs the lifecycle steps when set. */
    public static boolean DEBUG_LIFECYCLE = false;

    private final ActivityTracker activityTracker;
    private final int containerId;
    /** When false, the navigation bar stays black whatever the theme says. */
    protected boolean isNavBarThemesSupported = true;

    public BaseActivity(ActivityTracker activityTracker, int containerId) {
        this.activityTracker = activityTracker;
        this.containerId = containerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (DEBUG_LIFECYCLE) {
            Logger.log(this + ".onCreate()");
        }
        // Before super.onCreate, so that doBeforeCreate may still set the theme.
        doBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Reported even when finishing, so the removal in onDestroy finds a matching entry.
        this.activityTracker.onCreate(this);
        // When doBeforeCreate called finish(), no doCreate runs and no fragment is made.
        if (isFinishing()) {
            return;
        }
        if (!this.isNavBarThemesSupported) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        doCreate(savedInstanceState);
        // On recreation, a restored fragment may already sit in the container. replace swaps it
        // for the new one.
        showFragment(doCreateFragment(savedInstanceState));
    }

    @Override
    protected void onDestroy() {
        if (DEBUG_LIFECYCLE) {
            Logger.log(this + ".onDestroy()");
        }
        // super.onDestroy runs first, so subclasses clean up after the fragments have been
        // destroyed.
        super.onDestroy();
        doDestroy();
        // Removed last, so the activity is still listed while doDestroy runs.
        this.activityTracker.onDestroy(this);
    }

    protected void doBeforeCreate(Bundle savedInstanceState) {
    }

    protected void doCreate(Bundle savedInstanceState) {
    }

    protected abstract Fragment doCreateFragment(Bundle savedInstanceState);

    protected void doDestroy() {
    }

    /**
     * The fragment shown in the container, or null.
     */
    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(this.containerId);
    }

    /**
     * Replaces the fragment in the container at once.
     */
    public void showFragment(Fragment fragment) {
        // commitNow finishes the transaction before returning, so getFragment sees it at once. It
        // throws once the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(this.containerId, fragment).commitNow();
    }
}
