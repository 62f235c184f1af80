/*
 * Builds a webapp configuration from a stubbed OSGi bundle and bundle context. The bundle finds
 * the test's webapp/webapp.zip resource and maps entry data files into a temporary data area, and
 * the creator's configurator returns 1800 as the session timeout. Each test creates an empty
 * bundle.jar and passes a lookup that returns it. The tests then check where the unpacked pages
 * land, the context path, and when the session system property overrides the default.
 */
package org.brarimex.editor.webserver.servlets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;

import org.brarimex.editor.webserver.Activator;
import org.brarimex.editor.webserver.services.WebappConfiguration;
import org.brarimex.editor.webserver.services.WebappConfiguratorService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A built program serves the web client unpacked from the bundle's webapp zip; the window opens
 * its singleview.html.
 */
class WebappCreatorImplTest {

    /**
     * The system property the creator reads; each test clears it afterwards so a value does not
     * leak into later tests.
     */
    private static final String SESSION_PROPERTY = "org.brarimex.editor.session.expiration.time";

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @TempDir
    Path _dataArea;

    private WebappCreatorImpl _creator;

    /**
     * A bundle installed from a jar whose entries are this part's resources and whose data area is
     * a temporary folder.
     */
    @BeforeEach
    void startBundle() throws Exception {
        Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "findEntries":
                        return findEntries((String) args[0], (String) args[1]);
                    case "getDataFile":
                        // entries are copied into the data area under their path
                        return _dataArea.resolve("entries").resolve(((String) args[0]).substring(1)).toFile();
                    default:
                        return null;
                    }
                });
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getBundle":
                        return bundle;
                    case "getDataFile":
                        // The context puts data files directly in the temporary folder; the
                        // "webapp-temp" folder checked below is resolved here.
                        return _dataArea.resolve((String) args[0]).toFile();
                    default:
                        return null;
                    }
                });
        new Activator().start(context);
        _creator = new WebappCreatorImpl();
        // The configurator's default session timeout, 1800; the properties hold it as the Long
        // 1800L.
        _creator.addWebappConfiguratorService(() -> 1800);
    }

    @AfterEach
    void stopBundle() throws Exception {
        new Activator().stop(null);
        // Without this, a value set by one test would change the timeout another test sees.
        System.clearProperty(SESSION_PROPERTY);
    }

    private static Enumeration<URL> findEntries(String path, String pattern) {
        URL zip = WebappCreatorImplTest.class.getResource("/webapp/webapp.zip");
        // Matches only the exact pair ("webapp", "*.zip") and only when the zip is on the test
        // classpath; otherwise it returns null, as Bundle.findEntries does when nothing matches.
        return "webapp".equals(path) && "*.zip".equals(pattern) && zip != null
                ? Collections.enumeration(Collections.singletonList(zip)) : null;
    }

    private WebappConfiguration create() throws Exception {
        File jar = _dataArea.resolve("bundle.jar").toFile();
        // createNewFile leaves an existing file alone, so calling create twice in one test reuses
        // the same empty jar.
        jar.createNewFile();
        // The lookup ignores the bundle it is given and always returns this jar.
        return _creator.createWebappWithStaticResources(bundle -> jar);
    }

    @Test
    void builtProgramServesThePagesOfTheWebappZip() throws Exception {
        WebappConfiguration webapp = create();

        File folder = _dataArea.resolve("webapp-temp").toFile();
        // The unpacked pages are the only resource location.
        assertArrayEquals(new String[] { folder.getAbsolutePath() }, webapp.getResourceLocations());
        assertTrue(new File(folder, "singleview.html").isFile());
        assertEquals("/", webapp.getWebappProperties().get("contextPath"));
        assertEquals(1800L, webapp.getWebappProperties().get(WebappConfiguratorService.SESSION_MAX_INACTIVE));
        // getResource gives a closeable resource, so it is opened in try-with-resources and closed
        // after the check.
        try (var page = _creator.getResource("singleview.html", null)) {
            assertNotNull(page);
        }
    }

    @Test
    void positiveSessionTimePropertyOverridesTheDefault() throws Exception {
        // "60" overrides the default and comes back as 60L.
        System.setProperty(SESSION_PROPERTY, "60");
        assertEquals(60L, create().getWebappProperties().get(WebappConfiguratorService.SESSION_MAX_INACTIVE));

        // "0" is not positive, so the configurator's 1800 applies again.
        System.setProperty(SESSION_PROPERTY, "0");
        assertEquals(1800L, create().getWebappProperties().get(WebappConfiguratorService.SESSION_MAX_INACTIVE));
    }
}
