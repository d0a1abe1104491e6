package net.customware.confluence.plugin.composition;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.ConversionContextOutputType;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.renderer.v2.components.HtmlEscaper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositionUtil {

	@SuppressWarnings("unused")
	private static final Logger LOG = LoggerFactory.getLogger(CompositionUtil.class);
	
	/**
	 * In replacement syntax these read as a backslash plus the matched quote, and as two literal
	 * backslashes.
	 */
	private static final String QUOTE_REPLACEMENT = "\\\\$1";
	private static final String BACKSLASH_REPLACEMENT = "\\\\\\\\";
	private static final Pattern BACKSLASH_PATTERN = Pattern.compile("\\\\");
	private static final Pattern QUOTE_PATTERN = Pattern.compile("([\"\'])");

	public static final String CLOAK_COUNT = PluginInfo.PLUGIN_KEY + ":cloakCount";

	/**
	 * OUTPUT_TYPES_WHICH_DO_NOT_VALIDATE_DECK_BODY is a list of conversion
	 * context output types where the decks body should not be validated.
	 */
	private static final Set<String> OUTPUT_TYPES_WHICH_DO_NOT_VALIDATE_DECK_BODY = Collections.unmodifiableSet(
			new HashSet<String>(
					Arrays.asList(
							ConversionContextOutputType.PDF.value(),
							ConversionContextOutputType.WORD.value(),
							ConversionContextOutputType.PREVIEW.value(),
							ConversionContextOutputType.DIFF.value(),
							ConversionContextOutputType.HTML_EXPORT.value())));
	
	private CompositionUtil() {
		
	}
	
    /**
     * Escape the quote and back-slash characters in the passed-in <code>value</code>.
     *
     * @param value The string to escape
     * @return The escaped string.
     */
	public static String escapeQuotes(final String value) {
	        // Backslashes must be doubled before quotes are escaped, or the backslash added in
	        // front of each quote would be doubled too. Example: a'b\ becomes a\'b\\. A null value
	        // throws NullPointerException.
	        String ret = BACKSLASH_PATTERN.matcher(value).replaceAll(BACKSLASH_REPLACEMENT);
	        ret = QUOTE_PATTERN.matcher(ret).replaceAll(QUOTE_REPLACEMENT);
	        return ret;
	}

	  /**
     * This gets either the complete URL from the link name entered (but does no resolution),
     * or it will resolve the url if the link named provided is a wiki link.
     *
     * @param link                 The link name for the icon - which can be an absolute path, relative path or wiki link.
     * @param conversionContext    The conversion context.
     * @param linkAssistant        The link assistent - only required where the icon is a wiki link.
     * @return The resolved url, or the original url if it was not a wiki link.
     * @throws com.atlassian.confluence.macro.MacroExecutionException
     */
	public static String getLinkURL(final String link, final ConversionContext conversionContext,
			final LinkAssistant linkAssistant) throws MacroExecutionException {
		// The link must be non-empty, since charAt(0) fails on an empty string. Absolute http(s)
		// URLs and root-relative paths are returned unchanged; anything else is treated as a wiki
		// link.
		if (link.startsWith("http://") || link.startsWith("https://") || link.charAt(0) == '/') {
			// Complete path specified
			return link;
		} else if (linkAssistant == null) {
			throw new MacroExecutionException("You cannot specify a wiki link in this context.");
		} else {
			final Object ceo = linkAssistant.getEntityForWikiLink(conversionContext, link);
			// Only attachments resolve; the download path is server-relative, so the global base
			// URL is prefixed.
			if (ceo instanceof Attachment) {
				final String imgPath = ((Attachment) ceo).getDownloadPathWithoutVersion();
				return GeneralUtil.getGlobalSettings().getBaseUrl() + imgPath;
			}
			throw new MacroExecutionException("Invalid wiki link for the custom close icon: " + link);
		}
	}

	/**
	 * This method returns TRUE if the current outputt type is print mode.
	 * @return
	 */
	public static Boolean isPrintmode(final ConversionContext conversionContext) {
		final String outputType = conversionContext.getOutputType();
		// Only PDF and Word count as print; preview and HTML export do not.
		return "pdf".equals(outputType) || "word".equals(outputType);
	}

	/**
	 * Appends to and returns the same builder, for chaining. Only msg is HTML-escaped; the type is
	 * an enum's fixed lowercase name.
	 */
	public static StringBuilder appendMessage(final StringBuilder out, final String msg, final AuiMessageType messageType) {
		out.append("<div class=\"aui-message " + messageType + "\">")
				.append("<p> " + HtmlEscaper.escapeAll(msg, true) + "</p>")
				.append("</div>");
				
		return out;
	}
	
	public static String appendMessage(final String out, final String msg, final AuiMessageType messageType) {
		return out + "<div class=\"aui-message " + messageType + "\"><p> " + HtmlEscaper.escapeAll(msg, true)+ "</p></div>";
	}
	
	/**
	 * toString gives the lowercase macro name.
	 */
	public enum CardMacroType {
		CARD("card"),
		TAB("tab");
		private final String macroType;
		
		private CardMacroType(final String macroType) {
			this.macroType = macroType;
		}
		
		@Override
		public String toString() {
			return this.macroType;
		}
	}
	
	/**
	 * toString gives the lowercase AUI class suffix written into the message div.
	 */
	public enum AuiMessageType {
		GENERIC("generic"),
		ERROR("error"),
		SUCCESS("success"),
		WARNING("warning"),
		INFO("info"),
		HINT("hint");
		private final String msgType;
		
		private AuiMessageType(final String msgType) {
			this.msgType = msgType;
		}
		
		@Override
		public String toString() {
			return this.msgType;
		}
	}
	

	/**
	 * Increase cloak count in context, wrapping around to 0 once Integer.MAX_VALUE is reached.
	 * 
	 * @param conversionContext the current conversion context
	 */
	public static void incrementCloakCount(final ConversionContext conversionContext) {
		// An unset count reads as 1, so the first call stores 2; at Integer.MAX_VALUE the next
		// value is 0.
		int contentCount = getCloakCount(conversionContext);
		final int newCount;
		if (contentCount < Integer.MAX_VALUE) {
			contentCount++;
			newCount = contentCount;
		} else {
			newCount = 0;
		}
		contentCount = newCount;
		conversionContext.setProperty(CLOAK_COUNT, contentCount);
	}

	/**
	 * Get cloak count from context.
	 *
	 * @param conversionContext current context for macro.
	 * @return count value.
	 */
	public static int getCloakCount(final ConversionContext conversionContext) {
		// A stored value must be an Integer, otherwise the cast throws ClassCastException.
		return conversionContext.getProperty(CLOAK_COUNT) == null ? 1
				: ((Integer) conversionContext.getProperty(CLOAK_COUNT)).intValue();
	}

	public static String getId(final ConversionContext conversionContext, final String id) {
		String entityId = "0";
		if (Objects.nonNull(conversionContext.getEntity())) {
			entityId = Long.toString(conversionContext.getEntity().getId());
		}
		String suffix = id;
		if ("@auto".equals(id) || "*".equals(id)) {
			suffix = String.valueOf(getCloakCount(conversionContext));
		}
		return String.format("content_%s_%s", entityId, suffix);
	}

	

}
