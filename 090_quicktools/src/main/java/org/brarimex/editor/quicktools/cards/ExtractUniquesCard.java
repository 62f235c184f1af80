/*
 * Holds one grid of XmlFileInfo entries created in the constructor; getFileGrid hands out that
 * same instance, typed as FileGridExchangerImpl, so edits through it stay on the card.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class ExtractUniquesCard implements QtCard {

    private final FileGridExchangerImpl<XmlFileInfo> _fileFrid;

    public ExtractUniquesCard() {
        boolean allowAddingFileMultipleTimes = true;
        _fileFrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    public FileGridExchangerImpl<XmlFileInfo> getFileGrid() {
        return _fileFrid;
    }
}
