/*
 * Wraps an Android Configuration as an event of type "configuration", to be dispatched through
 * signals.
 */
package yo.activity;

import android.content.res.Configuration;

import rs.lib.mp.event.Event;

public class ConfigurationEvent extends Event {
	public final Configuration configuration;

	public ConfigurationEvent(Configuration configuration) {
		super("configuration");
		this.configuration = configuration;
	}
}
