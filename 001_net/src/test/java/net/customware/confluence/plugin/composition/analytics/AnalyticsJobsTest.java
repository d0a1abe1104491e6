/*
 * Joins the analytics service, data event service, queue, daily SendAnalyticsJob, the three
 * listeners and the opt-in action through one EventPublisher and one PluginSettingsFactory, as
 * startHost does before each test. What is sent is read back from System.out: sent() parses the
 * JSON of every line with the tracking prefix and empties the buffer, so each assertion sees only
 * what was sent since the last call. SAME_THREAD makes every listener run its task on the
 * publishing thread, so publish and runJob have finished sending when they return. The tests cover
 * opt-in, plug-in lifecycle, licence events, page macros, the once-a-day job and suppression.
 */
package net.customware.confluence.plugin.composition.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.license.LicenseService;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.event.events.PluginUninstallingEvent;
import com.atlassian.plugin.event.events.PluginUpgradedEvent;
import com.atlassian.sal.api.executor.ThreadLocalDelegateExecutorFactory;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.status.RunOutcome;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.event.PluginLicenseAddedEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.google.common.util.concurrent.MoreExecutors;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.AnalyticsServiceImpl;
import com.ralnero.analytics.confluence.ConfluenceDataEventServiceImpl;
import com.ralnero.analytics.confluence.cron.AnalyticsQueueServiceImpl;
import com.ralnero.analytics.confluence.cron.ResetAnalyticsJob;
import com.ralnero.analytics.confluence.cron.SendAnalyticsJob;
import com.ralnero.analytics.core.WhispererServiceImpl;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import net.customware.confluence.plugin.composition.PluginInfo;
import net.customware.confluence.plugin.composition.license.DefaultLicenseChecker;
import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicenseEventsListener;
import net.customware.confluence.plugin.composition.license.LicenseManagerFactory;
import net.customware.confluence.plugin.composition.listener.AnalyticsEventsListener;
import net.customware.confluence.plugin.composition.listener.MacroCreatedListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The opt-in action, the plug-in, licence and page listeners and the daily job, joined as
 * the host joins them, checked by what the analytics client stand-in printed.
 */
public class AnalyticsJobsTest {
    private static final String KEY = PluginInfo.PLUGIN_KEY;
    /** The host's executors, running each task at once so the test sees what it sent. */
    private static final ThreadLocalDelegateExecutorFactory SAME_THREAD = new ThreadLocalDelegateExecutorFactory() {
        @Override
        public ExecutorService createExecutorService(ExecutorService delegate) {
            // Shuts the supplied pool so no idle threads remain, and returns a direct executor in
            // its place; this is what makes every send synchronous.
            delegate.shutdown();
            return MoreExecutors.newDirectExecutorService();
        }
    };

    /**
     * Collects everything printed during a test; each sent() call resets it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final EventPublisher events = new EventPublisher();
    /**
     * The plug-in returned for KEY. Its version 7.1.0 is what the upgrade event must report as
     * APP_VERSION.
     */
    private final Plugin plugin = new Plugin() {
        @Override
        public String getKey() {
            return KEY;
        }

        @Override
        public PluginInformation getPluginInformation() {
            PluginInformation information = new PluginInformation();
            information.setVersion("7.1.0");
            return information;
        }
    };
    /**
     * Names the send job by KEY plus ":sendAnalyticsJob". The reset job is run with the same
     * request.
     */
    private final JobRunnerRequest dailyRun = () -> JobConfig.forJobRunnerKey(JobRunnerKey.of(KEY + ":sendAnalyticsJob"));
    /**
     * Original System.out, restored in stopHost.
     */
    private PrintStream stdout;
    private AnalyticsService analytics;
    private CompositionEventDataBuilder eventData;
    private AnalyticsQueueServiceImpl queue;
    private SendAnalyticsJob dailyJob;

