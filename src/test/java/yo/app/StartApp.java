/*
 * Resolves the launcher activity class from the intent's component name and starts it. It prints
 * the activity, the fragment in the dock and the view tree. It then runs the renderer at the
 * RenderView's own size and prints the stage's display tree. The view walk must run first, because
 * it is where the RenderView used later is found.
 */
package yo.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.view.RenderView;
import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Not a test: starts the app from the manifest's launcher intent under Robolectric, drives the
 * renderer as the GL device would and prints what is shown. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Set by print(View) when the walk meets a RenderView; start reads its renderer afterwards.
     */
    private RenderView renderView;

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.dock);
        System.out.println("activity: " + activity.getClass().getName() + ", action bar shown: " + activity.getActionBar().isShowing());
        System.out.println("fragment in the dock: " + fragment.getClass().getName());
        System.out.println("views:");
        print(fragment.getView(), "  ");
        SurfaceRenderer renderer = (SurfaceRenderer) this.renderView.renderer;
        renderer.onSurfaceCreated(null, null);
        // Uses the view's laid-out size, so the stage matches what the activity measured.
        renderer.onSurfaceChanged(null, this.renderView.getWidth(), this.renderView.getHeight());
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(null);
        }
        System.out.println("stage " + renderer.getWidth() + "x" + renderer.getHeight() + ", layers:");
        print(renderer.stage, "  ");
    }

    private void print(View view, String indent) {
        // Records the RenderView as a side effect; if there is more than one, the last one visited
        // wins.
        if (view instanceof RenderView) this.renderView = (RenderView) view;
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (!(view instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private void print(DisplayObject dob, String indent) {
        // Prints only the children at each level, so the stage itself gets no line, and indents
        // two more spaces per depth.
        for (DisplayObject child : dob.getChildren()) {
            System.out.println(indent + child.name + " (" + child.getClass().getName() + ") x=" + child.x
                    + " y=" + child.y + " scale=" + child.scale);
            print(child, indent + "  ");
        }
    }
}
