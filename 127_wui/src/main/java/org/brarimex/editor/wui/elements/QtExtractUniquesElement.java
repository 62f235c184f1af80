/*
 * Declares a web-UI extract-uniques card's state as a WuiElement: XML files added as
 * QtStructure<XmlFileInfo> trees and removed as string ids, a repetition threshold and a
 * segments-per-new-TXLF count, the exclusion flags, and where the uniques file and its report go
 * and which prefix each takes.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtExtractUniquesElement extends WuiElement {

    List<QtStructure<XmlFileInfo>> getAddedFiles();

    List<String> getRemovedFiles();

    /**
     * Both counts are plain ints, with no range set by the interface.
     */
    int getRepetitionsThreshold();

    int getSegmentsNumberForNewTxlf();

    String getUniquesFileLocation();

    public String getExtractUniquesReportPath();

    /**
     * Its setter is setExtractUniquesReportNextToTxlf, whose name differs from this getter's name.
     */
    public boolean isPlaceExtractUniquesReportNextToTxlf();

    public String getExtractUniquesReportPrefix();

    public String getUniquesFilePrefix();

    boolean isClearAllNeeded();

    boolean isExcludeContextTmMatches();

    boolean isExcludeExactTmMatches();

    boolean isExcludeLockedSegments();

    boolean isOneUniquesFilePerTxlf();

    boolean isPlaceUniquesFileNextToTxlf();

    void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles);

    /**
     * No-argument setter for the flag that isClearAllNeeded reads.
     */
    void setClearAllNeeded();

    void setExcludeContextTmMatches(boolean excludeContextTmMatches);

    void setExcludeExactTmMatches(boolean excludeExactTmMatches);

    void setExcludeLockedSegments(boolean excludeLockedSegments);

    void setOneUniquesFilePerTxlf(boolean oneUniquesFilePerTxlf);

    void setPlaceUniquesFileNextToTxlf(boolean placeUniquesFileNextToTxlf);

    void setRemovedFiles(List<String> removedFiles);

    void setRepetitionsThreshold(int repetitionsThreshold);

    void setSegmentsNumberForNewTxlf(int segmentsNumberForNewTxlf);

    void setUniquesFileLocation(String uniquesFileLocation);

    public void setExtractUniquesReportPath(String reportPath);

    public void setExtractUniquesReportNextToTxlf(boolean extractUniquesReportNextToTxlf);

    public void setExtractUniquesReportPrefix(String reportPrefix);

    public void setUniquesFilePrefix(String uniquesPrefix);

}
