/*
 * GL surface view that asks for an OpenGL ES 2 context and renders continuously through a
 * SurfaceRenderer; when the renderer signals creation it sets ready and dispatches a "created"
 * event on events. release detaches the listener, disposes the renderer and drops the reference.
 */
package app.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import kit.core.gl.GlRenderer;

import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;

public class RenderView extends GLSurfaceView {
   /**
    * Kept in a field so the same instance can be removed in release.
    */
   private EventListener<Event> createdListener = e -> onCreated(e);
	private boolean paused = false;

	public Signal events = new Signal<>();
	public GlRenderer renderer;
	public boolean ready = false;

	public RenderView(Context context) {
		super(context);

		this.setEGLContextClientVersion(2);

		this.renderer = new SurfaceRenderer(this, "skyeraser");
		this.renderer.onCreated.add(this.createdListener);

		this.setRenderer(this.renderer);
		this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	private void onCreated(Event event) {
		this.ready = true;
		this.events.dispatch(new Event("created"));
	}

	public void release() {
		this.renderer.onCreated.remove(this.createdListener);
		this.renderer.dispose();
		// After release, renderer is null, so anything touching it afterwards fails.
		this.renderer = null;
	}

	@Override
	public void onPause() {
		this.paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (this.paused) {
			this.paused = false;
		}

		super.onResume();
	}
}
