/* Stand-in for the wiki server's API (not available here): renders a Velocity template found on the class path (served Apache Velocity; hyphens allowed in references, as the server allows them). */
package com.atlassian.confluence.plugin.services;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class VelocityHelperService {
    private final VelocityEngine engine;

    public VelocityHelperService() {
        Properties props = new Properties();
        props.setProperty("resource.loaders", "class");
        props.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        // as the server's Velocity, references may hold a hyphen ($button-link)
        props.setProperty("parser.allow_hyphen_in_identifiers", "true");
        engine = new VelocityEngine(props);
        engine.init();
    }

    public String getRenderedTemplate(String templatePath, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        engine.getTemplate(templatePath, "UTF-8").merge(new VelocityContext(context), out);
        return out.toString();
    }
}
