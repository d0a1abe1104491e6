/*
 * Holds the plugin key that prefixes shared attribute names.
 */
package net.customware.confluence.plugin.composition;

public final class PluginInfo {
	public static final String PLUGIN_KEY = "net.customware.confluence.plugin.composition";

	private PluginInfo() {
		// hidden
	}
}
