/*
 * Rewrites storage-format content so deck macros become tab-group macros and card macros become
 * tab macros, renaming their parameters along the way. Both migrate methods share one path: the
 * RenderContext variant wraps the context and copies exceptions into the caller's list, while the
 * core variant passes an updater callback to XhtmlContent.updateMacroDefinitions. Failures do not
 * escape; they are returned inside the migration result together with the body, which stays
 * unchanged when conversion fails.
 */
package net.customware.confluence.plugin.composition.admin.impl;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.migration.ExceptionTolerantMigrator;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.renderer.RenderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.customware.confluence.plugin.composition.admin.DeckCardStorageFormatMigrator;
import net.customware.confluence.plugin.composition.macro.CardMacro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeckCardStorageFormatMigratorImpl implements DeckCardStorageFormatMigrator {
    private static final Logger LOG = LoggerFactory.getLogger(DeckCardStorageFormatMigratorImpl.class);
    private final XhtmlContent xhtmlContent;

    @Autowired
    public DeckCardStorageFormatMigratorImpl(final XhtmlContent xhtmlContent) {
        this.xhtmlContent = xhtmlContent;
    }

    /**
     * @param storageFormat storage format content that may contain deck and card macros
     * @param renderContext the render context
     * @param exceptions    receives the exceptions raised during the migration
     * @return the migrated content
     */
    public String migrate(final String storageFormat, final RenderContext renderContext, final List<RuntimeException> exceptions)
    {
        // The caller's list is appended to, not replaced, so it can collect exceptions across
        // several calls.
        DefaultConversionContext context = new DefaultConversionContext(renderContext);
        ExceptionTolerantMigrator.MigrationResult result = migrate(storageFormat, context);

        exceptions.addAll(result.getExceptions());
        return result.getContent();
    }

    @Override
    public ExceptionTolerantMigrator.MigrationResult migrate(final String pageBody,
                                                             final ConversionContext conversionContext)
    {
        final List<RuntimeException> exceptions = new ArrayList<>();
        // Serves as a mutable flag from inside the lambda, which cannot assign a local variable;
        // any entry means at least one macro was rewritten.
        final List<Boolean> migrations = new ArrayList<>();

        // Called for each macro definition found in the body; macros named neither deck nor card
        // are returned untouched and leave the flag unset.
        final MacroDefinitionUpdater macroDefinitionUpdater = macro -> {
            final boolean isDeckMacro = "deck".equals(macro.getName());
            final boolean isCardMacro = "card".equals(macro.getName());

            if(isDeckMacro)
            {
                macro.setName("tab-group");

                final Map<String, String> deckParams = macro.getParameters();
                final Map<String, Object> typedDeckParams = macro.getTypedParameters();

                // The string and typed maps are edited in step so the two views of the parameters
                // stay consistent.
                final String deckId = deckParams.remove("id");
                final Object typedDeckId = typedDeckParams.remove("id");
                final String tabLocation = deckParams.remove("tabLocation");
                final Object typedTabLocation = typedDeckParams.remove("tabLocation");
                // deckId is always written, with a null value when the deck had no id, while
                // cardLabelsLocation is added only when tabLocation was present.
                deckParams.put("deckId", deckId);
                typedDeckParams.put("deckId", typedDeckId);
                if(tabLocation != null)
                {
                    deckParams.put("cardLabelsLocation", tabLocation);
                    typedDeckParams.put("cardLabelsLocation", typedTabLocation);
                }

                macro.setParameters(deckParams);
                macro.setTypedParameters(typedDeckParams);

                migrations.add(Boolean.TRUE);
            }
            else if(isCardMacro)
            {
                macro.setName("tab");

                final Map<String, String> cardParams = macro.getParameters();
                final Map<String, Object> typedCardParams = macro.getTypedParameters();

                // The card's label and title swap roles: the old label becomes the tab's title and
                // the old title becomes its label. For example, label=Intro and title=Overview
                // gives title=Intro and label=Overview.
                final String originalLabel = cardParams.remove(CardMacro.Parameter.LABEL.toCanonicalName());
                final Object originalLabelTyped = typedCardParams.remove(CardMacro.Parameter.LABEL.toCanonicalName());
                final String originalTitle = cardParams.remove(CardMacro.Parameter.TITLE.toCanonicalName());
                final Object originalTitleTyped = typedCardParams.remove(CardMacro.Parameter.TITLE.toCanonicalName());
                // title is always written, even as null when the card had no label; label is
                // written only when an old title existed.
                cardParams.put("title", originalLabel);
                typedCardParams.put("title", originalLabelTyped);
                if(originalTitle != null)
                {
                    cardParams.put("label", originalTitle);
                    typedCardParams.put("label", originalTitleTyped);
                }

                macro.setParameters(cardParams);
                macro.setTypedParameters(typedCardParams);

                migrations.add(Boolean.TRUE);
            }

            return macro;
        };

        // Starts as the input so that a failed conversion returns the body as it was.
        String newBody = pageBody;
        try
        {
            newBody = xhtmlContent.updateMacroDefinitions(pageBody, conversionContext, macroDefinitionUpdater);
        }
        catch(RuntimeException e)
        {
            LOG.error("Encountered an issue when migrating Deck-Cards storage format", e);
            exceptions.add(e);
        }
        catch(XhtmlException e)
        {
            // Checked conversion errors are rewrapped so the result list can hold them. The new
            // exception takes the message and cause of the original rather than the original
            // itself, and unlike the runtime case it is not logged.
            exceptions.add(new RuntimeException(e.getMessage(), e.getCause()));
        }

        return new ExceptionTolerantMigrator.MigrationResult(
                newBody,
                !migrations.isEmpty(),
                exceptions
        );
    }
}
