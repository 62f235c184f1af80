/*
 * Tests that WrappedProxySelector keeps the SOCKS proxy its delegate returns when the second list
 * holds only the direct connection.
 */
package org.brarimex.editor.workbench.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class WrappedProxySelectorTest {

    @Test
    void socksProxyIsKeptWhenSystemProxiesIncludeDirect() {
        // createUnresolved avoids a DNS lookup for the made-up host, so the test needs no network.
        Proxy socks = new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("socks.local", 1080));
        // Stub delegate: it offers the single SOCKS proxy for every URI and ignores connection
        // failures.
        ProxySelector delegate = new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(socks);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        };

        // The second argument is just Proxy.NO_PROXY, the direct connection; the result must equal
        // the delegate's list unchanged.
        List<Proxy> selected = new WrappedProxySelector(delegate, Arrays.asList(Proxy.NO_PROXY))
                .select(URI.create("http://example.org/"));

        assertEquals(Collections.singletonList(socks), selected);
    }
}
