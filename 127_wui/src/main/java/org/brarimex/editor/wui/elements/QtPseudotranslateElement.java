/*
 * Declares a web-UI pseudotranslate card's state as a WuiElement: files added as
 * QtStructure<FileInfo> trees and removed as string ids, source and target locales as strings, an
 * output location, and flags for the pseudo suffix, the other-location choice and file creation.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtPseudotranslateElement extends WuiElement {

    List<QtStructure<FileInfo>> getAddedFiles();

    String getPseudoTranslatedFilesLocation();

    List<String> getRemovedFiles();

    String getSourceLocale();

    String getTargetLocale();

    boolean isAddPseudoSuffix();

    /**
     * Read next to getPseudoTranslatedFilesLocation, though the interface does not tie this flag
     * to that path.
     */
    boolean isChooseOtherLocation();

    boolean isClearAllNeeded();

    boolean isCreatePseudotranslatedFile();

    void setAddedFiles(List<QtStructure<FileInfo>> addedFiles);

    void setAddPseudoSuffix(boolean addPseudoSuffix);

    void setChooseOtherLocation(boolean chooseOtherLocation);

    /**
     * No-argument setter for the clear-all flag that isClearAllNeeded reads.
     */
    void setClearAllNeeded();

    void setCreatePseudotranslatedFile(boolean createPseudotranslatedFile);

    void setPseudoTranslatedFilesLocation(
        String pseudoTranslatedFilesLocation);

    void setRemovedFiles(List<String> removedFiles);

    void setSourceLocale(String sourceLocale);

    void setTargetLocale(String targetLocale);

}
