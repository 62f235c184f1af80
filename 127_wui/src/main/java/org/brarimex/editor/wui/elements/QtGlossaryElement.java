/*
 * Declares a web-UI glossary card's state as a WuiElement: glossaries added and updated as
 * GlossaryConnectionDescriptor lists, removed ones as string ids, and a clear-all flag.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtGlossaryElement extends WuiElement {

    List<GlossaryConnectionDescriptor> getAddedGlossaries();

    List<String> getRemovedGlossaries();

    public List<GlossaryConnectionDescriptor> getUpdatedGlossaries();

    boolean isClearAllNeeded();

    void setAddedGlossaries(List<GlossaryConnectionDescriptor> addedGlossaries);

    /**
     * Takes the clear-all value explicitly, unlike the no-argument clear-all setters of the file
     * cards.
     */
    void setClearAllNeeded(boolean clearAllNeeded);

    void setRemovedGlossaries(List<String> removedGlossaries);

    void setUpdatedGlossaries(
        List<GlossaryConnectionDescriptor> updatedGlossaries);
}
