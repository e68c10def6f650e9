/*
 * Builds the display tree and does its coordinate maths. addChild and removeChild keep each
 * child's parent link and spread the stage reference down the subtree. Along the way they call the
 * doStageAdded and doStageRemoved hooks, so subclasses can set up or tear down as they join or
 * leave a staged tree. The global transform is built by walking parent links to the root. The hit
 * test and the renderer use it to convert between stage pixels and local coordinates.
 */
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.geom.Rectangle;

/**
 * A node of the stage tree, placed in its parent at x, y with a uniform scale. Interactive
 * objects are hit where their hit rect, in local coordinates, holds the point.
 */
public class DisplayObject {
    public String name;
    public float x;
    public float y;
    public float scale = 1;
    private DisplayObject parent;
    /**
     * Shared by every node under a Stage and null elsewhere; only setStage changes it.
     */
    private Stage stage;
    private boolean interactive;
    private Rectangle hitRect;
    private final List<DisplayObject> children = new ArrayList<>();

    /**
     * The child is not taken out of any earlier parent first, so a caller removes it there before
     * adding it here.
     */
    public void addChild(DisplayObject child) {
        this.children.add(child);
        child.parent = this;
        if (this.stage != null) child.setStage(this.stage);
    }

    public void removeChild(DisplayObject child) {
        this.children.remove(child);
        child.parent = null;
        if (child.stage != null) child.setStage(null);
    }

    public List<DisplayObject> getChildren() {
        return this.children;
    }

    public DisplayObject getParent() {
        return this.parent;
    }

    public Stage getStage() {
        return this.stage;
    }

    /**
     * The old stage's removed hook runs before the new stage's added hook, so a node that moves
     * tears down before it sets up again. Children follow their parent, depth first.
     */
    void setStage(Stage stage) {
        Stage old = this.stage;
        this.stage = stage;
        if (old != null) this.doStageRemoved();
        if (stage != null) this.doStageAdded();
        for (DisplayObject child : this.children) {
            child.setStage(stage);
        }
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public Rectangle getHitRect() {
        return this.hitRect;
    }

    public void setHitRect(Rectangle hitRect) {
        this.hitRect = hitRect;
    }

    /**
     * The global transform as {x, y, scale}: global = (x, y) + scale * local.
     */
    public float[] getGlobalTransform() {
        float tx = 0;
        float ty = 0;
        float s = 1;
        // Walks from this node up to the root, applying each ancestor's transform to the running
        // one. For a child at (10, 0) with scale 2 inside a parent at (5, 5) with scale 3, the
        // child step gives (10, 0, 2). The parent step then gives (5 + 3*10, 5 + 3*0) = (35, 5)
        // with scale 6.
        for (DisplayObject d = this; d != null; d = d.parent) {
            tx = d.x + d.scale * tx;
            ty = d.y + d.scale * ty;
            s *= d.scale;
        }
        return new float[]{tx, ty, s};
    }

    public Point globalToLocal(Point global, Point out) {
        float[] t = this.getGlobalTransform();
        // Inverts the global transform. With the (35, 5, 6) example, global (41, 11) maps to local
        // (1, 1). A zero scale anywhere in the chain divides by zero.
        out.set((global.x - t[0]) / t[2], (global.y - t[1]) / t[2]);
        return out;
    }

    /**
     * Converts the point in place and returns it.
     */
    public Point localToGlobal(Point p) {
        float[] t = this.getGlobalTransform();
        p.set(t[0] + t[2] * p.x, t[1] + t[2] * p.y);
        return p;
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    protected void doMotion(TouchEvent e) {
    }

    public void dispose() {
        // Iterates over a copy because each child's dispose removes that child from this list.
        for (DisplayObject child : new ArrayList<>(this.children)) {
            child.dispose();
        }
        // The children have already detached themselves, so leaving a staged parent runs
        // doStageRemoved only for this node.
        if (this.parent != null) this.parent.removeChild(this);
    }
}
