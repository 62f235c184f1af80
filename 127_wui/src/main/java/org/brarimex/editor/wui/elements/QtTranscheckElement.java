/*
 * Declares a web-UI transcheck card's state as a WuiElement: XML files added as
 * QtStructure<XmlFileInfo> trees and removed as string ids, the report location and name prefix,
 * and one TranscheckConfigurationItem that is read and set as a whole.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtTranscheckElement extends WuiElement {

    List<QtStructure<XmlFileInfo>> getAddedFiles();

    List<String> getRemovedFiles();

    String getReportFileLocation();

    String getReportNamePrefix();

    /**
     * Replaced as a whole through setTranscheckItem rather than field by field.
     */
    TranscheckConfigurationItem getTranscheckItem();

    boolean isClearAllNeeded();

    void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles);

    /**
     * No-argument setter for the flag that isClearAllNeeded reads.
     */
    void setClearAllNeeded();

    void setRemovedFiles(List<String> removedFiles);

    void setReportFileLocation(String reportNamePrefix);

    void setReportNamePrefix(String reportNamePrefix);

    void setTranscheckItem(TranscheckConfigurationItem transcheckItem);

}
