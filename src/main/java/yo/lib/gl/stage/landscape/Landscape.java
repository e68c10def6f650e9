package yo.lib.gl.stage.landscape;

import rs.lib.mp.event.Signal;

/**
 * A landscape on the stage: its info and the view that draws it; play tells whether it is
 * animated.
 */
public class Landscape {
    public final LandscapeInfo info;
    public final LandscapeView view;
    public final Signal<Object> onPlayChange = new Signal<>();
    /**
     * Animated until setPlay(false).
     */
    private boolean play = true;

    public Landscape(LandscapeInfo info) {
        this.info = info;
        this.view = new LandscapeView(this);
    }

    public boolean isPlay() {
        return this.play;
    }

    public void setPlay(boolean play) {
        // An unchanged value dispatches nothing, so listeners see only real changes.
        if (this.play == play) return;
        this.play = play;
        this.onPlayChange.dispatch(null);
    }
}
