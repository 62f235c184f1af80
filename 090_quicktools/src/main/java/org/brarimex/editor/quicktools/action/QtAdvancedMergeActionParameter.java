/*
 * Carries the merge choices in string form, alongside the file ids inherited from its superclass,
 * for QtAdvancedMergeAction. The action parses the two option strings with enum parsers and checks
 * both paths as directories before any merge runs.
 */
package org.brarimex.editor.quicktools.action;

public class QtAdvancedMergeActionParameter extends
        AbstractAdvancedActionParameter {

    private String _mergeFileOption;
    /**
     * Read in validation only when the location option parses to CUSTOM_LOCATION, where it must
     * name an existing directory.
     */
    private String _customMergeLocation;
    private String _mergeLocationOption;
    private String _originalTxlfLocation;

    public String getCustomMergeLocation() {
        return _customMergeLocation;
    }

    public String getMergeFileOption() {
        return _mergeFileOption;
    }

    public String getMergeLocationOption() {
        return _mergeLocationOption;
    }

    public String getOriginalTxlfLocation() {
        return _originalTxlfLocation;
    }

    public void setCustomMergeLocation(String customMergeLocation) {
        _customMergeLocation = customMergeLocation;
    }

    public void setMergeFileOption(String mergeFileOption) {
        _mergeFileOption = mergeFileOption;
    }

    public void setMergeLocationOption(String mergeLocationOption) {
        _mergeLocationOption = mergeLocationOption;
    }

    public void setOriginalTxlfLocation(String originalTxlfLocation) {
        _originalTxlfLocation = originalTxlfLocation;
    }
}
