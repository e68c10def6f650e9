package yo.host.ui.landscape;

import android.os.Bundle;

/**
 * What a category load is asked for. The catalogue has no filter a bundle could name, so a load
 * reads all of its categories.
 */
public final class CategoryArguments {
    public static final Companion Companion = new Companion();

    private CategoryArguments() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The bundle is not read, so every bundle, null included, gives the same arguments.
         */
        public CategoryArguments fromBundle(Bundle bundle) {
            return new CategoryArguments();
        }
    }
}
