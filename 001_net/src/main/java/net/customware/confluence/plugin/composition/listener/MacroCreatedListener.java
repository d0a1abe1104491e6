/*
 * Listens for page creation and page update events, scans the page's storage-format body for
 * macros, and sends one tracking event for each showcase, banner or deck macro it judges to be
 * new. On creation, every matching macro found in the body is reported. On update, the new and old
 * bodies are each parsed into a map keyed by a macro identity. For a deck the key is its id
 * parameter; for a showcase or banner it is a hash of its joined parameter values. A macro is
 * reported when its key is missing from the old map, or when a deck's tab location changed. Each
 * report carries, for each known parameter, whether it is present rather than its value, and is
 * queued on a single-thread executor so sending runs off the event thread.
 */
package net.customware.confluence.plugin.composition.listener;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionHandler;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventListener;
import com.atlassian.sal.api.executor.ThreadLocalDelegateExecutorFactory;
import com.ralnero.analytics.confluence.AnalyticsService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.customware.confluence.plugin.composition.analytics.CompositionWhispererData;
import net.customware.confluence.plugin.composition.analytics.PluginEventData;
import net.customware.confluence.plugin.composition.bean.Deck;
import net.customware.confluence.plugin.composition.macro.BannerMacro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class MacroCreatedListener {
    public static final String DECK_CREATED_EVENT = "composition.deck.create";
    public static final String SHOWCASE_CREATED_EVENT = "composition.showcase.create";
    private static final Logger LOG = LoggerFactory.getLogger(MacroCreatedListener.class);
    private static final String BANNER = "banner";
    private static final String BANNER_CREATED_EVENT = "composition.banner.create";
    private static final String DECK = "deck";
    /**
     * Deck parameter whose value becomes the deck's key when old and new bodies are compared on
     * update.
     */
    private static final String ID = "id";
    private static final String PAGE_ID_ANALYTICS_KEY = "PAGE_ID";
    private static final String PARAM_ACTION_TITLE = "param_actionTitle";
    private static final String PARAM_ACTION_URL = "param_actionURL";
    private static final String PARAM_BUTTON_LINK = "param_button-link";
    private static final String PARAM_BUTTON_TEXT = "param_button-text";
    private static final String PARAM_CSS_CLASS = "param_css_class";
    private static final String PARAM_DESCRIPTION = "param_description";
    private static final String PARAM_EFFECT_DURATION = "param_effectDuration";
    private static final String PARAM_EFFECT_TYPE = "param_effectType";
    private static final String PARAM_HEIGHT = "param_height";
    private static final String PARAM_HISTORY = "param_history";
    private static final String PARAM_ID = "param_id";
    private static final String PARAM_IMAGE = "param_image";
    private static final String PARAM_LOOP_CARDS = "param_loopCards";
    private static final String PARAM_NEXT_AFTER = "param_nextAfter";
    private static final String PARAM_START_HIDDEN = "param_startHidden";
    private static final String PARAM_TAB_LOCATION = "param_tabLocation";
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_WIDTH = "param_width";
    private static final String SHOWCASE = "showcase";
    /**
     * Deck parameter compared between versions; a change to it alone is enough to report an
     * existing deck again.
     */
    private static final String TAB_LOCATION = "tabLocation";

    private final AnalyticsService analyticsService;
    /**
     * Wrapped by the SAL factory so tasks run with the submitting thread's context; its one worker
     * runs tasks one at a time in submission order.
     */
    private final ExecutorService executor;
    private final PluginEventData compositionEventData;
    private final ThreadLocalDelegateExecutorFactory threadLocalDelegateExecutorFactory;
    private final XhtmlContent xhtmlContent;

    @Autowired
    public MacroCreatedListener(AnalyticsService analyticsService, PluginEventData compositionEventData, ThreadLocalDelegateExecutorFactory threadLocalDelegateExecutorFactory, XhtmlContent xhtmlContent) {
        this.analyticsService = analyticsService;
        this.compositionEventData = compositionEventData;
        this.executor = threadLocalDelegateExecutorFactory.createExecutorService(Executors.newFixedThreadPool(1));
        this.threadLocalDelegateExecutorFactory = threadLocalDelegateExecutorFactory;
        this.xhtmlContent = xhtmlContent;
    }

    @EventListener
    public void pageCreateEvent(final PageCreateEvent event) {
        handlePageCreate(event);
    }

    @EventListener
    public void pageUpdateEvent(final PageUpdateEvent event) {
        handlePageUpdate(event);
    }

    /**
     * Each macro definition the parser finds goes straight to sendAnalyticsForMacro through the
     * handler; a parse failure is only logged, and the event is not rethrown.
     */
    private void handlePageCreate(final PageCreateEvent event) {
        final ContentEntityObject content = event.getContent();
        try {
            xhtmlContent.handleMacroDefinitions(
                    content.getBodyAsString(),
                    new DefaultConversionContext(content.toPageContext()),
                    getPageCreateMacroHandler(content)
            );
        } catch (XhtmlException e) {
            LOG.warn("Error while processing storage format for analytics.", e);
        }
    }

    /**
     * Nothing is sent when the event has no old version. Both bodies are fully collected into maps
     * before any comparison, because comparing needs the complete set of old keys.
     */
    private void handlePageUpdate(final PageUpdateEvent event) {
        final ContentEntityObject newContent = event.getNew();
        Optional<ContentEntityObject> oldContent = Optional.ofNullable(event.getOld());
        HashMap<String, MacroDefinition> newMacros = new HashMap();
        HashMap<String, MacroDefinition> oldMacros = new HashMap();

        if(oldContent.isPresent()) {
            try {
                xhtmlContent.handleMacroDefinitions(
                        newContent.getBodyAsString(),
                        new DefaultConversionContext(newContent.toPageContext()),
                        getPageUpdateMacroHandler(newMacros)
                );
                xhtmlContent.handleMacroDefinitions(
                        oldContent.get().getBodyAsString(),
                        new DefaultConversionContext(oldContent.get().toPageContext()),
                        getPageUpdateMacroHandler(oldMacros)
                );
            } catch (XhtmlException e) {
                LOG.warn("Error while processing storage format for analytics.", e);
            }
            // This runs outside the try, so after a parse failure it still compares whatever
            // entries were collected. For example, if the new body fails before any macro is
            // handled, newMacros is empty and nothing is sent.
            compareAndSendAnalytics(newContent, newMacros, oldMacros);
        }
    }

    /**
     * Only new macros are iterated, so a macro that was removed is never reported. A showcase or
     * banner with a matching key has identical parameter values, so it sends nothing. A deck with
     * a matching id is sent again only if its tab location differs.
     */
    protected void compareAndSendAnalytics(ContentEntityObject newContent, HashMap<String, MacroDefinition> newMacros, HashMap<String, MacroDefinition> oldMacros) {
        newMacros.forEach((key, value) -> {
            if(!oldMacros.containsKey(key)) {
                sendAnalyticsForMacro(newContent, value);
            } else if(value.getName().equals(DECK)) {
                Optional<String> newTabLocation = Optional.ofNullable(value.getParameter(TAB_LOCATION));
                Optional<String> oldTabLocation = Optional.ofNullable(oldMacros.get(key).getParameter(TAB_LOCATION));

                // A missing tab location counts as TOP on both sides. Old deck without tabLocation
                // and new with tabLocation=TOP gives no event, while any other new value sends
                // one.
                if(!newTabLocation.orElse(Deck.TabLocation.TOP.name()).equals(oldTabLocation.orElse((Deck.TabLocation.TOP.name())))) {
                    sendAnalyticsForMacro(newContent, value);
                }
            }
        });
    }

    /**
     * Reports every macro in the body; sendAnalyticsForMacro ignores any name other than showcase,
     * banner and deck.
     */
    private MacroDefinitionHandler getPageCreateMacroHandler(final ContentEntityObject content) {
        return macroDefinition -> sendAnalyticsForMacro(content, macroDefinition);
    }

    /**
     * Fills the given map as the parser visits macros. A deck without an id parameter is never
     * stored, so it is never reported on update. Two decks with the same id leave only the one
     * visited last.
     */
    private MacroDefinitionHandler getPageUpdateMacroHandler(HashMap<String, MacroDefinition> macroSet) {
        return macroDefinition -> {
            String macroName = macroDefinition.getName();

            if(macroName.contentEquals(DECK)) {
                Optional<String> macroParamId =  Optional.ofNullable(macroDefinition.getParameter(ID));
                macroParamId.ifPresent(paramId -> macroSet.put(paramId, macroDefinition));
            }

            if(macroName.contentEquals(SHOWCASE) || macroName.contentEquals(BANNER)) {
                putByParameterHash(macroSet, macroDefinition);
            }
        };
    }

    /**
     * Joins the parameter values with no separator and uses the decimal string of their String
     * hash as the key, which may be negative. Identical values collide into one entry, and editing
     * any value yields a new key, so an edited showcase or banner is reported as if new. Values
     * "ab","c" and "a","bc" join to the same string "abc".
     */
    void putByParameterHash(HashMap<String, MacroDefinition> macroSet, MacroDefinition macroDefinition) {
        String parameters = String.join("", macroDefinition.getParameters().values());
        int hashedCode = parameters.hashCode();
        macroSet.put(String.valueOf(hashedCode), macroDefinition);
    }

    /**
     * Records only whether each raw parameter is present, never its value. A showcase with just a
     * title gives param_title=true and the other four false.
     */
    private Map<String, Object> buildShowcaseParams(Map params) {
        Map<String, Object> map =  new HashMap();
        map.put(PARAM_TITLE, params.containsKey("title"));
        map.put(PARAM_DESCRIPTION, params.containsKey("description"));
        map.put(PARAM_IMAGE, params.containsKey("image"));
        map.put(PARAM_BUTTON_TEXT, params.containsKey("button-text"));
        map.put(PARAM_BUTTON_LINK, params.containsKey("button-link"));

        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks parameters up by the banner's own names from BannerMacro, so the presence checks
     * follow that class's constants.
     */
    private Map<String, Object> buildBannerParams(Map params) {
        Map<String, Object> map =  new HashMap();
        map.put(PARAM_TITLE, params.containsKey(BannerMacro.PARAM_TITLE));
        map.put(PARAM_DESCRIPTION, params.containsKey(BannerMacro.PARAM_DESCRIPTION));
        map.put(PARAM_ACTION_TITLE, params.containsKey(BannerMacro.PARAM_ACTION_TITLE));
        map.put(PARAM_ACTION_URL, params.containsKey(BannerMacro.PARAM_ACTION_URL));
        map.put(PARAM_IMAGE, params.containsKey(BannerMacro.PARAM_IMAGE));

        return Collections.unmodifiableMap(map);
    }

    /**
     * Eleven presence flags; the deck's "class" parameter is reported under param_css_class.
     */
    private Map<String, Object> buildDeckParams(Map params) {
        Map<String, Object> map =  new HashMap();
        map.put(PARAM_ID, params.containsKey("id"));
        map.put(PARAM_TAB_LOCATION, params.containsKey("tabLocation"));
        map.put(PARAM_WIDTH, params.containsKey("width"));
        map.put(PARAM_HEIGHT, params.containsKey("height"));
        map.put(PARAM_HISTORY, params.containsKey("history"));
        map.put(PARAM_CSS_CLASS, params.containsKey("class"));
        map.put(PARAM_START_HIDDEN, params.containsKey("startHidden"));
        map.put(PARAM_LOOP_CARDS, params.containsKey("loopCards"));
        map.put(PARAM_NEXT_AFTER, params.containsKey("nextAfter"));
        map.put(PARAM_EFFECT_TYPE, params.containsKey("effectType"));
        map.put(PARAM_EFFECT_DURATION, params.containsKey("effectDuration"));

        return Collections.unmodifiableMap(map);
    }

    /**
     * Dispatches on the exact macro name; any other macro produces no event.
     */
    protected void sendAnalyticsForMacro(ContentEntityObject content, MacroDefinition macro) {
        String contentId = content.getIdAsString();

        switch(macro.getName()) {
            case SHOWCASE:
                sendTracking(contentId, buildShowcaseParams(macro.getParameters()), SHOWCASE_CREATED_EVENT);
                break;
            case BANNER:
                sendTracking(contentId, buildBannerParams(macro.getParameters()), BANNER_CREATED_EVENT);
                break;
            case DECK:
                sendTracking(contentId, buildDeckParams(macro.getParameters()), DECK_CREATED_EVENT);
                break;
            default:
                break;
        }
    }

    /**
     * The enabled and dev-mode checks happen on the calling thread when the event is queued, not
     * when it runs.
     */
    private void sendTracking(String pageId, Map<String, Object> map, String eventType) {
        if (analyticsService.isAnalyticsEnabled("net.customware.confluence.plugin.composition") && !ConfluenceSystemProperties.isDevMode()) {
            // createRunnable carries the caller's thread context into the worker thread.
            Runnable analyticsAction = threadLocalDelegateExecutorFactory.createRunnable(() -> {
                Map<String, Object> analyticsData = new HashMap();
                analyticsData.putAll(map);
                analyticsData.put(PAGE_ID_ANALYTICS_KEY, pageId);
                // Added last and built when the task runs, so its keys override any flag or
                // PAGE_ID entry of the same name.
                analyticsData.putAll(this.compositionEventData.build());

                analyticsService.sendTracking(eventType, Collections.unmodifiableMap(analyticsData), new CompositionWhispererData());
            });
            executor.execute(analyticsAction);
        }
    }
}
