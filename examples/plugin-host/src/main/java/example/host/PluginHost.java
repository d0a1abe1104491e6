/*
 * Loads the plug-in descriptor from the classpath, resolves the plug-in's classes with a small
 * injector, and runs one command from the arguments, printing results to stdout. The constructor
 * puts the host services into instances first, then creates every component and registers every
 * listener. get, bean, create and arguments call one another to satisfy constructor parameters and
 * setters by type, and an object already in instances is always reused. Commands run only after
 * construction, so every component already exists.
 */
package example.host;

import com.atlassian.confluence.content.CustomContentManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.license.LicenseService;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.plugins.featurediscovery.service.FeatureDiscoveryService;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.event.events.PluginUninstallingEvent;
import com.atlassian.plugin.event.events.PluginUpgradedEvent;
import com.atlassian.plugin.servlet.PluginHttpRequestWrapper;
import com.atlassian.renderer.RenderContext;
import com.atlassian.sal.api.executor.ThreadLocalDelegateExecutorFactory;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.event.PluginLicenseAddedEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.google.common.util.concurrent.MoreExecutors;
import com.opensymphony.xwork2.LocaleProvider;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import net.customware.confluence.plugin.composition.admin.CloudMigratorAction;
import net.customware.confluence.plugin.composition.analytics.CompositionAnalyticsAction;
import net.customware.confluence.plugin.composition.indexer.CompositionMacroIndexer;
import net.customware.confluence.plugin.composition.license.ConfluenceLicenseAction;
import org.apache.struts2.dispatcher.multipart.MultiPartRequest;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.StrutsUploadedFile;
import org.apache.struts2.dispatcher.multipart.UploadedFile;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the server's part for the plug-in: reads its atlassian-plugin.xml, offers the stand-in
 * services, creates the plug-in's components (constructor and setter injection by type, the beans of
 * its Java config too), registers its listeners and runs a command: a macro, an action, an event,
 * the daily job, the indexer or the migration. What reaches the analytics client stand-in is
 * printed by it as JSON lines.
 *
 * <pre>PluginHost MACRO-NAME [key=value ...] [body ...]</pre>
 */
public class PluginHost {
    private final Element descriptor;
    /**
     * Holds every service, component and bean made so far. A lookup returns the first entry of a
     * fitting type, so the host services added first win over later objects.
     */
    private final List<Object> instances = new ArrayList<>();
    private final String pluginKey;
    private final Plugin plugin;
    /**
     * A single publisher handles plug-in listeners, licence listeners and the events published by
     * event().
     */
    private final EventPublisher events = new EventPublisher();

