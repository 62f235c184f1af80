/*
 * Declares a web-UI cleanup card's state as a WuiElement: XML files added as
 * QtStructure<XmlFileInfo> trees and removed as string ids, TMs passed in by grid id through
 * setters only, and the options that choose which match kinds are written, whether private TUs are
 * purged and which attributes are added. It also carries the report type, the report file location
 * and a list of source file error ids, each with a getter and a setter.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtCleanupElement extends WuiElement {

    public List<QtStructure<XmlFileInfo>> getAddedFiles();

    public String getAttributes();

    public String getFilenameOption();

    public List<String> getRemovedFiles();

    public String getTxlfFilesLocation();

    /**
     * The update option and the filename option are free strings, and this interface restricts
     * neither to fixed values.
     */
    public String getUpdateOption();

    /**
     * The two add-attribute switches are separate from the attributes string, and the interface
     * does not link them.
     */
    public boolean isAddAttribute();

    public boolean isAddFileNameAsAttribute();

    public boolean isClearAllNeeded();

    public boolean isPurgePrivateTUs();

    /**
     * Each write flag covers one match kind: exact, context, fuzzy, unedited autopropagated fuzzy
     * and unedited MT.
     */
    public boolean isWriteExactMatches();

    public boolean isWriteContextMatches();

    public boolean isWriteFuzzyMatches();

    public boolean isWriteUneditedAutopropagatedFuzzy();

    public boolean isWriteUneditedMt();

    public void setAddAttribute(boolean addAttribute);

    public void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles);

    public void setAddFileNameAsAttribute(boolean addFileNameAsAttribute);

    public void setAttributes(String attributes);

    /**
     * No-argument setter for the clear-all flag that isClearAllNeeded reads.
     */
    public void setClearAllNeeded();

    public void setFilenameOption(String filenameOption);

    public void setPurgePrivateTUs(boolean containsPrivateTU);

    public void setRemovedFiles(List<String> removedFiles);

    /**
     * The TMs added to the card's grid, keyed by the id the grid gives them.
     */
    public void setAddedTms(Map<String, TmConnectionDescriptorHolder> addedTms);

    /**
     * The grid ids of the TMs removed from the card's grid.
     */
    public void setRemovedTms(List<String> removedTms);

    public void setTxlfFilesLocation(String txlfFilesLocation);

    public void setUpdateOption(String updateOption);

    public void setWriteExactMatches(boolean writeExactMatches);

    public void setWriteContextMatches(boolean writeContextMatches);

    public void setWriteFuzzyMatches(boolean writeFuzzyMatches);

    public void setWriteUneditedAutopropagatedFuzzy(
        boolean uneditedAutopropagatedFuzzy);

    public void setWriteUneditedMt(boolean writeUneditedMt);

    public String getReportType();

    public void setReportType(String reportType);

    /**
     * Error ids are plain strings, and the interface does not say how they map to the added files.
     */
    public List<String> getSourceFileErrorIds();

    public void setSourceFileErrorIds(List<String> sourceFileErrorIds);

    public String getReportFileLocation();

    public void setReportFileLocation(String reportFileLocation);
}
