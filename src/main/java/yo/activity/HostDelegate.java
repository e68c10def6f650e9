/*
 * Adapts a MainFragment to HostSession. Permission, render-mode and action requests are forwarded
 * to the fragment, the fragment's host events invalidate the session controller, and a
 * RewardedVideoOwner is created when it is first requested. The forwarding methods cast owner,
 * which dispose sets to null.
 */
package yo.activity;

import app.host.ActionCallback;
import app.host.HostSession;

import rs.lib.mp.event.EventListener;

import yo.app.view.ads.RewardedVideoOwner;

public class HostDelegate extends HostSession {
	private RewardedVideoOwner rewardedVideoOwner;

	/**
	 * Any host event from the fragment invalidates the controller inherited from HostSession.
	 */
	private final EventListener hostListener = new EventListener() {
		@Override
		public void onEvent(Object e) {
			controller.invalidate();
		}
	};

	public HostDelegate(MainFragment fragment) {
		super(fragment.getActivity(), "app");
		owner = fragment;
		fragment.onHostEvent.add(hostListener);
	}

	public RewardedVideoOwner getRewardedVideoOwner() {
		// Created lazily on first request and reused until dispose.
		if (rewardedVideoOwner == null) {
			rewardedVideoOwner = new RewardedVideoOwner(this);
		}
		return rewardedVideoOwner;
	}

	@Override
	public void requestPermissions(String[] permissions, ActionCallback onDone) {
		((MainFragment) owner).requestPermissions(permissions, onDone);
	}

	@Override
	public void dispose() {
		// The base session is disposed first. After that the fragment listener is detached, owner
		// is cleared and any rewarded-video owner is disposed.
		super.dispose();
		((MainFragment) owner).onHostEvent.remove(hostListener);
		owner = null;

		if (rewardedVideoOwner != null) {
			rewardedVideoOwner.dispose();
			rewardedVideoOwner = null;
		}
	}

	@Override
	public void setRenderMode(int stageRenderMode) {
		((MainFragment) owner).setRenderMode(stageRenderMode);
	}

	@Override
	public void requestAction(ActionCallback callback) {
		((MainFragment) owner).requestAction(callback);
	}

	@Override
	protected void doInit() {
	}
}