    @Before
    public void startHost() throws Exception {
        stdout = System.out;
        // Autoflush pushes each println into printed before sent() reads it.
        System.setOut(new PrintStream(printed, true));
        // Server id SERVER-1 and SEN SEN-42 come back in events as SERVER_ID and user_id.
        SystemInformationService system = () -> new ConfluenceInfo("SERVER-1", "SEN-42");
        // The host licence answers 500, which the daily event reports as USER_TIER.
        LicenseService hostLicence = () -> () -> 500;
        // Only KEY resolves to a plug-in; any other key gives null.
        PluginAccessor plugins = key -> KEY.equals(key) ? plugin : null;
        // One settings store for the analytics service and the queue, so state either keeps in
        // settings is seen by the other.
        PluginSettingsFactory settings = new PluginSettingsFactory();
        analytics = new AnalyticsServiceImpl(new WhispererServiceImpl(), settings, system);
        ConfluenceDataEventServiceImpl data = new ConfluenceDataEventServiceImpl(system, hostLicence, plugins);
        // The i18n resolver returns each key unchanged.
        LicenseChecker licenseChecker = new DefaultLicenseChecker((k, args) -> k, hostLicence, new VelocityHelperService(),
                new PluginLicenseManager(KEY), new LicenseManagerFactory(events));
        eventData = new CompositionEventDataBuilder();
        eventData.setLicenseChecker(licenseChecker);
        eventData.setConfluenceDataEventService(data);
        queue = new AnalyticsQueueServiceImpl(analytics, settings, data);
        dailyJob = new SendAnalyticsJob(queue, analytics);

        // afterPropertiesSet is called by hand, as the container would call it after construction;
        // the tests rely on it hooking the listener to events. The last argument answers true
        // whatever it is asked.
        new AnalyticsEventsListener(analytics, data, events, licenseChecker, eventData, SAME_THREAD, (p, f, t) -> true)
                .afterPropertiesSet();
        // Routes licence-listener registration to the same publisher, so licence events published
        // on events reach LicenseEventsListener.
        PluginLicenseEventRegistry registry = new PluginLicenseEventRegistry() {
            @Override
            public void register(Object listener) {
                events.register(listener);
            }

            @Override
            public void unregister(Object listener) {
                events.unregister(listener);
            }
        };
        new LicenseEventsListener(analytics, data, licenseChecker, plugins, eventData, registry,
                new PluginLicenseManager(KEY), new LicenseManagerFactory(events), SAME_THREAD).afterPropertiesSet();
        // the descriptor's <listener> module: the host registers it with its event publisher
        events.register(new MacroCreatedListener(analytics, eventData, SAME_THREAD, new XhtmlContent()));
    }

    @After
    public void stopHost() {
        // Also clears dev mode, which the last test sets and which would otherwise silence every
        // later test.
        System.setOut(stdout);
        System.clearProperty("atlassian.dev.mode");
    }

