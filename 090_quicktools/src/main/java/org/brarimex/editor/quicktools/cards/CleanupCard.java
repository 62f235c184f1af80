/*
 * Pairs a grid of XmlFileInfo entries with a TM grid, both created when the card is built and kept
 * for the card's lifetime.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.TmGridExchangerImpl;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class CleanupCard implements QtCard {

    private final FileGridExchangerImpl<XmlFileInfo> _xliffGrid;
    private final TmGridExchanger _tmGrid = new TmGridExchangerImpl();

    public CleanupCard() {
        boolean allowAddingFileMultipleTimes = true;
        _xliffGrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    /**
     * Returns the implementation type rather than the FileGridExchanger interface, so callers
     * receive FileGridExchangerImpl directly.
     */
    public FileGridExchangerImpl<XmlFileInfo> getXliffGrid() {
        return _xliffGrid;
    }

    public TmGridExchanger getTmGrid() {
        return _tmGrid;
    }
}
