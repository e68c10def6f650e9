/*
 * Draws a Stage on a GLSurfaceView's GL thread and feeds it the view's touches. The constructor
 * builds the stage with a GlThreadController for the view and installs a touch listener. That
 * listener copies each MotionEvent and posts the copy to the controller, because the view's event
 * is not the listener's to keep after it returns. Each surface creation and each frame first runs
 * the queued work, then the frame clears to opaque black and renders the stage.
 */
package rs.lib.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kit.core.gl.GlRenderer;

import rs.lib.mp.pixi.Stage;

/**
 * The renderer a RenderView creates for itself: it owns the stage that it draws and hands the
 * view's touches to the stage on the GL thread.
 */
public class SurfaceRenderer extends GlRenderer {
    public final GLSurfaceView view;
    public final String name;
    public final Stage stage;

    public SurfaceRenderer(GLSurfaceView view, String name) {
        this.view = view;
        this.name = name;
        this.stage = new Stage(this, new GlThreadController(view));
        view.setOnTouchListener((v, event) -> {
            MotionEvent copy = MotionEvent.obtain(event);
            this.stage.threadController.post(() -> {
                this.stage.handleMotion(copy);
                copy.recycle();
            });
            return true;
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.stage.threadController.runQueue();
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        this.stage.threadController.runQueue();
        // The viewport is set every frame from the renderer's current size, so a resize takes
        // effect on the next frame.
        GLES20.glViewport(0, 0, this.getWidth(), this.getHeight());
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.stage.render();
    }

    @Override
    public void dispose() {
        this.view.setOnTouchListener(null);
        this.stage.dispose();
    }
}
