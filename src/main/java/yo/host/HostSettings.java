package yo.host;

import yo.host.model.options.AppPreferences;

/**
 * Each group reads and writes the app preferences directly and keeps no copy.
 */
public class HostSettings {
    private final GeoSettings geo = new GeoSettings();

    public GeoSettings getGeo() {
        return this.geo;
    }

    /**
     * Whether the location follows the device's geo location; stored in the app preferences.
     */
    public static class GeoSettings {
        public static final String KEY = "geo_location_enabled";

        public boolean isEnabled() {
            // Off until it is set: a missing key reads as false.
            return AppPreferences.getBoolean(KEY, false);
        }

        public void setEnabled(boolean enabled) {
            AppPreferences.setBoolean(KEY, enabled);
        }
    }
}
