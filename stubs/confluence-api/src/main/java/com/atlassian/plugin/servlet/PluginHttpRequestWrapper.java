/* Stand-in for the wiki server's API (not available here): the request as a plug-in servlet sees it. */
package com.atlassian.plugin.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class PluginHttpRequestWrapper extends HttpServletRequestWrapper {
    public PluginHttpRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
