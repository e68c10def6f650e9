/*
 * Launches MainActivity from the package's launcher intent and checks which fragment it shows:
 * main, onboarding on a first run with location, or the TV root. A duplicate launch brought to
 * front finishes while the first instance lives. Key, configuration, pause and resume events reach
 * listeners. The main fragment's host session forwards render mode, actions and permission
 * requests, and is released on destroy. Tests drive the lifecycle through ActivityController and
 * answer permission prompts by hand.
 */
package yo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import app.host.HostSession;
import app.view.RenderView;
import lib.android.input.KeyEventInfo;
import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.event.EventListener;
import yo.activity.onboarding.OnboardingFragment;
import yo.app.R;
import yo.tv.TvRootFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<Object> seen = new ArrayList<>();

    @Before
    public void newProcess() {
        // Which instance lives is static: each test starts as a new process does.
        ReflectionHelpers.setStaticField(MainActivity.class, "ourIsDestroyed", true);
    }

    /**
     * Returns a controller that has not started, so each test chooses how far to move the
     * lifecycle.
     */
    private static ActivityController<MainActivity> launch(int flags) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
        return Robolectric.buildActivity(MainActivity.class, intent.addFlags(flags));
    }

    private static RenderView renderView(MainActivity activity) {
        // The RenderView is taken as the first child of the fragment's root view.
        return (RenderView) ((ViewGroup) activity.getFragment().getView()).getChildAt(0);
    }

    private void grantLast(MainActivity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the newest request with the given result in two slots.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void launcherIntentShowsMainFragmentWhoseRenderViewBuildsTheStage() {
        MainActivity activity = launch(0).setup().get();
        assertEquals(MainFragment.class, activity.getFragment().getClass());
        SurfaceRenderer renderer = (SurfaceRenderer) renderView(activity).renderer;
        // The renderer is driven by hand in the order a GL thread calls it.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 400);
        renderer.onDrawFrame(null);
        assertEquals("landscapeView", renderer.stage.getChildren().get(0).name);
    }

    @Test
    public void secondLaunchBroughtToFrontIsFinishedWhileTheFirstLives() {
        ActivityController<MainActivity> first = launch(0).setup();
        MainActivity second = launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).create().get();
        // While the first instance lives, a launch with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes
        // during create and never gets a fragment.
        assertTrue(second.isFinishing());
        assertNull(second.getFragment());
        // Destroying the duplicate does not count as the first one gone.
        launch(0).create().destroy();
        assertTrue(launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).create().get().isFinishing());
        // Only after the first instance is fully destroyed does a brought-to-front launch stay
        // open.
        first.pause().stop().destroy();
        assertFalse(launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).create().get().isFinishing());
    }

    @Test
    public void firstRunWithLocationShowsOnboardingOnceAndBackAsksItFirst() {
        // Declaring location support makes the first launch start with onboarding.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        ActivityController<MainActivity> controller = launch(0).setup();
        MainActivity activity = controller.get();
        assertEquals(OnboardingFragment.class, activity.getFragment().getClass());
        // Back during onboarding is handled without finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.allow_location).performClick();
        // Even a denied location permission ends onboarding and clears its controller.
        grantLast(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(MainFragment.class, activity.getFragment().getClass());
        assertNull(activity.getOnboardingController());
        controller.pause();
        // With onboarding gone, back now finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.stop().destroy();
        // A new launch after destroy skips onboarding, so it is shown only once.
        assertEquals(MainFragment.class, launch(0).setup().get().getFragment().getClass());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvShowsTvRootFragmentWithTvTheme() {
        MainActivity activity = launch(0).setup().get();
        assertEquals(TvRootFragment.class, activity.getFragment().getClass());
        // callGetThemeResId returns an int; the cast to long selects assertEquals(long, long).
        assertEquals(R.style.YoTvTheme, (long) shadowOf(activity).callGetThemeResId());
    }

    @Test
    public void keyConfigurationPauseAndResumeEventsAreDispatched() {
        ActivityController<MainActivity> controller = launch(0).setup();
        MainActivity activity = controller.get();
        EventListener<KeyEventInfo> key = e -> seen.add(e.event.getKeyCode());
        EventListener<ConfigurationEvent> config = e -> seen.add(e.configuration.orientation);
        EventListener<Object> pause = e -> seen.add("pause");
        EventListener<Object> resume = e -> seen.add("resume");
        activity.keyEvents.add(key);
        activity.configurationEvents.add(config);
        activity.pauseEvents.add(pause);
        activity.resumeEvents.add(resume);
        controller.pause().resume();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // An orientation change reaches the same instance as a configuration event instead of
        // recreating it.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertEquals(List.of("pause", "resume", KeyEvent.KEYCODE_A, Configuration.ORIENTATION_LANDSCAPE), seen);
        // a change that the manifest does not cover recreates the activity
        Configuration font = new Configuration(landscape);
        font.fontScale = 1.5f;
        controller.configurationChange(font);
        assertNotSame(activity, controller.get());
        // The recreated instance shows MainFragment again.
        assertEquals(MainFragment.class, controller.get().getFragment().getClass());
    }

    @Test
    public void sessionHostEventsInvalidateItAndRequestsGoThroughTheFragment() {
        ActivityController<MainActivity> controller = launch(0).setup();
        MainActivity activity = controller.get();
        MainFragment fragment = (MainFragment) activity.getFragment();
        HostSession session = fragment.getHostSession();
        // GLSurfaceView keeps a private GL thread object whose mRequestRender flag marks a pending
        // render. The flag is cleared here, so finding it true afterwards shows that the focus
        // change asked for a frame.
        Object glThread = ReflectionHelpers.getField(renderView(activity), "mGLThread");
        ReflectionHelpers.setField(glThread, "mRequestRender", false);
        activity.onWindowFocusChanged(true);
        assertTrue(ReflectionHelpers.<Boolean>getField(glThread, "mRequestRender"));

        session.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The session's render mode reaches the RenderView directly.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, renderView(activity).getRenderMode());
        session.requestAction(result -> seen.add("action"));
        session.requestPermissions(new String[]{"android.permission.CAMERA"}, result -> seen.add(result));
        grantLast(activity, PackageManager.PERMISSION_GRANTED);
        // The action callback runs, and the permission callback receives true once the prompt is
        // granted.
        assertEquals(List.of("action", true), seen);
        controller.pause().stop().destroy();
        assertTrue(fragment.isDisposed());
        // Destroying the activity disposes the fragment and detaches the session from its owner.
        assertNull(session.owner);
    }
}
