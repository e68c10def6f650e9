package yo.app.view.ads;

import app.host.HostSession;

/**
 * Stand-in for the rewarded-video ad service: no ad SDK here, so it holds the session it serves
 * and has no video to show.
 */
public class RewardedVideoOwner {
    private HostSession session;

    public RewardedVideoOwner(HostSession session) {
        this.session = session;
    }

    /**
     * Drops the session, so the owner no longer refers to it.
     */
    public void dispose() {
        this.session = null;
    }
}