    PluginHost() throws Exception {
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(PluginHost.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        pluginKey = descriptor.getAttribute("key");
        ResourceBundle i18n = ResourceBundle.getBundle(first("resource", "type", "i18n").getAttribute("location"));
        // A missing key is formatted as itself, so an unknown "a.b" comes back as "a.b".
        I18nResolver i18nResolver = (key, args) -> MessageFormat.format(i18n.containsKey(key) ? i18n.getString(key) : key, (Object[]) args);
        LicenseService serverLicence = () -> () -> 50; // this server's own licence: 50 users
        PluginInformation information = new PluginInformation();
        // The version is the text of the first version element anywhere in the descriptor.
        information.setVersion(descriptor.getElementsByTagName("version").item(0).getTextContent());
        plugin = new Plugin() {
            public String getKey() {
                return pluginKey;
            }

            public PluginInformation getPluginInformation() {
                return information;
            }
        };
        // Only this plug-in's key finds it; any other key gets null.
        PluginAccessor plugins = key -> pluginKey.equals(key) ? plugin : null;
        SystemInformationService system = () -> new ConfluenceInfo("HOST-SERVER-ID", "SEN-HOST");
        // Licence listeners go to the same publisher, so the licence events published by event()
        // reach them.
        PluginLicenseEventRegistry licenceEvents = new PluginLicenseEventRegistry() {
            public void register(Object listener) {
                events.register(listener);
            }

            public void unregister(Object listener) {
                events.unregister(listener);
            }
        };
        // the listeners' executors run each task at once, so all is printed before the host exits
        ThreadLocalDelegateExecutorFactory runAtOnce = new ThreadLocalDelegateExecutorFactory() {
            public ExecutorService createExecutorService(ExecutorService delegate) {
                // The given executor is shut down and replaced, so submitted tasks run on the
                // calling thread before submit returns.
                delegate.shutdown();
                return MoreExecutors.newDirectExecutorService();
            }
        };
        // Every feature check answers true.
        FeatureDiscoveryService features = (key, feature, period) -> true;
        instances.addAll(Arrays.asList(new VelocityHelperService(), i18nResolver, new PluginLicenseManager(pluginKey),
                events, serverLicence, plugins, system, licenceEvents, runAtOnce, features, new PluginSettingsFactory()));
        // the server starts every component and registers the <listener> modules with its event publisher
        for (Element component : elements("component")) {
            get(Class.forName(component.getAttribute("class")));
        }
        for (Element listener : elements("listener")) {
            // Listeners are built with create, which skips instances, so each listener is a new
            // object even if its class is also a component.
            events.register(create(Class.forName(listener.getAttribute("class"))));
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: PluginHost MACRO-NAME [key=value ...] [body ...]");
            System.exit(2);
        }
        PluginHost host = new PluginHost();
        // The arguments after the command. For macros the full list after the name is passed
        // instead, which is the same thing.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        switch (args[0]) {
            case "license-install":
            case "license-uninstall":
                // license-uninstall passes null; license-install passes its first argument, a file
                // path or Base64 text.
                host.license(args[0].endsWith("uninstall") ? null : rest[0]);
                break;
            case "index":
                host.index(String.join(" ", rest));
                break;
            case "migrate":
                host.migrate(rest);
                break;
            case "event":
                host.event(rest[0], Arrays.copyOfRange(rest, 1, rest.length));
                break;
            case "daily-job":
                host.runJob("sendAnalyticsJob");
                break;
            case "analytics":
                CompositionAnalyticsAction analytics = (CompositionAnalyticsAction) host.create(CompositionAnalyticsAction.class);
                analytics.setEnableAnalytics(rest[0]);
                System.out.println(analytics.doAnalyticsConfig() + ": enableAnalytics=" + analytics.getEnableAnalytics());
                break;
            default:
                // Any other first argument is a macro name, and the rest are its parameters and
                // body.
                System.out.println(host.runMacro(args[0], Arrays.copyOfRange(args, 1, args.length)));
        }
    }

    /** key=value arguments are the macro's parameters; the first other argument starts its body. */
    String runMacro(String name, String[] args) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        int i = 0;
        // Parameters are read only from the front of the list. For "title=A=B x y=1", title
        // becomes "A=B" and the body is "x y=1", because the value starts after the first '=' and
        // scanning stops at "x".
        for (; i < args.length && args[i].matches("[\\w-]+=.*"); i++) {
            params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        String body = String.join(" ", Arrays.copyOfRange(args, i, args.length));
        Element module = first("xhtml-macro", "name", name);
        if (module == null) {
            throw new IllegalArgumentException("no macro named " + name + " in atlassian-plugin.xml");
        }
        // A new macro instance is made on every call.
        Macro macro = (Macro) create(Class.forName(module.getAttribute("class")));
        ConversionContext conversionContext = new DefaultConversionContext(new RenderContext());
        return macro.execute(params, body, conversionContext);
    }

    /** The licence action: install from a file (an upload) or Base64 text, or uninstall (null); prints its result and errors. */
    void license(String fileOrBase64) throws Exception {
        // The argument counts as a file only if it names an existing file; any other text is
        // treated as Base64 licence text.
        boolean isFile = fileOrBase64 != null && new File(fileOrBase64).isFile();
        UploadedFile[] upload = isFile ? new UploadedFile[] {new StrutsUploadedFile(new File(fileOrBase64))} : null;
        // Only the file case answers getFile; without it the stub returns null there. Both cases
        // report an empty error list.
        MultiPartRequest multiPart = stub(MultiPartRequest.class, upload == null ? Map.of("getErrors", List.of())
                : Map.of("getFile", upload, "getErrors", List.of()));
        // The request goes into ServletContextThreadLocal, where code on this thread can fetch it.
        ServletContextThreadLocal.setRequest(new PluginHttpRequestWrapper(new MultiPartRequestWrapper(multiPart,
                stub(HttpServletRequest.class, Map.of()), null, stub(LocaleProvider.class, Map.of()), false)));
        ConfluenceLicenseAction action = (ConfluenceLicenseAction) create(ConfluenceLicenseAction.class);
        if (fileOrBase64 == null) {
            action.setUninstall("uninstall");
        } else {
            action.setInstall("install");
            // With a file upload the licence text stays null, so the upload is the only source.
            action.setLicenseText(isFile ? null : fileOrBase64);
        }
        System.out.println(action.execute() + " " + action.getActionErrors());
    }

