/*
 * Declares a web-UI populate-uniques card's state as a WuiElement, which keeps two file lists
 * apart: the original XLIFF files and the uniques files. Each is added as QtStructure<XmlFileInfo>
 * trees and removed as string ids. Report location, report name prefix and flags for report
 * placement, a new output folder and reporting non-populated segments complete the card.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtPopulateUniquesElement extends WuiElement {

    List<QtStructure<XmlFileInfo>> getAddedOriginalXliffFiles();

    List<QtStructure<XmlFileInfo>> getAddedUniquesFiles();

    List<String> getRemovedOriginalXliffFiles();

    /**
     * Removed lists take string ids rather than the structures used for added files, so the added
     * and removed lists of one kind differ in element type.
     */
    List<String> getRemovedUniqueFiles();

    String getReportFileLocation();

    String getReportNamePrefix();

    boolean isClearAllNeeded();

    boolean isPlaceReportFileNextToTxlf();

    public boolean isPopulateTxlfInNewFolder();

    boolean isReportNonPopulatedSegments();

    void setAddedOriginalXliffFiles(
        List<QtStructure<XmlFileInfo>> addedOriginalXliffFiles);

    void setAddedUniquesFiles(List<QtStructure<XmlFileInfo>> addedUniquesFiles);

    /**
     * No-argument setter for the flag that isClearAllNeeded reads.
     */
    void setClearAllNeeded();

    void setPlaceReportFileNextToTxlf(boolean placeReportFileNextToTxlf);

    void setPopulateTxlfInNewFolder(boolean populateTxlfInNewFolder);

    void setRemovedOriginalXliffFiles(List<String> removedOriginalXliffFiles);

    void setRemovedUniqueFiles(List<String> removedUniqueFiles);

    void setReportFileLocation(String reportNamePrefix);

    void setReportNamePrefix(String reportNamePrefix);

    void setReportNonPopulatedSegments(boolean reportNonPopulatedSegments);

}
