/*
 * Declares the options that a web-UI bilingual export card exposes as a WuiElement: XML files
 * added as QtStructure<XmlFileInfo> trees and removed ones as string ids, the export and custom
 * instruction locations, and the switches that shape the exported document. Each string option has
 * a get and set pair, and most flags have an is and set pair.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtBilingualExportElement extends WuiElement {

    List<QtStructure<XmlFileInfo>> getAddedFiles();

    String getBilingualExportLocation();

    String getCustomInstructionLocation();

    List<String> getRemovedFiles();

    /**
     * The export location choice, a general selected option and a WFC export choice are kept as
     * three separate strings, and none is tied to a fixed set of values here.
     */
    String getSelectedExportLocationOption();

    String getSelectedOption();

    String getSelectedWFCExportOption();

    boolean isAppName();

    boolean isClearAllNeeded();

    boolean isExcludeNotes();

    boolean isExportAsDocx();

    boolean isExportAsOneBilingualFile();

    boolean isInstructions();

    boolean isLegend();

    boolean isOpenReportAfterExport();

    boolean isProtectDocument();

    boolean isThisDocument();

    boolean isTrackChanges();

    void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles);

    void setAppName(boolean appName);

    void setBilingualExportLocation(String bilingualExportLocation);

    /**
     * Takes no argument, unlike the other setters here; isClearAllNeeded reports the flag it
     * raises.
     */
    void setClearAllNeeded();

    void setCustomInstructionLocation(String customInstructionLocation);

    void setExcludeNotes(boolean excludeNotes);

    void setExportAsDocx(boolean exportAsDocx);

    void setExportAsOneBilingualFile(boolean exportAsOneBilingualFile);

    void setInstructions(boolean instructions);

    void setLegend(boolean legend);

    void setOpenReportAfterExport(boolean openReportAfterExport);

    void setProtectDocument(boolean protectDocument);

    void setRemovedFiles(List<String> removedFiles);

    void setSelectedExportLocationOption(String selectedExportLocationOption);

    void setSelectedOption(String selectedOption);

    void setSelectedWFCExportOption(String selectedWFCExportOption);

    void setThisDocument(boolean thisDocument);

    void setTrackChanges(boolean trackChanges);

}
