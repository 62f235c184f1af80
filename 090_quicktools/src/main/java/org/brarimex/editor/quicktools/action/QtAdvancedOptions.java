/*
 * Plain bean grouping advanced options: two match-locking flags, target clearing, note removal,
 * split settings (an option string, three numeric values and a location string) and merge file and
 * location strings. Nothing here validates the values or ties them to one another. Until set, ints
 * are 0, booleans false and strings null.
 */
package org.brarimex.editor.quicktools.action;

public class QtAdvancedOptions {
    private boolean _lock100Matches;

    private boolean _lockContextMatches;

    private boolean _clearTarget;

    private boolean _removeNotes;

    /**
     * Option choices are stored as raw strings, in the same way as the merge option fields of
     * QtAdvancedMergeActionParameter that QtAdvancedMergeAction parses with enum parsers; no
     * parsing happens in this class.
     */
    private String _splitFileOption;

    /**
     * The three split counts have no range checks, so zero or negative values are stored exactly
     * as given.
     */
    private int _splitTUsValue;

    private int _splitToPartsValue;

    private int _splitWordsValue;

    /**
     * Shares its string form with the merge file option sent in QtAdvancedMergeActionParameter,
     * where CREATE_NEW is the value that leads to a new merged file.
     */
    private String _mergeFileOption;

    private String _splitLocationOption;

    private String _mergeLocationOption;

    public String getMergeFileOption() {
        return _mergeFileOption;
    }

    public String getMergeLocationOption() {
        return _mergeLocationOption;
    }

    public String getSplitFileOption() {
        return _splitFileOption;
    }

    public String getSplitLocationOption() {
        return _splitLocationOption;
    }

    public int getSplitToPartsValue() {
        return _splitToPartsValue;
    }

    public int getSplitTUsValue() {
        return _splitTUsValue;
    }

    public int getSplitWordsValue() {
        return _splitWordsValue;
    }

    public boolean isClearTarget() {
        return _clearTarget;
    }

    public boolean isLock100Matches() {
        return _lock100Matches;
    }

    public boolean isLockContextMatches() {
        return _lockContextMatches;
    }

    public boolean isRemoveNotes() {
        return _removeNotes;
    }

    public void setClearTarget(boolean clearTarget) {
        _clearTarget = clearTarget;
    }

    public void setLock100Matches(boolean lock100Matches) {
        _lock100Matches = lock100Matches;
    }

    public void setLockContextMatches(boolean lockContextMatches) {
        _lockContextMatches = lockContextMatches;
    }

    public void setMergeFileOption(String mergeFileOption) {
        _mergeFileOption = mergeFileOption;
    }

    public void setMergeLocationOption(String mergeLocationOption) {
        _mergeLocationOption = mergeLocationOption;
    }

    public void setRemoveNotes(boolean removeNotes) {
        _removeNotes = removeNotes;
    }

    public void setSplitFileOption(String splitFileOption) {
        _splitFileOption = splitFileOption;
    }

    public void setSplitLocationOption(String splitLocationOption) {
        _splitLocationOption = splitLocationOption;
    }

    public void setSplitToPartsValue(int splitToPartsValue) {
        _splitToPartsValue = splitToPartsValue;
    }

    public void setSplitTUsValue(int splitTUsValue) {
        _splitTUsValue = splitTUsValue;
    }

    public void setSplitWordsValue(int splitWordsValue) {
        _splitWordsValue = splitWordsValue;
    }

}
