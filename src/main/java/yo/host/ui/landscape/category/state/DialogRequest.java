package yo.host.ui.landscape.category.state;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Asks the screen to open a dialog of a type with its arguments.
 */
public final class DialogRequest {
    public int type;
    public Bundle arguments;

    // The Kotlin default-argument form: mask bit 1 defaults type to 0, bit 2 arguments to null.
    public DialogRequest(int type, Bundle arguments, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 gives type 0 and null arguments whatever was passed.
        this.type = (mask & 1) != 0 ? 0 : type;
        this.arguments = (mask & 2) != 0 ? null : arguments;
    }
}
