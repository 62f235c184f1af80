/*
 * Checks that validating a new-glossary import of type "tbx" does not fail when the import file
 * exists but ends in ".xml".
 */
package org.brarimex.editor.quicktools.glossary;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Importing a glossary: a file with any extension of the chosen import type is accepted.
 */
class QtImportGlossaryActionTest {

    @TempDir
    Path dir;

    @Test
    void tbxImportAcceptsXmlFile() throws IOException {
        QtImportGlossaryParameter param = new QtImportGlossaryParameter();
        param.setImportIntoNewGlossary(true);
        param.setImportType("tbx");
        // The file is created empty, and the check still passes.
        param.setImportPath(Files.createFile(dir.resolve("terms.xml")).toString());

        assertDoesNotThrow(() -> new QtImportGlossaryAction().checkParameter(param));
    }
}
