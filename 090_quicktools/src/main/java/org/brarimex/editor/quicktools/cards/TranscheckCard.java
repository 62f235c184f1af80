/*
 * Keeps one grid of XmlFileInfo entries created in the constructor; the field is typed as the
 * implementation, but callers only see the FileGridExchanger interface.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class TranscheckCard implements QtCard {

    private final FileGridExchangerImpl<XmlFileInfo> _xliffGrid;

    public TranscheckCard() {
        boolean allowAddingFileMultipleTimes = true;
        _xliffGrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    public FileGridExchanger<XmlFileInfo> getXliffGrid() {
        return _xliffGrid;
    }
}
