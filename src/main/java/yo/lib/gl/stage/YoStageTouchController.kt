/*
 * Turns raw stage touches into landscape gestures. A one-finger drag that turns horizontal scrubs
 * the moment's time. A downward drag is reported through the vertical swipe signals. A
 * multi-finger scroll pans the landscape view and a pinch zooms it. Two downs within the
 * double-tap timeout make a double touch. onStageMotion first feeds each native MotionEvent to the
 * Android gesture and scale detectors, once mainStart has built them, and then routes it to
 * per-action handlers that share the pointer, press and drag flags. start must run before any
 * event arrives. When panning or zooming ends, the view's transform is saved into the landscape
 * info for the current orientation.
 */
package yo.lib.gl.stage

import android.annotation.SuppressLint
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration

import rs.lib.TouchConfig
import rs.lib.mp.event.Signal
import rs.lib.pixi.InteractionManagerImpl
import rs.lib.gl.SurfaceRenderer
import rs.lib.ui.InertiaScrollHelper

import kotlin.math.abs
import kotlin.math.sqrt

import rs.lib.gl.ui.touch.TouchRules
import rs.lib.mp.Dispatch
import rs.lib.mp.Flags
import rs.lib.mp.Log
import rs.lib.mp.Platform
import rs.lib.mp.locale.RtlConfig
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TouchEvent
import rs.lib.mp.time.Timer
import rs.lib.mp.event.ConsumableEvent
import rs.lib.mp.event.EventListener

import yo.lib.gl.stage.landscape.LandscapeTransform

import app.view.RenderView

/**
 * The init block needs yostage.stage to be non-null at construction and its renderer to be a
 * SurfaceRenderer, or it throws.
 */
class YoStageTouchController(private val yostage: YoStage) {
    /**
     * Created in start with the platform double-tap timeout and restarted on every down. While it
     * is active, a new down counts as a double touch. When it ticks with no finger pressed, a
     * single detouch is dispatched.
     */
    private lateinit var detouchTimer: Timer
    /**
     * Id of the pointer whose coordinates drive the drag. It is taken from the first pointer on
     * down and passed to the remaining pointer when this one lifts.
     */
    private var activePointerId = 0
    /**
     * Set when a down hits a display object that TouchRules rejects. Move, pointer, up and cancel
     * handling then ignore the gesture until the next down clears it.
     */
    private var isStageMissed = false
    private var isPressed = false
    private var isDisposed = false
    /**
     * Object hit at the last down. While it is non-null, time stepping still runs but the swipe
     * start, progress and end signals are not dispatched.
     */
    private var touchedDob: DisplayObject? = null
    private var isOneFingerDragging = false
    private var isMainStarted = false
    /**
     * Render view taken from the stage renderer in init; the cast throws if the view is not a
     * RenderView.
     */
    val glView: RenderView
    private lateinit var simpleGestureDetector: GestureDetector
    private lateinit var scaleGestureDetector: ScaleGestureDetector
    /**
     * Touch point of the current drag, null when there is none.
     */
    var dragTouchPoint: Point? = null
    /**
     * True while a scale gesture is in progress.
     */
    private var isZooming = false
        set(value) {
            // Only a real change re-evaluates landscape transforming, so repeated sets do not
            // dispatch again.
            if (field == value) return
            field = value
            updateLandscapeTransforming()
        }
    /**
     * Set when the gesture detector reports a scroll with more than one pointer; cleared on up or
     * cancel.
     */
    private var isPanning = false

        set(value) {
            if (field == value) return
            field = value
            updateLandscapeTransforming()
        }
    // set when a new touch comes during a drag or a double touch, skips the next single detouch
    private var isTooManyTouches = false
    /**
     * True from a down that arrives while detouchTimer is still running until the following up.
     */
    private var isDoubleTouch = false
    private lateinit var inertiaScrollHelper: InertiaScrollHelper
    /**
     * Indicates that the current drag has become horizontal.
     * <p>
     * Determined on a one finger move once the finger passes the touch slop.
     */
    private var isHorizontalDragged = false
    /**
     * Indicates that the current drag has become vertical.
     *
     * Determined on a one finger move once the finger passes the touch slop.
     */
    var isVerticalDragged = false

