/*
 * Holds two separate grids of XmlFileInfo entries, each created with the same flag in the
 * constructor, so the two sets of files are kept apart.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;

public class PopulateUniquesCard implements QtCard {
    private final FileGridExchangerImpl<XmlFileInfo> _originalXliffFileFrid;

    private final FileGridExchangerImpl<XmlFileInfo> _uniquesFileFrid;

    public PopulateUniquesCard() {
        boolean allowAddingFileMultipleTimes = true;
        // Each grid is a distinct instance even though both receive the same flag value.
        _originalXliffFileFrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
        _uniquesFileFrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    public FileGridExchangerImpl<XmlFileInfo> getOriginalXliffFileGrid() {
        return _originalXliffFileFrid;
    }

    public FileGridExchangerImpl<XmlFileInfo> getUniquesFileFrid() {
        return _uniquesFileFrid;
    }
}
