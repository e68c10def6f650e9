package rs.lib.mp.pixi;

import android.view.MotionEvent;

import kit.core.gl.GlRenderer;

import core.gl.display.GlLayer;

import rs.lib.gl.GlThreadController;
import rs.lib.mp.event.Signal;
import rs.lib.pixi.InteractionManagerImpl;

/**
 * The root of the display tree: drawn by its renderer on the GL thread, where its touches are
 * handled too.
 */
public class Stage extends DisplayObject {
    public final GlRenderer renderer;
    public final GlThreadController threadController;
    public final InteractionManagerImpl interactionManager = new InteractionManagerImpl(this);
    public final Signal<TouchEvent> onMotion = new Signal<>();

    public Stage(GlRenderer renderer, GlThreadController threadController) {
        this.renderer = renderer;
        this.threadController = threadController;
        // The stage is its own stage, so children added to it get the stage at once.
        this.setStage(this);
    }

    public boolean isPortrait() {
        // A square surface counts as landscape.
        return this.renderer.getHeight() > this.renderer.getWidth();
    }

    /**
     * The interactive object hit gets doMotion, then onMotion is dispatched.
     */
    public void handleMotion(MotionEvent event) {
        TouchEvent e = new TouchEvent(event);
        DisplayObject dob = this.interactionManager.hitTest(e.getX(), e.getY());
        // Only the single topmost hit gets doMotion. onMotion is dispatched afterwards whether
        // anything was hit or not, so its listeners can see consumed.
        if (dob != null) dob.doMotion(e);
        this.onMotion.dispatch(e);
    }

    public void render() {
        this.render(this);
    }

    private void render(DisplayObject dob) {
        if (dob instanceof GlLayer) {
            GlLayer layer = (GlLayer) dob;
            // GL resources are made on the first draw, on the GL thread.
            if (!layer.isGlInitialized()) layer.init();
            // For example, with w=200 a layer at x=100 and scale 1 maps its local x 0 to
            // 2*100/200-1 = 0, the centre of clip space.
            float[] t = dob.getGlobalTransform();
            float w = this.renderer.getWidth();
            float h = this.renderer.getHeight();
            // column-major: stage pixels, y down, to GL clip space
            layer.doRender(new float[]{
                    2 * t[2] / w, 0, 0, 0,
                    0, -2 * t[2] / h, 0, 0,
                    0, 0, 1, 0,
                    2 * t[0] / w - 1, 1 - 2 * t[1] / h, 0, 1});
        }
        // Iterates an array copy so that a layer's draw may change the tree. Children draw in list
        // order.
        for (DisplayObject child : dob.getChildren().toArray(new DisplayObject[0])) {
            this.render(child);
        }
    }
}
