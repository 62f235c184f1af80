/*
 * Declares a web-UI bilingual import card's state as a WuiElement: bilingual Word files added as
 * QtStructure<BilingualWordFileInfo> trees and removed ones as string ids, the TXLF files
 * location, and flags for tracked changes, a merged file and the import report.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtBilingualImportElement extends WuiElement {

    List<QtStructure<BilingualWordFileInfo>> getAddedBilingualFiles();

    List<String> getRemovedBilingualFiles();

    String getTxlfFilesLocation();

    boolean isAcceptTrackedChanges();

    boolean isClearAllNeeded();

    boolean isCreateMergedFile();

    boolean isOpenReportAfterImport();

    void setAcceptTrackedChanges(boolean acceptTrackedChanges);

    void setAddedBilingualFiles(List<QtStructure<BilingualWordFileInfo>> addedBilingualFiles);

    /**
     * No-argument setter for the clear-all flag that isClearAllNeeded reads.
     */
    void setClearAllNeeded();

    void setCreateMergedFile(boolean createMergedFile);

    void setOpenReportAfterImport(boolean openReportAfterImport);

    void setRemovedBilingualFiles(List<String> removedBilingualFiles);

    void setTxlfFilesLocation(String txlfFilesLocation);

}
