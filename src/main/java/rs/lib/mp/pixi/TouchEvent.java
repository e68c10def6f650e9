/*
 * Wraps an Android MotionEvent as a consumable stage event. It exposes the primary pointer's
 * position, the masked action, and accessors for each pointer keyed by pointer index.
 */
package rs.lib.mp.pixi;

import android.view.MotionEvent;

import rs.lib.mp.event.ConsumableEvent;

/**
 * A touch on the stage, wrapping the view's MotionEvent; coordinates are stage pixels.
 */
public class TouchEvent extends ConsumableEvent {
    public final MotionEvent nativeEvent;

    public TouchEvent(MotionEvent nativeEvent) {
        super("touch");
        this.nativeEvent = nativeEvent;
    }

    public float getX() {
        return this.nativeEvent.getX();
    }

    public float getY() {
        return this.nativeEvent.getY();
    }

    /**
     * The action is masked, so extra fingers going down or up arrive as ACTION_POINTER_DOWN and
     * ACTION_POINTER_UP without the index bits; actionIndex gives that index.
     */
    public int getAction() {
        return this.nativeEvent.getActionMasked();
    }

    public int actionIndex() {
        return this.nativeEvent.getActionIndex();
    }

    public float x(int index) {
        return this.nativeEvent.getX(index);
    }

    public float y(int index) {
        return this.nativeEvent.getY(index);
    }

    public int pointerId(int index) {
        return this.nativeEvent.getPointerId(index);
    }

    /**
     * Maps a pointer id to its index in this event, or -1 when that pointer is absent. Ids stay
     * the same across events, while indices can shift.
     */
    public int findPointerIndex(int pointerId) {
        return this.nativeEvent.findPointerIndex(pointerId);
    }

    public int getPointerCount() {
        return this.nativeEvent.getPointerCount();
    }
}
