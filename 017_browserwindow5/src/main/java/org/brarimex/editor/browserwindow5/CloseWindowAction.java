/*
 * Closes a window on request by handing the parameter's window id to the held WindowManager, then
 * returning an empty ActionResponse. The manager is set and cleared through synchronized
 * accessors.
 */
package org.brarimex.editor.browserwindow5;

import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.browserwindow.services.WindowManagerException;
import org.brarimex.editor.webserver.services.ActionResponse;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class CloseWindowAction implements ActionService {
	
	private WindowManager _windowManager;

	@Override
	public ActionResponse execute(Object parameter) throws ActionServiceException {
		// The object must be the class that getParameterClass reports; any other type fails here
		// with ClassCastException.
		CloseWindowActionParameter param = (CloseWindowActionParameter) parameter;
		try {
			getWindowManager().closeWindow(param.getWindowId());
		} catch (WindowManagerException e) {
			// Wrapping keeps the manager's failure as the cause while matching the exception type
			// that execute declares.
			throw new ActionServiceException(e);
		}
		return new ActionResponse("");
	}

	@Override
	public Class<?> getParameterClass() {
		return CloseWindowActionParameter.class;
	}
	
	private synchronized WindowManager getWindowManager() {
		return _windowManager;
	}
	
	private synchronized void setWindowManager(WindowManager windowManager) {
		_windowManager = windowManager;
	}
	
	protected void addWindowManager(WindowManager service) {
		setWindowManager(service);
	}
	
	/**
	 * Clears the field only when the departing manager equals the held one, so removing an older
	 * instance keeps a newer one.
	 */
	protected void removeWindowManager(WindowManager service) {
		if (service.equals(getWindowManager())) {
			setWindowManager(null);
		}
	}

}
