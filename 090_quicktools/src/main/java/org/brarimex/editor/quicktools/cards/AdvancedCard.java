/*
 * Holds one grid of XmlFileInfo entries, built once when the card is constructed; QtCardsHolder
 * creates the card through this public no-argument constructor and then reuses the same instance.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class AdvancedCard implements QtCard {

    private final FileGridExchangerImpl<XmlFileInfo> _fileFrid;

    public AdvancedCard() {
        boolean allowAddingFileMultipleTimes = true;
        _fileFrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    public FileGridExchangerImpl<XmlFileInfo> getFileGrid() {
        return _fileFrid;
    }
}
