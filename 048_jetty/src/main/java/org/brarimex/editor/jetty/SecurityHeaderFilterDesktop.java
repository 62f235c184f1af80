/*
 * A servlet filter that adds CORS headers only when the request's Origin header matches one entry
 * in a semicolon-separated list. The list comes from the system property
 * org.brarimex.remote.app.url. When the property is unset or nothing matches, no headers are
 * added, and the request always continues down the chain.
 */
package org.brarimex.editor.jetty;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brarimex.editor.commons.utils.StringUtils;

public class SecurityHeaderFilterDesktop implements Filter {
    protected static final String ACCESS_CONTROLL_ALLOW_HEADERS = "Access-Control-Allow-Headers";
    protected static final String ACCESS_CONTROLL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    protected static final String ACCESS_CONTROLL_REQUEST_METHOD = "Access-Control-Request-Method";

    public SecurityHeaderFilterDesktop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // The property is read on every request, so a change to it applies to the next request.
        String origin = getRemoteAppOriginUrl();

        if (origin != null) {

            List<String> originList = Arrays.asList(origin.split(";"));

            HttpServletRequest req = (HttpServletRequest)request;

            String requestHeader = req.getHeader("Origin");

            // A missing Origin header is null, which contains does not match, so origin becomes
            // null.
            origin = originList.contains(requestHeader) ? requestHeader : null;
        }

        // Reached with origin null when the property is unset or nothing matched, so no headers
        // are added.
        if (!StringUtils.isEmpty(origin)) {
            HttpServletResponse res = (HttpServletResponse)response;

            res.addHeader(ACCESS_CONTROLL_ALLOW_ORIGIN, origin);
            res.addHeader(ACCESS_CONTROLL_ALLOW_HEADERS, "Content-Type, X-Requested-With");
            res.addHeader(ACCESS_CONTROLL_REQUEST_METHOD, "GET");
        }

        // Runs on every path; this filter only adds headers and never blocks a request.
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) {
    }

    private String getRemoteAppOriginUrl() {
        return System.getProperty("org.brarimex.remote.app.url");
    }
}
