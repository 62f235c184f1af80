/*
 * Turns an exception into a ModelAndView for the "simpleWuiView" view that carries the exception's
 * message and a flag saying whether to show it.
 */
package org.brarimex.editor.actions.commons;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class ControllerErrorProcessor {

	protected ModelAndView errorHandle(Exception e) {

		String message;
		boolean show;

		// Only a ViewableException can set the flag to true, through isViewable; any other
		// exception still passes its message, but with the flag false.
		if (e instanceof ViewableException) {
			ViewableException viewable = (ViewableException) e;
			show = viewable.isViewable();
			message = viewable.getMessage();
		} else {
			message = e.getMessage();
			show = false;
		}

		Map<String, Object> errorModelData = new HashMap<String, Object>();
		errorModelData.put("errorModelMessage", message);
		errorModelData.put("showErrorMessage", show);

		Map<String, Object> model = new HashMap<String, Object>();
		model.put("errorModelData1234567890", errorModelData);

		return new ModelAndView(model, "simpleWuiView");

	}
}
