/*
 * Carries a type string, a scope string and two integer counts as mutable fields, on top of the
 * inherited segment controller parameters.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class SplitMergeControllerParameters extends AbstactXliffSegmentControllerParameters {

    /**
     * setType stores any string, or null, without comparing it to MERGE or SPLIT.
     */
    public static final String MERGE = "merge";

    public static final String SPLIT = "split";

    private String _scope;

    /**
     * setScope likewise accepts any value, not only SCOPE_TARGET or SCOPE_SOURCE.
     */
    public static final String SCOPE_TARGET = "target";

    public static final String SCOPE_SOURCE = "source";

    /**
     * Both counts stay 0 until set, and their setters keep negative values unchanged.
     */
    private int _numberOfTags;

    private int _numberOfCharacters;

    private String _type;

    public int getNumberOfCharacters() {
        return _numberOfCharacters;
    }

    public int getNumberOfTags() {
        return _numberOfTags;
    }

    public String getScope() {
        return _scope;
    }

    public String getType() {
        return _type;
    }

    public void setNumberOfCharacters(int numberOfCharacters) {
        _numberOfCharacters = numberOfCharacters;
    }

    public void setNumberOfTags(int numberOfTags) {
        _numberOfTags = numberOfTags;
    }

    public void setScope(String scope) {
        _scope = scope;
    }

    public void setType(String type) {
        _type = type;
    }

}
