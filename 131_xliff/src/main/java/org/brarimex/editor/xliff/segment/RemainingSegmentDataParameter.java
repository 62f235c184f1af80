/*
 * Request parameter for RemainingSegmentDataController that carries the id of the prolonged
 * operation whose result is fetched; checkParam rejects it when that id is empty.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class RemainingSegmentDataParameter extends AbstractXliffControllerParameters {

    private String _prolongedOperationId;

    public String getProlongedOperationId() {
        return _prolongedOperationId;
    }

    public void setProlongedOperationId(String prolongedOperationId) {
        this._prolongedOperationId = prolongedOperationId;
    }
}
