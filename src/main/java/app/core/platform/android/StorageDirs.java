package app.core.platform.android;

import android.content.Context;

import java.io.File;

public final class StorageDirs {
    private StorageDirs() {
    }

    /**
     * The app's external files dir, or null when there is no external storage.
     */
    public static File getExternalDir(Context context) {
        // Passing null asks for the root of the app's external files dir, not a subfolder.
        return context.getExternalFilesDir(null);
    }
}
