package net.customware.confluence.plugin.composition;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ConfluenceEntityObject;

import java.util.Optional;

/**
 * Callers here accept only Attachment results from getEntityForWikiLink; anything else, including
 * null, becomes a MacroExecutionException.
 */
public interface LinkAssistant {
	ConfluenceEntityObject getEntityForWikiLink(ConversionContext conversionContext, String wikiLink);

	/**
	 * @param url
	 *            either a wiki link or any other link
	 * @return the resolved URL, if any.
	 */
	Optional<String> resolveURL(String url);
}
