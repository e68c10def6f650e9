package yo.host.config;

import java.util.Map;

/**
 * Remote config stand-in: no remote service here; it answers from local defaults.
 */
public class RemoteConfig {
    private static final Map<String, Boolean> FEATURES = Map.of("location_onboarding", true);

    public boolean isFeatureEnabled(String feature) {
        Boolean enabled = FEATURES.get(feature);
        // Unknown features read as disabled. Map.of is immutable, so the defaults cannot change at
        // runtime.
        return enabled != null && enabled;
    }

    public static boolean isEventLoggingEnabled() {
        return false;
    }
}
