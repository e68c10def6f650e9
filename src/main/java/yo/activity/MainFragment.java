package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.host.ActionCallback;
import app.host.HostSession;
import app.view.RenderView;

import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.TouchEvent;

import yo.lib.gl.stage.YoStage;

/**
 * The main landscape screen: its view holds a RenderView, and its session (the HostDelegate)
 * draws on the stage's GL thread. Once the renderer reports created, the stage is built.
 */
public class MainFragment extends HostFragment {
	/** Dispatched on resume, pause and window focus changes. */
	public final Signal<Event> onHostEvent = new Signal<>();

	/**
	 * Only intents with exactly this action reach the alarm controller.
	 */
	public static final String ACTION_ALARM_TRIGGERED = "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED";

	private HostDelegate hostDelegate;
	private MainAlarmController alarmController;
	private RenderView renderView;
	/**
	 * Set on the GL thread and cleared in onDestroy on the UI thread, so it is volatile.
	 */
	private volatile YoStage yoStage;
	/**
	 * Volatile so a reader on another thread sees the latest touch time.
	 */
	private volatile long lastUserActionTime;
	private boolean disposed;

	private final EventListener<Event> createdListener = e -> onRenderViewCreated();
	private final EventListener<TouchEvent> motionListener = e -> {
		this.lastUserActionTime = System.currentTimeMillis();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.hostDelegate = new HostDelegate(this);
		this.alarmController = new MainAlarmController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.renderView = new RenderView(requireContext());
		// the stage keeps its textures and shaders across a pause
		this.renderView.setPreserveEGLContextOnPause(true);
		// getStage reads the RenderView's renderer, so this must follow the RenderView's creation.
		Stage stage = getStage();
		this.hostDelegate.setGlThreadController(stage.threadController);
		this.renderView.events.add(this.createdListener);
		stage.onMotion.add(this.motionListener);
		FrameLayout view = new FrameLayout(requireContext());
		view.addView(this.renderView);
		return view;
	}

	private Stage getStage() {
		// The renderer must be a SurfaceRenderer; any other type throws ClassCastException here.
		return ((SurfaceRenderer) this.renderView.renderer).stage;
	}

	/**
	 * On the GL thread. The stage is built once, at the start of the next frame; a surface made
	 * again keeps it.
	 */
	private void onRenderViewCreated() {
		if (this.hostDelegate.isGlThreadReady()) {
			return;
		}
		this.hostDelegate.glThreadReady();
		Stage stage = getStage();
		stage.threadController.post(() -> this.yoStage = new YoStage(stage));
		// An alarm launch shows its prompt once the GL thread is ready.
		requireActivity().runOnUiThread(() -> onNewIntent(requireActivity().getIntent()));
	}

	@Override
	public void onNewIntent(Intent intent) {
		// After onDestroy, an intent does nothing, including the one posted from
		// onRenderViewCreated.
		if (!this.disposed && ACTION_ALARM_TRIGGERED.equals(intent.getAction())) {
			this.alarmController.handleAlarmIntent(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.renderView.onResume();
		this.onHostEvent.dispatch(new Event("resume"));
	}

	@Override
	public void onPause() {
		super.onPause();
		this.renderView.onPause();
		this.onHostEvent.dispatch(new Event("pause"));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		this.onHostEvent.dispatch(new Event("windowFocus"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The GL thread is paused by now, so the stage is disposed here, then the view's renderer.
		if (this.yoStage != null) {
			this.yoStage.dispose();
			this.yoStage = null;
		}
		// a restored fragment that is replaced before it had a view has no RenderView
		if (this.renderView != null) {
			this.renderView.events.remove(this.createdListener);
			this.renderView.release();
		}
		// disposed is set last; onNewIntent and isDisposed read it.
		this.alarmController.dispose();
		this.hostDelegate.dispose();
		this.disposed = true;
	}

	/**
	 * The fragment must be hosted by MainActivity; another activity throws ClassCastException.
	 */
	public void requestPermissions(String[] permissions, ActionCallback callback) {
		((MainActivity) requireActivity()).getPermissionHelper().requestPermissions(permissions, callback);
	}

	/**
	 * Requires onCreateView to have run; before that renderView is null.
	 */
	public void setRenderMode(int renderMode) {
		this.renderView.setRenderMode(renderMode);
	}

	/**
	 * Runs the callback on the UI thread.
	 */
	public void requestAction(ActionCallback callback) {
		// The callback always gets true; nothing is asked of the user.
		requireActivity().runOnUiThread(() -> callback.run(true));
	}

	/**
	 * The time of the last touch on the stage, 0 before any.
	 */
	public long getLastUserActionTime() {
		return this.lastUserActionTime;
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	public MainAlarmController getAlarmController() {
		return this.alarmController;
	}

	public HostSession getHostSession() {
		return this.hostDelegate;
	}
}
