/*
 * Configures logging from this module's own test resources, served as bundle entries. Before that
 * it points user.home at a temporary directory and sets a logger level property. It then checks
 * the log directory, the list of log files and the level applied to the named logger, and restores
 * the system state at the end.
 */
package org.brarimex.editor.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.brarimex.editor.log.jmx.LoggerLevelChanger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

class LogConfiguratorTest {

    /**
     * The property name is a prefix followed by the logger name org.brarimex.test; the test
     * expects its value to become that logger's level.
     */
    private static final String LEVEL_PROPERTY = "org.brarimex.logger.org.brarimex.test";

    /** A bundle whose entries are this module's resources. */
    private static Bundle bundle() {
        // The proxy answers only findEntries, looking up path + "/" + pattern on the test
        // classpath and returning null when nothing is found. Any other Bundle call throws, so the
        // test fails if the configurator needs more from the bundle.
        return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("findEntries")) {
                        URL url = LogConfiguratorTest.class.getResource(args[0] + "/" + args[1]);
                        return url == null ? null : Collections.enumeration(List.of(url));
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void bundledConfigurationLogsToFullLogUnderUserHomeAndAppliesLevelProperties(@TempDir Path home) {
        String userHome = System.getProperty("user.home");
        // This is set before configure, because the log directory is expected under this home.
        System.setProperty("user.home", home.toString());
        System.setProperty(LEVEL_PROPERTY, "ERROR");
        try {
            LogConfigurator.getInstance().configure(bundle());
            // One entry is logged before the log files are listed.
            LogManager.getLogger(LogConfiguratorTest.class).info("started");

            // Expected directory: <home>/BrarimexEditor/logs.
            File logDir = home.resolve("BrarimexEditor").resolve("logs").toFile();
            assertEquals(logDir.getAbsolutePath(), LogConfigurator.getInstance().provideLogLocation());
            assertEquals(List.of("full.log"), LogConfigurator.getInstance().provideLogFiles().stream()
                    .map(File::getName).collect(Collectors.toList()));
            assertEquals("ERROR", new LoggerLevelChanger().getLoggingLevel("org.brarimex.test"));
        } finally {
            // Restores user.home, removes the level property and shuts log4j down, so none of this
            // carries into other tests.
            System.setProperty("user.home", userHome);
            System.clearProperty(LEVEL_PROPERTY);
            LogManager.shutdown();
        }
    }
}
