/*
 * Stores two exclusion flags for a check. Each setter writes the flag and calls the inherited
 * setModified only when the new value differs from the stored one, so setting the current value
 * again changes nothing.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class UntranslatedTextTranscheckProperties extends TranscheckTestProperties {

    private boolean _excludeContextMatches;

    private boolean _excludeExactMatches;

    public boolean isExcludeContextMatches() {
        return _excludeContextMatches;
    }

    public boolean isExcludeExactMatches() {
        return _excludeExactMatches;
    }

    /**
     * For example, calling this with false on a fresh object matches the default field value, so
     * the object is not marked modified.
     */
    public final void setExcludeContextMatches(boolean exludeContextMatches) {
        if (exludeContextMatches != _excludeContextMatches) {
            _excludeContextMatches = exludeContextMatches;
            setModified(Boolean.TRUE);
        }
    }

    public final void setExcludeExactMatches(boolean exludeExactMatches) {
        if (exludeExactMatches != _excludeExactMatches) {
            _excludeExactMatches = exludeExactMatches;
            setModified(Boolean.TRUE);
        }
    }

}
