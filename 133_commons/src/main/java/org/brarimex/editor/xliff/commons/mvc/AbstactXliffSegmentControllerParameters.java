/*
 * Adds a nullable index ordinal to the document-id parameters, so a controller can address one
 * segment by its position in the index results.
 */
package org.brarimex.editor.xliff.commons.mvc;

public class AbstactXliffSegmentControllerParameters extends AbstractXliffControllerParameters {
    private Integer _indexOrdinal;

    public Integer getIndexOrdinal() {
        return _indexOrdinal;
    }

    public void setIndexOrdinal(Integer indexOrdinal) {
        this._indexOrdinal = indexOrdinal;
    }

}
