/*
 * Checks that SimpleNameCreator, given the name readme, the folder /work and the number 2, yields
 * a file named readme2, with the number appended and no dot.
 */
package org.brarimex.editor.name.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.brarimex.editor.commons.string.FileNameString;
import org.junit.jupiter.api.Test;

class SimpleNameCreatorTest {

    @Test
    void nameWithoutExtensionGetsNoTrailingDot() {
        FileNameString created = new SimpleNameCreator().create(new FileNameString("readme"), "/work", 2);

        assertEquals("readme2", new File(created.toString()).getName());
    }
}
