/*
 * Tests the stage touch controller by feeding synthetic MotionEvents into a RenderView whose stage
 * is rebuilt before each test. Each event is followed by a frame, so the stage handles it. The
 * tests check that a one-inch horizontal drag scrubs time five hours (backwards when the layout is
 * flipped), that a fling keeps time moving after the lift, and that a double tap returns to live.
 * Further tests cover an interactive object swallowing a drag, vertical swipe signals, taps
 * arriving before the gesture detectors exist, a cancelled drag, and a pinch zoom whose transform
 * is saved per orientation.
 */
package yo.lib.gl.stage;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.view.RenderView;

import rs.lib.TouchConfig;
import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.event.ConsumableEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.geom.Rectangle;
import rs.lib.mp.locale.RtlConfig;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.TouchEvent;

import yo.lib.gl.stage.landscape.LandscapeTransform;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.model.MomentController;

@RunWith(RobolectricTestRunner.class)
public class YoStageTouchControllerTest {
    /**
     * Five hours in milliseconds: 5 × 3,600,000 = 18,000,000.
     */
    private static final long HOURS_5 = 5 * 3600000L;
    /**
     * Used as the pixel length of one inch when building drags.
     */
    private final float inch = TouchConfig.scale;
    private RenderView view;
    private SurfaceRenderer renderer;
    private YoStage yo;
    private MomentController mc;
    /**
     * Set on each ACTION_DOWN and reused for the later events of that gesture, since every
     * MotionEvent carries its gesture's down time.
     */
    private long downTime;

    @Before
    public void buildStage() {
        this.view = new RenderView(RuntimeEnvironment.getApplication());
        this.renderer = (SurfaceRenderer) this.view.renderer;
        this.renderer.onSurfaceCreated(null, null);
        // yo is assigned by this task on the stage thread, so it and mc are read only after the
        // first frame has been drawn.
        this.renderer.stage.threadController.post(() -> this.yo = new YoStage(this.renderer.stage));
        this.renderer.onSurfaceChanged(null, 800, 480);
        this.renderer.onDrawFrame(null);
        this.mc = this.yo.stageModel.momentModel.momentController;
    }

    /**
     * One MotionEvent as a finger gives it, 10 ms after the last, handled at the next frame.
     * Touches stay above the horizon: the water below it takes its own touches.
     */
    private void touch(int action, float... xy) {
        // Advancing the main looper 10 ms gives each event a later uptime and runs work posted to
        // the main thread, including the gesture detectors' setup.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        // xy holds x,y pairs; pointer i gets id i and the i-th pair.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        if (action == ACTION_DOWN) this.downTime = now;
        // After the pointers come metaState 0, buttonState 0, x/y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        MotionEvent e = MotionEvent.obtain(this.downTime, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        this.view.dispatchTouchEvent(e);
        // The view handles the event synchronously, so it can be recycled right after dispatch.
        e.recycle();
        // The frame lets the stage process the touch queued by the dispatch.
        this.renderer.onDrawFrame(null);
    }

