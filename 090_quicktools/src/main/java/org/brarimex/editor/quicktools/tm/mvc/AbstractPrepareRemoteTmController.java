/*
 * Prepares the dialog for connecting a remote translation memory by checking that init data is
 * present and handing it to the simple view to open, with no other model data.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public abstract class AbstractPrepareRemoteTmController extends AbstractWuiController {

	public static final String INIT_DIALOG_DATA_NOT_SPECIFIED = "initDialogData must be specified"; //$NON-NLS-1$

	@Override
	public ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
		AbstractPrepareRemoteTmParameter param = (AbstractPrepareRemoteTmParameter) parameter;

		checkParams(param);

		Map<String, Object> modelMap = new HashMap<String, Object>();
		modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Null init data is the only rejected case.
	 */
	private void checkParams(AbstractPrepareRemoteTmParameter param) {
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_NOT_SPECIFIED);
		}
	}
}
