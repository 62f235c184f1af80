/*
 * Cancels a running process named by the request's process id and, for livePreview runs, closes
 * the HTML and PDF preview elements. The id is resolved through a process registry service held in
 * a synchronized field that add and remove replace at runtime. Failures are checked in a fixed
 * order: empty id, unknown id, finished process, missing status notifier. Each one throws a
 * ControllerServiceException carrying its own public message constant. On success the response is
 * an empty model for the simpleWuiView view.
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

public class CancelProcessController extends AbstractWuiController {

    public static final String EMPTY_PROCESS_ID = "Empty processId"; //$NON-NLS-1$

    public static final String NO_PROCESS_FOUND = "no process found for specified id"; //$NON-NLS-1$

    public static final String NO_PROCESS_STATUS_NOTIFIER_FOUND = "no ProcessStatusNotifier found for the specified id"; //$NON-NLS-1$

    public static final String PROCESS_IS_FINISHED = "process with specified id is finished."; //$NON-NLS-1$

    private ProcessRegistryService _processRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return CancelProcessParameter.class;
    }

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
        CancelProcessParameter param = (CancelProcessParameter) parameter;

        String id = param.getProcessId();

        if (StringUtils.isEmpty(id)) {
            throw new ControllerServiceException(EMPTY_PROCESS_ID);
        }

        ProcessItem processItem = getProcessRegistryService().getProcess(id);

        if (processItem == null) {
            throw new ControllerServiceException(NO_PROCESS_FOUND);
        }

        // Cancelling is refused once the status is FINISHED; every other status goes on to the
        // notifier check.
        if (processItem.getStatus() == ProcessItemStatus.FINISHED) {
            throw new ControllerServiceException(PROCESS_IS_FINISHED);
        }

        ProcessStatusNotifier processNotifier = processItem.getProcessStatusNotifier();

        if (processNotifier == null) {
            throw new ControllerServiceException(NO_PROCESS_STATUS_NOTIFIER_FOUND);
        }

        // The cancel event goes out before the preview elements are looked up, so nothing in the
        // preview handling below can skip it.
        processNotifier.getCancelHandler().sendEvent();

        List<String> executionAttributes = processItem.getExecutionAttributes();

        // Only when the attributes contain livePreview are the two preview elements closed; a null
        // list counts as no attributes.
        if ((executionAttributes != null) && executionAttributes.contains("livePreview")) { //$NON-NLS-1$
            LiveHtmlPreviewElement previewHtmlElement = getWuiElementHolder()
                    .getElement(LiveHtmlPreviewElement.class);

            previewHtmlElement.setClosePreview(true);

            LivePdfPreviewElement previewPdfElement = getWuiElementHolder()
                    .getElement(LivePdfPreviewElement.class);

            previewPdfElement.setClosePreview(true);

            // Called once, with both elements, after both close flags are set.
            createStates(previewHtmlElement, previewPdfElement);
        }

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    protected void removeProcessRegistryService(ProcessRegistryService service) {
        // Clears the reference only when the departing service equals the current one, so a newer
        // binding is not lost.
        if (service.equals(getProcessRegistryService())) {
            setProcessRegistryService(null);
        }
    }

}
