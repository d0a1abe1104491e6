/*
 * Holds per-request settings for the composition macros. A setup macro calls createCurrentSetup,
 * which builds Properties from an attachment named by the "defaults" parameter and from the macro
 * body. It then stores the result as an attribute on the current servlet request. Later macros in
 * the same request call getCurrentSetup to read typed values, falling back to the caller's
 * defaults. Outside a request, both factories return a shared setup with no properties.
 */
package net.customware.confluence.plugin.composition;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.core.filters.ServletContextThreadLocal;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class CompositionSetup {
	private static final String COMPOSITION_SETUP_ATTR = PluginInfo.PLUGIN_KEY + ":setup";
	/**
	 * Shared instance with null properties, so each getter on it returns the caller's default
	 * value.
	 */
	private static final CompositionSetup EMPTY_SETUP = new CompositionSetup(null);
	private static final String DEFAULTS_PARAM = "defaults";

	private Properties properties;

	public static CompositionSetup createCurrentSetup(final Map<String, String> params, final String body,
			final ConversionContext conversionContext, final LinkAssistant linkAssistant)
			throws MacroExecutionException {
		final HttpServletRequest request = getHttpServletRequest();
		if (request != null) {
			if (request.getAttribute(COMPOSITION_SETUP_ATTR) != null) {
				// Only the first call in a request stores a setup; any later call in the same
				// request returns null and leaves the stored one in place.
				return null;
			}
			final Properties props = loadProperties(params, body, conversionContext, linkAssistant);
			final CompositionSetup setup = new CompositionSetup(props);
			request.setAttribute(COMPOSITION_SETUP_ATTR, setup);
			return setup;
		}
		return EMPTY_SETUP;
	}

	public static CompositionSetup getCurrentSetup() throws MacroExecutionException {
		return getCurrentSetup(false);
	}

	public static CompositionSetup getCurrentSetup(final boolean required) throws MacroExecutionException {
		final HttpServletRequest request = getHttpServletRequest();
		if (request != null) {
			CompositionSetup setup = (CompositionSetup) request.getAttribute(COMPOSITION_SETUP_ATTR);
			if (setup == null) {
				if (required) {
					// Thrown only in required mode, when no setup macro has run earlier in this
					// request.
					throw new MacroExecutionException(
							"Please ensure that the composition-setup macro is placed before this location.");
				}
				setup = EMPTY_SETUP;
			}
			return setup;
		}
		return EMPTY_SETUP;
	}

	private static HttpServletRequest getHttpServletRequest() {
		return ServletContextThreadLocal.getRequest();
	}

	private CompositionSetup(final Properties props) {
		this.properties = props;
	}

	private static Properties loadProperties(final Map<String, String> params, final String body,
			final ConversionContext conversionContext, final LinkAssistant linkAssistant)
			throws MacroExecutionException {
		Properties props = null;
		String defaults = params.get(DEFAULTS_PARAM);
		if (defaults != null) {
			// The defaults link must resolve to an attachment; any other entity, or no entity,
			// ends in the exception below.
			ConfluenceEntityObject ceo = linkAssistant.getEntityForWikiLink(conversionContext, defaults);
			if (ceo instanceof Attachment) {
				InputStream in = null;
				try {
					props = new Properties();
					in = ((Attachment) ceo).getContentsAsStream();
					props.load(in);
				} catch (final IOException e) {
					throw new MacroExecutionException("An error occurred while loading the defaults: " + e.getMessage(),
							e);
				} finally {
					// The stream stays null if getting the contents failed, so closing is guarded;
					// a close failure is ignored so it cannot hide a successful load.
					if (in != null) {
						try {
							in.close();
						} catch (final IOException e) {
							// ignore
						}
					}
				}
			} else {
				throw new MacroExecutionException("Please enter a link to an attachment for defaults: " + defaults);
			}
		}

		// Now process any values declared inside the body
		if (body != null && body.length() > 0) {
			try {
				props = new Properties(props);
				props.load(new StringReader(body));
			} catch (final IOException e) {
				throw new MacroExecutionException("An error occured while reading the settings: " + e.getMessage(), e);
			}
		}
		// Null when neither defaults nor a non-empty body was given; the getters then fall back to
		// their default arguments.
		return props;
	}

	public String getString(final String name, final String defaultValue) {
		if (properties != null && properties.get(name) != null) {
			return properties.get(name).toString();
		}
		return defaultValue;
	}

	public boolean getBoolean(final String name, final boolean defaultValue) {
		if (properties != null && properties.get(name) != null) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// stored text yields false rather than the default.
			return Boolean.parseBoolean(properties.get(name).toString());
		}
		return defaultValue;
	}

	public double getDouble(final String name, final double defaultValue) {
		if (properties != null && properties.get(name) != null) {
			// Text that is not a valid number makes parseDouble throw NumberFormatException to the
			// caller.
			return Double.parseDouble(properties.get(name).toString());
		}
		return defaultValue;
	}
}
