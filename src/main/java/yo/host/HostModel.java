/*
 * Holds the location manager, made once with the model and shared through its getter.
 */
package yo.host;

import yo.lib.mp.model.location.LocationManager;

public class HostModel {
    private final LocationManager locationManager = new LocationManager();

    public LocationManager getLocationManager() {
        return this.locationManager;
    }
}
