package example.host;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.license.LicenseService;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.renderer.RenderContext;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the server's part for the plug-in: reads its atlassian-plugin.xml, offers the stand-in
 * services, creates the plug-in's components (constructor injection by type) and runs a command.
 *
 * <pre>PluginHost MACRO-NAME [key=value ...] [body ...]</pre>
 */
public class PluginHost {
    private final Element descriptor;
    private final List<Object> instances = new ArrayList<>();

    PluginHost() throws Exception {
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(PluginHost.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        String pluginKey = descriptor.getAttribute("key");
        ResourceBundle i18n = ResourceBundle.getBundle(first("resource", "type", "i18n").getAttribute("location"));
        I18nResolver i18nResolver = (key, args) -> MessageFormat.format(i18n.containsKey(key) ? i18n.getString(key) : key, (Object[]) args);
        LicenseService serverLicence = () -> () -> 50; // this server's own licence: 50 users
        instances.addAll(Arrays.asList(new VelocityHelperService(), i18nResolver, new PluginLicenseManager(pluginKey),
                new EventPublisher(), serverLicence));
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: PluginHost MACRO-NAME [key=value ...] [body ...]");
            System.exit(2);
        }
        PluginHost host = new PluginHost();
        switch (args[0]) {
            // further commands (licence action, indexer, migration, analytics events) go here as cases
            default:
                System.out.println(host.runMacro(args[0], Arrays.copyOfRange(args, 1, args.length)));
        }
    }

    /** key=value arguments are the macro's parameters; the first other argument starts its body. */
    String runMacro(String name, String[] args) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        int i = 0;
        for (; i < args.length && args[i].matches("[\\w-]+=.*"); i++) {
            params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        String body = String.join(" ", Arrays.copyOfRange(args, i, args.length));
        Element module = first("xhtml-macro", "name", name);
        if (module == null) {
            throw new IllegalArgumentException("no macro named " + name + " in atlassian-plugin.xml");
        }
        Macro macro = (Macro) create(Class.forName(module.getAttribute("class")));
        ConversionContext conversionContext = new DefaultConversionContext(new RenderContext());
        return macro.execute(params, body, conversionContext);
    }

    /** An instance of the type: a service or component made before, else the descriptor's component for it, else a new one. */
    Object get(Class<?> type) throws Exception {
        for (Object instance : instances) {
            if (type.isInstance(instance)) {
                return instance;
            }
        }
        NodeList components = descriptor.getElementsByTagName("component");
        for (int i = 0; i < components.getLength(); i++) {
            Element component = (Element) components.item(i);
            Class<?> implementation = Class.forName(component.getAttribute("class"));
            if (type.isAssignableFrom(implementation)) {
                return create(implementation);
            }
        }
        return create(type);
    }

    private Object create(Class<?> type) throws Exception {
        Constructor<?> constructor = Arrays.stream(type.getConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow(() -> new IllegalStateException("the host offers no " + type.getName()));
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = get(constructor.getParameterTypes()[i]);
        }
        Object instance = constructor.newInstance(arguments);
        instances.add(instance);
        return instance;
    }

    private Element first(String tag, String attribute, String value) {
        NodeList elements = descriptor.getElementsByTagName(tag);
        for (int i = 0; i < elements.getLength(); i++) {
            if (value.equals(((Element) elements.item(i)).getAttribute(attribute))) {
                return (Element) elements.item(i);
            }
        }
        return null;
    }
}
