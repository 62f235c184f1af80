/*
 * Mutable ML project configuration item that holds cleanup options: adding attributes and file
 * names, language suffixes and per-language subfolders, where translated files go, and how
 * translation memory units are overwritten. Fields start from the DEFAULT_ constants, empty
 * strings, ORIGINAL and OVERWRITE_EXISTING_TU. Each option setter writes only when the new value
 * differs from the current one and then raises the modified flag, which stays raised until
 * clearModified or setModified(false) lowers it. The String setters ignore null.
 */
package org.brarimex.editor.project.services.configuration;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupProjectConfigurationItem implements MlProjectConfigurationItem {
    public static final boolean DEFAULT_ADD_ATTRIBUTE = false;
    public static final boolean DEFAULT_ADD_FILENAME_AS_ATTRIBUTE = false;
    public static final boolean DEFAULT_ADD_LANGUAGE_SUFFIX = false;
    public static final boolean DEFAULT_CREATE_SUBFOLDERS_BY_LANGUAGE = false;
    public static final boolean DEFAULT_OVERWRITE_PRIVATE_TUS = false;
    /**
     * A single static logger shared by every instance and handed out by getLog.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CleanupProjectConfigurationItem.class);

    public static Logger getLog() {
        return LOG;
    }

    private boolean _addAttribute = DEFAULT_ADD_ATTRIBUTE;
    private boolean _addFileNameAsAttribute = DEFAULT_ADD_FILENAME_AS_ATTRIBUTE;
    private boolean _addLanguageSuffix = DEFAULT_ADD_LANGUAGE_SUFFIX;
    /**
     * Starts empty, and because its setter ignores null it stays non-null.
     */
    private String _attributeName = "";
    private boolean _createSubfoldersByLanguage = DEFAULT_CREATE_SUBFOLDERS_BY_LANGUAGE;
    private CleanupTranslatedFilesLocationOption _locationOption = CleanupTranslatedFilesLocationOption.ORIGINAL;
    /**
     * Raised by any option setter that actually changes a value; the setters never lower it again.
     */
    private boolean _modified = false;
    private boolean _overwritePrivateTUs = DEFAULT_OVERWRITE_PRIVATE_TUS;
    private TmOverwriteOption _tmOverwriteOption = TmOverwriteOption.OVERWRITE_EXISTING_TU;
    private String _translatedFileLocation = "";

    @Override
    public void clearModified() {
        setModified(false);
    }

    public String getAttributeName() {
        return _attributeName;
    }

    public CleanupTranslatedFilesLocationOption getLocationOption() {
        return _locationOption;
    }

    public TmOverwriteOption getTmOverwriteOption() {
        return _tmOverwriteOption;
    }

    public String getTranslatedFileLocation() {
        return _translatedFileLocation;
    }

    public boolean isAddAttribute() {
        return _addAttribute;
    }

    public boolean isAddFileNameAsAttribute() {
        return _addFileNameAsAttribute;
    }

    public boolean isAddLanguageSuffix() {
        return _addLanguageSuffix;
    }

    public boolean isCreateSubfoldersByLanguage() {
        return _createSubfoldersByLanguage;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isOverwritePrivateTUs() {
        return _overwritePrivateTUs;
    }

    public void setAddAttribute(boolean addAttribute) {
        // Setting the current value is a no-op, so for example setAddAttribute(false) on a fresh
        // item leaves it unmodified.
        if (addAttribute != _addAttribute) {
            _addAttribute = addAttribute;
            setModified(true);
        }
    }

    public void setAddFileNameAsAttribute(boolean addFileNameAsAttribute) {
        if (addFileNameAsAttribute != _addFileNameAsAttribute) {
            _addFileNameAsAttribute = addFileNameAsAttribute;
            setModified(true);
        }
    }

    public void setAddLanguageSuffix(boolean addLanguageSuffix) {
        if (addLanguageSuffix != _addLanguageSuffix) {
            _addLanguageSuffix = addLanguageSuffix;
            setModified(true);
        }
    }

    public void setAttributeName(String attributeName) {
        // Null is ignored, leaving the value and the flag unchanged; otherwise the values are
        // compared by content with equals.
        if (attributeName != null && !attributeName.equals(_attributeName)) {
            _attributeName = attributeName;
            setModified(true);
        }
    }

    public void setCreateSubfoldersByLanguage(boolean createSubfoldersByLanguage) {
        if (createSubfoldersByLanguage != _createSubfoldersByLanguage) {
            _createSubfoldersByLanguage = createSubfoldersByLanguage;
            setModified(true);
        }
    }

    public void setLocationOption(CleanupTranslatedFilesLocationOption locationOption) {
        // Enum constants compare by identity; there is no null guard here, so a null replaces a
        // non-null option and marks the item modified.
        if (locationOption != _locationOption) {
            _locationOption = locationOption;
            setModified(true);
        }
    }

    /**
     * Sets the flag directly without touching any option, and is used by clearModified and by the
     * option setters.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setOverwritePrivateTUs(boolean overwritePrivateTUs) {
        if (overwritePrivateTUs != _overwritePrivateTUs) {
            _overwritePrivateTUs = overwritePrivateTUs;
            setModified(true);
        }
    }

    public void setTmOverwriteOption(TmOverwriteOption tmOverwriteOption) {
        // An unchanged option leaves the flag as it was.
        if (tmOverwriteOption != _tmOverwriteOption) {
            _tmOverwriteOption = tmOverwriteOption;
            setModified(true);
        }
    }

    public void setTranslatedFileLocation(String translatedFileLocation) {
        // Null is ignored; an equal path by content leaves both the value and the flag unchanged.
        if (translatedFileLocation != null && !translatedFileLocation.equals(_translatedFileLocation)) {
            _translatedFileLocation = translatedFileLocation;
            setModified(true);
        }
    }
}
