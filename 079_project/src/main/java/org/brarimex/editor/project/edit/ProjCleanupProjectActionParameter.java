/*
 * Holds the settings of a project cleanup request as plain fields with getters and setters and no
 * logic or validation. The fields fall into four groups, marked by the comments below: output
 * options, an upload location, file-selection data and other settings such as pairs and TM
 * choices. Booleans start false and every reference starts null until its setter is called.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class ProjCleanupProjectActionParameter extends AbstractProjectActionParameter {
    
    // options
    private boolean       _addAttribute;
    private boolean       _addFileNameAsAttribute;
    private boolean       _addSuffix;
    /**
     * Attributes are kept as a single unparsed string; nothing here splits or checks it.
     */
    private String        _attributes;
    /**
     * Any CleanupOption value, null included, is accepted and returned exactly as given.
     */
    private CleanupOption _cleanupOption;
    private boolean       _createSubdir;
    
    // upload
    private String _translatedFileLocation;
    
    // file selection
    private String   _dialogId;
    private String   _directoryType;
    private String   _filenameChosenOption;
    /**
     * Arrays are stored and returned as the same references, so a caller who changes an array
     * after setting it also changes what the matching getter returns.
     */
    private String[] _idsOfSelectedFiles;
    
    // other
    private boolean    _purgePrivateTUs;
    private String[]   _selectedPairs;
    private String[]   _tm;
    /**
     * The TM choice is held in two forms, an array in _tm and a single settings string, and
     * nothing here keeps the two in step.
     */
    private String     _tmSettings;
    
    public String getAttributes() {
        return _attributes;
    }
    
    public CleanupOption getCleanupOption() {
        return _cleanupOption;
    }
    
    public String getTranslatedFileLocation() {
        return _translatedFileLocation;
    }
    
    public String getDialogId() {
        return _dialogId;
    }
    
    public String getDirectoryType() {
        return _directoryType;
    }
    
    public String getFilenameChosenOption() {
        return _filenameChosenOption;
    }
    
    /**
     * Returns the stored array itself, not a copy, so changes made through the result show up in
     * this object.
     */
    public String[] getIdsOfSelectedFiles() {
        return _idsOfSelectedFiles;
    }
    
    public String[] getSelectedPairs() {
        return _selectedPairs;
    }
    
    public String[] getTm() {
        return _tm;
    }
    
    public String getTmSettings() {
        return _tmSettings;
    }
    
    public boolean isAddAttribute() {
        return _addAttribute;
    }
    
    public boolean isAddFileNameAsAttribute() {
        return _addFileNameAsAttribute;
    }
    
    public boolean isAddSuffix() {
        return _addSuffix;
    }
    
    public boolean isCreateSubdir() {
        return _createSubdir;
    }
    
    public boolean isPurgePrivateTUs() {
        return _purgePrivateTUs;
    }
    
    public void setAddAttribute(boolean addAttribute) {
        _addAttribute = addAttribute;
    }
    
    public void setAddFileNameAsAttribute(boolean addFileNameAsAttribute) {
        _addFileNameAsAttribute = addFileNameAsAttribute;
    }
    
    public void setAddSuffix(boolean addSuffix) {
        _addSuffix = addSuffix;
    }
    
    public void setAttributes(String attributes) {
        _attributes = attributes;
    }
    
    public void setCleanupOption(CleanupOption cleanupOption) {
        _cleanupOption = cleanupOption;
    }
    
    /**
     * The stored flag is whatever the caller passes; no other field is changed along with it.
     */
    public void setCreateSubdir(boolean creteSubdir) {
        _createSubdir = creteSubdir;
    }
    
    public void setTranslatedFileLocation(String translatedFileLocation) {
        _translatedFileLocation = translatedFileLocation;
    }
    
    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }
    
    public void setDirectoryType(String directoryType) {
        _directoryType = directoryType;
    }
    
    public void setFilenameChosenOption(String filenameOption) {
        _filenameChosenOption = filenameOption;
    }
    
    public void setIdsOfSelectedFiles(String[] idsOfSelectedFiles) {
        _idsOfSelectedFiles = idsOfSelectedFiles;
    }
    
    public void setPurgePrivateTUs(boolean purgePrivateTUs) {
        _purgePrivateTUs = purgePrivateTUs;
    }
    
    public void setSelectedPairs(String[] selectedPairs) {
        _selectedPairs = selectedPairs;
    }
    
    public void setTm(String[] tm) {
        _tm = tm;
    }
    
    public void setTmSettings(String tmSettings) {
        _tmSettings = tmSettings;
    }
}
