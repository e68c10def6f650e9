/*
 * A base renderer that announces surface creation and records the surface size; drawing each frame
 * is left to subclasses through onDrawFrame.
 */
package kit.core.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A GLSurfaceView renderer that dispatches onCreated when its surface is created and keeps the
 * surface size.
 */
public abstract class GlRenderer implements GLSurfaceView.Renderer {
    public final Signal<Event> onCreated = new Signal<>();
    private int width;
    private int height;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time a surface is created, including after a lost context, so
        // listeners rebuild their GL objects here.
        this.onCreated.dispatch(new Event("created"));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Both stay zero until the first onSurfaceChanged.
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void dispose() {
    }
}
