/*
 * Holds the settings for one check: two exclusion flags, a regular-expression string and a word
 * list. Each setter writes its value and marks the object modified through the inherited
 * setModified only when the value actually changes. The string and list setters ignore null, and
 * the fields start as an empty string and an empty ArrayList, so these setters never leave either
 * field null.
 */
package org.brarimex.editor.transcheck.services.config.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UntranslatableTextTranscheckProperties extends TranscheckTestProperties {

    private boolean _excludeContextMatches;

    private boolean _excludeExactMatches;

    private String _untranslatableRegexp;

    /**
     * The getter hands out this live list, so adding or removing words through it does not call
     * setModified.
     */
    private List<String> _untranslatableWords = new ArrayList<String>();

    public UntranslatableTextTranscheckProperties() {
        _untranslatableRegexp = "";
    }

    public String getUntranslatableRegexp() {
        return _untranslatableRegexp;
    }

    public List<String> getUntranslatableWords() {
        return _untranslatableWords;
    }

    public boolean isExcludeContextMatches() {
        return _excludeContextMatches;
    }

    public boolean isExcludeExactMatches() {
        return _excludeExactMatches;
    }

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

    /**
     * Objects.equals compares string content, so passing an equal but distinct string leaves the
     * modified state untouched, and null is ignored without error.
     */
    public final void setUntranslatableRegexp(String untranslatableRegexp) {
        if (untranslatableRegexp != null &&
                !Objects.equals(untranslatableRegexp, _untranslatableRegexp)) {
            _untranslatableRegexp = untranslatableRegexp;
            setModified(Boolean.TRUE);
        }
    }

    /**
     * List equality is element by element in order, so ["a","b"] against ["b","a"] counts as a
     * change. The argument list is stored as given. If a caller mutates the list from the getter
     * and passes it back, equals is true and nothing is marked.
     */
    public final void setUntranslatableWords(List<String> untranslatableWords) {
        if (untranslatableWords != null &&
                !Objects.equals(untranslatableWords, _untranslatableWords)) {
            _untranslatableWords = untranslatableWords;
            setModified(Boolean.TRUE);
        }
    }

}