    /**
     * Down, then moves to the half and full offsets; no lift, so callers end the gesture with an
     * up or a cancel.
     */
    private void drag(float x, float y, float dx, float dy) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(ACTION_MOVE, x + dx, y + dy);
    }

    /**
     * Two taps at one point, with every event 10 ms after the one before.
     */
    private void doubleTap() {
        for (int i = 0; i < 2; i++) {
            touch(ACTION_DOWN, 400, 150);
            touch(ACTION_UP, 400, 150);
        }
    }

    @Test
    public void dragOfAnInchScrubsFiveHoursFlingsOnAndDoubleTapGoesLive() {
        long start = System.currentTimeMillis();
        drag(100, 150, this.inch, 0);
        assertFalse(this.mc.moment.isLive());
        // Measured from the live time taken just before the drag, with one second of tolerance.
        assertEquals(start + HOURS_5, this.mc.moment.getMillis(), 1000);
        touch(ACTION_UP, 100 + this.inch, 150);
        long lifted = this.mc.moment.getMillis();
        // After the lift one 16 ms step and a frame must carry time further: the fling continues.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        this.renderer.onDrawFrame(null);
        assertTrue(this.mc.moment.getMillis() > lifted);
        doubleTap();
        assertTrue(this.mc.moment.isLive());

        // The flag is static, so it is reset in finally to keep the flipped layout from leaking
        // into other tests.
        RtlConfig.isFlipped = true;
        try {
            start = System.currentTimeMillis();
            drag(100, 150, this.inch, 0);
            assertEquals(start - HOURS_5, this.mc.moment.getMillis(), 1000);
        } finally {
            RtlConfig.isFlipped = false;
        }
    }

    @Test
    public void refusedObjectBlocksDragAndDownwardDragSwipesVertically() {
        List<String> signals = new ArrayList<>();
        EventListener<Object> hStart = e -> signals.add("hStart");
        EventListener<Object> vStart = e -> signals.add("vStart");
        EventListener<Object> vEnd = e -> signals.add("vEnd");
        EventListener<TouchEvent> vProgress = e -> signals.add("vProgress");
        YoStageTouchController c = this.yo.touchController;
        c.onHorizontalSwipeStart.add(hStart);
        c.onVerticalSwipeStart.add(vStart);
        c.onVerticalSwipeProgress.add(vProgress);
        c.onVerticalSwipeEnd.add(vEnd);

        // An interactive object covering the 100x100 corner where the next drag starts, at 50,50.
        DisplayObject button = new DisplayObject();
        button.setInteractive(true);
        button.setHitRect(new Rectangle(0, 0, 100, 100));
        this.renderer.stage.addChild(button);
        drag(50, 50, this.inch, 0);
        touch(ACTION_UP, 50 + this.inch, 50);
        assertTrue(this.mc.moment.isLive());
        // The drag over the object moves no time and raises no swipe signal.
        assertEquals(List.of(), signals);

        // past the double tap timeout, so the next touch is no double touch
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Mostly downward (a quarter inch right, one inch down), so this counts as a vertical
        // swipe.
        drag(400, 100, this.inch / 4, this.inch);
        touch(ACTION_UP, 400 + this.inch / 4, 100 + this.inch);
        assertTrue(this.mc.moment.isLive());
        // One progress signal for each of the two moves.
        assertEquals(List.of("vStart", "vProgress", "vProgress", "vEnd"), signals);
    }

    @Test
    public void touchBeforeDetectorsStartAndCancelledDragLeaveTapsWorking() {
        List<String> signals = new ArrayList<>();
        EventListener<Object> hEnd = e -> signals.add("hEnd");
        EventListener<ConsumableEvent> tap = e -> signals.add("tap");
        YoStageTouchController c = this.yo.touchController;
        c.onHorizontalSwipeEnd.add(hEnd);
        c.onSingleDetouch.add(tap);
        // the gesture detectors are made later on the main thread, which has not run yet
        this.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 400, 150, 0));
        this.renderer.onDrawFrame(null);
        touch(ACTION_UP, 400, 150);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The early down still pairs with the up into a tap.
        assertEquals(List.of("tap"), signals);

        drag(100, 150, this.inch, 0);
        // Cancelling the drag ends the horizontal swipe without producing a tap.
        touch(MotionEvent.ACTION_CANCEL, 100 + this.inch, 150);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("tap", "hEnd"), signals);
        touch(ACTION_DOWN, 400, 150);
        touch(ACTION_UP, 400, 150);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("tap", "hEnd", "tap"), signals);
    }

    @Test
    public void pinchZoomsLandscapeAndSavesTransformForOrientation() {
        LandscapeView lv = this.yo.landscape.view;
        // Puts pointer index 1 into the action bits, so the pointer down and up below refer to the
        // second finger.
        int pointer1 = 1 << ACTION_POINTER_INDEX_SHIFT;
        touch(ACTION_DOWN, 300, 240);
        touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, 300, 240, 500, 240);
        // The fingers spread to 400 ± d, their gap growing from 200 to 300, 400, 500 and 600.
        for (int d = 150; d <= 300; d += 50) {
            touch(ACTION_MOVE, 400 - d, 240, 400 + d, 240);
        }
        assertTrue(lv.getZoom() > 1.2f);
        assertTrue(this.yo.touchController.isLandscapeTransforming());
        // The second finger lifts first, then the first finger.
        touch(MotionEvent.ACTION_POINTER_UP | pointer1, 100, 240, 700, 240);
        touch(ACTION_UP, 100, 240);
        assertFalse(this.yo.touchController.isLandscapeTransforming());

        // On the 800x480 surface the transform is saved into orientation info 2, while info 1
        // stays without one.
        LandscapeTransform saved = this.yo.landscape.info.getOrientationInfo(2).getTransform();
        assertEquals(lv.getTransform().scale, saved.scale, 1e-4);
        assertEquals(lv.getTransform().x, saved.x, 1e-4);
        assertNull(this.yo.landscape.info.getOrientationInfo(1).getTransform());
        // The pinch leaves time live, so it did not also scrub.
        assertTrue(this.mc.moment.isLive());
    }
}
