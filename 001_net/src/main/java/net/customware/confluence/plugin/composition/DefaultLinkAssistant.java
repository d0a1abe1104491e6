/*
 * Decides whether a macro's link can be used as written. resolveURL trims the text and returns it
 * only when it is a server-relative path or an absolute URL with one of four schemes and a target.
 * getEntityForWikiLink always returns null.
 */
package net.customware.confluence.plugin.composition;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ConfluenceEntityObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Resolves the links a macro takes: an absolute URL of a web or mail protocol, or a path on this
 * server (starting with "/"), is its own URL. Wiki links to pages and attachments need the
 * server's link resolver, which the plug-in doesn't import, so they stay unresolved (null or
 * empty), as does anything else.
 */
public class DefaultLinkAssistant implements LinkAssistant {
	private static final Set<String> PROTOCOLS = new HashSet<>(Arrays.asList("http", "https", "ftp", "mailto"));

	@Override
	public ConfluenceEntityObject getEntityForWikiLink(ConversionContext conversionContext, String wikiLink) {
		return null;
	}

	@Override
	public Optional<String> resolveURL(String url) {
		if (url == null || url.trim().isEmpty()) {
			return Optional.empty();
		}
		String link = url.trim();
		// A leading "//" is a protocol-relative URL naming a host, so it falls through to the URI
		// check, where it has no scheme and is rejected.
		if (link.startsWith("/") && !link.startsWith("//")) {
			return Optional.of(link);
		}
		try {
			URI uri = new URI(link);
			String scheme = uri.getScheme();
			if (scheme == null || !PROTOCOLS.contains(scheme.toLowerCase())) {
				return Optional.empty();
			}
			// A mailto link has no host, so it needs a non-empty address instead; "http:foo" has a
			// scheme but no host and is rejected.
			boolean complete = "mailto".equalsIgnoreCase(scheme) ? uri.getSchemeSpecificPart() != null && !uri.getSchemeSpecificPart().isEmpty()
					: uri.getHost() != null;
			return complete ? Optional.of(link) : Optional.empty();
		} catch (URISyntaxException e) {
			return Optional.empty();
		}
	}
}
