/*
 * Handles a request to cancel a running process named by the id in the request parameter. The id
 * is looked up in a process registry service, which add and remove bind and unbind at runtime. The
 * cancel handler of the matching item's status notifier receives an event. If the process carries
 * the livePreview execution attribute, the HTML and PDF live preview elements are flagged to close
 * and their states are created. The response is an empty model for the simpleWuiView view.
 */
package org.brarimex.editor.actions.process;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessItemStatus;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.LiveHtmlPreviewElement;
import org.brarimex.editor.wui.elements.LivePdfPreviewElement;

/**
 * Unlike CancelProcessController, this class reports a missing process and a finished one with the
 * same "no active process" error.
 */
@Deprecated
public class CancelBackgroundProcessController extends AbstractWuiController {

    private static final String EMPTY_PROCESS_ID = "Empty processId"; //$NON-NLS-1$

    private ProcessRegistryService _processRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return CancelBackgroundProcessParameter.class;
    }

    /**
     * Synchronized with the setter so that a request thread sees a service that add or remove has
     * swapped in or out.
     */
    private synchronized ProcessRegistryService getProcessRegistryService() {
        return _processRegistryService;
    }

    private synchronized void setProcessRegistryService(ProcessRegistryService service) {
        _processRegistryService = service;
    }

    protected void addProcessRegistryService(ProcessRegistryService service) {
        setProcessRegistryService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        CancelBackgroundProcessParameter param = (CancelBackgroundProcessParameter) parameter;
        String id = param.getProcessId();
        if (StringUtils.isEmpty(id)) {
            throw new ControllerServiceException(EMPTY_PROCESS_ID);
        }

        ProcessItem processItem = getProcessRegistryService().getProcess(id);

        // Only an item that exists and whose status is not FINISHED goes on to cancellation; every
        // other case falls to the else branch.
        if ((processItem != null) && (processItem.getStatus() != ProcessItemStatus.FINISHED)) {
            ProcessStatusNotifier processNotifier = processItem.getProcessStatusNotifier();

            if (processNotifier == null) {
                throw new ControllerServiceException("no ProcessCanceler found for specified id"); //$NON-NLS-1$
            }

            // The cancel event is sent before the preview elements are touched, so a failure in
            // the preview handling comes after the cancel has already gone out.
            processNotifier.getCancelHandler().sendEvent();

            List<String> executionAttributes = processItem.getExecutionAttributes();

            // A null attribute list counts as no attributes, so the previews are left alone.
            if ((executionAttributes != null) && executionAttributes.contains("livePreview")) { //$NON-NLS-1$
                LiveHtmlPreviewElement previewHtmlElement = getWuiElementHolder()
                        .getElement(LiveHtmlPreviewElement.class);

                previewHtmlElement.setClosePreview(true);

                LivePdfPreviewElement previewPdfElement = getWuiElementHolder()
                        .getElement(LivePdfPreviewElement.class);

                previewPdfElement.setClosePreview(true);

                createStates(previewHtmlElement, previewPdfElement);
            }
        } else {
            throw new ControllerServiceException("no active process found for specified id"); //$NON-NLS-1$
        }

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    protected void removeProcessRegistryService(ProcessRegistryService service) {
        // Clears the reference only when the departing service equals the current one, so removing
        // a stale instance leaves a newer binding in place.
        if (service.equals(getProcessRegistryService())) {
            setProcessRegistryService(null);
        }
    }

}
