// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TextQuery.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * Looks for the terms that occur in plain texts.
 */
public class TextQuery extends Query {

    private List<String> _values;

    private boolean _fuzzy;

    private boolean _markCaseDiffFuzzy;

    public List<String> getValues() {
        return _values;
    }

    public void setValues(List<String> values) {
        _values = values;
    }

    public boolean isFuzzy() {
        return _fuzzy;
    }

    public void setFuzzy(boolean fuzzy) {
        _fuzzy = fuzzy;
    }

    public boolean isMarkCaseDiffFuzzy() {
        return _markCaseDiffFuzzy;
    }

    public void setMarkCaseDiffFuzzy(boolean markCaseDiffFuzzy) {
        _markCaseDiffFuzzy = markCaseDiffFuzzy;
    }
}
