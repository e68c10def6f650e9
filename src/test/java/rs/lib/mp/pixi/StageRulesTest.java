/*
 * Checks display-list rules on the stage of a fresh RenderView. Hit testing picks the last-added
 * interactive object under the point, and coordinates convert through parent offsets and scales in
 * both directions. Work posted to the GL thread waits for the next drawn frame.
 */
package rs.lib.mp.pixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.view.RenderView;

import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.geom.Rectangle;

@RunWith(RobolectricTestRunner.class)
public class StageRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own view and stage.
     */
    private final Stage stage = ((SurfaceRenderer) new RenderView(RuntimeEnvironment.getApplication()).renderer).stage;

    /**
     * Every box gets a 100 by 100 hit rectangle at its local origin.
     */
    private DisplayObject box(float x, float y, float scale, boolean interactive) {
        DisplayObject dob = new DisplayObject();
        dob.x = x;
        dob.y = y;
        dob.scale = scale;
        dob.setInteractive(interactive);
        dob.setHitRect(new Rectangle(0, 0, 100, 100));
        return dob;
    }

    @Test
    public void hitTestPicksTopmostInteractiveObject() {
        DisplayObject bottom = box(0, 0, 1, true);
        DisplayObject top = box(50, 50, 1, true);
        DisplayObject passive = box(0, 0, 1, false);
        this.stage.addChild(bottom);
        this.stage.addChild(top);
        this.stage.addChild(passive);
        // (60,60) lies in both bottom (0..100) and top (50..150); top was added later, so it wins,
        // and passive is skipped even though it was added last.
        assertSame(top, this.stage.interactionManager.hitTest(60, 60));
        assertSame(bottom, this.stage.interactionManager.hitTest(10, 10));
        assertNull(this.stage.interactionManager.hitTest(200, 10));
    }

    @Test
    public void globalAndLocalPointsConvertThroughParents() {
        DisplayObject parent = box(10, 20, 2, false);
        DisplayObject child = box(5, 5, 1, false);
        parent.addChild(child);
        this.stage.addChild(parent);
        // The parent at (10,20) with scale 2 maps (40,50) to ((40-10)/2, (50-20)/2) = (15,15), and
        // the child's (5,5) offset leaves (10,10).
        Point local = child.globalToLocal(new Point(40, 50), new Point());
        assertEquals(10, local.x, 1e-6);
        assertEquals(10, local.y, 1e-6);
        Point global = child.localToGlobal(local);
        assertEquals(40, global.x, 1e-6);
        assertEquals(50, global.y, 1e-6);
    }

    @Test
    public void workPostedToGlThreadRunsAtNextFrame() {
        List<String> done = new ArrayList<>();
        this.stage.threadController.post(() -> done.add("work"));
        assertEquals(0, done.size());
        this.stage.renderer.onDrawFrame(null);
        assertEquals(List.of("work"), done);
    }
}
