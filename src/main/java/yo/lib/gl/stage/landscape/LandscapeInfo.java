package yo.lib.gl.stage.landscape;

public class LandscapeInfo {
    private final LandscapeManifest manifest;

    public LandscapeInfo(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public LandscapeManifest getManifest() {
        return this.manifest;
    }
}