    @JvmField
    var onHorizontalSwipeStart = Signal<Any?>()
    /**
     * Dispatched when horizontal swipe ended
     */
    @JvmField
    var onHorizontalSwipeEnd = Signal<Any?>()
    /**
     * Dispatched when a vertical swipe starts.
     */
    @JvmField
    var onVerticalSwipeStart = Signal<Any?>()
    @JvmField
    var onVerticalSwipeProgress = Signal<TouchEvent>()
    @JvmField
    var onVerticalSwipeEnd = Signal<Any?>()

    /**
     * Dispatched when landscape transforming - zooming or panning - starts or ends.
     */
    @JvmField
    var onLandscapeTransformingChange = Signal<Any?>()
    @JvmField
    var onSingleDetouch = Signal<ConsumableEvent>()
    @JvmField
    var onDoubleTouch = Signal<ConsumableEvent>()
    /**
     * Always equals isPanning || isZooming, kept up to date by updateLandscapeTransforming.
     */
    var isLandscapeTransforming = false
        private set

    init {
        val stage = checkNotNull(yostage.stage)
        val renderer = stage.renderer as SurfaceRenderer
        glView = renderer.view as RenderView
    }

    /**
     * Resets drag state only, without dispatching any end signal; callers that need end signals
     * read the flags before calling this.
     */
    private fun cancelDrag() {
        dragTouchPoint = null
        isPressed = false
        isHorizontalDragged = false
        isVerticalDragged = false
    }

    /**
     * Steps from the inertia fling drive the same time scrubbing as a finger move, so a released
     * horizontal drag keeps moving time.
     */
    private val onInertiaScrollStep = EventListener<ConsumableEvent> { e ->
        val event = e as InertiaScrollHelper.InertiaEvent
        onHorizontalStep(event.step)
    }

