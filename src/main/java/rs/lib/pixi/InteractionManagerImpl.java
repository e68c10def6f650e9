/*
 * Finds which display object a stage point hits, searching the tree from the stage down.
 */
package rs.lib.pixi;

import java.util.List;

import rs.lib.mp.geom.Rectangle;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;

public class InteractionManagerImpl {
    private final Stage stage;

    public InteractionManagerImpl(Stage stage) {
        this.stage = stage;
    }

    /**
     * The topmost interactive object whose hit rect holds the stage point, or null.
     */
    public DisplayObject hitTest(float x, float y) {
        return this.hitTest(this.stage, new Point(x, y));
    }

    private DisplayObject hitTest(DisplayObject dob, Point global) {
        List<DisplayObject> children = dob.getChildren();
        // Children are tried from last to first, since the renderer draws later children on top,
        // and the search is depth first. So a hit deep inside a later child wins over its parent
        // and over earlier siblings.
        for (int i = children.size() - 1; i >= 0; i--) {
            DisplayObject hit = this.hitTest(children.get(i), global);
            if (hit != null) return hit;
        }
        Rectangle rect = dob.getHitRect();
        // An object that is not interactive, or has no hit rect, is never hit itself, but its
        // children still can be. The point is tested in local coordinates, so the rect moves and
        // scales with the object.
        if (!dob.isInteractive() || rect == null) return null;
        Point local = dob.globalToLocal(global, new Point());
        return rect.contains(local.x, local.y) ? dob : null;
    }
}
