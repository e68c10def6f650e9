package yo.host.ui.landscape.card;

import android.os.Bundle;

import yo.host.ui.landscape.model.LandscapeItem;

/**
 * Makes the arguments of a landscape card dialog.
 */
public final class CardFactory {
    /**
     * The item card, the only card type named here.
     */
    public static final int TYPE_ITEM = 1;
    public static final Companion Companion = new Companion();

    private CardFactory() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The card's type, location name, geo flag and item. The int and the object after the
         * item, the mask and the marker are the callers' Kotlin default arguments; the card reads
         * none of them.
         */
        public Bundle create(int type, String locationName, boolean isGeoLocation, LandscapeItem item, int defaultInt, Object defaultObject, int mask, Object marker) {
            // A fresh bundle on each call, so one card's arguments never change another's. Only
            // the card type, location name, geo flag and item are stored.
            Bundle arguments = new Bundle();
            arguments.putInt("type", type);
            arguments.putString("locationName", locationName);
            arguments.putBoolean("isGeoLocation", isGeoLocation);
            arguments.putParcelable("item", item);
            return arguments;
        }
    }
}
