package yo.lib.mp.model.location;

import yo.host.HostSettings;
import yo.host.model.options.AppPreferences;

public class LocationManager {
    public static final String HOME_ID_KEY = "home_location_id";

    /**
     * The stored home location's id, or null until one is stored.
     */
    public String getHomeId() {
        return AppPreferences.getString(HOME_ID_KEY);
    }

    public boolean isGeoLocationEnabled() {
        // False until the setting is stored.
        return AppPreferences.getBoolean(HostSettings.GeoSettings.KEY, false);
    }
}
