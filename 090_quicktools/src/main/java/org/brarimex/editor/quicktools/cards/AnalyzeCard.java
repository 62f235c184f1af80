/*
 * Holds a grid of FileInfo entries built in the constructor and a TM grid created at field
 * initialization; both live as long as the card instance and the getters return them directly.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.TmGridExchangerImpl;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.FileInfo;

public class AnalyzeCard implements QtCard {
    private final FileGridExchanger<FileInfo> _fileFrid;
    private final TmGridExchanger _tmGrid = new TmGridExchangerImpl();

    public AnalyzeCard() {
        // The flag is handed straight to the grid constructor; what it permits is decided inside
        // FileGridExchangerImpl.
        boolean allowAddingFileMultipleTimes = true;
        _fileFrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    public FileGridExchanger<FileInfo> getFileGrid() {
        return _fileFrid;
    }

    public TmGridExchanger getTmGrid() {
        return _tmGrid;
    }
}
