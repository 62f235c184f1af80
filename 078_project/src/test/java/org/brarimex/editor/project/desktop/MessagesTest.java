/*
 * Scans every .java file under src/main/java for Messages.getString calls whose key is a string
 * literal, or two literals joined by +. Each key is looked up in the bundle named after the file's
 * package plus .messages. The test fails with a package: key entry for each lookup that throws,
 * and its message gives how many keys were read.
 */
package org.brarimex.editor.project.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every text the dialogs and messages of this part show is read through a package's Messages: each
 * key the code names must be in that package's messages.properties.
 */
class MessagesTest {

    /**
     * Group 1 is the first literal and group 2 an optional second literal. Keys built from
     * variables or constants are not matched and so go unchecked.
     */
    private static final Pattern KEY = Pattern.compile("Messages\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"(?:\\s*\\+\\s*\"([^\"]+)\")?");

    @Test
    void everyKeyTheCodeReadsHasAText() throws IOException {
        // This is relative to the working directory, so the test must run from the module root.
        Path sources = Paths.get("src/main/java");
        List<String> missing = new ArrayList<>();
        int keys = 0;
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // The package comes from the directory, for example org/x/Foo.java gives org.x, so
                // each call is checked against the bundle of its own package.
                String pkg = sources.relativize(file.getParent()).toString().replace(file.getFileSystem().getSeparator(), ".");
                Matcher m = KEY.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    // For example, getString("tm." + "title") gives the key tm.title.
                    String key = m.group(1) + (m.group(2) == null ? "" : m.group(2));
                    keys++;
                    try {
                        // A package with no bundle also throws MissingResourceException, so all of
                        // its keys are listed as missing.
                        ResourceBundle.getBundle(pkg + ".messages").getString(key);
                    } catch (MissingResourceException e) {
                        missing.add(pkg + ": " + key);
                    }
                }
            }
        }
        assertEquals(List.of(), missing, keys + " keys read");
    }
}
