/*
 * Declares a web-UI segment-changes report card's state as a WuiElement: XML files added as
 * QtStructure<XmlFileInfo> trees and removed as string ids, the report location and name prefix,
 * and the options for what the report shows. Only some options can be read back here. Display
 * switches such as diff highlighting, phases, comments, notes, ratings and edit distance are set
 * but have no getter in this interface.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtSegmentChangesElement extends WuiElement {

    List<QtStructure<XmlFileInfo>> getAddedFiles();

    List<String> getRemovedFiles();

    String getReportFileLocation();

    String getReportLocationOption();

    String getReportNamePrefix();

    boolean isClearAllNeeded();

    boolean isIncludeStateOnlyChanges();

    boolean isShowSegmentState();

    void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles);

    /**
     * No-argument setter for the flag that isClearAllNeeded reads.
     */
    void setClearAllNeeded();

    void setDiffHighlightOption(String diffHighlightOption);

    void setEnableDiffHighlight(boolean enableDiffHighlight);

    void setIncludeAllPhasesBefore(boolean includeAllPhasesBefore);

    void setIncludeStateOnlyChanges(boolean includeStateOnlyChanges);

    void setOpenReport(boolean openReport);

    /**
     * Phases are given as BilingmentPhase objects, while setIncludeAllPhasesBefore is a separate
     * flag set next to them.
     */
    void setPhases(List<BilingmentPhase> phases);

    void setRemovedFiles(List<String> removedFiles);

    void setReportFileLocation(String reportNamePrefix);

    void setReportLocationOption(String reportLocationOption);

    void setReportNamePrefix(String reportNamePrefix);

    void setShowAllSegments(boolean showAllSegments);

    void setShowComments(boolean showComments);

    void setShowEditDistance(boolean showEditDistance);

    void setShowLatestRevision(boolean showLatestRevision);

    void setShowNotes(boolean showNotes);

    void setShowRatings(boolean showRatings);

    void setShowSegmentState(boolean showSegmentState);
}
