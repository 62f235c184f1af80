// Stand-in for the maker's tm3 analyzer library: where a file to analyse lies, and the name it is
// sorted by.
package org.brarimex.tm3.analyzer;

import java.io.File;

public abstract class AnalysisFileInfo {

    public abstract String getCleanupLeveragePathToTxlfFile();

    public abstract String getPathToFile();

    public abstract String getSortFilename();

    public abstract String getTxlfFilename();

    /** The name of the sort file, without its folder. */
    public String getFileName() {
        return new File(getSortFilename()).getName();
    }
}
