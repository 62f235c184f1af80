/*
 * Mutable holder of cleanup settings: eight boolean flags and five string options, each with a
 * plain getter and setter. Nothing is validated or converted. Each setter stores its argument
 * unchanged and each getter returns it. A fresh instance has every flag false and every string
 * null.
 */
package org.brarimex.editor.quicktools.action;

public class QtCleanupOptions {

    private boolean _addAttribute;

    private boolean _addFileNameAsAttribute;

    /**
     * Kept as one unparsed string; this class does no splitting or checking of its content.
     */
    private String _attributes;

    /**
     * The string options are free-form rather than enums, so any value, including null, is
     * accepted and returned as given.
     */
    private String _filenameChosenOption;

    private boolean _purgePrivateTUs;

    private String _reportType;

    private String _storingType;

    private String _updateOption;

    /**
     * The write* flags each default to false, so a newly created instance has all five switched
     * off until set.
     */
    private boolean _writeContextMatches;

    private boolean _writeExactMatches;

    private boolean _writeFuzzyMatches;

    private boolean _writeUneditedAutopropagatedFuzzy;

    private boolean _writeUneditedMt;

    public String getAttributes() {
        return _attributes;
    }

    public String getFilenameChosenOption() {
        return _filenameChosenOption;
    }

    public String getReportType() {
        return _reportType;
    }

    public String getStoringType() {
        return _storingType;
    }

    public String getUpdateOption() {
        return _updateOption;
    }

    public boolean isAddAttribute() {
        return _addAttribute;
    }

    public boolean isAddFileNameAsAttribute() {
        return _addFileNameAsAttribute;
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

    public void setAddAttribute(final boolean addAttribute) {
        _addAttribute = addAttribute;
    }

    public void setAddFileNameAsAttribute(final boolean addFileNameAsAttribute) {
        _addFileNameAsAttribute = addFileNameAsAttribute;
    }

    public void setAttributes(final String attributes) {
        _attributes = attributes;
    }

    /**
     * The setter's argument name differs from the field, but the value lands in
     * _filenameChosenOption and is read back by getFilenameChosenOption.
     */
    public void setFilenameChosenOption(final String filenameOption) {
        _filenameChosenOption = filenameOption;
    }

    public void setPurgePrivateTUs(final boolean purgePrivateTUs) {
        _purgePrivateTUs = purgePrivateTUs;
    }

    public void setReportType(final String reportType) {
        _reportType = reportType;
    }

    public void setStoringType(final String storingType) {
        _storingType = storingType;
    }

    public void setUpdateOption(final String updateOption) {
        _updateOption = updateOption;
    }

    public void setWriteContextMatches(final boolean writeContextMatches) {
        _writeContextMatches = writeContextMatches;
    }

    public void setWriteExactMatches(final boolean writeExactMatches) {
        _writeExactMatches = writeExactMatches;
    }

    public void setWriteFuzzyMatches(final boolean writeFuzzyMatches) {
        _writeFuzzyMatches = writeFuzzyMatches;
    }

    public void setWriteUneditedAutopropagatedFuzzy(
            final boolean writeUneditedAutopropagatedFuzzy) {
        _writeUneditedAutopropagatedFuzzy = writeUneditedAutopropagatedFuzzy;
    }

    public void setWriteUneditedMt(final boolean writeUneditedMt) {
        _writeUneditedMt = writeUneditedMt;
    }
}