    private val gestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // GestureDetector only goes on to report scrolls for a gesture whose down was accepted, so
        // this always returns true.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        // Only a scroll with several pointers starts panning; a single-finger scroll is ignored
        // unless panning is already on. GestureDetector distances are previous minus current, so
        // they are negated: a finger moving 10px right gives distanceX = -10 and glPan(10, …). Pan
        // is skipped once a one-finger swipe has claimed a direction.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e2.pointerCount > 1 && !isPanning) {
                // this is a panning motion
                isPanning = true
            }
            if (!isPanning) return false
            if (!isVerticalDragged && !isHorizontalDragged) {
                // The pan runs on the stage thread and drops any pending drag point there, so the
                // same motion does not also scrub time.
                stage.threadController.post {
                    if (dragTouchPoint != null) {
                        cancelDrag()
                    }
                    if (!isPanning) {
                        isPanning = true
                    }
                    glPan(-distanceX, -distanceY)
                }
                return true
            }
            return false
        }
    }

    /**
     * GL thread method to pan the landscape under the view port
     */
    private fun glPan(dx: Float, dy: Float) {
        val landscape = yostage.landscape
        val landscapeView = landscape.view
        // Until the view has a default transform, pan does nothing.
        if (landscapeView.defaultTransform == null) return
        landscapeView.shiftPan(dx, dy)
    }

    /**
     * GL thread method to zoom the landscape under the view port
     */
    private fun glZoom(factor: Float, focusX: Float, focusY: Float) {
        val landscape = yostage.landscape
        val landscapeView = landscape.view
        if (landscapeView.defaultTransform == null) return
        // The new zoom is the current zoom times factor, anchored at the focus point.
        landscapeView.setZoom((landscapeView.zoom * factor), focusX, focusY)
    }

    private class GlPart {
        var verticalDragged =  false
        var dragTouchPoint: Point? = null
    }

    /**
     * Handles the scale gesture on the stage thread, zooming the landscape with glZoom.
     */
    private val scaleGestureListener: ScaleGestureDetector.OnScaleGestureListener = object : ScaleGestureDetector.OnScaleGestureListener {
        var minSpan = 0f
        // isZooming is set on the stage thread, so the landscape transforming change is dispatched
        // there too.
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            stage.threadController.post {
                minSpan = TouchConfig.slop.toFloat() * 2
                isZooming = true
                onScaleChange(detector)
            }

            return true
        }

        // Zoom is ignored once a one-finger swipe has claimed a direction. Otherwise any pending
        // drag point is dropped so the pinch cannot scrub time.
        fun onScaleChange(detector: ScaleGestureDetector) {
            if (isVerticalDragged || isHorizontalDragged) {
                return
            }
            if (dragTouchPoint != null) {
                cancelDrag()
            }
            val scaleFactor: Float = computeZoomScaleFactor(detector)
            glZoom(scaleFactor, detector.focusX, detector.focusY)
        }

        // Clamps each step to the range [0.9, 1.1], so one event changes zoom by at most 10%. For
        // example, a raw factor of 1.25 zooms by 1.1 and a raw factor of 0.8 zooms by 0.9.
        private fun computeZoomScaleFactor(detector: ScaleGestureDetector): Float {
            var scaleFactor: Float = detector.scaleFactor
            if (scaleFactor < .9f) {
                scaleFactor = .9f
            } else if (scaleFactor > 1.1f) {
                scaleFactor = 1.1f
            }
            return scaleFactor
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            stage.threadController.post {
                onScaleChange(detector)
            }
            return true
        }

        // The last change is applied before isZooming is cleared, so the transform saved on the
        // transforming change includes it.
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            stage.threadController.post {
                onScaleChange(detector)
                isZooming = false
            }
        }
    }

    /**
     * Unlike up, a cancel does not fling and never triggers a double touch.
     */
    private fun onActionCancel(e: TouchEvent) {
        if (isStageMissed) return
        inertiaScrollHelper.touchCancel(e)
        // A cancelled touch ends its pan and drag as a lift does, without the fling.
        isPanning = false
        val wasHorizontalDragged = isHorizontalDragged
        val wasVerticalDragged = isVerticalDragged
        cancelDrag()
        // A touched object suppresses the swipe end signals, matching onActionUp.
        if (touchedDob != null) return
        if (wasHorizontalDragged) onHorizontalSwipeEnd.dispatch(null)
        if (wasVerticalDragged) onVerticalSwipeEnd.dispatch(null)
    }

    /**
     * Starts a press and records the drag origin. Whether this is a double touch is decided from
     * detouchTimer before the timer is restarted.
     */
    private fun onActionDown(e: TouchEvent) {
        isPressed = true
        isStageMissed = false
        val i = e.action
        val x = e.x(i)
        val y = e.y(i)
        activePointerId = e.pointerId(0)
        dragTouchPoint = Point(x, y)
        inertiaScrollHelper.stop()
        // A down that arrives while a double touch or a swipe is still flagged sets
        // isTooManyTouches, so the next timer tick is skipped, and it never counts as a double
        // touch itself.
        if (isDoubleTouch || isHorizontalDragged || isVerticalDragged) {
            isTooManyTouches = true
            isDoubleTouch = false
        } else {
            isDoubleTouch = detouchTimer.isActive
        }
        inertiaScrollHelper.touchDown(e)
        if (isDoubleTouch) {
            stop()
        }
        // Every down restarts the timer, so a further down within the timeout can count as a
        // double touch.
        detouchTimer.reset()
        detouchTimer.start()
        val dob = (stage.interactionManager as InteractionManagerImpl).hitTest(x, y)
        touchedDob = dob

        // disable touches
        if (dob != null) {
            // A rejected object drops the drag point and marks the whole gesture as missed.
            if (!TouchRules.isAllowed(yostage, dob)) {
                dragTouchPoint = null
                isStageMissed = true
                return
            }
        }
        dragTouchPoint = Point(x, y)
    }

    /**
     * Ignores moves during a double touch. It looks up the active pointer, whose index is -1 when
     * that pointer is not in the event.
     */
    private fun onActionMove(e: TouchEvent) {
        if (isStageMissed) return
        if (isDoubleTouch) return
        val index = e.findPointerIndex(activePointerId)
        if (index == -1) {
            return
        }
        if (index >= e.pointerCount) {
            Log.warn("unexpected pointer index, index=$index, pointerCount=${e.pointerCount}, activePointerId=$activePointerId")
            return
        }
        var x = 0f
        var y = 0f
        try {
            x = e.x(index)
            y = e.y(index)
        } catch (ex: Exception) {
            // In debug builds an unreadable pointer throws with the stack trace; otherwise the
            // move is dropped.
            if (Flags.debug) {
                throw RuntimeException("""
    2, unexpected pointer index, index=$index, pointerCount=${e.pointerCount}, e2...
    ${Log.getStackTraceString(ex)}
    """.trimIndent())
            } else {
                return
            }
        }
        // Dragging needs exactly one pointer and that pointer must have id 0. A finger left behind
        // after the first finger lifts, for example with id 1, does not drag.
        isOneFingerDragging = (e.pointerCount == 1) && e.pointerId(0) == 0
        if (isOneFingerDragging) {
            onOneFingerMove(e, x, y)
        }
    }

    private fun onActionPointerDown(e: TouchEvent) {
        if (isStageMissed) return
    }

    /**
     * When the active pointer lifts, the drag passes to the other pointer. Index 0 lifting hands
     * over to index 1, and any other index hands over to index 0. dragTouchPoint jumps to the new
     * finger's position, so the next move delta starts from there and does not leap.
     */
    private fun onActionPointerUp(e: TouchEvent) {
        if (isStageMissed) return
        val i = e.actionIndex()
        val dragTouchPoint = this.dragTouchPoint
        if (dragTouchPoint == null) {
            return
        }
        val pointerId = e.pointerId(i)
        if (activePointerId != pointerId) {
            return
        }
        if (e.pointerCount == 0) {
            return
        }
        val newPointerIndex = if (i == 0) 1 else 0
        dragTouchPoint.x = e.x(newPointerIndex)
        dragTouchPoint.y = e.y(newPointerIndex)
        activePointerId = e.pointerId(newPointerIndex)
    }

    /**
     * Ends press, pan and drag. A fling is started only for a horizontal drag. The flags are
     * cleared before any signal is dispatched, and the drag values are captured first.
     */
    private fun onActionUp(e: TouchEvent) {
        if (isStageMissed) return
        inertiaScrollHelper.touchUp(e)
        if (isPanning) isPanning = false
        isPressed = false
        dragTouchPoint = null
        val wasHorizontalDragged = isHorizontalDragged
        if (wasHorizontalDragged) {
            inertiaScrollHelper.fling()
            isHorizontalDragged = false
        }
        val wasVerticalDragged = isVerticalDragged
        if (wasVerticalDragged) {
            isVerticalDragged = false
        }
        // The double touch fires at the second up only if the timer is still running, that is, if
        // this release came within the timeout of the second down.
        if (isDoubleTouch) {
            if (detouchTimer.isActive) {
                detouchTimer.stop()
                handleDoubleTouch()
            }
            isDoubleTouch = false
        }
        // As in onActionCancel, a touched object suppresses the swipe end signals.
        if (touchedDob != null) {
            return
        }
        dragTouchPoint = null
        if (wasHorizontalDragged) {
            this.onHorizontalSwipeEnd.dispatch(null)
        }
        if (wasVerticalDragged) {
            isVerticalDragged = false
            onVerticalSwipeEnd.dispatch(null)
        }

    }

    private fun mainDispose() {
        if (!isMainStarted) return
    }

    /**
     * Skips events that are consumed or arrive after dispose. If reading the action throws
     * IllegalArgumentException, action stays -1: the detectors still see the event but no handler
     * runs.
     */
    val onStageMotion: EventListener<TouchEvent> = EventListener { value ->
        if (isDisposed) return@EventListener
        val e = checkNotNull(value)
        if (e.consumed) return@EventListener
        var action = -1
        try {
            action = e.action
        } catch (iae: IllegalArgumentException) {
            Log.log("e", e.toString())
            Log.exception(iae)
        }
        val me: MotionEvent = e.nativeEvent as MotionEvent
        // Both detectors see every event before the action switch, so pan and zoom state is
        // current when the handlers run. Until mainStart has made them, events skip them.
        if (::scaleGestureDetector.isInitialized) {
            scaleGestureDetector.onTouchEvent(me)
            simpleGestureDetector.onTouchEvent(me)
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> onActionDown(e)
            MotionEvent.ACTION_MOVE -> onActionMove(e)
            MotionEvent.ACTION_UP -> onActionUp(e)
            MotionEvent.ACTION_POINTER_DOWN -> onActionPointerDown(e)
            MotionEvent.ACTION_POINTER_UP -> onActionPointerUp(e)
            MotionEvent.ACTION_CANCEL -> onActionCancel(e)
        }

    }

    /**
     * Runs later on the Dispatch thread controller and builds both detectors. It does nothing once
     * disposed. On KitKat and newer, quick scale is turned off unless Flags.skipQuickScale is set.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun mainStart() {
        if (isDisposed) return
        isMainStarted = true
        val context = Platform.getContext()
        simpleGestureDetector = GestureDetector(context, gestureListener)
        scaleGestureDetector = ScaleGestureDetector(context, scaleGestureListener)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !Flags.skipQuickScale) {
            scaleGestureDetector.isQuickScaleEnabled = false
        }
    }

    /**
     * isDisposed is set first, so the motion listener and a still-pending mainStart become no-ops.
     */
    fun dispose() {
        isDisposed = true
        inertiaScrollHelper.stepEvent.remove(onInertiaScrollStep)
        inertiaScrollHelper.dispose()
        stage.onMotion.remove(onStageMotion)
        detouchTimer.stop()
        Dispatch.threadController.post { mainDispose() }
    }

    /**
     * Stops only the inertia fling and leaves the drag state unchanged.
     */
    fun stop() {
        inertiaScrollHelper.stop()
    }

    private fun handleSingleDetouch() {
        val event = ConsumableEvent()
        onSingleDetouch.dispatch(event)
    }

    /**
     * Listeners can consume the event; otherwise the moment controller goes live.
     */
    private fun handleDoubleTouch() {
        if (isStageMissed) return
        val event = ConsumableEvent()
        onDoubleTouch.dispatch(event)
        if (event.consumed) return

        val momentController = yostage.stageModel.momentModel.momentController
        momentController.goLive()
    }

    /**
     * Fires once the double-tap timeout elapses after a down. It is skipped once after too many
     * touches, and a single detouch is dispatched only if no finger is pressed.
     */
    private val onDetouchTime: EventListener<ConsumableEvent> = EventListener {
        if (isTooManyTouches) {
            isTooManyTouches = false
            return@EventListener
        }
        if (!isPressed) {
            handleSingleDetouch()
        }
    }

    /**
     * The direction is fixed once the finger travels more than the slop from the down point. For
     * example, with a slop of 8, dx = 3 and dy = 12 give d ≈ 12.4, and since |dx| < |dy| and dy ≥
     * 0 the drag is vertical; dx = -3 with dy = -12 goes upward and so is horizontal. Fixing a
     * direction stops the timer, so no single detouch follows.
     */
    private fun onOneFingerMove(e: TouchEvent, x: Float, y: Float) {
        val dragTouchPoint = this.dragTouchPoint
        var isHorizontalSwipeStart = false
        var isVerticalSwipeStart = false
        if (dragTouchPoint != null && !isHorizontalDragged && !isVerticalDragged) {
            val dx = x - dragTouchPoint.x
            val dy = y - dragTouchPoint.y
            val d = sqrt((dx * dx).toDouble() + dy.toDouble() * dy)
            if (d > TouchConfig.slop) {
                // a mostly vertical downward drag is vertical, any other drag is horizontal
                if (!(abs(dx) > abs(dy)) && !(dy < 0)) isVerticalDragged = true
                else isHorizontalDragged = true
            }
            if (isHorizontalDragged || isVerticalDragged) {
                isHorizontalSwipeStart = isHorizontalDragged
                isVerticalSwipeStart = isVerticalDragged
                detouchTimer.stop()
            }
        }
        if (isHorizontalDragged) {
            // A horizontal step uses the delta since the last move and advances dragTouchPoint.x,
            // so each pixel is stepped only once.
            if (dragTouchPoint == null) {
                throw IllegalStateException("Required value was null.")
            } else {
                val dx = x - dragTouchPoint.x
                dragTouchPoint.x = x
                onHorizontalStep(dx)
                inertiaScrollHelper.touchMove(e)
            }
        }
        val isVerticalDragged = this.isVerticalDragged
        // Time is already stepped above, but a touched object or a dropped drag point blocks the
        // swipe signals.
        if (touchedDob != null) {
            return
        }
        if (dragTouchPoint == null) {
            return
        }
        if (isHorizontalSwipeStart) {
            this.onHorizontalSwipeStart.dispatch(null)
        }
        if (isVerticalSwipeStart) {
            onVerticalSwipeStart.dispatch(null)
        }
        if (isVerticalDragged) {
            onVerticalSwipeProgress.dispatch(e)
        }
    }

    /**
     * The step is negated in flipped RTL layouts, and the ticker is invalidated so the changed
     * moment is redrawn.
     */
    private fun onHorizontalStep(dx: Float) {
        if (isStageMissed) return
        var d = dx
        if (RtlConfig.isFlipped) {
            d = -d
        }
        stepTime(d)
        stage.threadController.ticker.invalidate()
    }

    /**
     * The rate is 5 hours per inch, that is 18,000,000 ms per inch, with inches computed as dx /
     * TouchConfig.scale. For example, with a scale of 160, dx = 32 gives 0.2 inch and so 3,600,000
     * ms, one hour added to the moment.
     */
    private fun stepTime(dx: Float) {
        val momentController = this.yostage.stageModel.momentModel.momentController
        val hoursPerInch = 5f // 5 hours per inch
        var deltaTimeMs = (3600000L * hoursPerInch).toLong()
        val offsetInches = dx / TouchConfig.scale
        deltaTimeMs = (offsetInches * deltaTimeMs).toLong()
        momentController.setInstantLocalTimeMs(momentController.moment.millis + deltaTimeMs)
    }

    /**
     * Must run before any event arrives, since the handlers use the inertia helper and the timer
     * it creates. The detectors are made later in mainStart.
     */
    fun start() {
        inertiaScrollHelper = InertiaScrollHelper()
        inertiaScrollHelper.stepEvent.add(onInertiaScrollStep)
        detouchTimer = Timer(ViewConfiguration.getDoubleTapTimeout().toLong(), 1)
        detouchTimer.onTick.add(onDetouchTime)
        stage.onMotion.add(onStageMotion)
        Dispatch.threadController.postLater { mainStart() }
    }

    /**
     * Re-read on every access; it throws if yostage.stage has become null.
     */
    private val stage: Stage
        get() = checkNotNull(yostage.stage)

    /**
     * Recomputes the flag from pan and zoom and dispatches a change on both start and end. When
     * transforming ends, the view's transform is copied into the orientation info (1 for portrait,
     * 2 otherwise), which is created if missing, and apply is posted to the Dispatch thread
     * controller.
     */
    private fun updateLandscapeTransforming() {
        val value = isPanning || isZooming
        if (isLandscapeTransforming == value) return
        isLandscapeTransforming = value
        // A view with no default transform yet has no transform to save, but the change is still
        // dispatched.
        if (!isLandscapeTransforming && yostage.landscape.view.defaultTransform != null) {
            var orientation = if (stage.isPortrait) 1 else 2
            val landscape = yostage.landscape
            val glLandscapeView = landscape.view
            val landscapeInfo = checkNotNull(landscape.info)
            val orientationInfo = landscapeInfo.getOrientationInfo(orientation)
            var myTransform = orientationInfo.transform
            if (myTransform == null) {
                myTransform = LandscapeTransform()
                orientationInfo.transform = myTransform
            }
            glLandscapeView.transform?.let { myTransform.assign(it) }
            Dispatch.threadController.postLater {
                landscapeInfo.apply()
            }
        }
        onLandscapeTransformingChange.dispatch(null)
        Log.info("LandscapeTransforming change, b=$value")
    }

}