    /** The search extractor on a page with the given body: prints the extracted text and fields. */
    void index(String body) throws Exception {
        // Uses the first extractor2 module in the descriptor.
        CompositionMacroIndexer indexer = (CompositionMacroIndexer) create(
                Class.forName(elements("extractor2").get(0).getAttribute("class")));
        System.out.println("text: " + indexer.extractText(page(1, body)));
        // Text and fields each get a fresh page with id 1 and the same body.
        for (FieldDescriptor field : indexer.extractFields(page(1, body))) {
            System.out.println("field " + field.getName() + ": " + field.getValue());
        }
    }

    /** Stores a page per body, runs the migration action as an admin and prints each page's body and version after it. */
    void migrate(String[] bodies) throws Exception {
        // Pages are saved with ids 1 to n in argument order, and the loop at the end reads them
        // back by those ids.
        CustomContentManager contents = (CustomContentManager) get(CustomContentManager.class);
        for (int i = 0; i < bodies.length; i++) {
            contents.saveContentEntity(page(i + 1, bodies[i]), null);
        }
        // The current user is set before the action is created and run.
        AuthenticatedUserThreadLocal.set(() -> "admin");
        CloudMigratorAction action = (CloudMigratorAction) create(CloudMigratorAction.class);
        System.out.println(action.doViewMigration() + ": " + action.getUnmigratedPagesCount() + " to migrate, "
                + action.getMigratedPagesCount() + " migrated");
        System.out.println(action.doRunMigration());
        // Polls every 20 ms until a migration timestamp is set and progress has ended, so the
        // pages are read only after the migration finishes.
        while (action.getLastMigrationTimestamp() == 0 || action.getMigrationProgressState()) {
            Thread.sleep(20);
        }
        for (int i = 1; i <= bodies.length; i++) {
            ContentEntityObject page = contents.getById(i);
            System.out.println("page " + i + " version " + page.getVersion() + ": " + page.getBodyAsString());
        }
    }

    /** Publishes a plug-in, licence or page event as the server would. */
    void event(String name, String[] args) throws Exception {
        switch (name) {
            case "plugin-installed": events.publish(new PluginInstallEvent(pluginKey)); break;
            case "plugin-upgraded": events.publish(new PluginUpgradedEvent(plugin)); break;
            case "plugin-uninstalling": events.publish(new PluginUninstallingEvent(plugin)); break;
            case "license-added": events.publish(new PluginLicenseAddedEvent(pluginKey)); break;
            case "license-removed": events.publish(new PluginLicenseRemovedEvent(pluginKey)); break;
            case "page-created": events.publish(new PageCreateEvent(page(1, String.join(" ", args)))); break;
            // The arguments are the old body, then the new one, and the event takes the new page
            // first. For "page-updated A B" the old body is A and the new body is B.
            case "page-updated": events.publish(new PageUpdateEvent(page(1, args[1]), page(1, args[0]))); break;
            default: throw new IllegalArgumentException("no event " + name + " (page-updated takes the old body, then the new)");
        }
    }

    /** Runs the job of the descriptor's job-config as the scheduler would: runner key "plug-in key:job key". */
    void runJob(String jobConfig) throws Exception {
        // The job key is the key of the first job element inside the named job-config.
        String jobKey = ((Element) first("job-config", "key", jobConfig).getElementsByTagName("job").item(0)).getAttribute("key");
        JobRunner runner = null;
        for (Element component : elements("component")) { // the runner is the bean named by the job key
            for (Method method : Class.forName(component.getAttribute("class")).getMethods()) {
                // The runner is found through the return type of the @Bean method named after the
                // job key, then resolved with get. If several methods match, the last one wins.
                if (method.getName().equals(jobKey) && method.isAnnotationPresent(Bean.class)) {
                    runner = (JobRunner) get(method.getReturnType());
                }
            }
        }
        // The request answers only its job config, whose runner key is the plug-in key and the job
        // key joined by a colon: plug-in "k" with job "j" gives "k:j".
        JobRunnerResponse response = runner.runJob(() -> JobConfig.forJobRunnerKey(JobRunnerKey.of(pluginKey + ":" + jobKey)));
        System.out.println(response.getRunOutcome() + ": " + response.getMessage());
    }

