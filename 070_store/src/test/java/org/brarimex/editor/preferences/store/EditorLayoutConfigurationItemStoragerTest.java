/*
 * Checks that copying one editor layout item into another carries over the cursor-on-the-end flag,
 * using a bare storager created with no store and no factory creator attached.
 */
package org.brarimex.editor.preferences.store;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.junit.jupiter.api.Test;

class EditorLayoutConfigurationItemStoragerTest {

    @Test
    void copyTakesTheCursorOnTheEndSetting() throws Exception {
        EditorLayoutConfigurationItem source = new EditorLayoutConfigurationItem();
        source.setCursorOnTheEnd(true);
        EditorLayoutConfigurationItem target = new EditorLayoutConfigurationItem();

        new EditorLayoutConfigurationItemStorager().copyItemProperties(source, target);

        assertTrue(target.isCursorOnTheEnd());
    }
}
