/*
 * Request parameters for a term search. Besides the segment parameters, they carry the search
 * text, which must be non-empty, and the search location, which must be "source" or "target".
 */
package org.brarimex.editor.xliff.glossary;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class TermLookupControllerParameters extends AbstactXliffSegmentControllerParameters {

    private String _searchLocation;
    private String _text;

    public String getSearchLocation() {
        return _searchLocation;
    }

    public String getText() {
        return _text;
    }

    public void setSearchLocation(final String searchLocation) {
        this._searchLocation = searchLocation;
    }

    public void setText(final String text) {
        this._text = text;
    }
}
