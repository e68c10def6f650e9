package yo.lib.gl.stage.landscape;

import rs.lib.mp.event.Signal;

/**
 * A landscape's manifest and the land transform saved for each orientation. apply() asks the views
 * to put the saved transform back.
 */
public class LandscapeInfo {
    private final LandscapeManifest manifest;
    /** Dispatched by apply(): views put the saved transform back. */
    public final Signal<Object> onApply = new Signal<>();
    private final OrientationInfo portrait = new OrientationInfo();
    private final OrientationInfo landscape = new OrientationInfo();

    public LandscapeInfo(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public LandscapeManifest getManifest() {
        return this.manifest;
    }

    /**
     * 1 portrait, 2 landscape.
     */
    public OrientationInfo getOrientationInfo(int orientation) {
        // Any value other than 1 gives the landscape entry, so 0 or 3 also count as landscape.
        return orientation == 1 ? this.portrait : this.landscape;
    }

    public void apply() {
        this.onApply.dispatch(null);
    }

    /**
     * What is saved for one orientation: the land's transform, null until one is saved.
     */
    public static class OrientationInfo {
        private LandscapeTransform transform;

        public LandscapeTransform getTransform() {
            return this.transform;
        }

        public void setTransform(LandscapeTransform transform) {
            this.transform = transform;
        }
    }
}
