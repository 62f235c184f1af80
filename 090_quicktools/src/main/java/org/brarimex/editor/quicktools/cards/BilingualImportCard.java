/*
 * Keeps one grid of BilingualWordFileInfo entries, the only card typed on that model; the grid is
 * created once in the constructor and handed out unchanged by the getter.
 */
package org.brarimex.editor.quicktools.cards;

import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;

public class BilingualImportCard implements QtCard {
    
    private final FileGridExchanger<BilingualWordFileInfo> _bilingualFilesGrid;

    public BilingualImportCard() {
        boolean allowAddingFileMultipleTimes = true;
        _bilingualFilesGrid = new FileGridExchangerImpl<>(allowAddingFileMultipleTimes);
    }

    /**
     * Callers share this instance rather than a copy.
     */
    public FileGridExchanger<BilingualWordFileInfo> getBilingualFilesGrid() {
        return _bilingualFilesGrid;
    }
}
