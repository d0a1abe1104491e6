/* Stand-in for the wiki server's API (not available here): one macro in storage format: name and parameters. */
package com.atlassian.confluence.xhtml.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class MacroDefinition {
    private String name;
    private Map<String, String> parameters = new LinkedHashMap<>();
    private Map<String, Object> typedParameters = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public Map<String, Object> getTypedParameters() {
        return typedParameters;
    }

    public void setTypedParameters(Map<String, Object> typedParameters) {
        this.typedParameters = typedParameters;
    }
}
