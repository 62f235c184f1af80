/*
 * Holds one grid of XmlFileInfo entries; the field keeps the implementation type while the getter
 * narrows it to the FileGridExchanger interface.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class SegmentChangesCard implements QtCard {

    private final FileGridExchangerImpl<XmlFileInfo> _xliffGrid;

    public SegmentChangesCard() {
        boolean allowAddingFileMultipleTimes = true;
        _xliffGrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    /**
     * Returns the same instance every call, not a copy.
     */
    public FileGridExchanger<XmlFileInfo> getXliffGrid() {
        return _xliffGrid;
    }
}
