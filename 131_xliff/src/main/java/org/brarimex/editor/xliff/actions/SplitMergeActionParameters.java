/*
 * Carries a split or merge request for a segment in a document. The type is meant to be MERGE or
 * SPLIT, and the scope SCOPE_TARGET or SCOPE_SOURCE. The request also holds a document id, an
 * index ordinal, and tag and character counts. The setters store values without checks, so any
 * string or number can reach the code that reads them.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SplitMergeActionParameters extends AbstractXliffActionParameter {

    public static final String MERGE = "merge";
    public static final String SPLIT = "split";

    public static final String SCOPE_TARGET = "target";
    public static final String SCOPE_SOURCE = "source";

    /**
     * Compared against SCOPE_TARGET or SCOPE_SOURCE; it stays null until it is set.
     */
    private String _scope;

    private int _numberOfTags;

    private String _docId;

    /**
     * An Integer, so it can be null, unlike the two int counts, which default to 0.
     */
    private Integer _indexOrdinal;

    private int _numberOfCharacters;

    /**
     * Compared against MERGE or SPLIT; it stays null until it is set.
     */
    private String _type;

    public String getDocId() {
        return _docId;
    }

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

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

    public void setDocId(String docId) {
        _docId = docId;
    }

    public void setIndexOrdinal(Integer indexOrdinal) {
        _indexOrdinal = indexOrdinal;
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
