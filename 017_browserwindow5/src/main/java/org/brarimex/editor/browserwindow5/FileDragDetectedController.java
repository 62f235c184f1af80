/*
 * Handles a file-drag notification for one window. It reads the window id from a
 * FileDragDetectedParameter, rejects an id that StringUtils.isEmpty flags, and forwards the id
 * with an empty list to the held manager's dragEventDetected. It replies with a model holding
 * responseStatus "ok" for the "simpleView" view.
 */
package org.brarimex.editor.browserwindow5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class FileDragDetectedController implements ControllerService {
	
	private WindowManager _windowManager;

	@Override
	public Class<?> getParameterClass() {
		return FileDragDetectedParameter.class;
	}

	@Override
	public ModelAndView handle(Object parameter)
			throws ControllerServiceException {
		FileDragDetectedParameter dragDetectedParameter = (FileDragDetectedParameter) parameter;
		String windowId = dragDetectedParameter.getWindowId();
		// A missing id fails before the window manager is touched.
		if (StringUtils.isEmpty(windowId)) {
			throw new ControllerServiceException("Null windowId", false);
		}
		((JxWindowManagerImpl)getWindowManager()).dragEventDetected(windowId, Collections.emptyList());
		// The reply carries only a fixed status and no data about the drag.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("responseStatus", "ok");
		return new ModelAndView(map, "simpleView");
	}
	
	private WindowManager getWindowManager() {
		return _windowManager;
	}
	
	private void setWindowManager(WindowManager windowManager) {
		_windowManager = windowManager;
	}
	
	protected void addWindowManager(WindowManager service) {
		setWindowManager(service);
	}
	
	/**
	 * Clears the field only when the departing manager equals the held one, leaving a newer
	 * manager in place.
	 */
	protected void removeWindowManager(WindowManager service) {
		if (service.equals(getWindowManager())) {
			setWindowManager(null);
		}
	}

}
