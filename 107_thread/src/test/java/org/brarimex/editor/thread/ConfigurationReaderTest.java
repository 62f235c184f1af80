/*
 * Tests ConfigurationReader with bundled defaults read from a stream supplier plus an external
 * properties file. External values take precedence, and unreadable values fall back to the
 * defaults.
 */
package org.brarimex.editor.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationReaderTest {

    @TempDir
    Path _dir;

    /** Reads the bundled defaults (resources/concurrent.properties) and the given external file. */
    private ConfigurationReader read(File external) {
        // The supplier loads the default file from the test classpath under /resources/. The
        // expected 5, Integer.MAX_VALUE and 30 are the values in that file.
        ConfigurationReader reader = new ConfigurationReader(
                () -> getClass().getResourceAsStream("/resources/" + ConfigurationReader.DEFAULT_CONFIGURATION_FILE_NAME));
        reader.readConfiguration(external);
        return reader;
    }

    @Test
    void bundledDefaultsGiveTheMultipurposePool() {
        // This external file is never created, so only the defaults apply.
        ConfigurationReader reader = read(_dir.resolve("absent.properties").toFile());

        assertEquals(5, reader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_CORE));
        assertEquals(Integer.MAX_VALUE, reader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_MAX));
        assertEquals(30, reader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_KEEPALIVE));
    }

    @Test
    void externalValuesWinAndBadOnesFallBackToDefaults() throws IOException {
        Path external = _dir.resolve("concurrent.properties");
        // The core size is a valid integer and overrides its default. "lots" cannot be read as an
        // int, so the maximum keeps its default.
        Files.writeString(external, "multipurpose.pool.core=8\nmultipurpose.pool.max=lots\n");

        ConfigurationReader reader = read(external.toFile());

        assertEquals(8, reader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_CORE));
        assertEquals(Integer.MAX_VALUE, reader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_MAX));
        // An unknown key gives null rather than an exception.
        assertEquals(null, reader.getValidString("no.such.key"));
    }

    @Test
    void readerWithoutDefaultsRefusesLookups() {
        // The supplier yields no stream, so there are no defaults. An int lookup then throws, even
        // though the external file is absent as well.
        ConfigurationReader reader = new ConfigurationReader(() -> null);
        reader.readConfiguration(_dir.resolve("absent.properties").toFile());

        assertThrows(RuntimeException.class, () -> reader.getValidInt(ConfigurationKeys.MULTIPURPOSE_POOL_CORE));
    }
}
