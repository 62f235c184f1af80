/*
 * Installs a WrappedProxySelector as the JVM-wide default proxy selector, but only when
 * java.net.useSystemProxies is set to true and the current default selector returns at least one
 * non-direct proxy for a sample HTTP URI. The proxies returned for that URI go to the wrapper,
 * which uses their addresses later to recognise system proxies.
 */
package org.brarimex.editor.workbench.proxy;

import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyReplacer {
    private static final String DUMMY_HTTP_ADDRESS = "http://www.foo.bar";
    private static final Logger LOG = LoggerFactory.getLogger(ProxyReplacer.class);

    public void replaceDefaultProxySelector() {
        // Matches "true" in any letter case; an unset property gives null, which fails the check,
        // so nothing is replaced.
        if(Boolean.toString(true).equalsIgnoreCase(
                System.getProperty("java.net.useSystemProxies"))) {
            ProxySelector systemProxySelector = ProxySelector.getDefault();
            try {
                List<Proxy> systemProxies = systemProxySelector
                        .select(new URI(DUMMY_HTTP_ADDRESS));
                if(systemProxies != null && !systemProxies.isEmpty()
                        && isProxyDefinied(systemProxies)) {
                    ProxySelector wrappedSelector = new WrappedProxySelector(
                            systemProxySelector, systemProxies);
                    ProxySelector.setDefault(wrappedSelector);
                    if(LOG.isInfoEnabled()) {
                        LOG.info("Wrapped default proxy selector");
                    }
                }
            }
            catch(URISyntaxException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * True when any entry is not DIRECT; a list of only DIRECT entries, or an empty one, gives
     * false.
     */
    private boolean isProxyDefinied(List<Proxy> systemProxies) {
        boolean proxyDefinied = false;
        for(Proxy p : systemProxies) {
            if(p.type() != Type.DIRECT) {
                proxyDefinied = true;
            }
        }
        return proxyDefinied;
    }
}
