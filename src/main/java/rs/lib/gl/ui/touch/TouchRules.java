package rs.lib.gl.ui.touch;

import rs.lib.mp.pixi.DisplayObject;

import yo.lib.gl.stage.YoStage;

/**
 * Where the stage's own gestures may start: on its landscape and the landscape's layers.
 */
public final class TouchRules {
    private TouchRules() {
    }

    /**
     * True when dob is the landscape view or lies under it. False for null and for any other
     * branch.
     */
    public static boolean isAllowed(YoStage yostage, DisplayObject dob) {
        for (DisplayObject d = dob; d != null; d = d.getParent()) {
            if (d == yostage.landscape.view) return true;
        }
        return false;
    }
}
