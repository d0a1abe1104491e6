/* Stand-in for the wiki server's API (not available here): base of the server's web actions: result names, action errors, text lookup (no message bundle here: the key is the text), dev mode, global settings, current request. */
package com.atlassian.confluence.core;

import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.plugin.PluginAccessor;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ConfluenceActionSupport {
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String INPUT = "input";

    protected PluginAccessor pluginAccessor;
    private final List<String> actionErrors = new ArrayList<>();

    public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    public String getText(String key) {
        return key;
    }

    public void addActionError(String message) {
        actionErrors.add(message);
    }

    public List<String> getActionErrors() {
        return actionErrors;
    }

    public boolean isDevMode() {
        return ConfluenceSystemProperties.isDevMode();
    }

    public Settings getGlobalSettings() {
        return GeneralUtil.getGlobalSettings();
    }

    public HttpServletRequest getCurrentRequest() {
        return ServletContextThreadLocal.getRequest();
    }
}
