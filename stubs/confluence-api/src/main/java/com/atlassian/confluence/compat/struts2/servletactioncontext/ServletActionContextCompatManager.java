/* Stand-in for the wiki server's API (not available here): the request of the running action. */
package com.atlassian.confluence.compat.struts2.servletactioncontext;

import com.atlassian.core.filters.ServletContextThreadLocal;
import javax.servlet.http.HttpServletRequest;

public class ServletActionContextCompatManager {
    public HttpServletRequest getRequest() {
        return ServletContextThreadLocal.getRequest();
    }
}
