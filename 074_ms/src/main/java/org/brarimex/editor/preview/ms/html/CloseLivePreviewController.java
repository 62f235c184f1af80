/*
 * Cancels running live preview work on request. internalHandle asks the process registry for the
 * active background processes, keeps those whose execution attributes contain "livePreview", and
 * sends each one's cancel event. It then answers with an empty model for the "simpleWuiView" view.
 * The registry is bound and unbound through the add and remove methods, and every read or write of
 * it goes through synchronized accessors, so a handler thread sees the latest binding.
 */
package org.brarimex.editor.preview.ms.html;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.webserver.services.ModelAndView;

public class CloseLivePreviewController extends AbstractWuiController {

    /**
     * Current registry binding; it is null until bound and again after the bound instance is
     * removed.
     */
    private ProcessRegistryService _processRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return CloseLivePreviewControllerParameter.class;
    }

    protected void addProcessRegistryService(ProcessRegistryService service) {
        setProcessRegistryService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        List<ProcessItem> activeBackgroundProcesses = getProcessRegistryService()
                .getActiveBackgroundProcesses();

        // Processes with null execution attributes are skipped. An empty list sends no events and
        // still returns the view.
        activeBackgroundProcesses.stream()
                .filter(process -> process.getExecutionAttributes() != null
                        && process.getExecutionAttributes()
                                .contains("livePreview"))
                .forEach(p -> p.getProcessStatusNotifier()
                        .getCancelHandler().sendEvent());

        return new ModelAndView(new HashMap<>(),
                "simpleWuiView");
    }

    protected void removeProcessRegistryService(
            ProcessRegistryService service) {
        // Clears the binding only when the removed service is the one bound, so removing a stale
        // instance leaves a newer binding in place.
        if (service.equals(getProcessRegistryService())) {
            setProcessRegistryService(null);
        }
    }

    private synchronized ProcessRegistryService getProcessRegistryService() {
        return _processRegistryService;
    }

    private synchronized void setProcessRegistryService(
            ProcessRegistryService processRegistryService) {
        _processRegistryService = processRegistryService;
    }

}