    /** The events the analytics client stand-in printed since the last call. */
    private List<JSONObject> sent() {
        List<JSONObject> sent = new ArrayList<>();
        // Keeps only lines with the tracking prefix and parses from their first brace, so any
        // other console output is ignored.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("[amplitude:")) {
                sent.add(new JSONObject(line.substring(line.indexOf('{'))));
            }
        }
        // Reset so the next call returns only newer events.
        printed.reset();
        return sent;
    }

    private List<String> sentTypes() {
        return sent().stream().map(e -> e.getString("event_type")).collect(Collectors.toList());
    }

    private static JSONObject data(JSONObject event) {
        // Payload fields sit under event_properties.data.
        return event.getJSONObject("event_properties").getJSONObject("data");
    }

    private static Page page(String body) {
        Page page = new Page();
        // Fixed id 7, which must come back as PAGE_ID "7".
        page.setId(7);
        page.setBodyAsString(body);
        return page;
    }

    private static String macro(String name, String title) {
        return "<ac:structured-macro ac:name=\"" + name + "\"><ac:parameter ac:name=\"title\">" + title
                + "</ac:parameter></ac:structured-macro>";
    }

    @Test
    public void optInActionIsStoredAndTheNextSendRespectsIt() {
        CompositionAnalyticsAction action = new CompositionAnalyticsAction(eventData, analytics);
        // Opting out sends one composition.analytics.false event. After that the daily job aborts,
        // and a plug-in upgrade sends nothing.
        action.setEnableAnalytics("false");
        assertEquals("success", action.doAnalyticsConfig());
        assertEquals(List.of("composition.analytics.false"), sentTypes());
        assertEquals(RunOutcome.ABORTED, dailyJob.runJob(dailyRun).getRunOutcome());
        events.publish(new PluginUpgradedEvent(plugin));
        assertEquals(List.of(), sentTypes());

        // Opting back in sends the true event, and the job then succeeds with an Identify followed
        // by confluence.system.info.
        action.setEnableAnalytics("true");
        action.doAnalyticsConfig();
        assertEquals(List.of("composition.analytics.true"), sentTypes());
        assertEquals(RunOutcome.SUCCESS, dailyJob.runJob(dailyRun).getRunOutcome());
        assertEquals(List.of("Identify", "confluence.system.info"), sentTypes());
    }

    @Test
    public void pluginInstalledUpgradedUninstallingSendIdentifyAndTrack() {
        // Another plug-in's install must send nothing. Each of the three events for KEY sends an
        // Identify followed by its own track event.
        events.publish(new PluginInstallEvent("other.plugin"));
        events.publish(new PluginInstallEvent(KEY));
        events.publish(new PluginUpgradedEvent(plugin));
        events.publish(new PluginUninstallingEvent(plugin));

        List<JSONObject> sent = sent();
        assertEquals(List.of("Identify", "composition.app.installed", "Identify", "composition.app.updated",
                "Identify", "composition.app.uninstalled"),
                sent.stream().map(e -> e.getString("event_type")).collect(Collectors.toList()));
        // Indexes follow that order: 0 is the install Identify, 1 the install event, 3 the update
        // event, and 4 the uninstall Identify, which reports the app as not installed.
        assertEquals("SEN-42", sent.get(0).getString("user_id"));
        assertTrue(data(sent.get(0)).getBoolean("apps_composition_installed"));
        assertEquals("SERVER-1", data(sent.get(0)).getString("SERVER_ID"));
        assertTrue(data(sent.get(1)).getBoolean("first_install"));
        assertEquals("7.1.0", data(sent.get(3)).getString("APP_VERSION"));
        assertFalse(data(sent.get(4)).getBoolean("apps_composition_installed"));
    }

    @Test
    public void licenceAddedAndRemovedSendTheirEvents() {
        // An added licence sends an Identify plus composition.license.others.started. Removing
        // this app's licence sends composition.license.removed, and another plug-in's removal
        // sends nothing.
        events.publish(new PluginLicenseAddedEvent(KEY));
        events.publish(new PluginLicenseRemovedEvent(KEY));
        events.publish(new PluginLicenseRemovedEvent("other.plugin"));
        assertEquals(List.of("Identify", "composition.license.others.started", "composition.license.removed"), sentTypes());
    }

    @Test
    public void pageCreatedAndUpdatedSendOneEventPerNewMacro() {
        // A banner followed by a showcase: creating the page sends one event per macro, in body
        // order.
        Page created = page(macro("banner", "Hello") + macro("showcase", "Show"));
        events.publish(new PageCreateEvent(created));
        List<JSONObject> sent = sent();
        assertEquals(2, sent.size());
        assertEquals("composition.banner.create", sent.get(0).getString("event_type"));
        assertEquals("7", data(sent.get(0)).getString("PAGE_ID"));
        // param_title is reported true because the banner has a title parameter.
        assertTrue(data(sent.get(0)).getBoolean("param_title"));
        assertEquals(MacroCreatedListener.SHOWCASE_CREATED_EVENT, sent.get(1).getString("event_type"));

        // The update adds a second banner. Only that macro is new compared with the previous
        // version, so exactly one create event is sent.
        Page updated = page(created.getBodyAsString() + macro("banner", "New"));
        events.publish(new PageUpdateEvent(updated, created));
        assertEquals(List.of("composition.banner.create"), sentTypes());
        // Comparing a version with itself finds no new macro, so nothing is sent.
        events.publish(new PageUpdateEvent(updated, updated));
        assertEquals(List.of(), sentTypes());
    }

    @Test
    public void dailyJobSendsOncePerDayUntilReset() {
        // The first run sends an Identify, then confluence.system.info at index 1 with USER_TIER
        // 500 from the host licence. A second run before any reset aborts and sends nothing.
        assertEquals(RunOutcome.SUCCESS, dailyJob.runJob(dailyRun).getRunOutcome());
        List<JSONObject> sent = sent();
        assertEquals("confluence.system.info", sent.get(1).getString("event_type"));
        assertEquals(500, data(sent.get(1)).getInt("USER_TIER"));
        assertEquals(RunOutcome.ABORTED, dailyJob.runJob(dailyRun).getRunOutcome());
        assertEquals(List.of(), sentTypes());

        // The reset job clears the once-a-day state, so the next daily run succeeds again and
        // resends both events.
        assertEquals(RunOutcome.SUCCESS, new ResetAnalyticsJob(queue).runJob(dailyRun).getRunOutcome());
        assertEquals(RunOutcome.SUCCESS, dailyJob.runJob(dailyRun).getRunOutcome());
        assertEquals(List.of("Identify", "confluence.system.info"), sentTypes());
    }

    /**
     * Triggers every sending path in one go: plug-in install, licence added, page created with a
     * banner, and the daily job.
     */
    private void fireEveryJob() {
        events.publish(new PluginInstallEvent(KEY));
        events.publish(new PluginLicenseAddedEvent(KEY));
        events.publish(new PageCreateEvent(page(macro("banner", "Hello"))));
        dailyJob.runJob(dailyRun);
    }

    @Test
    public void devModeOrDisabledAnalyticsSendsNothing() {
        // Dev mode suppresses every send, including the opt-in event, even with analytics enabled.
        System.setProperty("atlassian.dev.mode", "true");
        CompositionAnalyticsAction action = new CompositionAnalyticsAction(eventData, analytics);
        action.setEnableAnalytics("true");
        action.doAnalyticsConfig();
        fireEveryJob();
        assertEquals(List.of(), sentTypes());

        System.clearProperty("atlassian.dev.mode");
        // With dev mode off, disabling analytics for KEY also suppresses every path.
        analytics.setAnalyticsEnabled(KEY, false);
        fireEveryJob();
        assertEquals(List.of(), sentTypes());
    }
}
