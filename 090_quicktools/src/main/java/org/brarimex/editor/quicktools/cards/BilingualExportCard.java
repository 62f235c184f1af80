/*
 * Keeps one grid of XmlFileInfo entries, built with the same flag as the other cards; the getter
 * exposes it only through the FileGridExchanger interface.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class BilingualExportCard implements QtCard {
    private final FileGridExchanger<XmlFileInfo> _xliffGrid;

    public BilingualExportCard() {
        boolean allowAddingFileMultipleTimes = true;
        _xliffGrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    /**
     * Returns the same grid on every call, so entries added by callers remain on the card.
     */
    public FileGridExchanger<XmlFileInfo> getXliffGrid() {
        return _xliffGrid;
    }
}
