/*
 * Holds the settings for a cleanup run: several boolean switches, a free-text attribute string and
 * three enumerated choices. Values start from the constructor defaults and change through setters
 * that raise a modified flag when a value differs; clearModified lowers it. It implements
 * ApplicationConfigurationItem directly rather than the interface used by its neighbours.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class QtCleanupConfigurationItem implements ApplicationConfigurationItem {

    protected static final String TMS_CANNOT_BE_NULL = "tms cannot be null";

    private boolean _addAttribute;
    private boolean _addFileNameAsAttribute;
    /**
     * Starts as the empty string rather than null, so getAttributes() on a new item returns "".
     */
    private String _attributes = "";
    private boolean _modified;
    private boolean _purgePrivateTUs;
    private ReportFileType _reportType;
    private QtStoringType _txlfStoringOption;
    private TmCleanupOptionEnum _updateOption;
    private boolean _writeContextMatches;
    private boolean _writeExactMatches;
    private boolean _writeFuzzyMatches;
    private boolean _writeUneditedAutopropagatedFuzzy;
    private boolean _writeUneditedMt;

    /**
     * Fields are assigned directly instead of through setters, so nothing in the constructor
     * raises the modified flag.
     */
    public QtCleanupConfigurationItem() {
        _addAttribute = false;
        _addFileNameAsAttribute = false;
        _writeFuzzyMatches = true;
        _writeExactMatches = true;
        _writeContextMatches = true;
        _writeUneditedAutopropagatedFuzzy = true;
        _writeUneditedMt = true;
        // Set directly, so the item starts unmodified.
        _modified = false;
        _purgePrivateTUs = false;
        _updateOption = TmCleanupOptionEnum.OVERWRITE_EXISTING_TU;
        _reportType = ReportFileType.REPORT_ONLY;
        _txlfStoringOption = QtStoringType.NEXT_TO_SOURCE;
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    public String getAttributes() {
        return _attributes;
    }

    public ReportFileType getReportType() {
        return _reportType;
    }

    public QtStoringType getTxlfStoringOption() {
        return _txlfStoringOption;
    }

    public TmCleanupOptionEnum getUpdateOption() {
        return _updateOption;
    }

    public boolean isAddAttribute() {
        return _addAttribute;
    }

    public boolean isAddFileNameAsAttribute() {
        return _addFileNameAsAttribute;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isPurgePrivateTUs() {
        return _purgePrivateTUs;
    }

    public boolean isWriteContextMatches() {
        return _writeContextMatches;
    }

    public boolean isWriteExactMatches() {
        return _writeExactMatches;
    }

    public boolean isWriteFuzzyMatches() {
        return _writeFuzzyMatches;
    }

    public boolean isWriteUneditedAutopropagatedFuzzy() {
        return _writeUneditedAutopropagatedFuzzy;
    }

    public boolean isWriteUneditedMt() {
        return _writeUneditedMt;
    }

    public void setAddAttribute(boolean addAttribute) {
        if (isAddAttribute() != addAttribute) {
            setModified(true);

            _addAttribute = addAttribute;
        }
    }

    public void setAddFileNameAsAttribute(boolean addFileNameAsAttribute) {
        if (isAddFileNameAsAttribute() != addFileNameAsAttribute) {
            setModified(true);

            _addFileNameAsAttribute = addFileNameAsAttribute;
        }
    }

    public void setAttributes(String attributes) {
        // Unlike the other setters, this test also passes whenever StringUtils.isEmpty reports the
        // stored text as empty, so a call that repeats an empty value still raises the flag; a
        // non-empty stored value is compared with equals. Example: with "x" stored, the argument
        // "x" leaves the flag alone, and "y" raises it and stores "y".
        if (StringUtils.isEmpty(getAttributes()) || !getAttributes().equals(attributes)) {
            setModified(true);
            _attributes = attributes;
        }
    }

    /**
     * Public and unconditional; clearModified delegates here.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setPurgePrivateTUs(boolean purgePrivateTUs) {
        if (isPurgePrivateTUs() != purgePrivateTUs) {
            setModified(true);

            _purgePrivateTUs = purgePrivateTUs;
        }
    }

    public void setReportType(ReportFileType reportType) {
        // Enum values are compared with !=; null counts as a change from any stored constant.
        if (getReportType() != reportType) {
            setModified(true);

            _reportType = reportType;
        }
    }

    public void setTxlfStoringOption(QtStoringType txlfStoringOption) {
        // Same change-only rule; the default NEXT_TO_SOURCE set in the constructor is replaced
        // only by a different value.
        if (getTxlfStoringOption() != txlfStoringOption) {
            setModified(true);

            _txlfStoringOption = txlfStoringOption;
        }
    }

    public void setUpdateOption(TmCleanupOptionEnum updateOption) {
        if (getUpdateOption() != updateOption) {
            setModified(true);

            _updateOption = updateOption;
        }
    }

    public void setWriteContextMatches(boolean writeContextMatches) {
        // The five match-writing setters share this rule and all five default to true, so for
        // example setWriteExactMatches(false) on a new item raises the flag.
        if (isWriteContextMatches() != writeContextMatches) {
            setModified(true);

            _writeContextMatches = writeContextMatches;
        }
    }

    public void setWriteExactMatches(boolean writeExactMatches) {
        if (isWriteExactMatches() != writeExactMatches) {
            setModified(true);

            _writeExactMatches = writeExactMatches;
        }
    }

    public void setWriteFuzzyMatches(boolean writeFuzzyMatches) {
        if (isWriteFuzzyMatches() != writeFuzzyMatches) {
            setModified(true);

            _writeFuzzyMatches = writeFuzzyMatches;
        }
    }

    public void setWriteUneditedAutopropagatedFuzzy(boolean writeUneditedAutopropagatedFuzzy) {
        if (isWriteUneditedAutopropagatedFuzzy() != writeUneditedAutopropagatedFuzzy) {
            setModified(true);

            _writeUneditedAutopropagatedFuzzy = writeUneditedAutopropagatedFuzzy;
        }
    }

    /**
     * Raises the modified flag only when the value changes.
     */
    public void setWriteUneditedMt(boolean writeUneditedMt) {
        if (isWriteUneditedMt() != writeUneditedMt) {
            setModified(true);

            _writeUneditedMt = writeUneditedMt;
        }
    }
}
