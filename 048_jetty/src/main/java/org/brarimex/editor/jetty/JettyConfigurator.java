package org.brarimex.editor.jetty;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.brarimex.editor.commons.utils.SocketUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.jetty.services.DsCollector;
import org.brarimex.editor.jetty.services.ServletServicesHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.webserver.services.ServletService;
import org.brarimex.editor.webserver.services.WebappConfiguration;
import org.brarimex.editor.webserver.services.WebappConfiguratorService;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the embedded web server once its services are there: the DsCollector, the servlet holder
 * and the webapp configurator. It waits for the application store, takes the port from the
 * settings (system property org.brarimex.editor.jetty.port, else the same key in the application
 * store, else the default), listens on this machine only, serves the webapp's static resources and
 * every servlet service, and reports WEBSERVER_STARTED to the loading monitor. Servlet services
 * registered later are added to the running server.
 */
public class JettyConfigurator {

    private static final String HOST = "localhost";

    private static final Logger LOG = LoggerFactory.getLogger(JettyConfigurator.class);

    private static final String PORT_DIALOG_MESSAGE = "Port %d is used by another program. Choose another port:";

    private static final String PORT_DIALOG_TITLE = "Web server port";

    private final BundleContext _context;

    private ServletContextHandler _contextHandler;

    private ServiceTracker<DsCollector, DsCollector> _dsCollectorTracker;

    /**
     * These are the servlets already mapped. add returns false for a service that both the holder
     * and the tracker deliver, so it is mapped only once.
     */
    private final Set<ServletService> _registeredServlets = new HashSet<>();

    private Server _server;

    private ServiceTracker<ServletServicesHolder, ServletServicesHolder> _servletHolderTracker;

    private ServiceTracker<ServletService, ServletService> _servletTracker;

    /**
     * Set once all three services are present, so the loading-monitor listener is registered a
     * single time. Nothing here clears it.
     */
    private boolean _startRequested;

    private ServiceTracker<WebappConfiguratorService, WebappConfiguratorService> _webappConfiguratorTracker;

    public JettyConfigurator(BundleContext context) {
        _context = context;
    }

    /**
     * Opens the trackers; the server starts when all its services are there.
     */
    public synchronized void trackServices() {
        _dsCollectorTracker = createTracker(DsCollector.class);
        _servletHolderTracker = createTracker(ServletServicesHolder.class);
        _webappConfiguratorTracker = createTracker(WebappConfiguratorService.class);
        _dsCollectorTracker.open();
        _servletHolderTracker.open();
        _webappConfiguratorTracker.open();
        // Any servlet service coming later is added to the running server; the holder may bind it
        // only after this tracker sees it, so the tracker's own services count too.
        _servletTracker = new ServiceTracker<ServletService, ServletService>(_context, ServletService.class, null) {
            @Override
            public ServletService addingService(ServiceReference<ServletService> reference) {
                ServletService service = super.addingService(reference);
                // registerServlets needs this object's lock, which trackServices may still hold.
                // Running it on its own thread keeps the tracker callback from waiting. Before the
                // server exists the call does nothing, and startServer picks these services up
                // from getTracked.
                new Thread(() -> registerServlets(Collections.singleton(service)), "jetty-configurator").start();
                return service;
            }
        };
        _servletTracker.open();
        // This covers the case where all three services were already registered when the trackers
        // opened.
        requestStart();
    }

    private <S> ServiceTracker<S, S> createTracker(Class<S> clazz) {
        return new ServiceTracker<S, S>(_context, clazz, null) {
            @Override
            public S addingService(ServiceReference<S> reference) {
                S service = super.addingService(reference);
                // The tracker counts the service only after this returns, so the check runs apart.
                new Thread(JettyConfigurator.this::servicesChanged, "jetty-configurator").start();
                return service;
            }
        };
    }

    private synchronized void servicesChanged() {
        if (_server == null) {
            requestStart();
        }
    }

    /**
     * Once all services are there, waits for the application store, then starts the server.
     */
    private void requestStart() {
        DsCollector dsCollector = _dsCollectorTracker.getService();
        if (_startRequested || dsCollector == null || _servletHolderTracker.getService() == null
                || _webappConfiguratorTracker.getService() == null) {
            return;
        }
        _startRequested = true;
        // startServer runs whatever value the success flag has.
        dsCollector.getLoadingMonitorService().registerListener(
                new LoadingMonitorComponent[] { LoadingMonitorComponent.APPLICATION_STORE_LOADED },
                succeeded -> startServer());
    }

