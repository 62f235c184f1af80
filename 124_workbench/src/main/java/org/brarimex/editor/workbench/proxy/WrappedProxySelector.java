/*
 * Wraps another proxy selector, passing failure reports straight through and rewriting its choices
 * in select. A SOCKS proxy returned for a URI becomes an HTTP proxy at the same address when that
 * URI's text contains the text form of one of the system proxy addresses captured at construction.
 * All other proxies pass through unchanged and in their original order.
 */
package org.brarimex.editor.workbench.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WrappedProxySelector extends ProxySelector {
    private static final Logger LOG = LoggerFactory
            .getLogger(WrappedProxySelector.class);
    private final ProxySelector _selector;
    /**
     * Addresses of the proxies given to the constructor, kept in a list this class builds; it may
     * hold null entries, since a DIRECT proxy has no address, and isURIproxy skips those.
     */
    private final List<SocketAddress> _systemProxyAddress;

    public WrappedProxySelector(ProxySelector selector,
            List<Proxy> systemProxies) {
        if(selector == null || systemProxies == null) {
            throw new IllegalArgumentException("Null parameter(s)");
        }
        this._selector = selector;
        // Null arguments are rejected at once, and the given proxy list is only read here, not
        // kept.
        List<SocketAddress> proxyAdress = new ArrayList<>();
        for(Proxy p : systemProxies) {
            proxyAdress.add(p.address());
        }
        this._systemProxyAddress = proxyAdress;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        getSelector().connectFailed(uri, sa, ioe);
    }

    @Override
    public List<Proxy> select(URI uri) {
        List<Proxy> suggestedProxies = getSelector().select(uri);
        List<Proxy> fixedProxies = new ArrayList<>();
        boolean changeProxyType = false;
        // The address check runs at most once per call, and only if a SOCKS proxy appears; its
        // result is then reused for every later SOCKS entry.
        boolean checkedIfUriIsProxy = false;
        for(Proxy proxy : suggestedProxies) {
            if(proxy.type() == Type.SOCKS) {
                // SOCKS proxies are turned into HTTP ones when the URI points at a system proxy
                if(!checkedIfUriIsProxy) {
                    checkedIfUriIsProxy = true;
                    changeProxyType = isURIproxy(uri);
                }
                if(changeProxyType) {
                    fixedProxies.add(new Proxy(Type.HTTP, proxy.address()));
                    if(LOG.isDebugEnabled()) {
                        LOG.debug("Proxy type changed from SOCKS to HTTP {}",
                                proxy.address());
                    }
                }
                else {
                    fixedProxies.add(proxy);
                }
            }
            else {
                fixedProxies.add(proxy);
            }
        }
        return fixedProxies;
    }

    private ProxySelector getSelector() {
        return _selector;
    }

    private List<SocketAddress> getSystemProxyAddress() {
        return _systemProxyAddress;
    }

    private boolean isURIproxy(URI uri) {
        boolean changeProxyType = false;
        String uriString = uri.toString();
        for(SocketAddress address : getSystemProxyAddress()) {
            // A plain substring test on the two strings, so any URI whose text includes an
            // address's string form counts as a match; the first match ends the loop.
            if(address != null && uriString.contains(address.toString())) {
                changeProxyType = true;
                if(LOG.isDebugEnabled()) {
                    LOG.debug("{} matches {}", uriString, address);
                }
                break;
            }
            else if(LOG.isDebugEnabled()) {
                LOG.debug("{} does not match {}", uriString, address);
            }
        }
        return changeProxyType;
    }
}
