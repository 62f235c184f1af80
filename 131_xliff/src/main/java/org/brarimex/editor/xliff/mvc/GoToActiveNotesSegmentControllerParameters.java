/*
 * Request parameter carrying the index ordinal of the segment to activate, as a nullable Integer
 * that checkParam rejects when null or negative.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class GoToActiveNotesSegmentControllerParameters extends AbstractXliffControllerParameters {

    private Integer _indexOrdinal;

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

    public void setIndexOrdinal(Integer indexOrdinal) {
        _indexOrdinal = indexOrdinal;
    }
}