    private synchronized void startServer() {
        DsCollector dsCollector = _dsCollectorTracker.getService();
        boolean started = false;
        try {
            int port = providePort(dsCollector);
            // providePort gives -1 when no port can be used. Then no server is built, and
            // WEBSERVER_STARTED is reported as false.
            if (port > 0) {
                WebappConfiguration webapp = _webappConfiguratorTracker.getService()
                        .createWebappWithStaticResources(new BundleFileLocatorImpl());
                // This must be set before registerServlets, which returns at once while it is
                // null.
                _contextHandler = createContextHandler(webapp);
                Server server = new ServerCreator().createServer(_contextHandler);
                ServerConnector connector = new ServerConnector(server);
                connector.setHost(HOST);
                connector.setPort(port);
                server.addConnector(connector);
                // Once _server is set, servicesChanged no longer calls requestStart.
                _server = server;
                // The holder's servlets go first, then those the tracker has seen so far. A
                // service in both is mapped once.
                registerServlets(_servletHolderTracker.getService().getServletServices());
                registerServlets(_servletTracker.getTracked().values());
                server.start();
                started = true;
                LOG.info("Web server started on {}:{}", HOST, port);
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        // Reported whether the start worked, failed with an exception or was refused a port. The
        // flag is true only after server.start returned.
        dsCollector.getLoadingMonitorService().componentLoaded(LoadingMonitorComponent.WEBSERVER_STARTED, started);
    }

    private ServletContextHandler createContextHandler(WebappConfiguration webapp) throws IOException {
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        Map<String, Object> properties = webapp.getWebappProperties();
        Object contextPath = properties.get("contextPath");
        // The contextPath property sets the path, and the root is used when it is absent.
        handler.setContextPath(contextPath == null ? "/" : contextPath.toString());

        Object maxInactive = properties.get(WebappConfiguratorService.SESSION_MAX_INACTIVE);
        // Only a Number is applied. Any other value leaves the session handler's own timeout.
        if (maxInactive instanceof Number) {
            handler.getSessionHandler().setMaxInactiveInterval(((Number) maxInactive).intValue());
        }

        String[] locations = webapp.getResourceLocations();
        if (locations != null && locations.length > 0) {
            // Jetty looks for a static file in these locations in the order given.
            handler.setBaseResource(new ResourceCollection(locations));
        }
        // The default servlet on "/" serves static resources for every path that no servlet
        // service maps.
        handler.addServlet(new ServletHolder("static", DefaultServlet.class), "/");
        // Only direct requests get the security headers, not forwards, includes or error
        // dispatches.
        handler.addFilter(new FilterHolder(new SecurityHeaderFilterDesktop()), "/*",
                EnumSet.of(DispatcherType.REQUEST));
        return handler;
    }

    /**
     * Maps each of the servlets not mapped yet, once the server exists.
     */
    private synchronized void registerServlets(Collection<ServletService> servletServices) {
        if (_contextHandler == null) {
            return;
        }
        for (ServletService servletService : servletServices) {
            if (_registeredServlets.add(servletService)) {
                // A command whose service is not registered yet is answered with a retry.
                servletService.setHandleServiceUnavailable(true);
                String path = servletService.getContextPath();
                _contextHandler.addServlet(new ServletHolder(servletService.getServlet()), path);
                if (servletService.shouldDisableCache()) {
                    // The no-cache filter covers only this servlet's own path.
                    _contextHandler.addFilter(new FilterHolder(new NoCacheFilter()), path,
                            EnumSet.of(DispatcherType.REQUEST));
                }
                LOG.info("Servlet {} registered (mandatory: {})", path, servletService.isMandatory());
            }
        }
    }

    /**
     * The port of the settings. When another program holds it, the user may pick another one,
     * which is kept in the application store; when this application already runs there, or no
     * free port is picked, it gives -1.
     */
    private int providePort(DsCollector dsCollector) {
        ConfigurationStoreService store = dsCollector.getConfigurationStoreService();
        // The system property wins. The stored value is read only when the property is unset. A
        // stored value that is not a number is logged and leaves the property's port.
        int port = SystemUtils.getSystemPropertyWebserverPort();
        if (System.getProperty(SystemUtils.PORT_PROPERTY) == null && store != null) {
            String storedPort = store.getProperty(null, SystemUtils.PORT_PROPERTY);
            if (StringUtils.isNotEmpty(storedPort)) {
                try {
                    port = Integer.parseInt(storedPort.trim());
                } catch (NumberFormatException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
        // Written before the availability check, and replaced below if the user picks another
        // port.
        SystemUtils.setSystemProperyWebserverPort(port);

        if (SocketUtils.isPortAvailable(port)) {
            return port;
        }
        // If this application itself holds the port, startup stops here without asking the user.
        if (new AnotherInstanceChecker().isAnotherInstance()) {
            LOG.error("Another instance of the application is running on port {}", port);
            return -1;
        }

        NativeFileDialogService dialogService = dsCollector.getNativeFileDialogService();
        // Without the dialog service the user cannot be asked, and that counts as no choice.
        int chosenPort = dialogService == null ? -1
                : dialogService.changePortDialog(port, String.format(PORT_DIALOG_MESSAGE, port), PORT_DIALOG_TITLE);
        // A picked port must also be free right now. Otherwise startup gives up with -1.
        if (chosenPort <= 0 || !SocketUtils.isPortAvailable(chosenPort)) {
            LOG.error("Port {} is not available and no other port was chosen", port);
            return -1;
        }
        SystemUtils.setSystemProperyWebserverPort(chosenPort);
        if (store != null) {
            // Saved so that later starts use the picked port unless the system property is set.
            store.setProperty(null, SystemUtils.PORT_PROPERTY, Integer.toString(chosenPort));
            store.save();
        }
        return chosenPort;
    }

    /**
     * Tells the browser not to cache the answers of a servlet that asks so.
     */
    private static class NoCacheFilter implements Filter {

        @Override
        public void destroy() {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            httpResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
            httpResponse.setHeader("Pragma", "no-cache");
            httpResponse.setDateHeader("Expires", 0);
            chain.doFilter(request, response);
        }

        @Override
        public void init(FilterConfig filterConfig) {
        }
    }
}
