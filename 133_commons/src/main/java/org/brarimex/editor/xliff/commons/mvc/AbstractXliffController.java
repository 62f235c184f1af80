/*
 * Base for web-UI controllers that act on one XLIFF document held in a registry service.
 * internalHandle casts the incoming parameter and lets subclasses fill it in through
 * populateParameter. It then resolves the document by docId, validates the parameter with
 * checkParam and delegates to extendedHandle, while postInternalHandle resolves the document again
 * and calls extendedPostHandle. The registry reference is shared state, set and cleared through
 * synchronized accessors. Helpers translate between index ordinals and document ordinals and fetch
 * segments for subclasses.
 */
package org.brarimex.editor.xliff.commons.mvc;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractXliffController extends AbstractWuiController {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractXliffController.class);

    /**
     * Exception messages used by getXliffDocument, first for a missing id and then for an id with
     * no registered document.
     */
    public static final String DOC_ID_EMPTY = "DocId empty";

    public static final String NO_APPROPRIATE_DOC = "No registred xliff document for specified docId";

    private XliffRegistryService _xliffRegistry;

    /**
     * Null and empty ids are rejected before the registry is queried, and an unknown id is
     * reported with NO_APPROPRIATE_DOC, so callers never receive null.
     */
    private XliffDocumentHolderExtended getXliffDocument(AbstractXliffControllerParameters param)
            throws ControllerServiceException {
        String docId = param.getDocId();
        if (docId == null || docId.isEmpty()) {
            throw new ControllerServiceException(DOC_ID_EMPTY);
        }
        XliffDocumentHolderExtended doc = getXliffRegistry().getDocument(docId);
        if (doc == null) {
            throw new ControllerServiceException(NO_APPROPRIATE_DOC);
        }
        return doc;
    }

    /**
     * Synchronized together with getXliffRegistry, so a registry installed or cleared from another
     * thread is seen when requests are handled.
     */
    protected synchronized void setXliffRegistry(XliffRegistryService xliffRegistry) {
        _xliffRegistry = xliffRegistry;
    }

    /**
     * Installs the given registry, replacing any earlier one.
     */
    protected void addXliffRegistryService(XliffRegistryService registry) {
        setXliffRegistry(registry);
    }

    /**
     * Runs after the document is resolved and before extendedHandle; throwing here ends the
     * request without extendedHandle being called.
     */
    protected abstract void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException;

    protected abstract ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended document) throws ControllerServiceException;

    /**
     * Optional hook run by postInternalHandle; the default does nothing.
     */
    protected void extendedPostHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended document, ExecutionFlow executionFlow, SequencerData sequencerData) {

    }

    /**
     * A missing segment is logged and turned into a ControllerServiceException, so callers never
     * get null.
     */
    protected XliffSegment findSegment(XliffDocumentHolder document, int docOrdinal) {

        XliffSegment segment = document.getDocument().getSegment(docOrdinal);

        if (segment == null) {
            String message = String.format("No segment found for %s", docOrdinal);
            LOG.error(message);
            throw new ControllerServiceException(message);
        }

        return segment;

    }

    /**
     * Maps an index ordinal to a document ordinal through IndexResult.segments; with segments {4,
     * 7, 9}, index ordinal 1 gives 7. Negative or too large ordinals throw
     * ControllerServiceException.
     */
    protected int getDocOrdinal(XliffDocumentHolderExtended document, int indexOrdinal) {
        IndexResult indexResult = document.getIndexResults();
        try {
            return indexResult.segments[indexOrdinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = String.format("Bad index ordinal %d, available(%d,%d]", indexOrdinal, 0, indexResult.segmentCount);
            LOG.error(message, e);
            throw new ControllerServiceException(message);
        }
    }

    /**
     * Inverse mapping through IndexResult.inverted; unlike getDocOrdinal it does not throw on an
     * out-of-range ordinal but logs it and returns -1, which callers must check for.
     */
    protected int getIndexOrdinal(XliffDocumentHolderExtended document, int docOrdinal) {
        int indexOrdinal = -1;
        IndexResult indexResult = document.getIndexResults();
        try {
            indexOrdinal = indexResult.inverted[docOrdinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            String message = String.format("Bad doc ordinal %d, available(%d,%d]", docOrdinal, 0, indexResult.segmentCount);
            LOG.error(message, e);
        }
        return indexOrdinal;
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    protected synchronized XliffRegistryService getXliffRegistry() {
        return _xliffRegistry;
    }

    /**
     * populateParameter runs before getXliffDocument, so a subclass can still set fields such as
     * the docId before the lookup.
     */
    protected ModelAndView internalHandle(Object parameter) {
        AbstractXliffControllerParameters param = (AbstractXliffControllerParameters) parameter;
        populateParameter(param);
        XliffDocumentHolderExtended documentHolder = getXliffDocument(param);
        checkParam(param, documentHolder.getDocument());
        ModelAndView mv;
        try {
            mv = extendedHandle(param, documentHolder);
        } catch (TemporaryDataException e) {
            LOG.error(e.getMessage(), e);
            String errorMessage = documentHolder.getTemporaryDataExceptionHandler().prepareMessageToShow(e);
            displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    errorMessage);
            mv = new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
        }
        return mv;
    }

    protected void populateParameter(AbstractXliffControllerParameters parameter) {

    }

    /**
     * Looks the document up again by docId, so this throws if the document was unregistered
     * between handling and post-handling.
     */
    protected void postInternalHandle(AbstractWuiControllerParameter parameter, ExecutionFlow executionFlow,
            SequencerData sequencerData) {
        AbstractXliffControllerParameters param = (AbstractXliffControllerParameters) parameter;
        XliffDocumentHolderExtended documentHolder = getXliffDocument(param);
        extendedPostHandle(param, documentHolder, executionFlow, sequencerData);
    }

    /**
     * Clears the registry only when the one being removed is the current one, so removing a stale
     * registry leaves a newer one in place; registry must not be null because equals is called on
     * it.
     */
    protected void removeXliffRegistryService(XliffRegistryService registry) {
        if (registry.equals(getXliffRegistry())) {
            setXliffRegistry(null);
        }
    }

    /**
     * Pushes the document's modified flag to the file header element under its docId.
     */
    protected void updateWuiFileStatus(XliffDocumentHolder documentHolder) {
        boolean documentChanged = documentHolder.getDocument().isDocumentModified();

        XliffFileHeader fileHeader = getWuiElementHolder().getElement(XliffFileHeader.class);
        fileHeader.setHeaderDocumentModified(documentHolder.getDocId(), documentChanged);
    }
}
