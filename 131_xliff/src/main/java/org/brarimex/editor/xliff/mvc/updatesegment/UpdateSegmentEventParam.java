/*
 * Event payload for a segment update carrying the warning, the document holder, a bad source
 * content message and a list of transcheck errors, all fixed at construction. The fields are final
 * and have no setters, but the list is kept as passed, so its contents can still change.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.List;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.tm3.api.transcheck.SegmentError;

public class UpdateSegmentEventParam implements EventParameter {

    private final String _badSourceContentMessage;

    private final List<SegmentError> _transcheckErrors;

    private final UpdateSegmentWarningsEnum _warning;

    private final XliffDocumentHolder _xliffHolder;

    /**
     * Arguments come in the order warning, holder, message, errors; none is checked, so any of
     * them may be null.
     */
    public UpdateSegmentEventParam(UpdateSegmentWarningsEnum warning, XliffDocumentHolder xliffHolder,
            String badSourceContentMessage, List<SegmentError> transcheckErrors) {

        _xliffHolder = xliffHolder;
        _badSourceContentMessage = badSourceContentMessage;
        _transcheckErrors = transcheckErrors;
        _warning = warning;
    }

    public String getBadSourceContentMessage() {
        return _badSourceContentMessage;
    }

    public List<SegmentError> getTranscheckErrors() {
        return _transcheckErrors;
    }

    public UpdateSegmentWarningsEnum getWarning() {
        return _warning;
    }

    public XliffDocumentHolder getXliffHolder() {
        return _xliffHolder;
    }

}