    private static Page page(long id, String body) {
        Page page = new Page();
        page.setId(id);
        page.setBodyAsString(body);
        return page;
    }

    /** An instance of the type: the host's service or the plug-in's bean for it, else a new one. */
    Object get(Class<?> type) throws Exception {
        Object bean = bean(type);
        // When no service or bean fits, a new instance is built, which also puts it into
        // instances.
        return bean != null ? bean : create(type);
    }

    /** A service or bean made before, else one of the descriptor's components (or a bean of its Java config), else null. */
    private Object bean(Class<?> type) throws Exception {
        // Objects made before come first, so each type ends up with a single shared instance.
        for (Object instance : instances) {
            if (type.isInstance(instance)) {
                return instance;
            }
        }
        for (Element component : elements("component")) {
            Class<?> implementation = Class.forName(component.getAttribute("class"));
            if (type.isAssignableFrom(implementation)) {
                // A component class that fits is created here and stays in instances after that,
                // so this line runs at most once per class.
                return create(implementation);
            }
            // Only classes annotated @Configuration are searched for @Bean methods.
            for (Method method : implementation.isAnnotationPresent(Configuration.class) ? implementation.getMethods() : new Method[0]) {
                if (method.isAnnotationPresent(Bean.class) && type.isAssignableFrom(method.getReturnType())) {
                    // The configuration object comes from get, so it is made once. The method's
                    // own parameters are resolved by type, and the result is cached.
                    Object instance = method.invoke(get(implementation), arguments(method.getParameterTypes()));
                    instances.add(instance);
                    return instance;
                }
            }
        }
        return null;
    }

    private Object create(Class<?> type) throws Exception {
        // The public constructor with the most parameters is used, and each parameter is filled
        // through get.
        Constructor<?> constructor = Arrays.stream(type.getConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow(() -> new IllegalStateException("the host offers no " + type.getName()));
        Object instance = constructor.newInstance(arguments(constructor.getParameterTypes()));
        // The instance is registered before its setters run, so a setter lookup for this type, or
        // one it implements, finds it rather than making another.
        instances.add(instance);
        // setters: @Autowired ones always, the others where the host or the plug-in has a bean of the type
        for (Method setter : type.getMethods()) {
            Class<?>[] types = setter.getParameterTypes();
            // Skips primitives and types whose names start with java, such as String or List. Such
            // setters are left for the plug-in's own defaults.
            if (setter.getName().startsWith("set") && types.length == 1 && !types[0].isPrimitive() && !types[0].getName().startsWith("java")) {
                // An @Autowired setter always gets a value, building one if needed. Other setters
                // are called only when an instance or bean of the type already exists.
                Object bean = setter.isAnnotationPresent(Autowired.class) ? get(types[0]) : bean(types[0]);
                if (bean != null) {
                    setter.invoke(instance, bean);
                }
            }
        }
        // afterPropertiesSet runs only after every setter has been called.
        if (instance instanceof InitializingBean) {
            ((InitializingBean) instance).afterPropertiesSet();
        }
        return instance;
    }

    private Object[] arguments(Class<?>[] types) throws Exception {
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < arguments.length; i++) {
            // Each parameter is a separate lookup. Two parameters of the same type get the same
            // instance once one exists.
            arguments[i] = get(types[i]);
        }
        return arguments;
    }

    /** A plain implementation of a server interface that answers by method name (else false, 0 or null). */
    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        // An answer is chosen by method name alone, whatever the arguments. Boolean methods
        // without an answer return false, int methods return 0, and everything else returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                answers.containsKey(method.getName()) ? answers.get(method.getName())
                        : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null));
    }

    private List<Element> elements(String tag) {
        // Matches at any depth, in document order.
        NodeList nodes = descriptor.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private Element first(String tag, String attribute, String value) {
        // Returns null when no element matches, and callers such as runMacro check for that.
        return elements(tag).stream().filter(e -> value.equals(e.getAttribute(attribute))).findFirst().orElse(null);
    }
}
