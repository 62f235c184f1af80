/*
 * Holds the user's choices for a bilingual export as booleans and enumerated options, plus a
 * modified flag that records whether any choice has changed since it was last cleared. Each setter
 * compares the new value with the stored one and raises the flag only on a real change.
 * clearModified and setModified(false) lower the flag. The constructor fills in defaults and then
 * clears the flag, so a new item starts unmodified. No setter rejects null.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.bilingualexport.services.BilingualExportType;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.bilingualexport.services.QtBilingualExportLocationOption;
import org.brarimex.editor.bilingualexport.services.WFCExportTagType;
import org.brarimex.editor.project.services.QtApplicationConfigurationItem;

public class QtBilingualExportConfigurationItem implements QtApplicationConfigurationItem {

    protected static final String GLOSSARIES_CANNOT_BE_NULL =
            "glossaries cannot be null";

    private boolean _appName;
    private boolean _excludeNotes;
    private boolean _exportAsOneBilingualFile;
    private boolean _instructions;
    private boolean _legend;
    private boolean _modified;
    /**
     * Defaults to true through its initializer, the only field here given its default outside the
     * constructor; the initializer runs before the constructor body.
     */
    private boolean _openReportAfterExport = true;
    private BilingualReviewExtensionType _outputExtension;
    private boolean _protectDocument;
    private BilingualExportType _selectedOption;
    private WFCExportTagType _selectedWFCExportOption;
    private boolean _thisDocument;
    private boolean _trackChanges;
    /**
     * Starts null; the constructor's call to its setter gives it its default value.
     */
    private QtBilingualExportLocationOption _bilingualExportLocationOption;

    public QtBilingualExportConfigurationItem() {
        _excludeNotes = true;
        _trackChanges = true;
        _protectDocument = false;
        _exportAsOneBilingualFile = false;
        _selectedOption = BilingualExportType.BILINGUAL_REVIEW_EXPORT;
        _selectedWFCExportOption = WFCExportTagType.TAG_WITH_PLACEHOLDERS;
        _outputExtension = BilingualReviewExtensionType.DOC;
        // Goes through the setter, unlike the direct assignments around it; the field is still
        // null, so the setter sees a change and raises the modified flag, which the final
        // setModified(false) clears.
        setBilingualExportLocationOption(QtBilingualExportLocationOption.PLACE_IN_ORIGINAL_FILE_LOCATION);
        _appName = true;
        _instructions = true;
        _legend = true;
        _thisDocument = true;
        // Must stay last: moving it above the setter call would leave a freshly built item
        // reporting itself modified.
        setModified(false);
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    public QtBilingualExportLocationOption getBilingualExportLocationOption() {
        return _bilingualExportLocationOption;
    }

    public BilingualReviewExtensionType getOutputExtension() {
        return _outputExtension;
    }

    public BilingualExportType getSelectedOption() {
        return _selectedOption;
    }

    public WFCExportTagType getSelectedWFCExportOption() {
        return _selectedWFCExportOption;
    }

    public boolean isAppName() {
        return _appName;
    }

    public boolean isExcludeNotes() {
        return _excludeNotes;
    }

    public boolean isExportAsOneBilingualFile() {
        return _exportAsOneBilingualFile;
    }

    public boolean isInstructions() {
        return _instructions;
    }

    public boolean isLegend() {
        return _legend;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isOpenReportAfterExport() {
        return _openReportAfterExport;
    }

    public boolean isProtectDocument() {
        return _protectDocument;
    }

    public boolean isThisDocument() {
        return _thisDocument;
    }

    public boolean isTrackChanges() {
        return _trackChanges;
    }

    public void setAppName(boolean appName) {
        // Every setter below follows this pattern: passing the value already held changes nothing,
        // so setAppName(true) on a new item keeps isModified() false, while setAppName(false)
        // raises the flag.
        if (isAppName() != appName) {
            setModified(true);

            _appName = appName;
        }
    }

    public void setBilingualExportLocationOption(QtBilingualExportLocationOption bilingualExportLocationOption) {
        // Enum-typed options are compared with !=, that is by reference; passing null while a
        // value is stored counts as a change and stores null.
        if (getBilingualExportLocationOption() != bilingualExportLocationOption) {
            setModified(true);

            _bilingualExportLocationOption = bilingualExportLocationOption;
        }
    }

    public void setExcludeNotes(boolean excludeNotes) {
        if (isExcludeNotes() != excludeNotes) {
            setModified(true);

            _excludeNotes = excludeNotes;
        }
    }

    public void setExportAsOneBilingualFile(boolean exportAsOneBilingualFile) {
        if (isExportAsOneBilingualFile() != exportAsOneBilingualFile) {
            setModified(true);

            _exportAsOneBilingualFile = exportAsOneBilingualFile;
        }
    }

    public void setInstructions(boolean instructions) {
        if (isInstructions() != instructions) {
            setModified(true);

            _instructions = instructions;
        }
    }

    public void setLegend(boolean legend) {
        if (isLegend() != legend) {
            setModified(true);

            _legend = legend;
        }
    }

    /**
     * Public and unconditional, so a caller can also force the flag to true without changing any
     * value.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setOpenReportAfterExport(boolean openReportAfterExport) {
        if (isOpenReportAfterExport() != openReportAfterExport) {
            setModified(true);

            _openReportAfterExport = openReportAfterExport;
        }
    }

    public void setOutputExtension(BilingualReviewExtensionType outputExtension) {
        // Reads the field directly and assigns before raising the flag; the outcome matches the
        // other setters.
        if (_outputExtension != outputExtension) {
            _outputExtension = outputExtension;

            setModified(true);
        }
    }

    public void setProtectDocument(boolean protectDocument) {
        if (isProtectDocument() != protectDocument) {
            setModified(true);

            _protectDocument = protectDocument;
        }
    }

    public void setSelectedOption(BilingualExportType selectedOption) {
        // Same change-only rule; re-selecting the current export type leaves the flag untouched.
        if (getSelectedOption() != selectedOption) {
            setModified(true);

            _selectedOption = selectedOption;
        }
    }

    public void setSelectedWFCExportOption(WFCExportTagType selectedExportOption) {
        if (getSelectedWFCExportOption() != selectedExportOption) {
            setModified(true);

            _selectedWFCExportOption = selectedExportOption;
        }
    }

    public void setThisDocument(boolean thisDocument) {
        if (isThisDocument() != thisDocument) {
            setModified(true);

            _thisDocument = thisDocument;
        }
    }

    public void setTrackChanges(boolean trackChanges) {
        if (isTrackChanges() != trackChanges) {
            setModified(true);

            _trackChanges = trackChanges;
        }
    }
}
