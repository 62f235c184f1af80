/*
 * Handles a request to close the live preview by firing the cancel event of each active background
 * process whose execution attributes contain livePreview, then answers with an empty model for the
 * simpleWuiView view. The registry service arrives through addProcessRegistryService and leaves
 * through removeProcessRegistryService, behind synchronized accessors.
 */
package org.brarimex.editor.preview.html.live.ms;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.webserver.services.ModelAndView;

public class CloseLivePreviewController extends AbstractWuiController {
	private ProcessRegistryService _processRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return CloseLivePreviewControllerParameter.class;
	}

	private synchronized ProcessRegistryService getProcessRegistryService() {
		return _processRegistryService;
	}

	private synchronized void setProcessRegistryService(ProcessRegistryService processRegistryService) {
		_processRegistryService = processRegistryService;
	}

	protected void addProcessRegistryService(ProcessRegistryService service) {
		setProcessRegistryService(service);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		List<ProcessItem> activeBackgroundProcesses = getProcessRegistryService().getActiveBackgroundProcesses();
		// Processes with null execution attributes are skipped before the contains check.
		activeBackgroundProcesses.stream().filter(
				process -> process.getExecutionAttributes() != null && process.getExecutionAttributes().contains("livePreview"))
				.forEach(process -> process.getProcessStatusNotifier().getCancelHandler().sendEvent());
		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

	protected void removeProcessRegistryService(ProcessRegistryService service) {
		// The field is cleared only when the departing service is the one currently held, so
		// removing another instance keeps the binding.
		if (service.equals(getProcessRegistryService())) {
			setProcessRegistryService(null);
		}
	}

}
