/*
 * Checks that after a read has sent the filters, requestColdStart(false) makes the next read send
 * them again even though they did not change, as a map from each item's first to its second
 * constructor argument.
 */
package org.brarimex.editor.wui.elements.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.brarimex.editor.wui.elements.XliffEditorFilterItem;
import org.junit.jupiter.api.Test;

class SingleXliffEditorImplTest {

    @Test
    void coldStartResendsUnchangedFilters() {
        SingleXliffEditorImpl editor = new SingleXliffEditorImpl("doc-1");
        editor.setFilters(Arrays.asList(new XliffEditorFilterItem("untranslated", "Untranslated")));
        editor.readStateView();

        editor.requestColdStart(false);

        assertEquals(Collections.singletonMap("untranslated", "Untranslated"),
                editor.readStateView().getStateMap().get("filters"));
    }
}
