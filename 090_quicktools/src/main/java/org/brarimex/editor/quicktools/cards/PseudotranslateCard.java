/*
 * Keeps one grid of FileInfo entries, not XmlFileInfo, built once in the constructor; getFileGrid
 * exposes it as FileGridExchanger and returns the same instance on every call.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.FileInfo;

public class PseudotranslateCard implements QtCard {
    private final FileGridExchanger<FileInfo> _fileGrid;

    public PseudotranslateCard() {
        boolean allowAddingFileMultipleTimes = true;
        _fileGrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    public FileGridExchanger<FileInfo> getFileGrid() {
        return _fileGrid;
    }
}
